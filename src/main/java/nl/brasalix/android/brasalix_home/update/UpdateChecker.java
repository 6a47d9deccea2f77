/*
 * Works out which app packages and files need downloading by comparing locally stored versions
 * with a settings JSON fetched from the server. startCheck reads stored versions and credentials
 * from SharedPreferences, fixes the download folder and the local main-app version, then runs
 * SettingsFetchTask. That task fills settingsJson and the remote versions and calls the
 * UpdateCallback from its background thread. After onSettingsLoaded, getPendingDownloads fills a
 * list of AppDownload entries, each carrying the prefs key of the version it updates, and after
 * installation setVersionByKey records the version in memory while saveVersions writes the
 * versions back.
 */
package nl.brasalix.android.brasalix_home.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.device.LedDetector;
import nl.brasalix.android.brasalix_home.download.AppDownload;
import nl.brasalix.android.brasalix_home.launcher.JsonHttpClient;
import nl.brasalix.android.brasalix_home.launcher.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private int manualVersion;
    private int barcodeVersion;
    private int eprintVersion;
    private int homeVersion;
    private int noodnummerVersion;
    private int teamViewerVersion;
    private int minorVersion;
    /**
     * Defaults to 1, as does the fallback when the server omits minor_version, so with no stored
     * or remote value the minor comparison against minorVersion (default 1) does not trigger a
     * main-app download.
     */
    private int remoteMinorVersion = 1;
    /**
     * Remembers the minor version that a queued main-app download brings, so setVersionByKey can
     * adopt it once that APK is installed.
     */
    private int pendingMinorVersion = 0;

    private String remoteVersion = "0";
    private String localVersion = "0";
    private String storageDir = "";
    private String downloadUrl = "";
    private String prefsName;

    private List<AppDownload> pendingDownloads;

    private UpdateCallback listener;
    private Context context;
    private JSONObject settingsJson;


    /**
     * Start checking for updates
     */
    public void startCheck(final Context context, final String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        downloadUrl = prefs.getString("downloadUrl", "");

        loadVersionPrefs(prefs);

        pendingDownloads = new ArrayList<>();

        initStorageDir();
        loadLocalVersion();

        // context and prefsName are set before the task starts, because savePendingMinorVersion
        // inside the task uses both.
        this.context = context;
        this.prefsName = prefsName;

        final String password =  prefs.getString("password", "");
        final String client =  prefs.getString("projectname", "");
        // The project name is passed first and the password second. The listener must already be
        // set, since the task calls it without a null check.
        new SettingsFetchTask().execute( client, password );
    }


    /**
     * Queue the lockdown app when it has not been downloaded yet.
     */
    private void queueLockdownApp() {

        // Queued only when LedDetector.isSamsung() returns true and the APK is absent from
        // storageDir; it has no version, so this method does not replace an existing file.
        if (!LedDetector.isSamsung()) {
            return;
        }

        if (new File(storageDir + "BrasaLix_Lockdown.apk").exists() || new File(storageDir + "BrasaLix_Lockdown.apk").exists() ) {
            return;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pendingDownloads.add(new AppDownload(downloadUrl + "BrasaLix_Lockdown.apk", 0, storageDir + "BrasaLix_Lockdown.apk", "LogiApp lockdown", 0, ""));
        } else {
            pendingDownloads.add(new AppDownload(downloadUrl + "BrasaLix_Lockdown.apk", 0, storageDir + "BrasaLix_Lockdown.apk", "LogiApp lockdown", 0, ""));
        }

    }


    /**
     * Make sure we keep the version of our main app in SharedPrefs
     */
    private void savePendingMinorVersion(int version) {

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes asynchronously, and iPendingMinorVersion is a separate key from
        // iMinorVersion, which only saveVersions writes.
        editor.putInt( "iPendingMinorVersion", version);
        editor.apply();
    }


    /**
     * Load currently installed versions
     */
    private void loadVersionPrefs(SharedPreferences prefs) {
        downloadUrl = prefs.getString("downloadUrl", "");
        manualVersion = prefs.getInt("iManualVersion", 0);
        barcodeVersion = prefs.getInt("iBarcodeVersion", 0);
        eprintVersion = prefs.getInt("iEprintVersion", 0);
        homeVersion = prefs.getInt("iHomeVersion", 0);
        noodnummerVersion = prefs.getInt("iNoodnummerVersion", 0);
        teamViewerVersion = prefs.getInt("iTeamViewerVersion", 0);
        minorVersion = prefs.getInt("iMinorVersion", 1);
    }



    private void queueAppIfNeeded(final String filename, final String label, final int remoteVersion, final int localVersion, final int enabled, final String prefsKey) {
        // Skips when enabled is anything but 1, or when the file already exists and the server
        // version is not newer. Example: with enabled 1, the file present, remote 4 and local 3,
        // the file is queued, while remote 3 and local 3 skips; a missing file is always queued
        // when enabled.
        if ((enabled != 1) || ((new File(storageDir + filename).exists()) && (remoteVersion <= localVersion))) { //Skip when disabled or already downloaded & no new version
            return;
        }

        pendingDownloads.add(new AppDownload(downloadUrl + filename, 0, storageDir + filename, label, remoteVersion, prefsKey));
    }


    /**
     * Check for updates on the main app.
     */
    private void checkMainApp() {

        if (!((isNumeric(localVersion)) && (isNumeric(remoteVersion)))) {
            return;
        }

        //Get approx version to compare.
        Float localVersionApp = Float.valueOf(localVersion);
        Float remoteVersionApp = Float.valueOf(remoteVersion);

        // Versions are compared as floats, so local 1.5 against remote 1.6 queues a download, as
        // does a remote minor 3 against a stored minor 2 even when the main versions match.
        if ((localVersionApp < remoteVersionApp) || (remoteMinorVersion > minorVersion)) {

            pendingMinorVersion = remoteMinorVersion;

            //Download version txt file and APK
            pendingDownloads.add(new AppDownload(downloadUrl + "version.txt",              0, storageDir + "version.txt",                      "Version definition",   0, ""));
            // Only the APK carries the iMinorVersion key, so installing it lets setVersionByKey
            // copy pendingMinorVersion.
            pendingDownloads.add(new AppDownload(downloadUrl + "BrasaLix_Main.apk",        0, storageDir + "BrasaLix_Main.apk",                "LogiApp",              0, "iMinorVersion"));
        }

    }


    /**
     * Is the string numeric?
     */
    private boolean isNumeric(final String str) {
        // Empty strings are rejected before parsing; Double.parseDouble accepts values such as 1.5
        // and throws on text like abc, so Float.valueOf in checkMainApp only sees parseable input.
        if (str.length() == 0) {
            return false;
        }

        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    private void loadLocalVersion() {
        localVersion = PackageUtils.readDownloadVersion();
    }


    /**
     * Read an integer setting, or 0 when it is missing.
     */
    private int readIntSetting(final String key) {

        try {
            // A missing or non-numeric key falls through to 0, so a missing has_ flag disables
            // that app in queueAppIfNeeded. Callers must ensure settingsJson is non-null.
            return settingsJson.getInt(key);
        } catch (JSONException e) {
        }
        return 0;
    }


    /**
     * Check version of our Home app.
     */
    private void checkHomeApp(final Context context, final String prefsName) {

        // A stored 0 means no Home version is known yet. The server value is adopted and saved as
        // current without queueing a download, and later calls queue Home.apk only when the server
        // reports a higher number.
        if (homeVersion == 0) {
            homeVersion = readIntSetting("home_version");
            saveVersions(context, prefsName, true);
        } else if (readIntSetting("home_version") > homeVersion) {
            pendingDownloads.add(new AppDownload(downloadUrl + "Home.apk",     0, storageDir + "Home.apk",     "LogiApp desktop",       readIntSetting("home_version"), "iHomeVersion"));
        }

    }


    /**
     * Set the folder where downloads are stored.
     */
    private void initStorageDir() {
        // The trailing slash matters because file names are appended directly to storageDir.
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/";
    }


    /**
     * Get the APKs that need download after values are read from settings file.
     */
    public List<AppDownload> getPendingDownloads(final Context context, final String prefsName) {

        // checkMainApp needs no JSON; it uses the remote version fields set by the task, or their
        // defaults.
        checkMainApp();

        if (settingsJson != null) {
            //Parse some JSON and look for apps to download.
            checkHomeApp(context, prefsName);

            queueAppIfNeeded("BarcodeScanner3.6.apk",               "Barcode scanner",                  readIntSetting("barcode_version"),                  barcodeVersion,         readIntSetting("has_barcode"),              "iBarcodeVersion");
            queueAppIfNeeded("NoodNummers.apk",                     "Noodnummers",                      readIntSetting("emergency_dialer_version"),         noodnummerVersion,      readIntSetting("has_emergency_dialer"),     "iNoodnummerVersion");
            queueAppIfNeeded("manual.pdf",                          "Manual",                           readIntSetting("manual_version"),                   manualVersion,          readIntSetting("has_manual"),               "iManualVersion");
            queueAppIfNeeded("eprint.apk",                          "Printer interface",                readIntSetting("eprint_version"),                   eprintVersion,          readIntSetting("has_eprint"),               "iEprintVersion");
            queueAppIfNeeded("QuickSupport_AddOn.apk",              "Teamviewer add-on",                readIntSetting("teamviewer_version"),               teamViewerVersion,      readIntSetting("has_teamviewer"),           "iTeamViewerVersion");
            // This entry and the one above read teamviewer_version and has_teamviewer and share
            // the key iTeamViewerVersion, so they are queued or skipped together unless only one
            // file is missing.
            queueAppIfNeeded("TeamViewer_QuickSupport_Samsung.apk", "Remote support",                   readIntSetting("teamviewer_version"),               teamViewerVersion,      readIntSetting("has_teamviewer"),           "iTeamViewerVersion");

            queueLockdownApp(); //This doesn't have a version, so it is only downloaded when missing.
        }

        // pendingDownloads is reset only in startCheck, so repeated calls append to the same list.
        return pendingDownloads;
    }


    /**
     * Save version of all apps
     */
    public void saveVersions(final Context context, final String prefsName, final boolean initialize) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // With initialize true only iHomeVersion is written, which is how checkHomeApp records a
        // first-seen Home version without touching the others.
        if (!initialize) {
            editor.putInt( "iManualVersion",         manualVersion);
            editor.putInt( "iBarcodeVersion",        barcodeVersion);
            editor.putInt( "iEprintVersion",         eprintVersion);
            editor.putInt( "iTeamViewerVersion",     teamViewerVersion);
            editor.putInt( "iNoodnummerVersion",     noodnummerVersion);
            editor.putInt( "iMinorVersion",          minorVersion);
        }

        editor.putInt( "iHomeVersion",              homeVersion);
        editor.apply();
    }


    /**
     * Set the version of an installed app after it got installed.
     */
    public void setVersionByKey(final String key, final int version) {

        if (key.equals("iManualVersion"))           { this.manualVersion = version;         }
        if (key.equals("iBarcodeVersion"))          { this.barcodeVersion = version;        }
        if (key.equals("iEprintVersion"))           { this.eprintVersion = version;         }
        if (key.equals("iHomeVersion"))             { this.homeVersion = version;           }
        if (key.equals("iNoodnummerVersion"))       { this.noodnummerVersion = version;     }
        if (key.equals("iTeamViewerVersion"))       { this.teamViewerVersion = version;     }
        // For iMinorVersion, pendingMinorVersion from the last checkMainApp is stored instead of
        // the argument; unknown keys, including the empty key used by version.txt and the lockdown
        // APK, change nothing.
        if (key.equals("iMinorVersion"))            { this.minorVersion = pendingMinorVersion; }
    }


    /**
     * Set a update-callback listener. Fired whenever the updates are fetched from server.
     */
    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }


    /**
     * Fetch the JSON settings file from the server.
     */
    private class SettingsFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... args) {
            // Each part is URL-encoded before joining with a plus sign, so a space in the project
            // name is sent as %20 while the separating + stays literal.
            final String identifier = Uri.encode(args[0]) + "+" + Uri.encode(args[1]);
            settingsJson = JsonHttpClient.getJson(JsonHttpClient.getBaseUrl() + "/GetFastSettings/" + identifier);

            if (settingsJson != null) {

                try {
                    remoteVersion = settingsJson.getString("version");
                } catch (JSONException e) {
                    remoteVersion = "0";
                }

                try {
                    // A missing version falls back to 0 and a missing minor_version to 1, and the
                    // pending minor version is saved either way.
                    remoteMinorVersion = settingsJson.getInt("minor_version");
                } catch (JSONException e) {
                    remoteMinorVersion = 1;
                }

                savePendingMinorVersion(remoteMinorVersion);

                // Runs on the background thread after the remote versions are set, so a handler
                // that touches views must switch to the UI thread itself.
                listener.onSettingsLoaded(UpdateChecker.this);
            } else {
                listener.onSettingsFailed();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json) { }
    }
}
