/* Stand-in for thin-downloadmanager (not served): a small working replacement, written from the
 * app's callers. Real HTTP GET downloads (redirects followed, across http/https too) on a fixed
 * pool of poolSize daemon threads, written to the destination path (parent folders made). Ids come
 * from 1 upwards. query(id) answers STATUS_PENDING (1) while queued, STATUS_RUNNING (2) while
 * downloading and STATUS_NOT_FOUND (64) otherwise: a download counts as finished before its
 * completion or failure callback is posted. Callbacks are posted to the main looper; failures
 * carry the HTTP code, or -1 with the exception text, and leave no partial file. */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_NOT_FOUND = 64;

    private final ExecutorService pool;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Integer> states = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int poolSize) {
        pool = Executors.newFixedThreadPool(poolSize, r -> {
            Thread thread = new Thread(r, "ThinDownloadManager");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Queues the request and returns its id (also set into the request). */
    public int add(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        request.setDownloadId(id);
        states.put(id, STATUS_PENDING);
        pool.execute(() -> download(request));
        return id;
    }

    public int query(int id) {
        Integer state = states.get(id);
        return state == null ? STATUS_NOT_FOUND : state;
    }

    private void download(DownloadRequest request) {
        int id = request.getDownloadId();
        DownloadStatusListenerV1 listener = request.getStatusListener();
        states.put(id, STATUS_RUNNING);
        File file = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUri().toString());
            for (int hops = 0; ; hops++) {
                connection = (HttpURLConnection) url.openConnection();
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code / 100 == 3 && location != null && hops < 5) {
                    connection.disconnect();
                    url = new URL(url, location);
                    continue;
                }
                if (code / 100 != 2) {
                    fail(request, listener, code, "HTTP " + code + " " + connection.getResponseMessage());
                    return;
                }
                break;
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            File target = new File(request.getDestinationURI().getPath());
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                file = target;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long d = done;
                        post(listener, l -> l.onProgress(request, total, d, percent));
                    }
                }
            }
            states.remove(id);
            post(listener, l -> l.onDownloadComplete(request));
        } catch (IOException | RuntimeException e) {
            if (file != null) {
                file.delete();
            }
            fail(request, listener, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadRequest request, DownloadStatusListenerV1 listener, int code, String message) {
        states.remove(request.getDownloadId());
        post(listener, l -> l.onDownloadFailed(request, code, message));
    }

    private interface Call {
        void on(DownloadStatusListenerV1 listener);
    }

    private void post(DownloadStatusListenerV1 listener, Call call) {
        if (listener != null) {
            main.post(() -> call.on(listener));
        }
    }
}
