/*
 * Streams an APK into a file while reporting progress. An OkHttp interceptor wraps each successful
 * response body in ProgressResponseBody, whose counting source calls the listener on every read.
 * downloadAPK subscribes on an io thread, copies the body into the file, and delivers the File to
 * the subscriber on the main thread. The listener is fixed per instance, so every download made
 * through one DownloadAPI reports to the same listener.
 */
package com.rennobex.xwsgshop.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Downloads the new APK through DownloadStore.download: the body is written to the file on an io
 * thread while the listener hears every read; the subscriber hears the end on the main thread.
 */
public class DownloadAPI {
    private final DownloadStore downloadStore;

    /**
     * Retrofit gets no converter factory here, so DownloadStore's body type is handled by
     * Retrofit's built-in ResponseBody conversion.
     */
    public DownloadAPI(String baseUrl, final DownloadProgressListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // An error answer is no download: no progress for it.
                        if (!response.isSuccessful()) {
                            return response;
                        }
                        // Only the body is swapped; status and headers stay as received.
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
        downloadStore = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(DownloadStore.class);
    }

    public void downloadAPK(String url, final File file, Subscriber subscriber) {
        // Network and file writing both run on io threads. Only the onNext, onError or onCompleted
        // calls reach the main thread, while progress updates arrive on the io thread that reads
        // the body.
        downloadStore.download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody body) {
                        try {
                            writeFile(body.byteStream(), file);
                        } catch (IOException e) {
                            // The checked IOException is wrapped so that it reaches the
                            // subscriber's onError, and no File is emitted.
                            throw Exceptions.propagate(e);
                        } finally {
                            // The body is closed whether or not writeFile succeeded, which
                            // releases the connection even on a failed write.
                            body.close();
                        }
                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Overwrites the file if it exists. A failed mkdirs is not checked here; the FileOutputStream
     * constructor then throws instead.
     */
    private static void writeFile(InputStream in, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read returns -1. Each chunk pulls through the
            // counting source, which is what drives the progress calls.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even when a write throws.
            out.close();
            in.close();
        }
    }

    /**
     * Passes the body through and tells the listener the bytes read so far; done once the end is
     * read.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created once, so the running total survives repeated source()
            // calls.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long totalBytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // The final -1 read adds nothing. For example, a 10000-byte body reports
                        // 8192, then 10000, then 10000 with done true.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        // contentLength() is -1 when the server sent no length, so the listener
                        // must handle an unknown total.
                        listener.update(totalBytesRead, contentLength(), bytesRead == -1);
                        return bytesRead;
                    }
                });
            }
            return source;
        }
    }
}
