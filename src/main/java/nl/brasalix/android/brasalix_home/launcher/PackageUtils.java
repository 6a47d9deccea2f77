/*
 * Provides package queries for the launcher: version text from BrasaLix/Download/version.txt, this
 * app's versionName, whether a package is installed, and a package's icon. Each method catches its
 * expected failure and returns "0", false or null instead of throwing. Unlike the installed check
 * in DeviceHelper, the one here records no version code.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class PackageUtils {

    public static String readDownloadVersion() {
        String currentVersion = "0";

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
                        String currentVer = readFirstLine(files[i]);

                        // readFirstLine always appends '\n', so a line counts only if it has at
                        // least two characters. "1.2" becomes "1.2\n" (4 characters) and is kept,
                        // while "5" becomes "5\n" (2 characters) and leaves "0". An empty file
                        // ("\n") and a read error ("0") are also rejected.
                        if (currentVer != null && currentVer.length() >= 3) {
                            version = currentVer;
                        }
                    }
                }

                // A folder without version.txt gives "0" here, and a missing folder keeps the
                // initial "0".
                currentVersion = version;
            }

        } catch (Exception ex) {

        }

        return currentVersion;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "0";

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // The versionName may be null when the manifest declares none; a failed lookup keeps
            // "0".
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * The newline is appended even for an empty file, so the result is never empty: "\n" for an
     * empty file, "0" on a read error.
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
            }

            text.append('\n');
            br.close();
        } catch (IOException ex) {
            return "0";
        }

        return text.toString();
    }

    /**
     * Both getApplicationInfo must succeed and the package must appear in getInstalledPackages. A
     * NameNotFoundException from the first call returns false without scanning.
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
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {

        }

        return installedPackageFound;
    }

    public static Drawable getAppIcon(Context ctx, String targetPackage) {
        Drawable drawable = null;

        try {
            // An unknown package leaves the result null, so callers have to handle a missing icon.
            drawable = ctx.getApplicationContext().getPackageManager().getApplicationIcon(targetPackage);

        } catch (PackageManager.NameNotFoundException e) {

        }

        return drawable;

    }

}
