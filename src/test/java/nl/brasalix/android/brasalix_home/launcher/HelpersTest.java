/*
 * Robolectric tests that pin down the launcher's helper functions: reading the downloaded version
 * file, package and version lookups, the home-role and Wi-Fi checks, when the lockdown app is
 * launched, device identity, torch and LED detection, permission requests, storage folders, parse
 * rules and LocalDb's error codes. Each test runs against the shared application from
 * TestProject's app(), and the project server is obtained before every test. The identity test
 * clears DeviceIdentity's static uuid by reflection before each case, so that a new DeviceIdentity
 * works out its id again instead of reusing the cached one.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.device.DeviceIdentity;
import app.device.LedDetector;
import app.device.LegacyTorch;
import app.device.PermissionHelper;
import app.device.StorageHelper;
import nl.brasalix.android.brasalix_home.activities.HomeActivity;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() throws Exception {
        // Gets the test project server that the helpers' network calls reach; its return value is
        // not needed here.
        server();
    }

    @Test
    public void downloadedVersionFileGivesVersionsAndPreconfiguration() throws Exception {
        // With no version.txt written yet, the expected results are the version "0", an empty name
        // and password pair, and no update.
        assertEquals("0", PackageUtils.readDownloadVersion());
        assertEquals(new Pair<>("", ""), DeviceHelper.getDownloadVersions());
        assertFalse(DeviceHelper.isUpdateAvailable(app()));

        writeDownload("version.txt", "12\r\ndemo\r\n4711\r\n");
        // The file uses CRLF line ends, yet the first line comes back as "12\n": the carriage
        // return is dropped and a newline is kept.
        assertEquals("12\n", PackageUtils.readDownloadVersion());
        // The second and third lines become the pair, here the project "demo" and its password
        // "4711".
        assertEquals(new Pair<>("demo", "4711"), DeviceHelper.getDownloadVersions());
        assertTrue(DeviceHelper.isUpdateAvailable(app()));
        // An installed version code of 11 is below the downloaded 12, so an update is still
        // reported; with code 12 it is not.
        install("nl.brasalix.android", "12", 11);
        assertTrue(DeviceHelper.isUpdateAvailable(app()));
        install("nl.brasalix.android", "12", 12);
        assertFalse(DeviceHelper.isUpdateAvailable(app()));
        // After that check, the static appVersionCode holds the installed version code as text.
        assertEquals("12", DeviceHelper.appVersionCode);

        // a first line of one character is no version
        writeDownload("version.txt", "7\n");
        // Like a missing file, this falls back to "0".
        assertEquals("0", PackageUtils.readDownloadVersion());
    }

    @Test
    public void packagesAndThisAppsVersion() {
        assertEquals("1.0", PackageUtils.getAppVersionName(app()));
        assertFalse(PackageUtils.isPackageInstalled(app(), "nl.brasalix.lockdown"));
        assertEquals("", DeviceHelper.getLockdownVersionName(app()));
        install("nl.brasalix.lockdown", "4.6", 4);
        assertTrue(DeviceHelper.isPackageInstalled(app(), "nl.brasalix.lockdown"));
        assertEquals("4.6", DeviceHelper.getLockdownVersionName(app()));
        // A package that isn't installed gives a null icon rather than an exception.
        assertNull(PackageUtils.getAppIcon(app(), "nl.example.absent"));
    }

    @Test
    public void homeRoleAndNetwork() {
        assertFalse(DeviceHelper.isHomeDefault(app()));
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Registers HomeActivity as the preferred MAIN/HOME handler, which is what turns
        // isHomeDefault from false to true.
        app().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(app(), HomeActivity.class));
        assertTrue(DeviceHelper.isHomeDefault(app()));

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info set, the check is false; it turns true once a connected
        // TYPE_WIFI network is active.
        assertFalse(DeviceHelper.isOnWifi(app()));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DeviceHelper.isOnWifi(app()));
    }

    @Test
    public void lockdownAppIsLaunchedOnlyWhenInstalled() {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops whatever the activity's own setup started, so the null below only reflects the two
        // calls under test.
        shadowOf(screen).clearNextStartedActivities();
        LockdownLauncher.launchLockdown(screen);
        DeviceHelper.launchLockdownIfGpsOff(screen, "key");
        // While the lockdown package is absent, neither launch call starts anything.
        assertNull(shadowOf(screen).getNextStartedActivity());

        install("nl.brasalix.lockdown", "5.0", 3);
        LockdownLauncher.launchLockdown(screen);
        Intent shutdown = shadowOf(screen).getNextStartedActivity();
        // Once the package is installed, the launch carries shutdown_code "okShutdown" and the
        // same licence key that getLicenseKey returns.
        assertEquals("okShutdown", shutdown.getStringExtra("shutdown_code"));
        assertEquals(LockdownLauncher.getLicenseKey(), shutdown.getStringExtra("lic_key"));

        // With the GPS provider switched off, launchLockdownIfGpsOff starts an activity with
        // settings_code "1".
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DeviceHelper.launchLockdownIfGpsOff(screen, "key");
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("settings_code"));
    }

    @Test
    public void deviceIdentityIsTheAndroidIdsUuidAndStaysStored() throws Exception {
        // The expected identity is the name-based UUID of the UTF-8 bytes of this ANDROID_ID
        // string.
        UUID expected = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, new DeviceIdentity(app()).getUuid());
        // Without READ_PHONE_STATE, getDeviceId gives an empty string; it is granted further down.
        assertEquals("", DeviceIdentity.getDeviceId(app()));

        // the known broken ANDROID_ID without the phone's permission: a random id, stored
        ReflectionHelpers.setStaticField(DeviceIdentity.class, "uuid", null);
        app().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UUID random = new DeviceIdentity(app()).getUuid();
        // The random UUID is kept in device_id.xml under the key device_id, so later reads can
        // return the same value.
        assertEquals(random.toString(), app().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", ""));
        // Reset again so that the cached random id does not carry over into later code.
        ReflectionHelpers.setStaticField(DeviceIdentity.class, "uuid", null);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // With the permission granted, getDeviceId returns the telephony device id unchanged.
        assertEquals("356938035643809", DeviceIdentity.getDeviceId(app()));
    }

    @Test
    public void torchAndLedDetection() throws Exception {
        app().getSharedPreferences("TrackApp_settings", Context.MODE_PRIVATE).edit().putBoolean("hasLed", false).commit();
        // The stored hasLed=false in TrackApp_settings is what this call is expected to report.
        assertFalse(LedDetector.hasLed(true, app()));
        ShadowBuild.setManufacturer("samsung");
        // isSamsung follows Build's manufacturer, which ShadowBuild sets here.
        assertTrue(LedDetector.isSamsung());

        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // One camera with id "0" gives the torch calls a target.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The expected torch states are off, on, off for the arguments true, false, false. The
        // flag is not the wanted torch state, and two calls with false give opposite results.
        LegacyTorch.setTorch(app(), true);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        LegacyTorch.setTorch(app(), false);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        LegacyTorch.setTorch(app(), false);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void permissionsAreAskedWhileAnyIsMissing() {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PermissionHelper helper = new PermissionHelper();
        // Expected true at first; once the package's requested-permission list is emptied, the
        // call returns false and requests five permissions at once.
        assertTrue(helper.requestAppPermissions(screen, screen));
        // the user has not granted them yet
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // The shadow's mutable PackageInfo lets the test replace the requested permissions in
        // place.
        info.requestedPermissions = new String[0];
        assertFalse(helper.requestAppPermissions(screen, screen));
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // A null context still gives true for CAMERA.
        assertTrue(helper.hasPermissions(null, Manifest.permission.CAMERA));
    }

    @Test
    public void storageFoldersAndTextFiles() throws Exception {
        StorageHelper.createAppDirectories();
        File root = Environment.getExternalStorageDirectory();
        // createAppDirectories makes nested folders, Overlay/Sounds inside TrackApp, under
        // external storage.
        assertTrue(new File(root, "TrackApp/Overlay/Sounds").isDirectory());
        assertTrue(new File(root, "TrackApp/Errorlog").isDirectory());
        app().writeHomeUpdate();
        // The whole content of homeupdate.txt must pass isNumeric, so writeHomeUpdate writes a
        // number and nothing around it.
        assertTrue(ParseUtils.isNumeric(new String(java.nio.file.Files.readAllBytes(new File(root, "TrackApp/homeupdate.txt").toPath()))));
    }

    @Test
    public void parseRules() {
        assertFalse(ParseUtils.isNumeric(""));
        assertFalse(ParseUtils.isNumeric("12a"));
        // Exponent notation counts as numeric, while a trailing letter as in "12a" does not.
        assertTrue(ParseUtils.isNumeric("1e3"));
        assertEquals("b", ParseUtils.getArgOrEmpty(1, new String[]{"a", "b"}));
        // An index past the end gives "" instead of an ArrayIndexOutOfBoundsException: index 2 of
        // a two-element array.
        assertEquals("", ParseUtils.getArgOrEmpty(2, new String[]{"a", "b"}));
    }

    @Test
    public void localDbReportsFailuresAsMinusOne() {
        LocalDb db = app().getManager();
        // A successful insert returns 0; a second row with the same id 1 returns -1 rather than
        // throwing.
        assertEquals(0, db.insert("INSERT INTO android_whitelist_appnames (id, app_name, visible_name, is_url) VALUES (1, 'a', 'A', 0)"));
        assertEquals(-1, db.insert("INSERT INTO android_whitelist_appnames (id, app_name, visible_name, is_url) VALUES (1, 'b', 'B', 0)"));
        // A statement on a missing table also returns -1.
        assertEquals(-1, db.execute("DELETE FROM no_such_table"));
        // Rows come back as String arrays with the columns in the order they were asked for,
        // sorted by "id asc".
        assertEquals("A", db.query("android_whitelist_appnames", "visible_name", "id asc", "", null).get(0)[0]);
        assertEquals(0, db.execute("DELETE FROM android_whitelist_appnames"));
        // A query on a missing table gives an empty list rather than an exception.
        assertTrue(db.query("no_such_table", "id", "", "", null).isEmpty());
    }
}
