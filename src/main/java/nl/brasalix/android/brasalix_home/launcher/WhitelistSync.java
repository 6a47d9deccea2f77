/*
 * Replaces the stored whitelist. start empties android_whitelist_appnames on the calling thread,
 * then an AsyncTask fetches the project's whitelist as JSON and inserts each entry. The result
 * goes out as a nl.brasalix.android.blackWhiteListEvent broadcast with isBlackList 0, and status
 * set to the entry count, or 0 when the fetch fails. Because the table is cleared first, a failed
 * fetch leaves it empty.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;

import nl.brasalix.android.brasalix_home.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistSync {

    /**
     * Set and read only on the worker thread.
     */
    JSONArray whitelistJson;
    Context context;
    MyApplication app;

    public void start(String authentication, MyApplication app, Context context) {

        this.app = app;
        this.context = context;

        // The table is cleared before the request is sent, so readers see an empty whitelist until
        // the task has finished inserting.
        this.app.getManager().execute("DELETE FROM android_whitelist_appnames");

        new WhitelistFetchTask().execute(authentication);
    }

    private static String sqlValue(JSONObject obj, String key) throws JSONException {
        String value = obj.getString(key);
        // Numbers such as "0" or "1" are inserted bare, and any other text becomes an escaped,
        // quoted literal.
        return ParseUtils.isNumeric(value) ? value : DatabaseUtils.sqlEscapeString(value);
    }


    public class WhitelistFetchTask extends AsyncTask<String, String, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // The argument is encoded as a path segment.
            whitelistJson = JsonHttpClient.getJsonArray(JsonHttpClient.getBaseUrl() + "/GetWhitelistFromProject/" + Uri.encode(args[0]));

            if (whitelistJson == null) {
                Intent intent = new Intent();
                intent.setAction("nl.brasalix.android.blackWhiteListEvent");
                intent.putExtra("isBlackList", 0);
                intent.putExtra("status", 0);
                context.sendBroadcast(intent);

            } else {
                // Status below still counts every received entry, including any that were skipped.
                for (int i = 0; i < whitelistJson.length(); i++) {
                    try {
                        JSONObject appEntry = whitelistJson.getJSONObject(i);
                        // quotes are doubled so the values stay inside their SQL string literals
                        String sql = "INSERT INTO android_whitelist_appnames (id, app_name, visible_name, is_url) VALUES (" +
                                sqlValue(appEntry, "id") + ", '" + appEntry.getString("app_name").replace("'", "''") + "', '" +
                                appEntry.getString("visible_name").replace("'", "''") + "', " + sqlValue(appEntry, "is_url") + ")";
                        app.getManager().insert(sql);
                    } catch (Exception ex) {
                        // an entry that lacks a field is skipped
                    }
                }
                // Sent once the rows are stored, so a receiver reads the new list.
                Intent intent = new Intent();
                intent.setAction("nl.brasalix.android.blackWhiteListEvent");
                intent.putExtra("isBlackList", 0);
                intent.putExtra("status", whitelistJson.length());
                context.sendBroadcast(intent);
            }

            return null;
        }


        @Override
        protected void onPostExecute(final String success) {
        }
    }
}
