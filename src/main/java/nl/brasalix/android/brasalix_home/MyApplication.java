/*
 * Application subclass holding the process-wide project settings: the folder name that also names
 * the preferences file, the database name and the LocalDb manager. onCreate picks the last
 * project, builds the manager, loads translations for the stored language and installs a crash
 * reporter; setLanguage later changes and stores the language.
 */
package nl.brasalix.android.brasalix_home;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import app.device.StorageHelper;

import java.io.File;
import java.util.Date;

import nl.brasalix.android.brasalix_home.launcher.CrashReporter;
import nl.brasalix.android.brasalix_home.launcher.LocalDb;
import nl.brasalix.android.brasalix_home.launcher.Translations;

public class MyApplication extends Application {

    private String dbName = "trackapp.db";
    private String folderName = "TrackApp";
    private LocalDb manager;

    public static MyApplication instance;

    static public MyApplication getInstance() {
        return instance;
    }

    public LocalDb getManager() {
        return manager;
    }

    public void setLanguage(String lang) {
        Translations.setLanguageColumn(lang);
        // The language is kept in the preferences file named after the current folder, the same
        // one onCreate reads, so each project has its own language.
        SharedPreferences prefs = this.getSharedPreferences(this.getFolderName(), MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("curLanguage", lang);
        prefsEditor.apply();
        Translations.loadTranslations(this);
    }

    public void setManager(LocalDb manager) {
        this.manager = manager;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String value) {
        this.folderName = value;
    }

    public void writeHomeUpdate() {
        File sdCard = Environment.getExternalStorageDirectory();
        // Writes the current time in milliseconds to TrackApp/homeupdate.txt under the external
        // storage root.
        StorageHelper.writeTextFile(String.valueOf(new Date().getTime()), "TrackApp/" + "homeupdate.txt", sdCard.getAbsolutePath());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The project that ProjectLoginActivity saved names the preferences file and database.
        String lastProject = getSharedPreferences("BrasaLix_settings", MODE_PRIVATE).getString("lastproject", "");
        // An empty value keeps the defaults TrackApp and trackapp.db; a project named X gives
        // folder X and database X.db.
        if (lastProject.length() > 0) {
            setFolderName(lastProject);
            setDbName(lastProject + ".db");
        }
        setManager(new LocalDb(this));
        // Read after the folder name is settled, so the language comes from the project's own
        // file, with lang1 when none was stored.
        Translations.setLanguageColumn(getSharedPreferences(getFolderName(), MODE_PRIVATE).getString("curLanguage", "lang1"));
        Translations.loadTranslations(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TrackApp/Errorlog"));
    }


}
