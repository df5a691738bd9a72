/*
 * Wraps a stream in a DataInputStream and turns each IOException into a RuntimeException carrying
 * its text, so parsers such as loadMap and BattleAction.read need no try blocks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads every data file of the game, big-endian; a failed read becomes a RuntimeException. */
public final class DataReader {
  private DataInputStream in;

  public DataReader(InputStream stream) {
    in = new DataInputStream(stream);
  }

  public byte readByte() {
    try {
      return in.readByte();
    } catch (IOException e) {
      // End of data raises an EOFException, which also becomes a RuntimeException here.
      throw new RuntimeException(e.toString());
    }
  }

  public short readShort() {
    try {
      return in.readShort();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }

  public int readInt() {
    try {
      return in.readInt();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }

  public boolean readBoolean() {
    // One byte; any nonzero value counts as true.
    return readByte() != 0;
  }

  public String readString() {
    try {
      // Expects a two-byte length followed by modified UTF-8, the format DataOutputStream.writeUTF
      // produces.
      return in.readUTF();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Unlike the other reads, this one keeps the checked IOException.
   */
  public void readFully(byte[] b) throws IOException {
    in.readFully(b);
  }

  public void close() {
    try {
      // A failure on close is ignored.
      in.close();
    } catch (IOException e) {
    }
  }
}
