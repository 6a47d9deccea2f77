/*
 * Runs one password lookup between a progress dialog and a callback. onPreExecute shows a spinner,
 * doInBackground fetches the stored password for the username from the endpoint chosen by
 * params[0], and onPostExecute dismisses the spinner and reports match or mismatch as a pair of
 * codes chosen by mode.
 */
package nl.brasalix.android.brasalix_home.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.launcher.JsonHttpClient;

/*
Checks whether an entered password equals the password fetched from the server
and reports the outcome to the callback.
 */

public class PasswordCheckTask extends AsyncTask<String, String, String> {

    private String enteredPassword = ""; // The password that's been filled in
    private String username;
    /**
     * Stays empty when params[0] is neither state nor project, so in that case only an empty
     * entered password matches.
     */
    private String serverPassword = ""; // The password as found in the server
    private ProgressDialog progressDialog;
    private ResultCallback callback = null;
    private Context context;
    private String message;
    private int matchCode; // Second callback value in mode 1 and the default mode
    /**
     * Selects the codes sent to the callback. Mode 1 or any unlisted value sends (1 or 0,
     * matchCode); mode 2 sends (2, 2) or (3, 0); mode 3 sends (2, 1) or (3, 0).
     */
    private int mode;

    public PasswordCheckTask(Context context, String message, String username, String incomingPassword, ResultCallback callback, int matchCode, int mode){
        this.context = context;
        this.message = message;
        this.username = username;
        this.enteredPassword = incomingPassword;
        this.callback = callback;
        this.matchCode = matchCode;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context,R.style.AlertDialogTheme);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Cancelling closes only the dialog; the task keeps running and the callback still fires.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] must be given, or indexing it throws.
        switch (params[0]) {
            case "state":
                // Uri.encode escapes the username for the path. Every double quote is then
                // stripped from the reply, so a JSON string body "abc" compares as abc.
                serverPassword = JsonHttpClient.getString(JsonHttpClient.getBaseUrl() + "/GetStatuspassword/" + Uri.encode(this.username)).replace("\"", "");
                break;
            case "project":
                serverPassword = JsonHttpClient.getString(JsonHttpClient.getBaseUrl() + "/Getpassword/" + Uri.encode(this.username)).replace("\"", "");
                break;
        }
        // The return value is unused; the outcome is carried in serverPassword.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();

        switch (this.mode) {
            case 1:
                // The comparison is exact and case-sensitive.
                if(enteredPassword.equals(serverPassword))
                    callback.onResult(1, this.matchCode);
                else
                    callback.onResult(0, this.matchCode);
                break;
            case 2:
                if(enteredPassword.equals(serverPassword))
                    callback.onResult(2, 2);
                else
                    callback.onResult(3, 0);
                break;
            case 3:
                if(enteredPassword.equals(serverPassword))
                    callback.onResult(2, 1);
                else
                    callback.onResult(3, 0);
                break;
            default:
                if(enteredPassword.equals(serverPassword))
                    callback.onResult(1, this.matchCode);
                else
                    callback.onResult(0, this.matchCode);
                break;
        }

    }
}
