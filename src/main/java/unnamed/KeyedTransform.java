/*
 * Byte transform whose constructor picks the ArrayCipher routine: int key and value arrays set
 * mode 0, a byte key sets mode 1. transform dispatches on mode and returns null for any other
 * mode.
 */
package unnamed;

public final class KeyedTransform extends ByteTransform {
   private int mode;
   private int[] keys;
   private int[] values;
   private byte[] keyBytes;

   public KeyedTransform(int[] keys, int[] values) {
      this.keys = keys;
      this.values = values;
      this.mode = 0;
   }

   public KeyedTransform(byte[] keyBytes) {
      this.keyBytes = keyBytes;
      this.mode = 1;
   }

   public final byte[] transform(byte[] data) {
      return this.mode == 0
            ? ArrayCipher.transformWithKeys(data, this.keys, this.values)
            : (this.mode == 1 ? ArrayCipher.transformWithBytes(data, this.keyBytes)
                  : null);
   }
}
