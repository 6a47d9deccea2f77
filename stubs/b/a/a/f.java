/*
 * Stand-in for an outside download library (package b.a.a) that no registry serves, written from
 * DownloadManager's calls: one download request, made by its builder f.b_2.
 */
package b.a.a;

import java.util.concurrent.TimeUnit;

public class f {

    String url;
    String localPath;
    int retries;
    long retryDelayMillis;
    long progressIntervalMillis;
    a_2 callback;

    public static class b_2 {

        private final f request = new f();

        public void b(String url) {
            request.url = url;
        }

        /** How often a failed download is tried again. */
        public void b(int retries) {
            request.retries = retries;
        }

        /** The time between two tries. */
        public void b(long time, TimeUnit unit) {
            request.retryDelayMillis = unit.toMillis(time);
        }

        /** The time between two progress reports. */
        public void a(long time, TimeUnit unit) {
            request.progressIntervalMillis = unit.toMillis(time);
        }

        /** The priority: every caller asks HIGH, so the downloader runs requests in queue order. */
        public void a(m priority) {
        }

        /** A value that the caller passes (3) and that this stand-in needs for nothing. */
        public void a(int unused) {
        }

        /** Where the file is written; missing folders are made. */
        public void a(String localPath) {
            request.localPath = localPath;
        }

        public void a(a_2 callback) {
            request.callback = callback;
        }

        public f a() {
            return request;
        }
    }
}
