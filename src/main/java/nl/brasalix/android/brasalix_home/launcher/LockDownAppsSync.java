/*
 * Fetches the lockdown app list for a licence key from the JSON service on an AsyncTask worker and
 * writes each entry into android_lockdown_appnames through the app's LocalDb. The outcome goes out
 * as a nl.brasalix.android.blackWhiteListEvent broadcast with isBlackList 1. start sets app and
 * context before the task uses them. Rows are replaced only per app_name, so stored names that are
 * absent from the response remain.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import nl.brasalix.android.brasalix_home.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockDownAppsSync {

    /**
     * Set and read only on the worker thread.
     */
    JSONArray appsJson;
    Context context;
    MyApplication app;


    public void start(String licenseKey, String authentication, MyApplication app, Context context, String isBlackList) {

        this.app = app;
        this.context = context;

        // The three arguments are joined with underscores into one path segment: key "K",
        // authentication "A" and flag "1" give /GetLockDownAppsFromID/K_A_1.
        new AppsFetchTask().execute(licenseKey, authentication, isBlackList);
    }

    /**
     * Numeric text such as "12" or "1.5" is inserted bare. Anything else, including an empty
     * string, becomes an escaped, quoted SQL literal.
     */
    private static String sqlValue(JSONObject obj, String key) throws JSONException {
        String value = obj.getString(key);
        return ParseUtils.isNumeric(value) ? value : DatabaseUtils.sqlEscapeString(value);
    }


    public class AppsFetchTask extends AsyncTask<String, String, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            appsJson = JsonHttpClient.getJsonArray(JsonHttpClient.getBaseUrl() + "/GetLockDownAppsFromID/" + args[0] + "_" + args[1] + "_" + args[2]);

            // status 0 reports a failed fetch. Otherwise status is the entry count, broadcast
            // once the rows are written.
            if (appsJson == null) {
                Intent intent = new Intent();
                intent.setAction("nl.brasalix.android.blackWhiteListEvent");
                intent.putExtra("isBlackList", 1);
                intent.putExtra("status", 0);
                context.sendBroadcast(intent);

            } else {
                // Because the try wraps the whole loop, the first entry missing a field ends all
                // processing, and the broadcast below is sent either way.
                try {
                    for (int i = 0; i < appsJson.length(); i++) {
                        JSONObject appEntry = appsJson.getJSONObject(i);
                        // quotes are doubled so the value stays inside its SQL string literal
                        String delsql = "DELETE FROM android_lockdown_appnames  where app_name='" + appEntry.getString("app_name").replace("'", "''") + "'";
                        app.getManager().execute(delsql);

                        String sql = "INSERT INTO android_lockdown_appnames (id, app_name ,isblacklist ,isapplication) VALUES (" +
                                sqlValue(appEntry, "id") + ", '" + appEntry.getString("app_name").replace("'", "''") + "'," +
                                sqlValue(appEntry, "isblacklist") + "," + sqlValue(appEntry, "isapplication") + ")";
                        app.getManager().insert(sql);
                    }
                } catch (Exception ex) {

                }
                Intent intent = new Intent();
                intent.setAction("nl.brasalix.android.blackWhiteListEvent");
                intent.putExtra("isBlackList", 1);
                // Status is the number of entries received, so an empty array reports 0, the same
                // as a failed fetch.
                intent.putExtra("status", appsJson.length());
                context.sendBroadcast(intent);
            }

            return null;
        }


        @Override
        protected void onPostExecute(final String success) {
        }
    }
}
