/*
 * Tests the application's start under Robolectric. They cover the database and crash handler set
 * up at start, and the folder and database names taken from the saved project. They also cover the
 * stacktrace file written for an uncaught exception, reading translations from the chosen language
 * column, and keeping that choice across a restart. A restart is made by building a new instance
 * of the manifest's application class on the same base context. Tests that change the language
 * column reset it in a finally block, because that column is static and shared by later tests.
 */
package nl.brasalix.android.brasalix_home;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.device.StorageHelper;
import nl.brasalix.android.brasalix_home.activities.HomeActivity;
import nl.brasalix.android.brasalix_home.launcher.CrashReporter;
import nl.brasalix.android.brasalix_home.launcher.Translations;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOpensHomeDbWithItsThreeTablesAndInstallsTheCrashReporter() {
        // Counts the rows of sqlite_master among the three named tables. 3 means each one exists.
        List<String[]> tables = app().getManager().query(null, null, null, null,
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('Translations', 'android_lockdown_appnames', 'android_whitelist_appnames')");
        assertEquals(3, tables.size());
        // The application's start makes CrashReporter the default handler for uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
    }

    @Test
    public void startUsesTheProjectSavedBefore() {
        app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).edit().putString("lastproject", "noord").commit();
        // Running onCreate again reads lastproject, so noord becomes the folder name and noord.db
        // the database name.
        app().onCreate();
        assertEquals("noord", app().getFolderName());
        assertEquals("noord.db", app().getDbName());
    }

    @Test
    public void uncaughtExceptionLeavesAStacktraceFileThenGoesOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // Set before onCreate, so the crash handler installed there finds this one and passes the
        // exception on to it, which passedOn records.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        app().onCreate();
        // The error log folder must exist before the failing thread writes to it.
        StorageHelper.createAppDirectories();

        Thread failing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        failing.start();
        // join waits until the handler has run, so the file exists before it is read.
        failing.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "TrackApp/Errorlog").listFiles();
        // Exactly one file, named with the .stacktrace ending and starting with the app prefix and
        // the exception.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".stacktrace"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).startsWith("Home app: java.lang.IllegalStateException: boom"));
        assertEquals("boom", passedOn.get(0).getMessage());
    }

    @Test
    public void translationsComeFromTheChosenLanguageColumn() {
        app().getManager().insert("INSERT INTO Translations (itemname, lang1, lang2) VALUES ('options', 'Opties', 'Options')");
        try {
            app().setLanguage("lang2");
            assertEquals("Options", Translations.translate("options", "-"));
            // An item missing from the table returns its default text.
            assertEquals("Kalender", Translations.translate("Calendar", "Kalender"));
            // The choice is stored in the project's preferences under curLanguage.
            assertEquals("lang2", app().getSharedPreferences(app().getFolderName(), Context.MODE_PRIVATE).getString("curLanguage", ""));

            // a column name of another length than langN reads nothing, so every text is its default
            app().setLanguage("english");
            assertEquals("Opties", Translations.translate("options", "Opties"));
            // After the unusual column name, no translations are available.
            assertFalse(Translations.hasTranslations());
        } finally {
            Translations.setLanguageColumn("lang1");
        }
    }

    /** A restart: the manifest's application class made anew on the same storage, and started. */
    private static void restart() throws Exception {
        // The manifest's class name is instantiated through its no-argument constructor.
        Application restarted = (Application) Class.forName(app().getApplicationInfo().className).newInstance();
        // attachBaseContext is protected, so it is called by reflection. Sharing the base context
        // gives the restarted instance the same preferences and files.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app().getBaseContext()));
        restarted.onCreate();
    }

    @Test
    public void chosenLanguageOfTheSavedProjectStaysAfterARestart() throws Exception {
        // The home screen started below syncs with the project server.
        server();
        // The tile checked below is looked up as Helpdesk, the lang2 text for support.
        saveProject("noord", "noord #1").edit().putBoolean("ticket", true).commit();
        app().getManager().insert("INSERT INTO Translations (itemname, lang1, lang2) VALUES ('support', 'Support', 'Helpdesk')");
        try {
            app().setLanguage("lang2");
            Translations.setLanguageColumn("lang1"); // a new process starts with the defaults
            restart();
            assertEquals("lang2", Translations.getLanguageColumn());
            // After the restart, the home screen's tile label uses the restored lang2 column.
            assertEquals(1, tiles(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Helpdesk").size());

            // A project saved without a chosen language starts with lang1, which shows the choice
            // is kept per project.
            saveProject("demo", "4711");
            restart();
            assertEquals("lang1", Translations.getLanguageColumn());
        } finally {
            Translations.setLanguageColumn("lang1");
        }
    }
}
