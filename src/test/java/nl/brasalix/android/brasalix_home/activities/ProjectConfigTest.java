/*
 * Robolectric tests of joining a project: the login screen sends name and password, shows the
 * answer, saves the project's settings on confirm and hands the app choices to the selection
 * screen. The selection screen stores each choice as a boolean in the project's preferences and
 * broadcasts configChanged, and a home screen built afterwards shows tiles for those choices. Two
 * more paths fill in the login without typing: the device id the server knows, and a version file
 * in the download folder.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.brasalix.android.brasalix_home.R;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectConfigTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    /**
     * Reads a TextView's text by id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh login screen, types name and password and presses login; the answer comes
     * back later, so it waits until the result text is non-empty, which holds for success and
     * failure alike.
     */
    private static ProjectLoginActivity login(String name, String password) {
        final ProjectLoginActivity login = Robolectric.buildActivity(ProjectLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtName)).setText(name);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> text(login, R.id.txtResult).length() > 0);
        return login;
    }

    @Test
    public void loginSavesTheProjectThenTheChosenAppsAndTheHomeTilesFollow() {
        ProjectLoginActivity login = login("demo", "4711");
        // The result text holds the project's version, 12 for demo.
        assertTrue(text(login, R.id.txtResult).contains("Versie: 12"));
        // Confirming is what saves the project; before it nothing is stored.
        shadowOf(login).clickMenuItem(R.id.check);

        assertEquals("demo", app().getFolderName());
        assertEquals("demo", app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).getString("lastproject", ""));
        // The project's own preferences file is named after the project.
        SharedPreferences prefs = app().getSharedPreferences("demo", Context.MODE_PRIVATE);
        assertEquals("localhost", prefs.getString("brokerIP", ""));
        assertEquals("http://localhost:8765/files/demo/", prefs.getString("downloadUrl", ""));
        assertEquals("https://example.com/demo", prefs.getString("companyUrl", ""));
        assertEquals(2, prefs.getInt("manual_version", 0));
        // Confirming also starts the app selection screen for a result, passing on the app_options
        // string as the server gave it.
        Intent selection = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("1,1,0,1,0,0,0,0,0,0,1", selection.getStringExtra("app_options"));

        // The selection screen is built from that same intent, as the login would start it.
        ProjectSelectAppsActivity apps = Robolectric.buildActivity(ProjectSelectAppsActivity.class, selection).setup().get();
        LinearLayout rows = apps.findViewById(R.id.app_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only the row titled Planning is clicked; every other row keeps its preset choice.
            if (((TextView) row.findViewById(R.id.txtAppName)).getText().toString().equals("Planning")) {
                row.performClick();
            }
        }
        shadowOf(apps).clickMenuItem(R.id.check);

        // Each choice is stored as a boolean under its key; dispatch is the one set to false here.
        assertTrue(prefs.getBoolean("obc", false));
        assertFalse(prefs.getBoolean("dispatch", true));
        assertTrue(prefs.getBoolean("ticket", false));
        assertTrue(prefs.getBoolean("app_options", false));
        assertTrue(prefs.getBoolean("emergency_dialer", false));
        assertFalse(prefs.getBoolean("personal_logon", true));
        // The last broadcast tells other apps which project changed.
        Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("nl.brasalix.android.configChanged", changed.getAction());
        assertEquals("demo", changed.getStringExtra("projectname"));
        // the password goes to the main app and this app alone
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            // A broadcast without a package would fail this check on a null getPackage.
            assertTrue(sent.getPackage().equals("nl.brasalix.android") || sent.getPackage().equals(app().getPackageName()));
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(apps).getResultCode());

        // A new home screen reads the saved choices: the chosen apps get one tile each and Planner
        // gets none.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(1, tiles(home, "Boord computer").size());
        assertEquals(1, tiles(home, "Support").size());
        assertEquals(1, tiles(home, "Nood nummers").size());
        assertTrue(tiles(home, "Planner").isEmpty());
    }

    @Test
    public void wrongNameOrPasswordShowsTheMessage() {
        ProjectLoginActivity login = login("demo", "4712");
        assertEquals(login.getString(R.string.invalid_name_password), text(login, R.id.txtResult));
        // Confirming after a failed login saves nothing, so lastproject stays empty.
        shadowOf(login).clickMenuItem(R.id.check);
        assertEquals("", app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).getString("lastproject", ""));

        // a password with a space and a hash gets in, and one changed after a good one is checked again
        final ProjectLoginActivity changed = login("noord", "noord #1");
        assertTrue(text(changed, R.id.txtResult).contains("Versie: 11"));
        ((TextView) changed.findViewById(R.id.edtPassword)).setText("noord #2");
        // Changing the password after a good login and pressing again sends it anew.
        click(changed.findViewById(R.id.btn_login));
        // The wait needs the exact invalid text, since the earlier success text is still
        // non-empty.
        waitFor(() -> text(changed, R.id.txtResult).equals(changed.getString(R.string.invalid_name_password)));
    }

    @Test
    public void deviceThatTheServerAssignsGetsItsProjectFilledIn() {
        // With the phone state permission and a device id, the screen can ask the server which
        // project the device belongs to.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        final ProjectLoginActivity login = Robolectric.buildActivity(ProjectLoginActivity.class).setup().get();
        // The name appears without typing, so the test waits for it.
        waitFor(() -> text(login, R.id.edtName).equals("demo"));
        assertEquals("4711", text(login, R.id.edtPassword));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void versionFileConfiguresTheProjectWithoutQuestions() throws Exception {
        // Its lines match the version, project name and password used for demo.
        writeDownload("version.txt", "12\ndemo\n4711\n");
        final ProjectLoginActivity login = Robolectric.buildActivity(ProjectLoginActivity.class).setup().get();
        // The selection screen starts with no click, so the wait is on the next started activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent selection = shadowOf(login).getNextStartedActivityForResult().intent;
        assertTrue(selection.getBooleanExtra("preConfigured", false));

        ProjectSelectAppsActivity apps = Robolectric.buildActivity(ProjectSelectAppsActivity.class, selection).setup().get();
        // A preconfigured selection finishes at once and still saves the choices, obc among them.
        assertTrue(apps.isFinishing());
        assertTrue(app().getSharedPreferences("demo", Context.MODE_PRIVATE).getBoolean("obc", false));
    }
}
