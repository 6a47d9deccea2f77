/*
 * Robolectric tests of the home screen's tiles: what each tile starts when clicked, which tiles a
 * trip disables and how badge counts show. setUp saves demo with the obc, options and calculator
 * apps switched on plus a company url, and turns NFC on, so those tiles are present. Trip and
 * driver state come from PreferenceCache, which two tests set and tearDown puts back.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.adapter.TilePagerAdapter;
import nl.brasalix.android.brasalix_home.launcher.PreferenceCache;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TileLaunchTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server();
        prefs = saveProject("demo", "4711");
        prefs.edit().putBoolean("obc", true).putBoolean("app_options", true).putBoolean("calculator", true)
                .putString("companyUrl", "https://example.com/demo").commit();
        // The NFC feature and an enabled adapter are set before any home screen is built.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
    }

    @After
    public void tearDown() {
        // the main app's trip and driver state, which this app only reads
        PreferenceCache.putBoolean("tripActive", false);
        // Back to driver 0, since the badge test sets driver 7.
        PreferenceCache.putInt("curDriverID", 0);
    }

    /**
     * Clicks the first tile with the label and takes the started intent; getNextStartedActivity
     * removes it, so each call sees only its own tile's start, or null if it started nothing.
     */
    private static Intent launch(HomeActivity home, String label) {
        click(tiles(home, label).get(0));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesStartTheirScreensAppsAndTheManual() throws Exception {
        // The manual tile needs the file in the download folder.
        writeDownload("manual.pdf", "%PDF");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(OptionsActivity.class.getName(), launch(home, "Opties").getComponent().getClassName());
        assertEquals(CalculatorActivity.class.getName(), launch(home, "Calculator").getComponent().getClassName());
        assertEquals(CalendarActivity.class.getName(), launch(home, "Kalender").getComponent().getClassName());
        assertEquals(NFCActivity.class.getName(), launch(home, "NFC").getComponent().getClassName());
        // The company tile is labelled with the project's name, demo.
        assertEquals(WebActivity.class.getName(), launch(home, "demo").getComponent().getClassName());

        // The manual goes to a PDF viewer through the app's file provider, as a content uri.
        Intent manual = launch(home, "Instructie");
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("application/pdf", manual.getType());
        assertEquals("nl.brasalix.android.brasalix_home.provider", manual.getData().getAuthority());

        // The main app gets app type 0 and the project's name, settings file, database name and
        // download url as string extras.
        Intent mainApp = launch(home, "Boord computer");
        assertEquals("nl.brasalix.android.MainTabs", mainApp.getComponent().getClassName());
        assertEquals("0", mainApp.getStringExtra("appType"));
        assertEquals("demo", mainApp.getStringExtra("projectname"));
        assertEquals("demo", mainApp.getStringExtra("projectSettingsName"));
        assertEquals("demo.db", mainApp.getStringExtra("projectDb"));
        assertEquals("http://localhost:8765/files/demo/", mainApp.getStringExtra("downloadUrl"));
    }

    @Test
    public void whitelistedAppWithoutALauncherEntryStartsNothing() {
        // An installed package with no launcher activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fleetnav";
        shadowOf(app().getPackageManager()).installPackage(info);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile may appear after the screen is built, so the test waits for it.
        waitFor(() -> tiles(home, "Navigatie").size() == 1);
        click(tiles(home, "Navigatie").get(0));
        // The tile shows, but clicking it starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void duringATripItsTilesAreDimmedAndNotClickable() {
        // Field is switched on so its tile shows.
        prefs.edit().putBoolean("field", true).commit();
        // An active trip, set before the home screen reads it.
        PreferenceCache.putBoolean("tripActive", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        View field = tiles(home, "Buiten dienst").get(0);
        assertFalse(field.isClickable());
        // Its text takes the disabled color, while the main app's tile stays clickable.
        assertEquals(home.getResources().getColor(R.color.disabled_color), ((TextView) field.findViewById(R.id.tile_text)).getCurrentTextColor());
        assertTrue(tiles(home, "Boord computer").get(0).isClickable());
    }

    @Test
    public void badgesShowTheirCounts() {
        // A driver id, set before the screen is built.
        PreferenceCache.putInt("curDriverID", 7);
        prefs.edit().putBoolean("personal_dialer", true).putBoolean("personal_messenger", true).putBoolean("has_sms", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The badge setters live on the pager's adapter.
        TilePagerAdapter adapter = (TilePagerAdapter) ((ViewPager) home.findViewById(R.id.app_viewpager)).getAdapter();

        // Count 3 shows as 3 on the Telefoon badge.
        adapter.setFiveState(3, false);
        // A count of 0 hides the Berichten badge.
        adapter.setSixState(0, false);
        // Count 2 with true shows on the Sms badge, which also carries an animation.
        adapter.setSeventeenState(2, true);
        TextView phone = tiles(home, "Telefoon").get(0).findViewById(R.id.badge);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("3", phone.getText().toString());
        assertEquals(View.GONE, tiles(home, "Berichten").get(0).findViewById(R.id.badge).getVisibility());
        TextView sms = tiles(home, "Sms").get(0).findViewById(R.id.badge);
        assertEquals("2", sms.getText().toString());
        assertNotNull(sms.getAnimation());
    }
}
