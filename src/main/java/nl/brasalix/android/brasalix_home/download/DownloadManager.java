/*
 * Queues file downloads through a shared downloader object and turns its per-download callbacks
 * into DownloadListener and AllDoneListener events. All state is static: enqueueDownloads creates
 * the downloader on first use, builds one request per AppDownload, stores the id the downloader
 * returns on that item and appends it to items. Each callback carries that id, which is matched
 * against items to store the reported size, compute progress against it and mark the item
 * complete. shutdown drops the downloader so the next enqueue creates a fresh one, while items and
 * both listeners are kept.
 */
package nl.brasalix.android.brasalix_home.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import b.a.a.a_2;
import b.a.a.e;
import b.a.a.f;
import b.a.a.k;
import b.a.a.m;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    /**
     * Holds every item ever enqueued; entries are only added or replaced, so the all-done check
     * also covers items from earlier enqueue calls.
     */
    private static List<AppDownload> items = new ArrayList<AppDownload>();
    private static final int maxConcurrent = 50;
    private static e downloader;

    private static DownloadListener listener;
    private static AllDoneListener allDoneListener;


    /**
     * Build a request to download a file.
     */
    private static f buildRequest(final String url, final String localPath) {

        // Each call builds a separate request for one url and localPath pair and attaches its own
        // callback object, whose methods look up items by the id they receive.
        f.b_2 request = new f.b_2();

        request.b(url);
        request.b(5);
        request.b(2L, TimeUnit.SECONDS);
        request.a(1L, TimeUnit.SECONDS);
        request.a(m.HIGH);
        request.a(3);
        request.a(localPath);

        request.a(new a_2() {
            @Override
            public void a(final int id) {
                Log.d("", "");
            }

            @Override
            public void a(final int id, final int errorCode, final String errorMessage) {
                //An error has occurred while downloading.

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadError(id, errorCode, errorMessage);
                        }
                    }
                }, 750);
            }

            // Stores expectedByteCount on the matching item, where it becomes the denominator for
            // every later progress update of that id.
            @Override
            public void a(final int id, final long expectedByteCount) {
                //Remember the size reported for this download item.
                updateItemSize(id, expectedByteCount);
            }

            @Override
            public void a(final int id, final long downloadedBytes, final long totalBytes) {

                long bytes = getItemTotalBytes(id);

                // Example: 512000 downloaded of a stored 2048000 bytes gives 0.25 * 100 = 25, sent
                // as the text 25%  0.5/2.0MB.
                int progress = (int)(((float)downloadedBytes / (float)bytes) * 100);

                if (listener != null) {
                    listener.onDownloadProgress(id, progress, progress + "%  " + formatProgressText(downloadedBytes, bytes));
                }
            }


            @Override
            public void a(final int id, final String reason) {
                //Download finished.

                markItemComplete(id);
                // The item is marked complete before the check, so the last download to finish
                // triggers onAllDone at once, ahead of its own onDownloadFinished, which is
                // delayed 750 ms.
                if (allDoneListener != null) {
                    checkAllFinished();
                }


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFinished(id);
                        }
                    }
                }, 750);
            }
        });

        return request.a();
    }



    public static void initDownloader(final Context context) {

        // Repeated calls do nothing until shutdown clears the field, so the context from the first
        // call is the one kept.
        if (downloader != null) { //Already initialized
            return;
        }

        //Setup downloader
        e.a_2 builder = new e.a_2();
        builder.a(context);
        builder.a(k.d());
        builder.a(maxConcurrent);

        downloader = builder.a();
    }


    /**
     * Add new downloads to the manager queue.
     */
    public static void enqueueDownloads(final Context context, final List<AppDownload> itemsToDownload) {

        //Setup downloader
        initDownloader(context);


        f[] requests = new f[itemsToDownload.size()];

        for (int i = 0; i < itemsToDownload.size(); i++) {

            AppDownload downloadItem = itemsToDownload.get(i);
            requests[i] = buildRequest(downloadItem.getUrl(), downloadItem.getLocalPath());
            // The id returned here is the key that later callbacks use to find this item in items.
            downloadItem.setId(downloader.a(requests[i]));

            //Keep track of all download items so we can report their progress
            items.add(downloadItem);
        }

    }


    /**
     * Set a progress listener.
     */
    public static void setListener(final DownloadListener downloadListener) {
        listener = downloadListener;
    }


    /**
     * Set the listener that hears when all downloads are complete.
     */
    public static void setAllDoneListener(final AllDoneListener listener) {
        allDoneListener = listener;
    }


    /**
     * Format string that shows text with amount of MB downloaded.
     */
    private static String formatProgressText(final long downloadedBytes, final long totalBytes) {

        String text = downloadedBytes + "/" + totalBytes;

        // Units are chosen by totalBytes: 2048000 gives MB with one decimal, 2048 gives Kb, and
        // 800 stays raw as 512/800; String.format uses the default locale, so the decimal mark may
        // be a comma.
        if (totalBytes >= 1000000) {
            Float reducedSize = (float)downloadedBytes / 1000000;
            text = String.format("%.1f", reducedSize) + "/";

            reducedSize = (float)totalBytes / 1000000;
            text += String.format("%.1f", reducedSize) + "MB";
        } else if (totalBytes >= 1000) {
            Float reducedSize = (float)downloadedBytes / 1000;
            text = String.format("%.1f", reducedSize) + "/";

            reducedSize = (float)totalBytes / 1000;
            text += String.format("%.1f", reducedSize) + "Kb";
        }

        return text;
    }


    /**
     * Keep track of the total size in bytes for each download item
     */
    private static void updateItemSize(final int itemId, final long rawSizeBytes) {

        int index = 0;
        AppDownload item;

        // Only the first item with a matching id is updated; an unknown id changes nothing and
        // fires no onItemUpdated.
        for (index = 0; index < items.size(); index++) {
            item = items.get(index);

            if (item.getId() != itemId) {
                continue;
            }

            // The size is kept in the item's downloadedBytes field, which getItemTotalBytes reads
            // back as the total.
            item.setDownloadedBytes(rawSizeBytes);

            if (listener != null) {
                listener.onItemUpdated(item);
            }

            items.set(index, item); //Update downloadItem array
            return;
        }

    }


    /**
     * Fetch the total size in bytes stored for an AppDownload.
     */
    private static long getItemTotalBytes(final int itemId) {

        AppDownload item;

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);

            if (item.getId() == itemId) {
                return item.getDownloadedBytes();
            }

        }

        return 0;
    }


    /**
     * Check if all downloads are complete, and notify the listener if so.
     */
    private static void checkAllFinished() {
        AppDownload item;
        boolean allFinished = true;

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);

            // Stops at the first unfinished item, and an empty list counts as all finished.
            if (item.isComplete() == false) {
                allFinished = false;
                break;
            }

        }

        if (allFinished) {
            // Precondition: allDoneListener is non-null, which the only caller checks before
            // calling.
            allDoneListener.onAllDone();
        }
    }


    /**
     * Mark the download item with Id equal to downloadId as complete.
     */
    private static void markItemComplete(final int downloadId) {

        AppDownload item;

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);

            if (item.getId() == downloadId) {
                item.markComplete();
                break;
            }
        }

    }


    /**
     * Call this to release memory. After which you can restart the downloader.
     */
    public static void shutdown() {
        if (downloader != null) {
            // After release the field is nulled, so initDownloader builds a new downloader on the
            // next enqueue.
            downloader.a();
            downloader = null;
        }
    }

}
