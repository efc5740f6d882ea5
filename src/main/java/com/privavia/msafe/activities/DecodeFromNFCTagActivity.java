/*
 * Reads credentials from an NFC tag while this screen is in the foreground and hands them to a
 * result screen. onResume checks the session, enables foreground dispatch and shows a prompt
 * asking for a tag; onPause turns dispatch off and closes the prompt. A scanned tag arrives in
 * onNewIntent, which takes the first NDEF message and decodes each record with EntryCrypto.
 * Several records are placed in CredentialCache for MultipleResultsActivity; a single record is
 * passed to ResultActivity as extras. Failures in setup or decoding show the decryption-failed
 * toast.
 */
package com.privavia.msafe.activities;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.export.EntryCrypto;
import app.export.SessionManager;

import com.privavia.msafe.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * GUI tasked with decoding credentials from an NFC tag.
 */
public class DecodeFromNFCTagActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    /**
     * Holds the prompt from the latest onResume so onPause can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Turns the intent's NDEF extras into messages. For tag- or NDEF-discovered actions it returns
     * the parcelled messages, cast one by one. When that extra is absent it returns one message
     * holding a single TNF_UNKNOWN record with empty type, id and payload, so index 0 still
     * exists. Any other action finishes the activity and returns null.
     */
    private NdefMessage[] extractNdefMessages(final Intent intent) {
        NdefMessage[] messages = null;

        final String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
        {
            final Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMessages != null) {
                messages = new NdefMessage[rawMessages.length];
                for (int i = 0; i < rawMessages.length; i++) {
                    messages[i] = (NdefMessage) rawMessages[i];
                }
            } else {
                // Unknown tag type
                final byte[] empty = new byte[0];
                final NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                final NdefMessage msg = new NdefMessage(new NdefRecord[] {record});
                messages = new NdefMessage[] {msg};
            }
        } else {
            finish();
        }
        return messages;
    }

    /**
     * Enables dispatching to this activity of messages found in NFC tags.
     */
    private void enableNfcDispatch() {
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.empty);

        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // Single-top routes the tag intent to onNewIntent of this running instance rather than
            // a new one. FLAG_MUTABLE lets the system fill in the tag extras.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            final IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            // Only NDEF tags with a text/plain MIME record match, which is the type
            // EncodeToNFCTagActivity writes.
            intentFilter.addDataType("text/plain");
            intentFilters = new IntentFilter[]{intentFilter};
        } catch (final Exception e) {
            Toast.makeText(this, R.string.decryptionFailedWarning, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            // Other actions are ignored, so extractNdefMessages is only reached with
            // NDEF_DISCOVERED here.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                final NdefMessage[] msgs = extractNdefMessages(intent);
                // Only the first message is read, and its record count picks the path. For
                // example, three records open the multiple-results list, while one record opens
                // the single-result screen.
                final NdefMessage msg = msgs[0];
                final int numberOfRecords = msg.getRecords().length;
                final Intent i;

                if (numberOfRecords > 1) {
                    // Received multiple credentials
                    CredentialCache.instance.clear();

                    for (int x = 0; x < numberOfRecords; x++) {
                        // Payload bytes are turned into a string with the platform default
                        // charset, matching getBytes in
                        // EncodeToNFCTagActivity.buildMessageFromList.
                        final String encodedContents = new String(msg.getRecords()[x].getPayload());
                        final Credential credential = EntryCrypto.decodeEntry(this, encodedContents);
                        CredentialCache.instance.add(credential);
                    }

                    i = new Intent(this, MultipleResultsActivity.class);
                } else {
                    // Received a single credential
                    final String encodedContents = new String(msg.getRecords()[0].getPayload());
                    i = new Intent(this, ResultActivity.class);
                    final Credential credential = EntryCrypto.decodeEntry(this, encodedContents);
                    i.putExtra("USERNAME", credential.getUsername());
                    i.putExtra("PASSWORD", credential.getPassword());
                    i.putExtra("SERVICE", credential.getSite());
                    i.putExtra("NEW", false);
                }

                startActivityForResult(i, 1);
            }
        } catch (final Exception e) {
            Toast.makeText(this, R.string.decryptionFailedWarning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disable message dispatching and close the prompt on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is tied to the foreground, and onResume enables it again.
        nfcAdapter.disableForegroundDispatch(this);
        // onResume shows a new prompt, so this one goes
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Enable message dispatching to this activity on resume, unless the session is over.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A locked session closes this screen without showing any prompt.
        if (SessionManager.isLocked()) {
            finish();
            return;
        }

        final AlertDialog.Builder dialogBuilder;
        // A timed-out session gets only a message whose button finishes the activity. Dispatch is
        // not enabled on this path, so tags are not delivered.
        if (SessionManager.isTimedOut()) {
            dialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_timeout)
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_cancel, this::finishOnClick);
        } else {
            enableNfcDispatch();
            dialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.touchTagToDevice)
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_cancel, DecodeFromNFCTagActivity::dismissOnClick);
        }
        dialog = dialogBuilder.show();
    }

    private void finishOnClick(final DialogInterface dialog, final int id) {
        finish();
    }

    private static void dismissOnClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
