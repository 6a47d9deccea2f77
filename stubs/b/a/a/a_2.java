/*
 * Stand-in for an outside download library (package b.a.a) that no registry serves, written from
 * DownloadManager's calls: the callback of one download. The downloader calls it on the main thread.
 */
package b.a.a;

public interface a_2 {

    /** The download failed and is tried again. */
    void a(int id);

    /** The download started; totalBytes is the size the server reports, -1 when unknown. */
    void a(int id, long totalBytes);

    /** Progress, at most once per progress interval and once at the end. */
    void a(int id, long downloadedBytes, long totalBytes);

    /** The file is complete at path. */
    void a(int id, String path);

    /** The download failed for good: the HTTP status, or -1 when no answer came. */
    void a(int id, int errorCode, String errorMessage);
}
