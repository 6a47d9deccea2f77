package app.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdentity {

    protected static UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    /**
     * The UUID is static and set once per process; double-checked locking keeps concurrent
     * constructors from computing it twice.
     */
    public DeviceIdentity(Context c) {
        if (uuid == null) {
            synchronized (DeviceIdentity.class) {
                if (uuid == null)  {
                    final SharedPreferences prefs = c.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);

                    if (id != null)  {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id);
                    } else {

                        final String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            // This one ANDROID_ID value is treated as unusable, so those devices
                            // fall back to the telephony device ID.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

                            } else {
                                // From API 23 the device ID is read only when READ_PHONE_STATE is
                                // granted; without it a random UUID is used, as with no device ID.
                                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) ||
                                        (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && (c.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                                    final String deviceId = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    // With no device ID a random UUID is used, so that device
                                    // keeps a stable ID only through the stored pref.
                                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                                } else {
                                    uuid = UUID.randomUUID();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString("device_id", uuid.toString()).apply();
                    }
                }
            }
        }
    }

    /**
     * Returns "" on API 23+ without READ_PHONE_STATE, otherwise the raw device ID, which may be
     * null.
     */
    public static String getDeviceId(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tManager.getDeviceId();
        return id;
    }

}
