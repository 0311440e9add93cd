// Stand-in for the Adobe AIR runtime (not served by any registry): an ActionScript BitmapData. Its
// pixels, four bytes each in B, G, R, A order, are reachable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {
	private final int width;
	private final int height;
	private ByteBuffer bits;

	private FREBitmapData(int width, int height, byte[] pixels) {
		super(pixels);
		this.width = width;
		this.height = height;
	}

	/** fillColor holds the A, R, G and B bytes that every pixel starts with. */
	public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor) {
		byte[] pixels = new byte[width * height * 4];
		for (int i = 0; i < pixels.length; i += 4) {
			for (int b = 0; b < 4; b++) {
				pixels[i + b] = fillColor[3 - b];
			}
		}
		return new FREBitmapData(width, height, pixels);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Rows are not padded: a row holds width pixels of 32 bits. */
	public int getLineStride32() {
		return width;
	}

	public void acquire() {
		bits = ByteBuffer.wrap((byte[]) value);
	}

	public ByteBuffer getBits() {
		return bits;
	}

	/** Nothing is drawn here, so there is no screen area to refresh. */
	public void invalidateRect(int x, int y, int width, int height) {
	}

	public void release() {
		bits = null;
	}
}
