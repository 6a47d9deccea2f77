/*
 * Shows the ID text currently on a scanned NFC tag and writes a new ID, prefilled from the btID
 * preference, to that tag as a single NDEF text record. onNewIntent captures the tag and enables
 * the write button, which then runs a password gate before writeTagNow stores the text. The gate
 * first checks connectivity in InternetCheckTask. askPassword then prompts either for the project
 * password, which PasswordCheckTask fetches from the server and compares, or, offline, for a
 * numeric timestamp from the last four hours. A server-confirmed password sets passwordValidated,
 * so later writes in the same activity skip the prompt.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.launcher.JsonHttpClient;
import nl.brasalix.android.brasalix_home.launcher.ParseUtils;
import nl.brasalix.android.brasalix_home.launcher.Translations;
import nl.brasalix.android.brasalix_home.launcher.UiHelper;

public class NFCActivity extends BaseChildActivity
{
    /**
     * Stored ID loaded from the btID preference in onCreate; "0" when none is stored.
     */
    String btId = "0";
    /**
     * Set only after a server password match. An accepted offline timestamp writes once without
     * setting it, so the next write prompts again.
     */
    boolean passwordValidated = false;

@BindView(R.id.toolbar)
Toolbar mToolbar;

    /**
     * Builds an NFC Forum Text record payload: a status byte holding the language code length (its
     * top bit clear marks UTF-8 text), then the language code, then the text bytes in the platform
     * default charset. For payload "42" this gives five bytes: 2, 'e', 'n', '4', '2'. The record
     * ID is empty.
     */
    private NdefRecord createTextRecord(String payload) throws UnsupportedEncodingException {
        byte[] langBytes = "en".getBytes("US-ASCII");
        byte[] textBytes = payload.getBytes();
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payloadBytes = new byte[1 + langLength + textLength];

        payloadBytes[0] = (byte) langLength;

        System.arraycopy(langBytes, 0, payloadBytes, 1, langLength);
        System.arraycopy(textBytes, 0, payloadBytes, 1 + langLength, textLength);
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payloadBytes);
        return record;
    }

    /**
     * Replaces the tag's NDEF content with a one-record message. A tag without NDEF support fails
     * with FormatException before connecting, and close runs in finally so the connection is
     * released even when the write throws.
     */
    private void writeNdefMessage(String text, Tag tag) throws FormatException, IOException {
        NdefRecord[] records = {createTextRecord(text)};
        NdefMessage message = new NdefMessage(records);
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            throw new FormatException("Tag is not NDEF formatted");
        }
        ndef.connect();
        try {
            ndef.writeNdefMessage(message);
        } finally {
            ndef.close();
        }
    }

    /**
     * Until a password has been confirmed, a write goes through the connectivity check and the
     * password prompt, and only then reaches writeTagNow.
     */
    private void startTagWrite()
    {
        if (passwordValidated == false)
        {
            InternetCheckTask getter = new InternetCheckTask();
            getter.execute("");
        }
        else
        writeTagNow();
    }

    /**
     * Last tag delivered to onNewIntent; null until a tag is scanned. The write goes to this
     * object, so the tag must still be in range; otherwise the I/O fails and an error toast is
     * shown.
     */
    Tag tag;
    /**
     * Reads the edtNew field at call time, not when the write was requested. Every outcome,
     * including a missing tag, ends in a long toast, and I/O and format errors show their message.
     */
    private void writeTagNow()
    {
        try {
            Toast t;
            if (tag == null)
            {
                t = Toast.makeText(this, "No tag", Toast.LENGTH_LONG);
            }
            else
            {
                writeNdefMessage( ((EditText)findViewById(R.id.edtNew)).getText().toString(), tag);
                t = Toast.makeText(this, Translations.translate("writeSucces","Tag id succesvol weggeschreven"), Toast.LENGTH_LONG);
            }

            t.show();
        }
        catch (IOException e)
        {
            Toast t = Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_LONG);
            t.show();
        }
        catch (FormatException f)
        {
            Toast t = Toast.makeText(this, "Error " + f.getMessage(), Toast.LENGTH_LONG);
            t.show();
        }
    }

    private void setLabels()
    {
        ((TextView)findViewById(R.id.txtScanTag)).setText(Translations.translate("scanTag","Scan een NFC tag"));
        ((TextView)findViewById(R.id.txtCurrent)).setText(Translations.translate("currentNFC","Huige tag id"));
        ((TextView)findViewById(R.id.txtNew)).setText(Translations.translate("newNFC","Nieuw id"));
        ((TextView)findViewById(R.id.txtEdit)).setText(Translations.translate("writeNFC","Tag id bijwerken"));
    }

    /**
     * With isOnline true, the prompt asks for the project password that the server checks;
     * otherwise it asks for the offline password, a millisecond timestamp. If a password was
     * already confirmed, the tag is written at once without a dialog.
     */
    public void askPassword( boolean isOnline)
    {
        if (passwordValidated == false) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            SharedPreferences prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);
            String projectName = prefs.getString("projectname", "");
            boolean offlineMode = false;

            if (isOnline) {
                alert.setTitle(Translations.translate("password", "Voer paswoord in voor project") + " " + projectName);
            } else {
                offlineMode = true;
                alert.setTitle(Translations.translate("offline_password", "Voer het offline paswoord in voor project") + projectName);
            }

// Set an EditText view to get user input
            final EditText input = new AppCompatEditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            alert.setIcon(android.R.drawable.ic_menu_preferences);
            alert.setView(input);
            // Cancel only closes the dialog; since the dialog is not cancelable, these two buttons
            // are the only way to dismiss it.
            alert.setNegativeButton("Cancel", null);
            final boolean isOfflineMode = offlineMode;

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    boolean passwordCorrect = false;
                    String value = input.getText().toString();
                    // Both modes reject non-numeric input with a toast before any check runs.
                    if (ParseUtils.isNumeric(value) == false)
                        UiHelper.showToast(NFCActivity.this, Translations.translate("invalid1", "Ongeldige invoer"), 24);
                    else {

                        Date dt = new Date();
                        long currentTime = dt.getTime();
                        // Online checking is asynchronous; returning here leaves the write to
                        // PasswordCheckTask, which performs it once the server's password matches.
                        if (isOfflineMode == false) {
                            PasswordCheckTask getter = new PasswordCheckTask();
                            getter.execute(value);
                            return;
                        } else {
                            // Offline password is a timestamp that stays valid for four hours
                            Long inputTime = Long.valueOf(value);
                            // The input is read on the same millisecond scale as Date.getTime. For
                            // example, a current time of 1,000,007,200,000 and an input of
                            // 1,000,000,000,000 give a difference of 7,200,000 ms. That is two
                            // hours, below the 14,400,000 limit, so it is accepted; a future time
                            // gives a negative difference and is rejected.
                            long diff = currentTime - inputTime;
                            if (diff >= 0 && diff < (3600000 * 4))
                                passwordCorrect = true;
                            else
                                UiHelper.showToast(NFCActivity.this, Translations.translate("invalid2", "Ongeldig paswoord"), 24);
                        }
                        if (passwordCorrect)
                        {
                            writeTagNow();
                        }
                    }
                }
            });

            final AlertDialog alertDialog = alert.create();

            // Forces the soft keyboard open whenever the password field gains focus.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        alertDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            // Back presses and outside touches do not close the prompt.
            alertDialog.setCancelable(false);

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null) {
                        alertDialog.show();
                        UiHelper.styleDialog(alertDialog);
                    }
                }
            });
        }
        else
        {
            writeTagNow();
        }

    }




    /**
     * Clicks are ignored until onNewIntent has hidden txtScanTag, so the write button only acts
     * after a tag-discovered intent has arrived.
     */
    public void onClick(View v) {
        if (findViewById(R.id.txtScanTag).getVisibility() != View.VISIBLE) {
            switch (v.getId()) {
                case (R.id.btnWrite):
                    startTagWrite();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_tag);
        // ButterKnife.bind must run after setContentView so the toolbar can be found, and before
        // setSupportActionBar uses it.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.nfc);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setLabels();

        SharedPreferences prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);
        btId = prefs.getString("btID", "0");
        ((EditText)findViewById(R.id.edtNew)).setText(btId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_check, menu);
        return true;
    }

    /**
     * The check item only closes the screen; any other item is reported as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.check):
                finish();
                return true;
        }

        return false;
    }

    /**
     * Decides whether the online or the offline password prompt is shown. A connected mobile
     * network counts as online without a probe. On a connected Wi-Fi network, online means an HTTP
     * request to google.com returns 200 within the one-second connect timeout. Any exception
     * leaves connected false, which selects the offline prompt.
     */
    class InternetCheckTask extends AsyncTask<String, String, String> {

        boolean connected = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Translations.translate("validate_internet", "Verbinding controleren.."), true);
        }

        protected String doInBackground(String... args) {

            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (mobile != null && mobile.isConnected())
                    connected = true;

                if (wifi != null && connected == false) {
                    if (wifi.isConnected())

                    {
                        URL url = new URL("http://www.google.com");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("User-Agent", "test");
                        connection.setRequestProperty("Connection", "close");
                        connection.setConnectTimeout(1000);
                        connection.connect();
                        connected = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);

                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                Log.d("", "");
            }

            // The outcome travels in the connected field rather than in the result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            askPassword(connected);
        }
    }


    /**
     * Fetches the project's password from the GetPassword endpoint, with the project name stripped
     * of double quotes and URL-encoded. It removes double quotes from the reply and then, on the
     * UI thread, compares it exactly with the entered value.
     */
    class PasswordCheckTask extends AsyncTask<String, String, String> {

        String user_pass = "";
        String pass = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Translations.translate("validate", "Gegevens ophalen.."), true);
        }

        protected String doInBackground(String... args) {

            SharedPreferences prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);
            String projectName = prefs.getString("projectname", "").replace("\"", "");
            pass = JsonHttpClient.getString(JsonHttpClient.getBaseUrl() + "/GetPassword/" + Uri.encode(projectName)).replace("\"", "");
            user_pass = args[0];
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            // A match is remembered for the rest of this activity's life and the tag is written
            // straight away; a mismatch only shows a toast.
            if (user_pass.equals(pass)) {
                passwordValidated = true;
                writeTagNow();
            } else {
                String message = Translations.translate("invalid2", "Ongeldig paswoord");
                UiHelper.showToast(NFCActivity.this, message, 24);
            }
        }
    }


    /**
     * Handles only ACTION_TAG_DISCOVERED. The scan prompt is hidden and the tag stored before its
     * content is parsed. A blank or non-NDEF tag can therefore still be selected for writing, even
     * though reading its current ID throws; the exception is swallowed and the current-ID label
     * stays unchanged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                findViewById(R.id.txtScanTag).setVisibility(View.GONE);

                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Ndef ndefTag = Ndef.get(tag);

                NdefMessage ndefMesg = ndefTag.getCachedNdefMessage();
                // Only the first record is shown; any others are ignored.
                NdefRecord record = ndefMesg.getRecords()[0];
                byte[] payload = record.getPayload();
                // The text starts after the status byte and the two-letter language code, as in BaseActivity.
                String id = new String(payload, Charset.forName("US-ASCII")).substring(3);
                TextView txt = findViewById(R.id.txtCurrent);
                txt.setText(Translations.translate("currentNFC", "Huidig tag id") + ": " + id);
            }
        } catch (Exception e) {

        }
    }
}
