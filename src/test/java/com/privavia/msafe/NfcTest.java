/*
 * Writes entries to a simulated NFC tag from the edit screen and from the main list's
 * multi-selection, then feeds the written message to the reader screen to check what it opens.
 * WritableNdef replaces the Ndef shadow so that a write is kept in a static field; write() clears
 * that field before each run, so a null result means nothing was written. read() delivers the
 * message as an NDEF-discovered intent and returns the activity the reader started for a result,
 * or null. setUp marks NFC present and enabled before any screen is built.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.chooseRow;
import static com.privavia.msafe.TestSupport.addEntry;
import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static com.privavia.msafe.TestSupport.latestToast;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.credentials.CredentialStore;

import com.privavia.msafe.activities.DecodeFromNFCTagActivity;
import com.privavia.msafe.activities.EncodeActivity;
import com.privavia.msafe.activities.EncodeToNFCTagActivity;
import com.privavia.msafe.activities.MainActivity;
import com.privavia.msafe.activities.MultipleResultsActivity;
import com.privavia.msafe.activities.ResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 and 11: entries written to an NFC tag and read back from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.WritableNdef.class)
public class NfcTest {
    /** A tag's Ndef that keeps what the app writes (Robolectric's own cannot write). */
    @Implements(Ndef.class)
    public static class WritableNdef extends ShadowBasicTagTechnology {
        /**
         * Static so write() can read the message without holding the shadow instance; write() sets
         * it to null before every run.
         */
        static NdefMessage written;

        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            // Keeps the message without checking its size, so the tag-size outcomes seen in the
            // first test come from the app's own comparison against the tag's maximum length.
            written = message;
        }
    }

    private Activity app;

    @Before
    public void setUp() {
        app = TestSupport.setUpApp();
        // The NFC screens are built on a device that reports the NFC feature and an enabled
        // adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Opens the tag writer with the intent the app made, touches a writable tag of maxSize bytes. */
    private static NdefMessage write(Intent toTag, int maxSize) {
        // Guards that the app's intent really targets the tag writer before it is replayed.
        assertEquals(EncodeToNFCTagActivity.class.getName(), toTag.getComponent().getClassName());
        Bundle extras = new Bundle();
        // The maximum length in bytes is what the app compares its message against; the read-write
        // card state makes the tag writable.
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        // A mock tag with a one-byte id and a single NDEF technology carrying those extras.
        Tag tag = Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.NDEF}, new Bundle[] {extras}, 0L);
        WritableNdef.written = null;
        // The writer is set up first and then receives the discovery through newIntent, the order
        // in which a tag arrives at an open screen.
        Robolectric.buildActivity(EncodeToNFCTagActivity.class, toTag).setup()
                .newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        return WritableNdef.written;
    }

    /** Touches the reader with a tag holding message; returns what it opened, or null. */
    private static Intent read(NdefMessage message) {
        ActivityController<DecodeFromNFCTagActivity> reader =
                Robolectric.buildActivity(DecodeFromNFCTagActivity.class).setup();
        // The message is delivered to the already running reader, the same way write() hands its
        // tag to the writer.
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message}));
        // The reader starts its result screen for a result, so that queue is checked; an empty
        // queue yields null.
        ShadowActivity.IntentForResult opened = shadowOf(reader.get()).getNextStartedActivityForResult();
        return opened == null ? null : opened.intent;
    }

    private static String payload(NdefMessage message, int record) {
        // Each record must be a text/plain MIME record; its payload is decoded with the default
        // charset.
        NdefRecord r = message.getRecords()[record];
        assertEquals("text/plain", r.toMimeType());
        return new String(r.getPayload());
    }

    /** Picks the "NFC tag" row (the third) of the target dialog and presses OK. */
    private void chooseTag() {
        AlertDialog target = latestDialog();
        // Checks that row 2 is the tag label before choosing it by index.
        assertEquals(app.getString(R.string.tag), target.getListView().getItemAtPosition(2));
        chooseRow(target, 2);
    }

    @Test
    public void oneEntryFromTheEditScreenIsWrittenToTheTagAndReadsBack() {
        // NEW set to true opens a blank edit screen for a new entry.
        EncodeActivity edit = Robolectric.buildActivity(EncodeActivity.class,
                new Intent(app, EncodeActivity.class).putExtra("NEW", true)).setup().get();
        ((EditText) edit.findViewById(R.id.editTextAccount)).setText("mail.example");
        ((EditText) edit.findViewById(R.id.editTextUsername)).setText("ann");
        ((EditText) edit.findViewById(R.id.editTextPassword)).setText("s3cret!");
        select(edit, R.id.menu_savePassword);
        chooseTag();
        // Choosing the tag brings up a warning; its positive button starts the writer.
        AlertDialog warning = latestDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent toTag = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Besides the form written to roomy tags, the intent carries a shorter "0|" form in this
        // extra.
        assertTrue(toTag.getStringExtra("ENCODED_CONTENTS_NO_BASE64").startsWith("0|"));

        // A roomy tag takes the Base64 form; a tag one byte short of it takes the shorter "0|" form.
        NdefMessage full = write(toTag, 1000);
        assertEquals(app.getString(R.string.wroteContentsToTag), latestToast());
        // One entry gives one record.
        assertEquals(1, full.getRecords().length);
        assertTrue(payload(full, 0).startsWith("2|"));
        // fullSize is the byte length of the "2|" message; a tag of fullSize - 1 bytes cannot hold
        // it, so the writer falls back to the "0|" extra verbatim.
        int fullSize = full.toByteArray().length;
        NdefMessage small = write(toTag, fullSize - 1);
        assertEquals(app.getString(R.string.wroteContentsToTag), latestToast());
        assertEquals(toTag.getStringExtra("ENCODED_CONTENTS_NO_BASE64"), payload(small, 0));
        // Both forms must decode to the same service, username and password on the result screen.
        for (NdefMessage written : new NdefMessage[] {full, small}) {
            Intent result = read(written);
            assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals("mail.example", result.getStringExtra("SERVICE"));
            assertEquals("ann", result.getStringExtra("USERNAME"));
            assertEquals("s3cret!", result.getStringExtra("PASSWORD"));
        }

        // Neither form fits: nothing is written and both sizes are told.
        int tooSmall = small.toByteArray().length - 1;
        // One byte below the short form's size, so neither form fits and the write is skipped.
        assertNull(write(toTag, tooSmall));
        // The toast states the tag's size and the size of the full form, for example tooSmall and
        // fullSize.
        assertEquals(app.getString(R.string.tagSizeTooSmallMessage, tooSmall, fullSize), latestToast());
    }

    @Test
    public void selectedEntriesAreWrittenOneRecordEachAndReadBack() {
        addEntry(app, "alpha", "a", "pa", "");
        addEntry(app, "beta", "b", "pb", "");
        addEntry(app, "gamma", "c", "pc", "");
        // The NFC permission is granted before the main screen is built.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.NFC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // Rows 0 and 2 are alpha and gamma, as the readback at the end confirms; beta stays
        // unselected.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // Checking rows opens an action mode held in a private field; its save item is invoked
        // directly.
        ActionMode mode = ReflectionHelpers.getField(main, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.action_savePasswords, 0);
        chooseTag();

        NdefMessage written = write(shadowOf(main).getNextStartedActivityForResult().intent, 1000);
        // Two selected entries give two records, each in the "2|" form.
        assertEquals(2, written.getRecords().length);
        assertTrue(payload(written, 0).startsWith("2|") && payload(written, 1).startsWith("2|"));
        // Several records open MultipleResultsActivity, and the decoded entries are delivered
        // through CredentialCache rather than as extras.
        Intent results = read(written);
        assertEquals(MultipleResultsActivity.class.getName(), results.getComponent().getClassName());
        List<String> read = new ArrayList<>();
        // Reads the cache in its own order and renders each entry as site/username/password.
        for (Object c : CredentialCache.instance.getAll()) {
            Credential credential = (Credential) c;
            read.add(credential.getSite() + "/" + credential.getUsername() + "/" + credential.getPassword());
        }
        assertEquals(List.of("alpha/a/pa", "gamma/c/pc"), read);

        // A tag written under another main password does not decrypt: a warning, and nothing opens.
        CredentialStore store = new CredentialStore(app);
        // Stores a different main password through a separate store before the same message is
        // read again.
        store.openDatabase();
        store.updateMainPassword("another");
        store.close();
        // With the new password the reader starts nothing and shows the decryption warning
        // instead.
        assertNull(read(written));
        assertEquals(app.getString(R.string.decryptionFailedWarning), latestToast());
    }
}
