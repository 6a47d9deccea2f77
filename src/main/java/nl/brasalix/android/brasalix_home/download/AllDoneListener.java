package nl.brasalix.android.brasalix_home.download;

public interface AllDoneListener {

    /**
     * Fired when all downloads are complete. As opposed to the single one's of DownloadListener
     */
    void onAllDone();

}
