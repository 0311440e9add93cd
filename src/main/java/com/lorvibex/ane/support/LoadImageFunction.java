/*
 * Decodes an image asset into raw pixel bytes on a new thread and reports through a
 * "load_webp_result" status event carrying JSON. The pixels have the first and third byte of each
 * pixel swapped, then are wrapped with width, height, alpha flag and row stride in an ImageData
 * stored in extension.webpResponses under the request id. Unlike the file loader, the success JSON
 * holds only the id; the size is read from the stored ImageData. call returns null immediately.
 */
package com.lorvibex.ane.support;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.JsonWriter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;

class LoadImageFunction implements FREFunction {

	private SupportExtension extension;

	public LoadImageFunction(SupportExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, final FREObject[] freObjects) {
		try {
			final int request_id = freObjects[0].getAsInt();
			final String path = freObjects[1].getAsString();
			final AssetManager am = context.getActivity().getAssets();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ImageData imageData = null;
					String err = null;
					InputStream is = null;

					try {
						is = am.open(path);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						int byteCount = bitmap.getByteCount();
						// The buffer is sized from the bitmap's byte count; a 10x10 bitmap at four
						// bytes per pixel needs 400 bytes.
						ByteBuffer dataBuffer = ByteBuffer.allocate(byteCount);
						bitmap.copyPixelsToBuffer(dataBuffer);

						byte[] arr = dataBuffer.array();

						// swap the first and third byte of every 4-byte pixel
						for (int i = 0; i < byteCount; i += 4) {
							// Steps by four, so the loop relies on four bytes per pixel; bytes
							// [a,b,c,d] become [c,b,a,d] while the second and fourth stay put.
							byte temp = arr[i];
							arr[i] = arr[i + 2];
							arr[i + 2] = temp;
						}

						// arr is the backing array of dataBuffer, so the ImageData holds the
						// swapped bytes, not a separate copy.
						imageData = new ImageData(
							bitmap.getWidth(),
							bitmap.getHeight(),
							bitmap.hasAlpha(),
							bitmap.getRowBytes(),
							dataBuffer
						);

						// All needed values were read above, so the bitmap is recycled; the
						// ImageData keeps only the buffer.
						bitmap.recycle();
					}
					catch (Exception e) {
						extension.log("exception in load_webp async: " + Utils.ExceptionToString(e));
						err = Utils.ExceptionToString(e);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					StringWriter stringWriter = new StringWriter();
					JsonWriter jsonWriter = new JsonWriter(stringWriter);
					try {
						jsonWriter.beginObject();

						jsonWriter.name("id");
						jsonWriter.value(request_id);

						if (err != null) {
							jsonWriter.name("error");
							jsonWriter.value(err);
						} else {
							synchronized (extension.responses) {
								extension.webpResponses.append(request_id, imageData);
							}
						}

						jsonWriter.endObject();
						jsonWriter.flush();

						String json = stringWriter.toString();

						// Sent on both paths, e.g. {"id":3} on success or {"id":3,"error":"..."}
						// on failure.
						extension.dispatchStatusEventAsync("load_webp_result", json);
					} catch (Throwable e) {
						extension.log("exception in load_file async: " + Utils.ExceptionToString(e));
					}
				}
			}).start();
		} catch (Exception e) {
			extension.log("exception in load_file: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
