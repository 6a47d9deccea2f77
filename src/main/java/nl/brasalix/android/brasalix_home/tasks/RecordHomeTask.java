/*
 * Makes one background request to the RecordHomeActivity endpoint built from three parameters, and
 * ignores the reply.
 */
package nl.brasalix.android.brasalix_home.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import nl.brasalix.android.brasalix_home.launcher.JsonHttpClient;

public class RecordHomeTask extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is URL-encoded; params[1] and params[2] are appended as they are, joined
        // by plus signs. At least three params are required.
        JsonHttpClient.getString(JsonHttpClient.getBaseUrl() + "/RecordHomeActivity/" + Uri.encode(params[0]) + "+" + params[1] + "+" + params[2]);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
