// Stand-in for the native TiffDecoder: decodes baseline uncompressed TIFF (bilevel, greyscale, RGB strips) in Java.
package com.tiffdecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TiffDecoder {

	private static int width, height;
	private static int[] pixels;

	/**
	 * Reads the first image of the file; 0 when it was read, -1 when it can't be.
	 */
	public static int nativeTiffOpen(String name) {
		width = 0;
		height = 0;
		pixels = null;
		try {
			ByteBuffer b = ByteBuffer.wrap(readAll(new File(name)));
			b.order(b.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
			if (b.getShort(2) != 42) {
				return -1;
			}
			int ifd = b.getInt(4);
			int count = b.getShort(ifd) & 0xFFFF;
			int bits = 1, samples = 1, photometric = 1, compression = 1, rowsPerStrip = Integer.MAX_VALUE;
			int[] offsets = null;
			for (int i = 0; i < count; i++) {
				int entry = ifd + 2 + i * 12;
				int tag = b.getShort(entry) & 0xFFFF;
				int[] v = values(b, entry);
				switch (tag) {
				case 256: width = v[0]; break;
				case 257: height = v[0]; break;
				case 258: bits = v[0]; break;
				case 259: compression = v[0]; break;
				case 262: photometric = v[0]; break;
				case 273: offsets = v; break;
				case 277: samples = v[0]; break;
				case 278: rowsPerStrip = v[0]; break;
				}
			}
			if (compression != 1 || offsets == null || (bits != 8 && !(bits == 1 && samples == 1))) {
				return -1;
			}
			int rowBytes = (width * samples * bits + 7) / 8;
			int[] out = new int[width * height];
			for (int y = 0; y < height; y++) {
				int strip = y / Math.min(rowsPerStrip, height);
				int row = offsets[strip] + (y - strip * Math.min(rowsPerStrip, height)) * rowBytes;
				for (int x = 0; x < width; x++) {
					int r, g, bl;
					if (samples >= 3) {
						int p = row + x * samples;
						r = b.get(p) & 0xFF;
						g = b.get(p + 1) & 0xFF;
						bl = b.get(p + 2) & 0xFF;
					} else {
						int grey = bits == 8 ? b.get(row + x) & 0xFF : ((b.get(row + x / 8) >> (7 - x % 8)) & 1) * 255;
						if (photometric == 0) {
							grey = 255 - grey; // WhiteIsZero
						}
						r = g = bl = grey;
					}
					out[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | bl;
				}
			}
			pixels = out;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int[] nativeTiffGetBytes() {
		return pixels;
	}

	public static int nativeTiffGetWidth() {
		return width;
	}

	public static int nativeTiffGetHeight() {
		return height;
	}

	// The SHORT or LONG values of one directory entry, inline or at their offset.
	private static int[] values(ByteBuffer b, int entry) {
		int type = b.getShort(entry + 2);
		int n = b.getInt(entry + 4);
		int size = type == 3 ? 2 : 4;
		int at = n * size <= 4 ? entry + 8 : b.getInt(entry + 8);
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			v[i] = type == 3 ? b.getShort(at + i * 2) & 0xFFFF : b.getInt(at + i * 4);
		}
		return v;
	}

	private static byte[] readAll(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
