package nl.brasalix.android.brasalix_home.download;

public interface DownloadListener {

    /**
     * Fired when download progress changes
     */
    void onDownloadProgress(int id, int progress, String text);


    /**
     * Fired when a download is complete.
     */
    void onDownloadFinished(int id);


    /**
     * In case of an error
     */
    void onDownloadError(int id, int errorCode, String reason);


    /**
     * Used to update a single download item on-the-fly. Used for knowing the total size in bytes of the download.
     *
     * @param item Returns an object of the downloaded item
     */
    void onItemUpdated(AppDownload item);

}
