/*
 * Robolectric tests of the NFC screen, which reads the text record of a scanned tag and, after a
 * password dialog, writes a new id to it. A mock tag arrives through onNewIntent. Two shadows
 * stand in for the tag connection and the NDEF write, and the written message lands in a static
 * field that setUp clears. setUp saves project demo with 4711, the password these tests treat as
 * right, and turns the NFC feature on before the activity is built. Tests cover the online and
 * offline password, a tag without NDEF, a wrong password and the broadcast of a scanned tag.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import nl.brasalix.android.brasalix_home.R;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NfcTest.ShadowTagConnection.class, NfcTest.ShadowNdefWrite.class})
public class NfcTest {

    /** Writing a tag is left to a device: its connection is taken as made. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class ShadowTagConnection {
        /**
         * Does nothing, so connecting to the mock tag returns without a real NFC stack.
         */
        @Implementation
        protected void connect() {
        }

        /**
         * Does nothing, so closing after a write also returns at once.
         */
        @Implementation
        protected void close() {
        }
    }

    /** Writing a tag is left to a device: the written message is kept here. */
    @Implements(Ndef.class)
    public static class ShadowNdefWrite extends ShadowTagConnection {
        /**
         * Static so a test can read it without a handle on the Ndef object the activity makes;
         * null means nothing was written.
         */
        static NdefMessage written;

        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            // Keeps the message instead of sending it, so written() can read back its first
            // record.
            written = message;
        }
    }

    // Built anew in setUp for each test.
    private NFCActivity nfc;

    @Before
    public void setUp() throws Exception {
        server();
        saveProject("demo", "4711");
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Clears the previous test's write, so each assertNull checks only the current test.
        ShadowNdefWrite.written = null;
        // Built after the project is saved and the NFC feature is set, so the activity sees both
        // when it starts.
        nfc = Robolectric.buildActivity(NFCActivity.class).setup().get();
    }

    // Builds a tag-discovered intent whose mock tag has NDEF as its one technology and carries the
    // text as a single text record; Ndef.get reads the message, a 128 byte limit, read-write state
    // and type 2 from the extras bundle at the same index as NDEF.
    private static Intent scanned(String text) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", text)));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 128);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    // Scans a tag that reads 1234 before writing.
    private String writeWithPassword(String newId, String password) {
        return writeWithPassword(scanned("1234"), newId, password);
    }

    /** Scans a tag, asks to write newId on it and answers the password dialog. */
    private String writeWithPassword(Intent scan, String newId, String password) {
        nfc.onNewIntent(scan);
        ((EditText) nfc.findViewById(R.id.edtNew)).setText(newId);
        // An earlier call leaves its dialog as the latest one, so the wait below compares against
        // it to catch only the new dialog.
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        nfc.findViewById(R.id.btnWrite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is returned so a test can tell the online dialog, which names the project,
        // from the offline one.
        String title = ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        // Confirms the password; any write or toast follows from this click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return title;
    }

    private static String written() {
        // A text record's payload starts with a status byte and then the language code, so for
        // "en" the text begins at index 3: the payload for 5678 is the status byte, 'e', 'n', then
        // "5678".
        return new String(ShadowNdefWrite.written.getRecords()[0].getPayload()).substring(3);
    }

    @Test
    public void scannedTagShowsItsIdAndTheNewIdIsWrittenAfterTheProjectPassword() {
        nfc.onNewIntent(scanned("1234"));
        assertEquals("Huidig tag id: 1234", ((TextView) nfc.findViewById(R.id.txtCurrent)).getText().toString());
        // Once a tag has been read, the hint to scan one is hidden.
        assertEquals(View.GONE, nfc.findViewById(R.id.txtScanTag).getVisibility());

        // The online dialog's title ends with the project name, and 4711 matches the saved
        // password.
        assertTrue(writeWithPassword("5678", "4711").endsWith("project demo"));
        // The write may land after the click returns, so the test waits for it.
        waitFor(() -> ShadowNdefWrite.written != null);
        assertEquals("5678", written());
        assertEquals("Tag id succesvol weggeschreven", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagWithoutNdefShowsAnError() {
        // The tag lists only NFC-A with an empty extras bundle, so it has no NDEF to write to even
        // with the right password.
        Tag tag = Tag.createMockTag(new byte[]{5, 6, 7, 8}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0);
        writeWithPassword(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag), "5678", "4711");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertNull(ShadowNdefWrite.written);
    }

    @Test
    public void wrongPasswordWritesNothing() {
        // 4712 differs from the saved 4711 by one digit, so the write is refused.
        writeWithPassword("5678", "4712");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ongeldig paswoord", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertNull(ShadowNdefWrite.written);
    }

    @Test
    public void offlineThePasswordIsATimestampOfTheLastFourHours() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network disconnected, which puts the password dialog in its offline
        // form.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        // A time five hours back, 18,000,000 ms before now, falls outside four hours, so it is
        // refused.
        assertTrue(writeWithPassword("5678", String.valueOf(new Date().getTime() - 5 * 3600000L)).contains("offline"));
        // Runs any pending main-thread work before checking that nothing was written.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowNdefWrite.written);

        // One hour back, 3,600,000 ms, is inside four hours, so this write goes through.
        writeWithPassword("5678", String.valueOf(new Date().getTime() - 3600000L));
        waitFor(() -> ShadowNdefWrite.written != null);
        assertEquals("5678", written());
    }

    @Test
    public void everyScreenBroadcastsAScannedTagsText() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen, not only the NFC screen, turns a scanned tag into a broadcast.
        home.onNewIntent(scanned("4242"));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // The last broadcast is the one the scan sent.
        Intent tag = broadcasts.get(broadcasts.size() - 1);
        assertEquals("nl.brasalix.android.NFC", tag.getAction());
        assertEquals("4242", tag.getStringExtra("TagID"));
    }
}
