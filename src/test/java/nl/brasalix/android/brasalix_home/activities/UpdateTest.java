/*
 * Robolectric tests of downloading and installing updates. DownloadActivity lists one row per file
 * the project has pending and marks each with a ready or fail icon; DownloadManager holds the
 * queue in a static items list and calls a static all-done listener at the end.
 * InstallAppsActivity then starts one install per downloaded apk, waiting for each result before
 * the next. An update of the main app goes through the lockdown app when version 5.1 of it is
 * installed, and through the system installer when 3.0 is.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.download.AppDownload;
import nl.brasalix.android.brasalix_home.download.DownloadManager;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    /**
     * True only when the count matches and every row shows the icon, so a wait on it passes once
     * all files have finished the same way.
     */
    private static boolean allRows(LinearLayout rows, int count, int iconId) {
        if (rows.getChildCount() != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (rows.getChildAt(i).findViewById(iconId).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects each row's title in order.
     */
    private static List<String> titles(LinearLayout rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return titles;
    }

    @Test
    public void checkUpdatesDownloadsThePendingFilesAndSavesTheirVersions() throws Exception {
        SharedPreferences prefs = saveProject("demo", "4711");
        // Demo's home version starts at 4, so the test can see it raised.
        prefs.edit().putInt("iHomeVersion", 4).commit();
        final boolean[] allDone = {false};
        // DownloadManager's items list is static, so it is emptied before a new screen queues its
        // files.
        ReflectionHelpers.setStaticField(DownloadManager.class, "items", new ArrayList<AppDownload>());
        // The flag is an array so the lambda can set it.
        DownloadManager.setAllDoneListener(() -> allDone[0] = true);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final LinearLayout rows = screen.findViewById(R.id.app_items);

        // Six files, each row marked ready.
        waitFor(() -> allRows(rows, 6, R.id.imgReady));
        waitFor(() -> allDone[0]);
        // The listener is static too, so it is cleared before the next test.
        DownloadManager.setAllDoneListener(null);
        assertTrue(titles(rows).containsAll(Arrays.asList("Version definition", "LogiApp", "LogiApp desktop", "Barcode scanner", "Noodnummers", "Manual")));
        // The manual on disk matches the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/demo/manual.pdf").toPath()), Files.readAllBytes(downloadFile("manual.pdf").toPath()));
        assertTrue(downloadFile("BrasaLix_Main.apk").exists());
        // Each finished file's version is saved: home goes from 4 to 5.
        assertEquals(5, prefs.getInt("iHomeVersion", 0));
        assertEquals(3, prefs.getInt("iBarcodeVersion", 0));
        assertEquals(2, prefs.getInt("iManualVersion", 0));
        assertEquals(1, prefs.getInt("iNoodnummerVersion", 0));
        assertEquals("Download afgerond", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.check);
        // Confirming returns RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileThatTheServerLacksShowsItsRowsFailIcon() {
        // noord's files are missing on the server.
        SharedPreferences prefs = saveProject("noord", "noord #1");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final LinearLayout rows = screen.findViewById(R.id.app_items);
        // Four rows, each marked failed.
        waitFor(() -> allRows(rows, 4, R.id.imgFail));
        assertTrue(titles(rows).containsAll(Arrays.asList("Version definition", "LogiApp", "Manual", "Printer interface")));
        // the failed files are done too, so the screen can be left; their versions are not saved
        waitFor(() -> ((TextView) screen.findViewById(R.id.textView1)).getText().toString().equals("Download afgerond"));
        // The manual failed, so its version stays unset and reads as the default 0.
        assertEquals(0, prefs.getInt("iManualVersion", 0));
        shadowOf(screen).clickMenuItem(R.id.check);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void nothingToDownloadClosesTheScreen() throws Exception {
        // A wrong password leaves nothing to download.
        saveProject("demo", "not the password");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Real time for the background request, then 15 seconds of looper time for any delayed
        // close.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // No rows are listed and the screen closes itself.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.app_items)).getChildCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installSendsTheInstallerIntentsInStepOrder() throws Exception {
        // emergency_dialer puts that app among the installs.
        saveProject("demo", "4711").edit().putBoolean("emergency_dialer", true).commit();
        for (String apk : new String[]{"NoodNummers.apk", "BrasaLix_Main.apk", "BarcodeScanner3.6.apk"}) {
            // Each apk must be in the download folder for its step.
            writeDownload(apk, "apk");
        }
        InstallAppsActivity install = Robolectric.buildActivity(InstallAppsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(install);
        // The next installer starts only after the previous result, in this fixed order.
        for (String apk : new String[]{"NoodNummers.apk", "BrasaLix_Main.apk", "BarcodeScanner3.6.apk"}) {
            Intent installer = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
            assertEquals("content", installer.getData().getScheme());
            // The apk is shared as a content uri under the download folder.
            assertTrue(installer.getData().getPath().endsWith("/BrasaLix/Download/" + apk));
            shadow.receiveResult(installer, Activity.RESULT_OK, null);
        }
        // After the last result the screen finishes and announces the changed config.
        assertTrue(install.isFinishing());
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals("nl.brasalix.android.configChanged", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void updateOfTheMainAppGoesThroughTheLockdownApp() throws Exception {
        // Lockdown app at version 5.1, code 5, and a main app apk to install.
        install("nl.brasalix.lockdown", "5.1", 5);
        writeDownload("BrasaLix_Main.apk", "apk");

        // isUpdate plus a licence key.
        Intent start = new Intent().putExtra("isUpdate", true).putExtra("lic_key", "licence");
        InstallAppsActivity install = Robolectric.buildActivity(InstallAppsActivity.class, start).setup().get();
        // The main app goes to the lockdown app's MainActivity with the apk's full path and the
        // licence key.
        Intent launch = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("nl.brasalix.lockdown", "nl.brasalix.lockdown.MainActivity"), launch.getComponent());
        assertEquals(downloadFile("BrasaLix_Main.apk").getAbsolutePath(), launch.getStringExtra("install_code"));
        assertEquals("licence", launch.getStringExtra("lic_key"));

        // Its result finishes the screen.
        shadowOf(install).receiveResult(launch, Activity.RESULT_OK, null);
        assertTrue(install.isFinishing());

        // a lockdown app of another version leaves it to the installer
        install("nl.brasalix.lockdown", "3.0", 3);
        // A new screen, since the old one finished, reads the version now installed.
        install = Robolectric.buildActivity(InstallAppsActivity.class, start).setup().get();
        // With 3.0, the apk goes to the system installer as a content uri.
        Intent installer = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        shadowOf(install).receiveResult(installer, Activity.RESULT_OK, null);
        assertTrue(install.isFinishing());
    }
}
