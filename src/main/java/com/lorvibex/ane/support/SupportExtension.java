/*
 * Gives an Adobe AIR application a set of Android helpers through a native extension context,
 * where getFunctions maps the names called from ActionScript to FREFunction handlers. Quick calls
 * return their result directly, while the advertising ID and the init reply go back as status
 * events. File loads and WebP decodes are handed to LoadFileFunction and LoadImageFunction. Their
 * results sit in responses and webpResponses under a request ID until get_file_data or
 * get_webp_data takes each one out, and both maps are guarded by the lock on responses. Other
 * handlers share a file through a FileProvider, keep the screen on, open the store page and report
 * the files directory.
 */
package com.lorvibex.ane.support;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SupportExtension extends ContextBase {

    /**
     * Maps request ID to loaded file bytes and is also the lock for webpResponses; get_file_data
     * removes each entry as it reads it, so a result can be fetched only once.
     */
    public final SparseArray<byte[]> responses = new SparseArray<byte[]>();

    /**
     * Maps request ID to the decoded image. LoadImageFunction workers write it under the lock of
     * responses.
     */
    public final SparseArray<ImageData> webpResponses = new SparseArray<ImageData>();

    /**
     * Copies src to dst in 1 KB chunks, replacing any existing content of dst. The nested finally
     * blocks close the output and then the input even if reading or writing fails, and the input
     * is still closed if dst cannot be opened.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * With an image, the URI is attached as a stream with the given MIME type and a read grant;
     * without one, the type argument is ignored and the text goes out as text/plain. The chooser
     * is shown only when some activity resolves the intent, since startActivity would otherwise
     * throw.
     */
    private void share(String title, String subject, String text, Uri image, String type) {
        final Intent shareIntent;
        if(image != null) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
                    .addStream(image)
                    .setChooserTitle(title)
                    .setSubject(subject)
                    .setText(text)
                    .setType(type);
            shareIntent = builder.getIntent();
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On API 21 and older the URI is also put into ClipData, because the read-permission
            // flag is applied to URIs carried in ClipData.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.setClipData(ClipData.newRawUri("", image));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
                    .setChooserTitle(title)
                    .setSubject(subject)
                    .setText(text).setType("text/plain");
            shareIntent = builder.getIntent();
        }
        if(shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            log("Invoking share chooser...");
            getActivity().startActivity(Intent.createChooser(shareIntent, title));
        } else {
            log("No activity to serve chooser");
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> fmap = new HashMap<String, FREFunction>();

        // Does no setup; it only replies with an "init" status event carrying "ok".
        fmap.put("initialize", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                dispatchStatusEventAsync("init", "ok");
                return null;
            }
        });

        fmap.put("query_adid", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                final Context context = getActivity().getApplicationContext();
                // AdvertisingIdClient blocks and refuses to run on the main thread, so the lookup
                // runs on a new thread and the ID comes back later as an "adid" status event; a
                // null info or any exception sends an empty string instead.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            String adid = "";
                            if(info != null)
                                adid = info.getId();
                            dispatchStatusEventAsync("adid", adid);
                            log("ADID: " + adid);
                        } catch(Exception e) {
                            dispatchStatusEventAsync("adid", "");
                        }
                    }
                });
                thread.start();
                return null;
            }
        });
        fmap.put("load_file", new LoadFileFunction(this));
        fmap.put("load_webp", new LoadImageFunction(this));
        fmap.put("get_file_data", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    int request_id = freObjects[0].getAsInt();
                    byte[] data;
                    // Because the entry is taken and removed under the lock, a second call with
                    // the same ID gets null; data.length then throws, and the call logs and
                    // returns null.
                    synchronized(responses) {
                        data = responses.get(request_id);
                        responses.remove(request_id);
                    }
                    FREByteArray byte_array = FREByteArray.newByteArray();
                    // The length is set before acquire so that the buffer obtained while acquired
                    // is already sized to the data: for 10 bytes, length becomes 10 and bb takes
                    // all of them.
                    byte_array.setProperty("length", FREObject.newObject(data.length));
                    byte_array.acquire();
                    ByteBuffer bb = byte_array.getBytes();
                    bb.put(data);
                    byte_array.release();
                    return byte_array;
                } catch(Throwable e) {
                    log("exception in get_file_data: " + Utils.ExceptionToString(e));
                    return null;
                }
            }
        });
        fmap.put("get_webp_data", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    int request_id = freObjects[0].getAsInt();
                    ImageData image;
                    synchronized(responses) {
                        // As in get_file_data, each image can be fetched only once.
                        image = webpResponses.get(request_id);
                        webpResponses.remove(request_id);
                    }
                    // The bitmap starts filled with zero bytes, which are then overwritten row by
                    // row.
                    FREBitmapData bitmap = FREBitmapData.newBitmapData(image.width, image.height, image.hasAlpha, new Byte[] {0, 0, 0, 0});
                    bitmap.acquire();
                    ByteBuffer bits = bitmap.getBits();
                    // getLineStride32 gives a row length in 32-bit units, so multiplying by 4
                    // gives bytes. Rows are copied one at a time because the bitmap's row can be
                    // longer than the image's rowBytes: with a stride of 416 and rowBytes of 400,
                    // row 2 is read from offset 800 in pixels and written at offset 832 in bits.
                    // Bytes are copied as they are, so the decoded pixel layout must already match
                    // the bitmap's.
                    int stride = bitmap.getLineStride32() * 4;
                    byte[] pixels = image.data.array();
                    for (int y = 0; y < image.height; y++) {
                        bits.position(y * stride);
                        bits.put(pixels, y * image.rowBytes, image.rowBytes);
                    }
                    // Marks the whole image dirty so the written pixels show up after release.
                    bitmap.invalidateRect(0, 0, image.width, image.height);
                    bitmap.release();
                    return bitmap;
                } catch(Throwable e) {
                    log("exception in get_webp_data: " + Utils.ExceptionToString(e));
                    return null;
                }
            }
        });
        fmap.put("get_files_path", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    // Returns the app's private files directory as a path string, or null if the
                    // lookup throws.
                    String str = getActivity().getApplicationContext().getFilesDir().toString();
                    return FREObject.newObject(str);
                } catch(Throwable e) {
                    log("exception in get_files_path: " + Utils.ExceptionToString(e));
                    return null;
                }
            }
        });
        fmap.put("set_keep_awake", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    // The screen-on flag applies to this activity's window, so it holds only while
                    // that window is visible; passing false clears it.
                    boolean keep_awake = freObjects[0].getAsBool();
                    if (keep_awake) {
                        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } catch(Throwable e) {
                    log("exception in set_keep_awake: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });
        fmap.put("share", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    // Arguments are 0 title, 1 subject, 2 text, 3 file path, 4 MIME type and 5
                    // FileProvider authority. getUriForFile throws if the file lies outside the
                    // paths configured for that authority, and the catch then logs instead of
                    // sharing.
                    File file = new File(freObjects[3].getAsString());
                    String title = freObjects[0].getAsString();
                    String subject = freObjects[1].getAsString();
                    String text = freObjects[2].getAsString();
                    String mime_type = freObjects[4].getAsString();
                    String provider = freObjects[5].getAsString();
                    Uri uri = FileProvider.getUriForFile(getActivity(), provider, file);
                    share(title, subject, text, uri, mime_type);
                } catch(Throwable e) {
                    log("exception in share: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });
        fmap.put("open_review", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] freObjects) {
                try {
                    String app_id = freObjects[0].getAsString();
                    Uri uri;
                    Intent intent;
                    // The market: URI opens the Play Store app. If no activity handles it, the web
                    // page is opened in a browser instead, and if that also fails the outer catch
                    // logs it.
                    try {
                        uri = Uri.parse("market://details?id=" + app_id);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=" + app_id);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    }
                } catch(Throwable e) {
                    log("exception in open_review: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });
        return fmap;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getTag() {
        return "support";
    }
}
