/*
 * Starts nl.brasalix.lockdown's MainActivity with an explicit component intent that carries the
 * stored licence key, and exposes that key to other code.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class LockdownLauncher {

    /**
     * Sent as lic_key by launchLockdown and returned by getLicenseKey; nothing in this class
     * changes it.
     */
    private static String licenseKey = "XXXXX-XXXXX-XXXXX-";

    public static String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Does nothing when nl.brasalix.lockdown is absent. The shutdown_code extra is sent together
     * with lic_key.
     */
    public static void launchLockdown(Context ctx) {
        if (PackageUtils.isPackageInstalled(ctx, "nl.brasalix.lockdown")) {
            Intent launchIntent;
            launchIntent
                    = new Intent("android.intent.action.MAIN");
            launchIntent.setComponent(
                    new ComponentName("nl.brasalix.lockdown",
                            "nl.brasalix.lockdown.MainActivity"));

            launchIntent.putExtra("lic_key", licenseKey);
            launchIntent.putExtra("shutdown_code", "okShutdown");

            ctx.startActivity(launchIntent);
        }

    }
}
