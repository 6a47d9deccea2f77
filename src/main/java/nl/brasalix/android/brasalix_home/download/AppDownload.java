package nl.brasalix.android.brasalix_home.download;

public class AppDownload {

    private int id;
    private int version;
    private long downloadedBytes;

    private String url = "";
    private String localPath = "";
    private String title = "";
    private String prefKey = "";

    private boolean complete;


    /**
     *
     * @param url       Download from url
     * @param id        Download id, replaced once the download is queued
     * @param localPath Store downloaded file at this destination
     * @param title     Notification title
     * @param version   Latest version of the downloaded item
     * @param prefKey   Which preference option should be updated
     */
    public AppDownload(final String url, final int id, final String localPath, final String title, final int version, final String prefKey) {
        this.url = url;
        this.id = id;
        this.localPath = localPath;
        this.title = title;
        this.version = version;
        this.prefKey = prefKey;
    }


    public void setId(final int id) {
        this.id = id;
    }

    public void setDownloadedBytes(final long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void markComplete() {
        complete = true;
    }

}
