/*
 * Walks through installing a fixed sequence of APK files from the BrasaLix/Download folder on
 * external storage, one installer screen at a time. runInstallStep starts the installer for a step
 * whose file is present, and otherwise moves straight on to the next step. Each launch uses the
 * step number as its request code, so onActivityResult can turn the returned code into the next
 * step and call runInstallStep again. When the chain reaches its end, it broadcasts the
 * nl.brasalix.android.configChanged action and finishes. onCreate instead runs the update path
 * when the launching intent asks for it and needsLockdownUpdate agrees; that path reinstalls only
 * the main APK through launchInstaller, which may hand the file to an activity of the
 * nl.brasalix.lockdown package rather than to the system installer.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.launcher.DeviceHelper;
import nl.brasalix.android.brasalix_home.launcher.PreferenceCache;

public class InstallAppsActivity extends BaseChildActivity {

    /**
     * Value of the launching intent's lic_key extra, set in onCreate and passed on unchanged as
     * the lic_key extra when launchInstaller hands the APK to the nl.brasalix.lockdown activity.
     */
    String licKey;

    /**
     * Handles steps 0 to 7 in order. A step whose APK is present starts an installer with the step
     * number as request code (step 3 gets 3, for instance), so onActivityResult resumes at the
     * following step. A step whose file is absent calls the next step directly, so a run with
     * nothing downloaded recurses through every case to step 7 and ends there. Step 1 installs
     * nothing and only forwards to step 2, and values outside 0 to 7 do nothing.
     */
    private void runInstallStep(Integer step) {
        int requestCode = 0;
        switch (step) {
            case 0: // EMERGENCY DIALER (NOODNUMMERS)
                SharedPreferences prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);
                // The emergency dialer is installed only when its APK is present and the
                // emergency_dialer preference is true; if either is missing, the sequence skips to
                // step 1.
                if (isApkDownloaded("NoodNummers.apk") && prefs.getBoolean("emergency_dialer", false)) {
                    requestCode = 0;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/NoodNummers.apk"));

                        intent.setData(fileUri);
                        // Lets the installer read the content URI; without this flag it cannot
                        // open the APK.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // API 23 and below accept a plain file URI, but the APK MIME type must be
                        // set so that the intent resolves to the package installer.
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/NoodNummers.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    // Request code 0 comes back to onActivityResult, which continues with step 1
                    // whatever the installer's result.
                    startActivityForResult(intent, requestCode);
                } else {
                    runInstallStep(1);
                }
                break;
            case 1:
                runInstallStep(2);
                break;
            case 2: // Main app
                if (isApkDownloaded("BrasaLix_Main.apk")) {
                    requestCode = 2;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Main.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Main.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    startActivityForResult(intent, requestCode);
                    break;
                } else {
                    runInstallStep(3);
                }
                break;
            case 3: // Barcode scanner
                if (isApkDownloaded("BarcodeScanner3.6.apk")) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BarcodeScanner3.6.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BarcodeScanner3.6.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    requestCode = 3;
                    startActivityForResult(intent, requestCode);
                    break;
                } else {
                    runInstallStep(4);
                }
                break;
            case 4: // PRINT SERVICE
                if (isApkDownloaded("eprint.apk")) {
                    requestCode = 4;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/eprint.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/eprint.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    startActivityForResult(intent, requestCode);
                } else {
                    runInstallStep(5);
                }
                break;

            case 5: // LOCKDOWN APP

                // On devices at API 15 or lower the lockdown APK is also skipped and step 6 runs,
                // since this check requires a version above ICE_CREAM_SANDWICH_MR1.
                if (isApkDownloaded("BrasaLix_Lockdown.apk") && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    requestCode = 5;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Lockdown.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        if (isApkDownloaded("BrasaLix_Lockdown.apk")) {
                            apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Lockdown.apk");
                        } else {
                            apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Lockdown.apk");
                        }
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }

                    startActivityForResult(intent, requestCode);
                } else {
                    runInstallStep(6);
                }
                break;

            case 6: // TEAMVIEWER QUICKSUPPORT
                if (isApkDownloaded("TeamViewer_QuickSupport_Samsung.apk")) {
                    requestCode = 6;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/TeamViewer_QuickSupport_Samsung.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/TeamViewer_QuickSupport_Samsung.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }

                    startActivityForResult(intent, requestCode);
                } else {
                    runInstallStep(7);
                }
                break;


            case 7: // QUICKSUPPORT ADDON
                if (isApkDownloaded("QuickSupport_AddOn.apk")) {
                    requestCode = 7;
                    Intent intent;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        Uri fileUri = FileProvider.getUriForFile(this,
                                "nl.brasalix.android.brasalix_home.provider",
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/QuickSupport_AddOn.apk"));

                        intent.setData(fileUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        File apkFile;
                        apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/QuickSupport_AddOn.apk");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }

                    startActivityForResult(intent, requestCode);
                } else {
                    // Step 7 is the last one: with no add-on to install, the sequence ends here
                    // with the same broadcast and finish that onActivityResult performs after the
                    // add-on installer returns.
                    Intent intent = new Intent();

                    intent.setAction("nl.brasalix.android.configChanged");
                    sendBroadcast(intent);
                    finish();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Reports whether a file with exactly this name, compared case-sensitively, sits in the
     * download folder. It returns false when the folder is missing or is not a directory, and also
     * when listing fails: listFiles can return null, and the resulting exception is caught here
     * and treated as not found.
     */
    private boolean isApkDownloaded(String filename) {
        boolean found = false;

        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/";
            File f = new File(path);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int index = 0; index < files.length; index++) {
                    if (files[index].getName().equals(filename)) {
                        found = true;
                        break;
                    }
                }

            }
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * Update path. Step 10 only forwards to 11, and step 11 picks the main APK and its label when
     * the file is downloaded. Only a non-empty apkPath starts launchInstaller, with the step as
     * request code, so the result returns to onActivityResult case 11. When the file is absent,
     * the activity instead broadcasts the config-changed action with an isUpdate extra of 1 and
     * finishes, and nothing is launched.
     */
    private void runUpdateStep(int step) {
        Intent intent;
        String apkPath = "";
        String label = "";
        switch (step) {
            case 10:
                runUpdateStep(11);
                break;

            case 11: // UPDATE MAIN APP
                if (isApkDownloaded("BrasaLix_Main.apk")) {

                    label = "Fieldhome main";
                    apkPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/BrasaLix_Main.apk";

                } else {

                    intent = new Intent();

                    intent.setAction("nl.brasalix.android.configChanged");
                    intent.putExtra("isUpdate", 1);
                    sendBroadcast(intent);
                    finish();
                }
                break;

            default:
                break;
        }

        if (apkPath.length() > 0)
        {
            launchInstaller(apkPath, step, label);
        }
    }

    private void readStoredVersion() {
        SharedPreferences prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);
        prefs.getInt("version", 0);
    }

    /**
     * Returns true only when the nl.brasalix.lockdown package is installed and its versionName is
     * none of 2.2, 2.3 or 2.4. For example, 2.1 or 3.0 gives true and 2.3 gives false. A missing
     * package makes getApplicationInfo throw NameNotFoundException, which also gives false.
     */
    private boolean needsLockdownUpdate() {
        boolean result = false;
        try {
            String pkgName = "nl.brasalix.lockdown";

            getPackageManager().getApplicationInfo(pkgName, 0);

            // The package list is scanned to read the versionName of the package confirmed above;
            // if it is not in the list, the method returns false after the loop.
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);
                if (p.packageName.equals(pkgName)) {
                    if (p.versionName.equals("2.2") == false &&
                            p.versionName.equals("2.3") == false) {
                        if (p.versionName.equals("2.4"))
                            return false;

                        return true;
                    } else
                        return result;
                }
            }
            return false;

        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
    }

    /**
     * Hands the APK at apkPath to an installer, using step as the request code so the result
     * returns to onActivityResult. When the nl.brasalix.lockdown package is installed with
     * versionName 4.5, 4.6 or any name containing "5." (such as 5.0, but also 3.5.1), it first
     * sets the ExecuteUpdate flag in PreferenceCache. It then delegates the install to that
     * package's MainActivity, passing the path, label and licKey as extras. Every other case falls
     * back to the system installer, built the same way as in runInstallStep.
     */
    public void launchInstaller(String apkPath, int step, String label)
    {
        // Launch installer
        boolean executed = false;

        if (DeviceHelper.isPackageInstalled(this,"nl.brasalix.lockdown"))
        {
            String lockdownVersion = DeviceHelper.getLockdownVersionName(this);
            if ((lockdownVersion.equals("4.5")) || (lockdownVersion.equals("4.6")) || (lockdownVersion.contains("5.")))
            {
                PreferenceCache.putBoolean("ExecuteUpdate",true);
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.setComponent(new ComponentName("nl.brasalix.lockdown", "nl.brasalix.lockdown.MainActivity"));
                launchIntent.putExtra("install_code",apkPath);
                launchIntent.putExtra("install_label",label);
                launchIntent.putExtra("lic_key",licKey);

                executed=true;
                startActivityForResult(launchIntent, step);
            }
        }
        // executed stays false when the package is absent or its version does not match, and only
        // then does this fallback run.
        if (!executed) {
            Intent intent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(FileProvider.getUriForFile(this, "nl.brasalix.android.brasalix_home.provider", new File(apkPath)));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            }
            startActivityForResult(intent, step);
        }
    }

    /**
     * resultCode is ignored, so a cancelled or failed install advances the chain exactly like a
     * successful one. Codes 0 to 6 map to the next install step, and codes 7 and 11 end the run
     * with the config-changed broadcast and finish. Code 10 continues the update path, and any
     * other code leaves nextStep at 0 and does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        int nextStep = 0;

        switch (requestCode) {

            case 0: // Emergency Dialer
                nextStep = 1;
                break;

            case 1:
                nextStep = 2;
                break;

            case 2:
                nextStep = 3;
                break;

            case 3:
                nextStep = 4;
                break;

            case 4:

                nextStep = 5;
                break;

            case 5:
                nextStep = 6;
                break;

            case 6:
                nextStep = 7;
                break;

            case 7:

                Intent intent = new Intent();
                intent.setAction("nl.brasalix.android.configChanged");
                sendBroadcast(intent);
                finish();
                break;

            case 10:
                runUpdateStep(11);

                break;

            case 11: // UPDATE main app
                 // intent was declared under case 7; a local declared in a switch block stays in
                 // scope for the later cases, so here it is only assigned.
                 intent = new Intent();

                intent.setAction("nl.brasalix.android.configChanged");
                sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }
        // Only codes 0 to 6 set nextStep, each to a value from 1 to 7, so the zero default means
        // no further install step.
        if (nextStep > 0) runInstallStep(nextStep);
    }

    /**
     * No layout is set, because the activity only drives installer screens. An isUpdate extra of
     * true runs the update path only if needsLockdownUpdate also returns true, and every other
     * case runs the full install sequence from step 0. licKey is read before either path starts,
     * since launchInstaller forwards it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readStoredVersion();

        boolean isUpdate = getIntent().getBooleanExtra("isUpdate",false);
        licKey = getIntent().getStringExtra("lic_key");

        if ((isUpdate == true) && (needsLockdownUpdate())) {
            runUpdateStep(10);
        } else {
            runInstallStep(0);
        }

    }
}
