/*
 * Edits the palette of a PNG held in a byte array. It finds the PLTE chunk by walking the chunk
 * headers, recolours or replaces the chunk's data, then recomputes the chunk's CRC-32 so decoders
 * accept the result. Input without a PLTE chunk is returned unchanged.
 */
package unnamed;

// PNG换色: 改写PLTE块并重算它的CRC
public final class ArrayCipher {
	private static int[] crcTable;

	// 把调色板中颜色keys[i](0xRRGGBB)换成values[i]
	public static byte[] transformWithKeys(byte[] png, int[] keys, int[] values) {
		int p = findPalette(png);
		if (p < 0) {
			return png;
		}
		// Works on a copy, so the input array keeps its contents.
		byte[] out = new byte[png.length];
		System.arraycopy(png, 0, out, 0, png.length);
		int len = readInt(png, p);
		// Steps only over whole RGB triples; each colour takes the value of the first key that
		// matches it.
		for (int i = p + 8; i + 2 < p + 8 + len; i += 3) {
			int rgb = (out[i] & 0xFF) << 16 | (out[i + 1] & 0xFF) << 8 | out[i + 2] & 0xFF;
			for (int k = 0; k < keys.length; k++) {
				if (rgb == keys[k]) {
					out[i] = (byte) (values[k] >> 16);
					out[i + 1] = (byte) (values[k] >> 8);
					out[i + 2] = (byte) values[k];
					break;
				}
			}
		}
		writeCrc(out, p, len);
		return out;
	}

	// 用plte替换整个调色板
	public static byte[] transformWithBytes(byte[] png, byte[] plte) {
		int p = findPalette(png);
		if (p < 0) {
			return png;
		}
		int len = readInt(png, p);
		// The result size changes by the difference in palette length. The code copies the chunk
		// header, rewrites the length, places the new data, then shifts everything after the old
		// CRC to sit behind the new CRC slot.
		byte[] out = new byte[png.length - len + plte.length];
		System.arraycopy(png, 0, out, 0, p + 8);
		writeInt(out, p, plte.length);
		System.arraycopy(plte, 0, out, p + 8, plte.length);
		System.arraycopy(png, p + 12 + len, out, p + 12 + plte.length, png.length - p - 12 - len);
		writeCrc(out, p, plte.length);
		return out;
	}

	// PLTE块长度字段的位置, 没有时-1
	private static int findPalette(byte[] png) {
		// Starts after the 8-byte signature; each chunk spans its length plus 12 bytes for the
		// length, type and CRC fields.
		for (int p = 8; p + 8 <= png.length; p += 12 + readInt(png, p)) {
			if (png[p + 4] == 'P' && png[p + 5] == 'L' && png[p + 6] == 'T' && png[p + 7] == 'E') {
				return p;
			}
		}
		return -1;
	}

	private static void writeCrc(byte[] b, int p, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		// Standard CRC-32 over the chunk's type and data bytes, stored right after the data.
		int c = 0xFFFFFFFF;
		for (int i = p + 4; i < p + 8 + len; i++) {
			c = crcTable[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
		}
		writeInt(b, p + 8 + len, ~c);
	}

	private static int readInt(byte[] b, int p) {
		return (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | b[p + 3] & 0xFF;
	}

	private static void writeInt(byte[] b, int p, int v) {
		b[p] = (byte) (v >> 24);
		b[p + 1] = (byte) (v >> 16);
		b[p + 2] = (byte) (v >> 8);
		b[p + 3] = (byte) v;
	}
}
