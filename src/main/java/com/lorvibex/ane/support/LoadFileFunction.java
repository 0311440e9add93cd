/*
 * Reads an asset file into memory on a new thread and reports the outcome through a
 * "load_file_result" status event carrying JSON. On success the bytes go into extension.responses
 * under the request id and the JSON holds the id and length; on failure it holds the id and the
 * exception text. call returns null at once, so the caller learns of completion only from the
 * event and then looks up the bytes by id.
 */
package com.lorvibex.ane.support;

import android.content.res.AssetManager;
import android.util.JsonWriter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

class LoadFileFunction implements FREFunction {

	private SupportExtension extension;

	public LoadFileFunction(SupportExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, final FREObject[] freObjects) {
		try {
			// Arguments and the asset manager are read on the calling thread before the worker
			// starts; the worker only sees these captured finals.
			final int request_id = freObjects[0].getAsInt();
			final String path = freObjects[1].getAsString();
			final AssetManager am = context.getActivity().getAssets();
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] data = null;
					String err = null;
					InputStream is = null;
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					try {
						byte[] buff = new byte[8192];
						int length;
						is = am.open(path);
						// read returns -1 at end of stream, which ends the loop; each chunk of up
						// to 8192 bytes is appended in order.
						while ((length = is.read(buff, 0, buff.length)) > 0) {
							os.write(buff, 0, length);
						}
						// If open or read throws, data stays null and err is set, so the JSON step
						// below takes the error branch and never touches data.
						data = os.toByteArray();
					} catch (Exception e) {
						extension.log("exception in load_file async: " + Utils.ExceptionToString(e));
						err = Utils.ExceptionToString(e);
					} finally {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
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
							jsonWriter.name("length");
							jsonWriter.value(data.length);
							// Several load threads can run at once, so appends to the shared
							// responses are serialized on it.
							synchronized (extension.responses) {
								extension.responses.append(request_id, data);
							}
						}

						jsonWriter.endObject();
						jsonWriter.flush();

						String json = stringWriter.toString();

						// The event goes out on both success and failure, e.g.
						// {"id":7,"length":1024} or {"id":7,"error":"..."}.
						extension.dispatchStatusEventAsync("load_file_result", json);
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
