/*
 * Shared base for activities that shows a reusable progress spinner, applies a stored screen
 * brightness on every resume, and turns NFC tags into app broadcasts. onCreate looks up the NFC
 * adapter and, only when one exists, builds a single-top PendingIntent aimed at the concrete
 * subclass. onResume then registers foreground dispatch with it, so a tag read while the activity
 * is in front arrives in onNewIntent. There the first NDEF record's payload, minus its first three
 * characters, is broadcast with action nl.brasalix.android.NFC, and onDestroy closes the dialog
 * and unregisters dispatch.
 */
package nl.brasalix.android.brasalix_home.activities.base;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.nio.charset.Charset;

import nl.brasalix.android.brasalix_home.MyApplication;
import nl.brasalix.android.brasalix_home.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected MyApplication app;

    /**
     * Created lazily by showProgress and reused for every later call; null until the first call.
     */
    private ProgressDialog progressDialog;

    protected NfcAdapter nfcAdapter;
    /**
     * Stays null when the device has no NFC adapter, and enableNfcForeground returns before using
     * it in that case.
     */
    protected PendingIntent pendingIntent;


    /**
     * Show a progress dialog.
     * @param message Text to show in the dialog
     * @param cancel Can the user cancel this dialog?
     */
    protected void showProgress(final String message, final boolean cancel) {

        //Create the dialog, set a message and show it.
        if (progressDialog == null) {
            // Built only once; later calls just change the cancelable flag and message of the same
            // dialog and show it again.
            progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOwnerActivity(this);
        }

        progressDialog.setCancelable(cancel);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Any exception is caught, so this can be called when dispatch was never enabled or when
     * nfcAdapter is null.
     */
    public void disableNfcForeground() {
        try {
            nfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {}
    }


    public void enableNfcForeground() {
        if (nfcAdapter == null) {
            return;
        }

        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter[] intentFiltersArray = { tech };
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, null);

    }


    /**
     * Close the progress dialog.
     */
    protected void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get application.
        app = MyApplication.instance;

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // FLAG_ACTIVITY_SINGLE_TOP makes a tag intent reach onNewIntent of the running
            // instance instead of starting a new one, and getClass() targets the subclass.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();

        //Deactivate NFC foreground dispatch.
        if (nfcAdapter != null) {
            disableNfcForeground();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        if (nfcAdapter != null) {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

                try {
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    Ndef ndef = Ndef.get(tag);

                    // Uses the message cached at discovery and only its first record; a non-NDEF
                    // tag, a null message or an empty record array throws, and the catch below
                    // drops the tag without a broadcast.
                    NdefRecord[] records = ndef.getCachedNdefMessage().getRecords();
                    NdefRecord record = records[0];

                    // Transform binary payload to a string.
                    final String payLoadStr = new String(record.getPayload(), Charset.forName("US-ASCII"));

                    // The text starts after the first three characters of the payload.
                    if (payLoadStr.length() > 3) {
                        // Example: a 10-character payload yields its last 7 characters as TagID,
                        // while a payload of 3 or fewer characters sends nothing.
                        final String text = payLoadStr.substring(3);

                        Intent nfcIntent = new Intent();
                        nfcIntent.setAction("nl.brasalix.android.NFC");
                        nfcIntent.putExtra("isTagConnected", true);
                        nfcIntent.putExtra("TagID", text);

                        sendBroadcast(nfcIntent);
                    }

                } catch (Exception e) { }

            }
        }

        super.onNewIntent(intent);

    }


    @Override
    protected void onResume() {
        super.onResume();

        //Activate/deactivate NFC while in foreground.
        if (nfcAdapter != null) {
            // Dispatch is cleared before being enabled again, and this runs in onResume because
            // foreground dispatch may only be enabled while the activity is in the foreground.
            disableNfcForeground();
            enableNfcForeground();
        }


        //Set brightness level.
        SharedPreferences prefs = getSharedPreferences(app.getFolderName(), MODE_PRIVATE);
        int brightnessLevel = prefs.getInt("brightness", 8);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The stored level is divided by ten, so the default 8 gives a window brightness of 0.8.
        lp.screenBrightness = (float)brightnessLevel / 10f;
        getWindow().setAttributes(lp);

    }
}
