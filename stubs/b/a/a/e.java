/*
 * Stand-in for an outside download library (package b.a.a) that no registry serves, written from
 * DownloadManager's calls: the downloader, made by its builder e.a_2. It downloads each queued
 * request over HTTP into its file on a pool of threads, tries failed downloads again (not those
 * that the server answers with a 4xx status) and calls the request's callback on the main thread.
 */
package b.a.a;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class e {

    // Ids stay unique across downloaders, since callers keep their items after a shutdown.
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final ExecutorService executor;
    private final Handler mainHandler;
    private final k transport;

    private e(Context context, k transport, int maxConcurrent) {
        this.executor = Executors.newFixedThreadPool(maxConcurrent);
        this.mainHandler = new Handler(context.getMainLooper());
        this.transport = transport;
    }

    /** Queues a request and returns its id. */
    public int a(final f request) {
        final int id = nextId.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    /** Stops the downloads and releases the threads. */
    public void a() {
        executor.shutdownNow();
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }

    private void download(final int id, final f request) {
        boolean started = false;
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = null;
            int code = -1;
            String message;
            try {
                connection = transport.a(request.url);
                code = connection.getResponseCode();
                final long total = connection.getContentLengthLong();
                if (!started) {
                    started = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.a(id, total);
                        }
                    });
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    save(id, request, connection.getInputStream(), total);
                    return;
                }
                message = code + " " + connection.getResponseMessage();
            } catch (IOException ex) {
                message = String.valueOf(ex.getMessage());
                if (!started) {
                    started = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.a(id, -1L);
                        }
                    });
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if ((code >= 400 && code < 500) || attempt >= request.retries) {
                final int errorCode = code;
                final String errorMessage = message;
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.a(id, errorCode, errorMessage);
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    request.callback.a(id);
                }
            });
            try {
                Thread.sleep(request.retryDelayMillis);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private void save(final int id, final f request, InputStream in, final long total) throws IOException {
        File file = new File(request.localPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        long done = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= request.progressIntervalMillis) {
                    lastReport = now;
                    reportProgress(id, request, done, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        reportProgress(id, request, done, total);
        post(new Runnable() {
            @Override
            public void run() {
                request.callback.a(id, request.localPath);
            }
        });
    }

    private void reportProgress(final int id, final f request, final long done, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                request.callback.a(id, done, total);
            }
        });
    }

    public static class a_2 {

        private Context context;
        private k transport = k.d();
        private int maxConcurrent = 1;

        public void a(Context context) {
            this.context = context;
        }

        public void a(k transport) {
            this.transport = transport;
        }

        /** At most this many downloads at once. */
        public void a(int maxConcurrent) {
            this.maxConcurrent = maxConcurrent;
        }

        public e a() {
            return new e(context, transport, maxConcurrent);
        }
    }
}
