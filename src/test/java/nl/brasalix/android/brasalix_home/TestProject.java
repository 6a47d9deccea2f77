package nl.brasalix.android.brasalix_home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import server.ProjectServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the project server stand-in, a project saved as ProjectLoginActivity saves it, and
 * waiting for the app's background work.
 */
public class TestProject {

    public static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * Starts the server stand-in where the app's base_url points. A device always has an ANDROID_ID,
     * and its external storage stays in one place: FileProvider caches its roots for the process,
     * while Robolectric gives every test another folder.
     */
    public static ProjectServer server() throws IOException {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        int port = Uri.parse(app().getString(R.string.base_url)).getPort();
        return ProjectServer.start(port, new File("stubs/server"));
    }

    /** Saves a project as ProjectLoginActivity does, as the app finds it after a restart. */
    public static SharedPreferences saveProject(String name, String password) {
        app().getSharedPreferences("BrasaLix_settings", Context.MODE_PRIVATE).edit()
                .putString(name, name).putString("lastproject", name).commit();
        app().setFolderName(name);
        app().setDbName(name + ".db");
        SharedPreferences prefs = app().getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putString("projectname", name).putString("password", password)
                .putString("downloadUrl", "http://localhost:8765/files/" + name + "/").commit();
        return prefs;
    }

    public static File downloadFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "BrasaLix/Download/" + name);
    }

    public static void writeDownload(String name, String text) throws IOException {
        File file = downloadFile(name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** Installs another app on the device, with a launcher activity. */
    public static void install(String packageName, String versionName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The shown tiles of the home screen's pages that the pager holds, with this label. */
    public static List<View> tiles(android.app.Activity home, String label) {
        ViewPager pager = home.findViewById(R.id.app_viewpager);
        List<View> tiles = new ArrayList<>();
        for (int page = 0; page < pager.getChildCount(); page++) {
            ViewGroup layout = (ViewGroup) pager.getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View tile = layout.getChildAt(i);
                TextView text = tile.findViewById(R.id.tile_text);
                if (tile.getVisibility() == View.VISIBLE && text.getText().toString().equals(label)) {
                    tiles.add(tile);
                }
            }
        }
        return tiles;
    }

    /** Clicks a view and runs the main looper, where Butter Knife's click debouncing takes new clicks again. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s of its clock at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
