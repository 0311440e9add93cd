package com.lorvibex.ane.support;

import java.nio.ByteBuffer;

/**
 * A decoded image kept for the game: its size, whether it has alpha, the bytes of one row, and
 * the pixels with the first and third byte of each pixel swapped.
 */
public class ImageData {
	public final int width;
	public final int height;
	public final boolean hasAlpha;
	public final int rowBytes;
	public final ByteBuffer data;

	public ImageData(int width, int height, boolean hasAlpha, int rowBytes, ByteBuffer data) {
		this.width = width;
		this.height = height;
		this.hasAlpha = hasAlpha;
		this.rowBytes = rowBytes;
		this.data = data;
	}
}
