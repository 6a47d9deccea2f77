/*
 * Tests the home screen under Robolectric against the project server, with a saved project demo,
 * password 4711, and several tile flags switched on. They check paging with dots and arrows,
 * opening configuration on a new install, new tiles after a configuration broadcast, and each tool
 * tile's action. They also check the password dialog that gates switching projects. askPassword
 * and findEditText drive that dialog: they click the select-project tile, type into its field and
 * press Ok. click and waitFor come from TestProject and run the main looper, so clicks, broadcasts
 * and background tasks take effect before the assertions.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.launcher.LockdownLauncher;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server is started before the project is saved, so the sync and password calls find
        // it.
        server();
        prefs = saveProject("demo", "4711");
        // These flags decide which tiles the home screen builds.
        prefs.edit().putBoolean("obc", true).putBoolean("field", true).putBoolean("dispatch", true)
                .putBoolean("ticket", true).putBoolean("app_options", true).putString("companyUrl", "https://example.com/demo").commit();
    }

    private HomeActivity startHome() {
        // setup runs create, start and resume, so onResume has loaded the tiles.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private int dotColor(HomeActivity home, int index) {
        LinearLayout dots = home.findViewById(R.id.indicator_container);
        // setBackgroundColor in HomeActivity gives each dot a ColorDrawable.
        return ((ColorDrawable) dots.getChildAt(index).getBackground()).getColor();
    }

    @Test
    public void savedProjectShowsItsTilesOverPagesWithDotsArrowsAndClock() {
        HomeActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.app_viewpager);

        // boardcomputer, web page, field, planner, support, options, updates, calendar, lockdown
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.indicator_container)).getChildCount());
        // The current page's dot is opaque white.
        assertEquals(0xFFFFFFFF, dotColor(home, 0));
        // On the first page there is no page to go back to, so the previous arrow is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.navigate_previous).getVisibility());
        assertEquals(1, tiles(home, "Boord computer").size());
        assertFalse(((TextView) home.findViewById(R.id.clock)).getText().toString().isEmpty());
        assertFalse(((TextView) home.findViewById(R.id.date)).getText().toString().isEmpty());

        // click runs the main looper, so the page change and the dot redraw are done before the
        // checks.
        click(home.findViewById(R.id.navigate_next));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, dotColor(home, 1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigate_previous).getVisibility());
        // Page 1 is the last of two pages, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.navigate_next).getVisibility());
        click(home.findViewById(R.id.navigate_previous));
        assertEquals(0, pager.getCurrentItem());

        click(home.findViewById(R.id.clock));
        // The clock opens the alarm list.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void newInstallOpensTheConfiguration() {
        // Clearing the settings removes lastproject, as on a new install.
        app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).edit().clear().commit();
        HomeActivity home = startHome();
        assertEquals(ProjectLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configChangedBringsTheNewTiles() {
        HomeActivity home = startHome();
        assertTrue(tiles(home, "Calculator").isEmpty());
        // The flag is written after start, so only the broadcast can bring the new tile.
        prefs.edit().putBoolean("calculator", true).commit();
        home.sendBroadcast(new Intent("nl.brasalix.android.configChanged"));
        // The broadcast is delivered on the main looper, which must run before the tiles change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tiles(home, "Calculator").size());
    }

    @Test
    public void toolTilesDoTheirActions() throws Exception {
        // A camera with id 0 and the hasLed flag are set up before start, so the Zaklamp tile can
        // switch that camera's torch.
        app().getSharedPreferences("TrackApp_settings", Context.MODE_PRIVATE).edit().putBoolean("hasLed", true).commit();
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Both apps are installed with launcher activities, so their launch intents resolve.
        install("com.teamviewer.quicksupport.market", "15.0", 1);
        install("nl.brasalix.lockdown", "5.1", 5);
        HomeActivity home = startHome();

        click(tiles(home, "Zaklamp").get(0));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        click(tiles(home, "Remote support").get(0));
        assertEquals("com.teamviewer.quicksupport.market", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // The lockdown tile is on the second page. tiles() only sees the pages the pager holds, so
        // the test moves there first.
        click(home.findViewById(R.id.navigate_next));
        click(tiles(home, "LogiApp Lockdown").get(0));
        Intent lockdown = shadowOf(home).getNextStartedActivity();
        assertEquals("nl.brasalix.lockdown.MainActivity", lockdown.getComponent().getClassName());
        assertEquals(LockdownLauncher.getLicenseKey(), lockdown.getStringExtra("lic_key"));

        // the main app sends the power button's result
        home.sendBroadcast(new Intent("nl.trackapp.android.showTools").putExtra("result", "powerdown"));
        shadowOf(Looper.getMainLooper()).idle();
        // The power down result, sent as the main app would send it, ends in an activity started
        // with shutdown_code okShutdown.
        assertEquals("okShutdown", shadowOf(home).getNextStartedActivity().getStringExtra("shutdown_code"));

        click(tiles(home, "Check updates").get(0));
        // DownloadActivity is started for a result, so it is taken from the for-result queue.
        Intent update = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DownloadActivity.class.getName(), update.getComponent().getClassName());
        // RESULT_OK for the update request makes the home screen open InstallAppsActivity with the
        // license key.
        shadowOf(home).receiveResult(update, android.app.Activity.RESULT_OK, new Intent());
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(InstallAppsActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(LockdownLauncher.getLicenseKey(), install.getStringExtra("lic_key"));
    }

    private AlertDialog askPassword(HomeActivity home, String password) {
        // the project's tile and the select project tile share the project's name
        for (View tile : tiles(home, "demo")) {
            // The tile's tag Intent carries the result extra that tells the select tile apart from
            // the project's own tile.
            if ("select_project".equals(((Intent) tile.getTag()).getStringExtra("result"))) {
                click(tile);
            }
        }
        // The password dialog is the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Depth-first search of the dialog's views, returning the first EditText or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void selectProjectAsksTheProjectPasswordFirst() {
        // A second saved project, so the project count is 2.
        app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).edit().putString("noord", "noord").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();

        askPassword(home, "wrong");
        // PasswordCheckTask runs in the background, so the test waits for its toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ongeldig paswoord", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // A wrong password starts no activity.
        assertNull(shadowOf(home).peekNextStartedActivity());

        askPassword(home, "4711");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectLoginActivity.class.getName(), login.getComponent().getClassName());
        // 2 counts demo and noord, while lastproject is not counted.
        assertEquals(2, login.getIntExtra("hasMultipleProjects", 0));
    }
}
