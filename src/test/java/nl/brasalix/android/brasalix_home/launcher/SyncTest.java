/*
 * End-to-end Robolectric tests of the launcher's server calls against the test project server: the
 * whitelist sync that drives the home tiles, the lockdown app sync, password checks and home-visit
 * recording. setUp keeps the server so tests can read what it received, and saves project demo
 * with password 4711 before each test. The work under test runs in the background, so each test
 * polls with waitFor until the expected state appears.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import nl.brasalix.android.brasalix_home.activities.HomeActivity;
import nl.brasalix.android.brasalix_home.activities.ProjectSelectAppsActivity;
import nl.brasalix.android.brasalix_home.activities.WebActivity;
import nl.brasalix.android.brasalix_home.tasks.PasswordCheckTask;
import nl.brasalix.android.brasalix_home.tasks.RecordHomeTask;
import nl.brasalix.android.brasalix_home.tasks.ResultCallback;
import server.ProjectServer;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Kept so homeVisitIsRecordedByTheServer can read the visits the server received.
     */
    private ProjectServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        saveProject("demo", "4711");
    }

    private static int rows(String table) {
        // Counts rows by querying only the id column; a missing table counts as 0, since LocalDb's
        // query returns an empty list for it.
        return app().getManager().query(table, "id", "id asc", "", null).size();
    }

    /** A project chosen as the project screens choose one: saved, then its apps confirmed. */
    private static void configure(String name, String password) {
        saveProject(name, password);
        // setup() drives the screen through create, start and resume with the options the
        // preconfigured path expects.
        Robolectric.buildActivity(ProjectSelectAppsActivity.class,
                new Intent().putExtra("app_options", "1").putExtra("preConfigured", true)).setup();
    }

    @Test
    public void whitelistOfTheNewSwitchedOrSavedProjectShowsAsTilesOnceSynced() {
        // Installed so that the Navigatie tile has a package to start.
        install("com.example.fleetnav", "2.0", 2);
        // Cleared so that the home screen starts with no stored settings.
        app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).edit().clear().commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        configure("demo", "4711");
        // Rooster is a URL entry and Navigatie an app entry of demo's whitelist; both tiles have
        // to appear once the sync finishes.
        waitFor(() -> tiles(home, "Rooster").size() == 1 && tiles(home, "Navigatie").size() == 1);
        click(tiles(home, "Rooster").get(0));
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        // A URL tile opens WebActivity with the address in the "url" extra.
        assertEquals("https://example.com/rooster", link.getStringExtra("url"));
        click(tiles(home, "Navigatie").get(0));
        assertEquals("com.example.fleetnav", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        configure("noord", "noord #1");
        waitFor(() -> tiles(home, "Noordkaart").size() == 1);
        // Switching to noord replaces demo's tiles rather than adding to them.
        assertTrue(tiles(home, "Rooster").isEmpty());

        // a start with the saved project: the sync empties the table, the tiles follow its rows
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> tiles(restarted, "Noordkaart").size() == 1);
    }

    @Test
    public void lockdownAppsSyncIsRefusedByTheLicenceServer() {
        new LockDownAppsSync().start(LockdownLauncher.getLicenseKey(), "demo", app(), app(), "1");
        waitFor(() -> !shadowOf(app()).getBroadcastIntents().isEmpty());
        Intent event = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("nl.brasalix.android.blackWhiteListEvent", event.getAction());
        // A refused sync is reported by broadcast with isBlackList 1 and status 0, and it stores
        // no rows.
        assertEquals(1, event.getIntExtra("isBlackList", -1));
        assertEquals(0, event.getIntExtra("status", -1));
        assertEquals(0, rows("android_lockdown_appnames"));
    }

    @Test
    public void passwordCheckComparesWithTheServersPassword() {
        final List<Integer> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Integer result, Integer context) {
                results.add(result);
                results.add(context);
            }
        };
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new PasswordCheckTask(screen, "", "demo", "4711", callback, 5, 1).execute("project");
        // Waiting after each task keeps the pairs in the order of the calls.
        waitFor(() -> results.size() == 2);
        new PasswordCheckTask(screen, "", "demo", "4712", callback, 5, 1).execute("project");
        waitFor(() -> results.size() == 4);
        new PasswordCheckTask(screen, "", "jansen", "2020", callback, 5, 2).execute("state");
        waitFor(() -> results.size() == 6);
        new PasswordCheckTask(screen, "", "jansen", "2021", callback, 5, 3).execute("state");
        waitFor(() -> results.size() == 8);
        // demo with 4711 gives (1, 5), with 4712 gives (0, 5); the state checks for jansen give
        // (2, 2) for 2020 and (3, 0) for 2021.
        assertEquals(List.of(1, 5, 0, 5, 2, 2, 3, 0), results);
    }

    @Test
    public void homeVisitIsRecordedByTheServer() {
        new RecordHomeTask().execute("demo", "device-7", "1.0");
        // The three arguments reach the server joined with '+', in the order they were passed.
        waitFor(() -> server.visits().contains("demo+device-7+1.0"));
    }
}
