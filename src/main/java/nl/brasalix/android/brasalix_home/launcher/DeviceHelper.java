/*
 * Reads version data from version.txt in the BrasaLix/Download folder on external storage and
 * compares it with the installed version code of nl.brasalix.android. It also offers launcher
 * checks and actions: default home, Wi-Fi, a lockdown launch when GPS is off, and a root shell
 * restart of the system UI. isPackageInstalled stores the matched package's version code in the
 * static appVersionCode. isUpdateAvailable and launchLockdownIfGpsOff read that field right after
 * calling it, so the call must come first in each. Failures are caught and become empty strings,
 * false or no action.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceHelper {

    /**
     * Holds the version code recorded by the last successful isPackageInstalled call. It stays "0"
     * until a package is found, and keeps its old value when a later lookup finds nothing.
     */
    public static String appVersionCode = "0";

    /**
     * Returns lines two and three of BrasaLix/Download/version.txt as (background, home). Both
     * stay empty when the folder or file is absent or any exception occurs.
     */
    public static Pair<String, String> getDownloadVersions() {
        String backgroundVersion = "", homeVersion = "";
        try {
            String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/";

            File directory = new File(downloadPath);

            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                // When the folder cannot be listed, listFiles returns null. The
                // NullPointerException then lands in the catch and leaves both versions empty.
                int i, len = files.length;

                for (i = 0; i < len; i++) {
                    if (files[i].getName().equals("version.txt")) {
                        String currentFileContent = readFileText(files[i]);

                        // The split accepts both \n and \r\n endings. For content "12\n3.1\n2.4\n"
                        // the lines are "12", "3.1" and "2.4", so the result is ("3.1", "2.4") and
                        // the first line is ignored.
                        String[] versionsTexts = currentFileContent.split("\\r?\\n");

                        // At least three lines are needed; a two-line file leaves both values
                        // empty.
                        if (versionsTexts.length > 2) {
                            backgroundVersion = versionsTexts[1];
                            homeVersion = versionsTexts[2];
                        }

                        break;

                    }
                }
            }
        } catch (Exception ex) {

        }

        return new Pair<String, String>(backgroundVersion, homeVersion);
    }


    /**
     * Returns the first line followed by '\n'. An empty file gives an empty string, and a read
     * error gives "0".
     */
    private static String readFirstLine(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new FileReader(file));

            line = br.readLine();

            if (line != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException ex) {
            return "0";
        }

        return text.toString();
    }

    /**
     * True when nl.brasalix.android is not installed, or when its installed version code is lower
     * than the first line of version.txt. Any exception, including an unparsable number, yields
     * false.
     */
    public static boolean isUpdateAvailable(Context context) {
        boolean isAvailable = false;
        try {
            String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/";

            File directory = new File(downloadPath);

            String version = "0";
            int i, len;

            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                len = files.length;

                for (i = 0; i < len; i++) {
                    if (files[i].getName().equals("version.txt")) {
                        // The version keeps its trailing '\n', but Float.valueOf trims whitespace,
                        // so "15\n" parses as 15. An empty file gives "", which throws, and the
                        // method returns false.
                        version = readFirstLine(files[i]);

                        // This call must precede the comparison because it refreshes
                        // appVersionCode for nl.brasalix.android.
                        boolean packageInstalled = isPackageInstalled(context, "nl.brasalix.android");

                        // Example: installed version code 12 and first line "15" give 12 < 15, so
                        // the result is true. A missing package gives true whatever the file says.
                        isAvailable = !packageInstalled || (packageInstalled && (Float.valueOf(appVersionCode) < Float.valueOf(version)));

                        break;

                    }
                }
            }
        } catch (Exception ex) {
        }

        return isAvailable;
    }

    /**
     * Returns true only when getApplicationInfo succeeds and the package also appears in
     * getInstalledPackages; a hit records its versionCode in appVersionCode. A missing package
     * throws NameNotFoundException before the loop, so false is returned and appVersionCode is
     * untouched.
     */
    public static boolean isPackageInstalled(Context ctx, String targetPackage) {
        boolean installedPackageFound = false;

        try {
            ctx.getPackageManager().getApplicationInfo(targetPackage, 0);

            List<PackageInfo> packList = ctx.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo.packageName.equals(targetPackage)) {
                    installedPackageFound = true;

                    appVersionCode = String.valueOf(packInfo.versionCode);

                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {

        }

        return installedPackageFound;
    }


    /**
     * Returns the versionName of nl.brasalix.lockdown, or an empty string if it is not installed
     * or the lookup fails.
     */
    public static String getLockdownVersionName(Context ctx) {
        // The versionName is returned as stored, so it may be null for a package that declares
        // none.
        try {
            List<PackageInfo> packList = ctx.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo.packageName.equals("nl.brasalix.lockdown")) {
                    return packInfo.versionName;
                }
            }
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Rejoins every line with '\n', so non-empty content always ends in a newline. A read error
     * returns whatever was collected so far.
     */
    private static String readFileText(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader br;
        String line;

        try {
            br = new BufferedReader(new FileReader(file));

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            br.close();
        } catch (IOException e) {
        }

        return text.toString();
    }

    public static void restartSystemUi() {
        Process process = null;
        try {
            // Below API 14 a single service call is used. Otherwise a script creates
            // /sdcard/hidebar-lock, kills the system UI process once a second while that file
            // exists, and then starts SystemUIService. The loop ends only when something else
            // deletes the file.
            String command = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "service call activity 79 s16 com.android.systemui" : "touch /sdcard/hidebar-lock\n" +
                    "while [ -f /sdcard/hidebar-lock ]\n" +
                    "do\n" +
                    "killall com.android.systemui\n" +
                    "sleep 1\n" +
                    "done\n" +
                    "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n " +
                    "com.android.systemui/.SystemUIService";

            // Because exec with an explicit envp passes only those variables, the current
            // environment is copied in full so the su child sees the same values.
            ArrayList<String> envlist = new ArrayList<String>();
            Set<Map.Entry<String, String>> env = System.getenv().entrySet();
            Iterator<Map.Entry<String, String>> it = env.iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> var = it.next();
                envlist.add(var.getKey() + "=" + var.getValue());
            }
            String[] envp = envlist.toArray(new String[0]);
            // The command runs through su -c and the Process is not waited on, so the method
            // returns while the script keeps running.
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", command}, envp);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void launchLockdownIfGpsOff(Context context, String licenceKey) {

        // On API 16 and lower the method returns without checking GPS.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {

            // Short-circuit evaluation means appVersionCode is parsed only after the lockdown
            // package is found. That call overwrites any value stored for nl.brasalix.android, and
            // the launch needs version code 3 or higher.
            if (!isPackageInstalled(context, "nl.brasalix.lockdown") || Float.valueOf(appVersionCode) < 3) {
                return;
            }

            Intent launchIntent;
            launchIntent
                    = new Intent("android.intent.action.MAIN");
            launchIntent.setComponent(
                    new ComponentName("nl.brasalix.lockdown",
                            "nl.brasalix.lockdown.MainActivity"));

            // The licence key travels as lic_key with settings_code "1", where LockdownLauncher
            // sends shutdown_code instead.
            launchIntent.putExtra("lic_key", licenceKey);
            launchIntent.putExtra("settings_code", "1");

            context.startActivity(launchIntent);
        }

    }

    /**
     * Returns true when any preferred MAIN/HOME activity belongs to this package. The null package
     * argument collects preferences from all packages, and with no preferred home the list stays
     * empty and the result is false.
     */
    public static boolean isHomeDefault(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = context.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = context.getPackageManager();

        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOnWifi(Context ctx) {
        ConnectivityManager mConnectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts: with none active the result is false, and a connected
        // mobile network also gives false.
        NetworkInfo activeNetwork = mConnectivity.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }
}
