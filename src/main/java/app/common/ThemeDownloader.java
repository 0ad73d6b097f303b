/*
 * Downloads theme files over HTTP to local paths and reports progress, failure and completion to
 * one listener per URL. requestTheme registers the listener and either starts an OkHttp download
 * or, for the two built-in video paths, copies assets and reports completion at once. The download
 * callback sends Messages whose obj is the URL and whose what is 0 for failure, 1 for progress or
 * 2 for completion. CallbackHandler looks up the listener by URL and removes it after a final
 * message. The downloader and the handler share the same listener map.
 */
package app.common;

import android.os.Handler;
import android.os.Message;

import com.eltaria.flash.colorphone.fast.callerscreen.call_util.ResourceUtilsCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ThemeDownloader {

    private static ThemeDownloader instance;
    private Map<String, DownloadListener> listeners = new HashMap<>();
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Created with the no-argument Handler constructor, so it dispatches on the looper of the
     * thread that first builds the instance, and listener callbacks run there.
     */
    private CallbackHandler handler = new CallbackHandler(listeners);

    private ThemeDownloader() {
    }


    private void startDownload(String url) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream outStream = null;
                try {
                    byte[] buf = new byte[2048];
                    inputStream = response.body().byteStream();
                    // The body stream is taken before the status check, so the finally block also
                    // closes it for a non-success response.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long length = response.body().contentLength();
                    // Data goes to a .temp file next to the final path, and the rename comes only
                    // after the whole body is written, so the final path appears only for a
                    // complete download.
                    File file = new File(ThemePathUtils.getThemePath(url) + ".temp");
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    long offset = 0;
                    outStream = new FileOutputStream(file);
                    for (int len = inputStream.read(buf); len != -1; len = inputStream.read(buf)) {
                        outStream.write(buf, 0, len);
                        offset += len;
                        Message message = Message.obtain();
                        message.what = 1;
                        // A percent is sent after every read; for example, 512 of 2048 bytes gives
                        // 25. An unknown length of -1 sends 0 each time.
                        message.arg1 = length > 0 ? (int) (1.0f * offset / length * 100) : 0;
                        message.obj = url;
                        handler.sendMessage(message);
                    }
                    outStream.flush();
                    file.renameTo(new File(ThemePathUtils.getThemePath(url)));
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = url;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any failure, including a non-success status, sends what 0, which makes the
                    // handler call onFailed and drop the listener.
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = url;
                    handler.sendMessage(message);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {

                        }
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = url;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Recreates the client or the handler if either field is null. It is synchronized so that
     * concurrent first calls build a single instance.
     */
    public static synchronized ThemeDownloader getInstance() {
        if (instance == null) {
            instance = new ThemeDownloader();
        }
        if (instance.httpClient == null) {
            instance.httpClient = new OkHttpClient();
        }
        if (instance.handler == null) {
            instance.handler = new CallbackHandler(instance.listeners);
        }
        return instance;
    }


    /**
     * For a URL already in the map, only the listener is replaced: the earlier listener gets no
     * further callbacks and no second download starts. Once a final message removes the entry, a
     * new request downloads again.
     */
    public void requestTheme(String url, DownloadListener listener) {
        if (handler != null && handler.getListeners() != null) {
            Map<String, DownloadListener> callbacks = handler.getListeners();
            if (!callbacks.containsKey(url)) {
                callbacks.put(url, listener);
                if (ThemePaths.video1Path.equals(url) || ThemePaths.video2Path.equals(url)) {
                    // For the two built-in videos, the asset folder is copied into the theme
                    // directory on the calling thread before completion is signalled.
                    ResourceUtilsCall.copyFilesFromAssetsAndRename("theme", ThemePaths.themeDir);
                    Message message = Message.obtain();
                    message.what = 2;
                    // obj is the URL, the key the listeners are stored under.
                    message.obj = url;
                    handler.sendMessage(message);
                } else {
                    startDownload(url);
                }
            } else {
                callbacks.put(url, listener);
            }
        }
    }

    public interface DownloadListener {
        void onFailed();

        void onCompleted(String path);

        void onProgress(int percent);
    }

    private static class CallbackHandler extends Handler {
        private Map<String, DownloadListener> listeners;

        CallbackHandler(Map<String, DownloadListener> listeners) {
            this.listeners = listeners;
        }


        @Override
        public void handleMessage(Message message) {
            // Messages for a URL with no listener are dropped, including progress that arrives
            // after the entry was removed.
            String url = (String) message.obj;
            DownloadListener listener = this.listeners.get(url);
            if (listener != null) {
                switch (message.what) {
                    case 0:
                        listener.onFailed();
                        listeners.remove(url);
                        break;
                    case 1:
                        listener.onProgress(message.arg1);
                        break;
                    case 2:
                        listener.onCompleted(ThemePathUtils.getThemePath(url));
                        listeners.remove(url);
                        break;
                }
            }
        }

        public Map<String, DownloadListener> getListeners() {
            return listeners;
        }
    }
}
