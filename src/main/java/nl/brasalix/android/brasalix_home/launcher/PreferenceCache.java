/*
 * Keeps an in-memory, process-wide copy of selected SharedPreferences values in three static maps
 * split by type (String, Integer, Boolean). loadPreferences reads a fixed set of keys from the
 * preferences file named by app.getFolderName() and copies them in through the put methods.
 * Callers then read them with getString, getInt and getBoolean, which fall back to the given
 * default when a key was never stored. Every accessor calls init first, which creates any missing
 * map, so no call order is required and reads before any load simply return defaults.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.brasalix.android.brasalix_home.MyApplication;

public class PreferenceCache {
    /**
     * Null until the first init call; each map holds only values of its own type, so the same key
     * can exist in several maps independently.
     */
    private static Map<String, String> stringValues;
    private static Map<String, Integer> intValues;
    private static Map<String, Boolean> booleanValues;

    /**
     * Scans the entries one by one and compares keys with equals, giving the same result as a
     * direct map lookup; a null key skips the scan and yields defaultValue. Example: after
     * putInt("forcenoodnummers", 2), getInt("forcenoodnummers", 0) returns 2, while getInt("x", 7)
     * returns 7.
     */
    public static int getInt(String key, int defaultValue) {
        init();
        if (key != null) {
            Set<Map.Entry<String, Integer>> set = intValues.entrySet();
            if (set != null && set.size() > 0) {
                for(Map.Entry<String,Integer> e : set) {
                    if (e.getKey().equals(key)) {
                        return e.getValue();
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same scan as getInt; a matching entry whose value is null also yields defaultValue, so null
     * comes back only when the caller passes null as the default.
     */
    public static String getString(String key, String defaultValue) {
        init();
        if (key != null) {
            Set<Map.Entry<String, String>> set = stringValues.entrySet();
            if (set != null && set.size() > 0) {
                for(Map.Entry<String,String> e : set) {
                    if (e.getKey().equals(key)) {
                        if (e.getValue() != null) {
                            return e.getValue();
                        }
                        return defaultValue;
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Creates each missing map on its own and leaves existing maps and their contents untouched,
     * so repeated calls keep every cached value.
     */
    public static void init() {
        if (stringValues == null) {
            stringValues = new ConcurrentHashMap<>();
        }
        if (intValues == null) {
            intValues = new ConcurrentHashMap<>();
        }
        if (booleanValues == null) {
            booleanValues = new ConcurrentHashMap<>();
        }
    }

    /**
     * Overwrites the cached entries for the listed keys with the stored values, using false, an
     * empty string or 0 when a key is absent from the file; cached keys not listed here stay as
     * they were.
     */
    public static void loadPreferences(final Context context, final MyApplication app) {
        PreferenceCache.init();
        SharedPreferences sharedPreferences = context.getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);

        PreferenceCache.putBoolean("obc", sharedPreferences.getBoolean("obc",false));
        PreferenceCache.putBoolean("field", sharedPreferences.getBoolean("field",false));
        PreferenceCache.putBoolean("warehouse_app", sharedPreferences.getBoolean("warehouse_app",false));
        PreferenceCache.putBoolean("personal_triphistory", sharedPreferences.getBoolean("personal_triphistory",false));
        PreferenceCache.putBoolean("personal_dialer", sharedPreferences.getBoolean("personal_dialer",false));
        PreferenceCache.putBoolean("personal_messenger", sharedPreferences.getBoolean("personal_messenger",false));
        PreferenceCache.putBoolean("personal_planner", sharedPreferences.getBoolean("personal_planner",false));
        PreferenceCache.putBoolean("public_planner", sharedPreferences.getBoolean("public_planner",false));
        PreferenceCache.putBoolean("app_options", sharedPreferences.getBoolean("app_options",false));
        PreferenceCache.putBoolean("calculator", sharedPreferences.getBoolean("calculator",false));
        PreferenceCache.putBoolean("bluetooth", sharedPreferences.getBoolean("bluetooth",false));
        PreferenceCache.putBoolean("dispatch", sharedPreferences.getBoolean("dispatch",false));
        PreferenceCache.putBoolean("ticket", sharedPreferences.getBoolean("ticket",false));
        PreferenceCache.putBoolean("power", sharedPreferences.getBoolean("power",false));
        PreferenceCache.putBoolean("rdw", sharedPreferences.getBoolean("rdw",false));
        PreferenceCache.putBoolean("emergency_dialer", sharedPreferences.getBoolean("emergency_dialer",false));
        PreferenceCache.putBoolean("damage", sharedPreferences.getBoolean("damage",false));

        // The defaults here are empty strings rather than null, so putString always stores an
        // entry instead of removing one.
        PreferenceCache.putString("brokerIP", sharedPreferences.getString("brokerIP",""));
        PreferenceCache.putString("password", sharedPreferences.getString("password",""));
        PreferenceCache.putString("projectname", sharedPreferences.getString("projectname",""));
        PreferenceCache.putString("brokerPort", sharedPreferences.getString("brokerPort",""));
        PreferenceCache.putString("downloadUrl", sharedPreferences.getString("downloadUrl",""));
        PreferenceCache.putString("syncUrl", sharedPreferences.getString("syncUrl",""));
        PreferenceCache.putString("companyUrl", sharedPreferences.getString("companyUrl",""));

        // The stored key has_sms is cached under the shorter key sms, so readers must ask
        // getBoolean for "sms".
        PreferenceCache.putBoolean("sms", sharedPreferences.getBoolean("has_sms",false));
        // The only integer loaded; it goes into the int map and is read back with getInt, not
        // getString.
        PreferenceCache.putInt("forcenoodnummers", sharedPreferences.getInt("forcenoodnummers",0));

        PreferenceCache.putBoolean("time_recorder", sharedPreferences.getBoolean("time_recorder",false));
    }

    /**
     * Looks only in the Boolean map, so a key stored with putString or putInt is not found here
     * and defaultValue is returned.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        init();
        if (key != null) {
            Set<Map.Entry<String, Boolean>> set = booleanValues.entrySet();
            if (set != null && set.size() > 0) {
                for(Map.Entry<String,Boolean> e : set) {
                    if (e.getKey().equals(key)) {
                        return e.getValue();
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Replaces any earlier int under the key; ConcurrentHashMap rejects a null key with a
     * NullPointerException.
     */
    public static void putInt(String key, int value) {
        init();
        intValues.put(key, value);
    }

    /**
     * A non-null value replaces the previous entry; a null value deletes the entry, because
     * ConcurrentHashMap cannot hold null, so a later getString returns its default.
     */
    public static void putString(String key, String value) {
        init();
        if (value != null) {
            stringValues.put(key,value);
        } else {
            // A null value removes the key
            Set<Map.Entry<String, String>> set = stringValues.entrySet();
            // The entry is removed only when the scan finds a matching key, so a null or unknown
            // key leaves the map unchanged.
            if (set != null && set.size() > 0) {
                for(Map.Entry<String,String> e : set) {
                    if (e.getKey().equals(key)) {
                        stringValues.remove(key);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier Boolean under the key; a null key is rejected by the map.
     */
    public static void putBoolean(String key, boolean value) {
        init();
        booleanValues.put(key, value);
    }
}
