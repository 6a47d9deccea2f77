/*
 * Shows one row per app download with its progress, then lets the user confirm once all have
 * ended. onCreate starts an UpdateChecker, and when it reports loaded settings the pending
 * downloads are queued with DownloadManager; items reported through onItemUpdated get a row with a
 * progress bar and ready and fail icons. Progress, finish and error callbacks find the row by app
 * id and update it on the UI thread. Once every item has ended, versions are saved, the downloader
 * shuts down and the check menu item appears. If neither queued downloads nor progress arrive
 * within 15 seconds the screen closes, and the back button does nothing.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.download.AppDownload;
import nl.brasalix.android.brasalix_home.download.DownloadListener;
import nl.brasalix.android.brasalix_home.download.DownloadManager;
import nl.brasalix.android.brasalix_home.launcher.Translations;
import nl.brasalix.android.brasalix_home.launcher.UiHelper;
import nl.brasalix.android.brasalix_home.update.UpdateCallback;
import nl.brasalix.android.brasalix_home.update.UpdateChecker;

public class DownloadActivity extends BaseChildActivity implements DownloadListener, UpdateCallback {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.progressBar1)
    ProgressBar mProgressBar;

    /**
     * Set when downloads are queued or progress arrives; the timeout closes the screen only while
     * this is still false.
     */
    private boolean progressReceived = false;
    /**
     * Read by onCreateOptionsMenu to show the check item; set on the UI thread once all items are
     * done.
     */
    private boolean downloadComplete;

    /**
     * One entry per row, in the order the rows were added; the screen shows them in reverse
     * because each view is inserted at index 0.
     */
    private ArrayList<DownloadItem> items;

    private LinearLayout itemContainer = null;

    // -----------------------------------------------------------------------------------------
    // PRIVATE HELPERS
    // -----------------------------------------------------------------------------------------


    private void saveSetting(String key, int value) {
        // Stores an app version in preferences and in the checker. iMinorVersion goes only to the
        // checker, and iHomeVersion also writes the home update time. An empty key is not stored at
        // all.
        if (key.length() > 0) {
            if (!key.equals("iMinorVersion")) {
                SharedPreferences pref = getSharedPreferences(app.getFolderName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(key, value);
                editor.apply();
            }
            if (updateChecker != null) {
                updateChecker.setVersionByKey(key, value);
            }
        }
        if (key.equals("iHomeVersion")) {
            app.writeHomeUpdate();
        }
    }


    private void addItemView(final AppDownload item) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so it can be added to the container later on the UI thread.
        final View itemView = vi.inflate(R.layout.download_item, itemContainer, false);

        // load it
        TextView title = itemView.findViewById(R.id.txtAppName);
        title.setText(item.getTitle());
        ProgressBar progBar = itemView.findViewById(R.id.progressBar1);
        ImageView imgReady = itemView.findViewById(R.id.imgReady);
        ImageView imgFail = itemView.findViewById(R.id.imgFail);

        // Registered right away, so findItem can locate the row even before its view is on screen.
        this.items.add(new DownloadItem(item, progBar, imgReady, imgFail));
        itemView.setTag(item.getId());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemContainer != null) {
                    // Index 0 puts the newest row at the top.
                    itemContainer.addView(itemView, 0);
                    itemContainer.bringToFront();
                }
            }
        });
    }

    /**
     * Linear search by app id. It returns the first match, or null when no row has that id.
     */
    private DownloadItem findItem(int appId) {
        DownloadItem result = null;
        for (int i = 0; i < items.size(); i++) {
            DownloadItem d = items.get(i);
            if (d.appItem.getId() == appId) {
                result = d;
                break;
            }
        }
        return result;
    }

    /**
     * Runs after each finished or failed download. Once every item is done, versions are saved, the
     * downloader shuts down, and the confirm menu item is shown. An empty list counts as all done.
     */
    private void checkAllDownloaded() {
        boolean alldone = true;
        for (int i = 0; i < items.size(); i++) {
            DownloadItem d = items.get(i);
            if (!d.done) {
                alldone = false;
            }
        }
        if (alldone) {

            if (updateChecker != null) {
                //Save it NOW
                updateChecker.saveVersions(this, app.getFolderName(), false);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before invalidateOptionsMenu, so the rebuilt menu shows the check item.
                    downloadComplete = true;
                    DownloadManager.shutdown();
                    mProgressBar.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    TextView textView1 = findViewById(R.id.textView1);
                    textView1.setText(Translations.translate("Downloaded", "Download afgerond"));
                }
            });
        }
    }

    private void startManager() {
        // The listener is set before startCheck, so the check's callbacks reach this activity.
        updateChecker = new UpdateChecker();
        updateChecker.setListener(this);
        updateChecker.startCheck(this, app.getFolderName());
    }

    /**
     * Null until startManager runs; saveSetting and checkAllDownloaded test for that.
     */
    UpdateChecker updateChecker;


    /**
     * Copies iPendingMinorVersion (1 when unset) under the key iMinorVersion. saveSetting skips
     * preferences for that key, so the value only reaches the checker.
     */
    private void loadPendingVersion() {
        SharedPreferences pref = getSharedPreferences(app.getFolderName(), MODE_PRIVATE);
        int pendingMinorVersion = pref.getInt("iPendingMinorVersion", 1);
        saveSetting("iMinorVersion", pendingMinorVersion);
    }

    private void scheduleTimeout() {
        // Created from onCreate on the main thread, so the timeout runs there 15000 ms (15 s)
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!progressReceived) {
                    finish();
                }
            }
        }, 15000);
    }

    // -----------------------------------------------------------------------------------------
    // Callbacks and Activity overrides
    // -----------------------------------------------------------------------------------------

    @Override
    public void onDownloadFinished(int appId) {

        final DownloadItem d = findItem(appId);
        // Marked done and its version saved before the UI post, so checkAllDownloaded below
        // already counts it.
        d.done = true;
        saveSetting(d.appItem.getPrefKey(), d.appItem.getVersion());

        final int id = appId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findItem(id).readyIcon.setVisibility(View.VISIBLE);
                findItem(id).progressBar.setProgress(100);
            }
        });
        checkAllDownloaded();
    }

    @Override
    public void onDownloadError(int appId, int errorCode, String message) {
        final int id = appId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadItem downloadItem = findItem(id);
                // An error for an unknown id is ignored.
                if (downloadItem != null) {
                    downloadItem.failIcon.setVisibility(View.VISIBLE);
                    // A failed download is done too; its version is not saved.
                    downloadItem.done = true;
                    checkAllDownloaded();
                }
            }
        });
    }

    @Override
    public void onSettingsLoaded(UpdateChecker manager) {
        // An empty list leaves progressReceived false, so the timeout closes the screen.
        List<AppDownload> downloads = manager.getPendingDownloads(this, app.getFolderName());
        if (downloads.size() > 0) {
            progressReceived = true;
            DownloadManager.enqueueDownloads(this, downloads);
        }
    }

    @Override
    public void onItemUpdated(AppDownload item) {
        addItemView(item);
    }

    @Override
    public void onDownloadProgress(int appId, final int percentage, String info) {
        final int id = appId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findItem(id).progressBar.setProgress(percentage);
            }
        });
        // Set at once rather than inside the posted runnable, so the timeout sees it without
        // waiting for the UI thread.
        progressReceived = true;
    }

    @Override
    public void onSettingsFailed() {
        UiHelper.showToast(this, "Onbekende fout, probeer opnieuw", 24.0F);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.download);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        this.itemContainer = findViewById(R.id.app_items);
        // The timeout runnable reads only progressReceived, so it can be scheduled before the item
        // list exists.
        scheduleTimeout();
        // The list must exist before the downloader and checker start, because their callbacks add
        // to it and search it.
        this.items = new ArrayList<DownloadItem>();
        DownloadManager.initDownloader(this);
        DownloadManager.setListener(this);
        startManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check, menu);
        MenuItem item = menu.findItem(R.id.check);
        // Hidden until downloadComplete is true; invalidateOptionsMenu re-runs this method.
        item.setVisible(downloadComplete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.check) {
            loadPendingVersion();
            // Returns RESULT_OK with the same intent that started this activity.
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
        }

        // Other items, the home item included, are not handled here.
        return false;
    }

    /**
     * Links one AppDownload to its row widgets. done becomes true when the download finishes or
     * fails.
     */
    class DownloadItem {
        ProgressBar progressBar;
        ImageView readyIcon, failIcon;
        boolean done = false;
        AppDownload appItem;

        DownloadItem(AppDownload item, ProgressBar pb, ImageView imgReady, ImageView imgFail) {
            appItem = item;
            progressBar = pb;
            readyIcon = imgReady;
            failIcon = imgFail;
        }
    }
}
