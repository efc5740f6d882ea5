package com.privavia.msafe.activities;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.credentials.CredentialStore;
import app.export.EntryCrypto;
import app.export.SessionManager;

import com.privavia.msafe.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GUI tasked with writing encoded credentials to an NFC tag.
 */
public class EncodeToNFCTagActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private String[] multipleContents;
    private String encodedContents;
    private String encodedContentsNoBase64;
    private boolean temporary;
    private IntentFilter[] tagFilters;
    private AlertDialog dialog;
    /**
     * Tag intents are acted on only while this is true; it is set in onResume and cleared by
     * Cancel.
     */
    private boolean writeMode = false;

    /**
     * Disables write mode.
     */
    private void disableWriteMode() {
        writeMode = false;
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Enables write mode.
     */
    private void enableWriteMode() {
        writeMode = true;
        // ACTION_TAG_DISCOVERED matches any tag, including blank or non-NDEF ones, so those can be
        // formatted and written.
        tagFilters = new IntentFilter[] {
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, tagFilters, null);
    }

    /**
     * Build an NDEF message object to be written to an NFC tag
     * from a list of strings, each stored in a separate record.
     *
     * @param messages List of strings to write, one to a record.
     */
    private NdefMessage buildMessageFromList(final List<String> messages) {
        final List<NdefRecord> records = new ArrayList<>();

        for (final String message : messages) {
            final byte[] bytes = message.getBytes();
            // MIME type text/plain matches the filter the decoding activity registers; text is
            // encoded with the platform default charset, which the decoder also uses.
            final NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), new byte[0], bytes);
            records.add(record);
        }

        // An empty list gives no records, which NdefMessage rejects with IllegalArgumentException;
        // onNewIntent then shows the write failure toast.
        return new NdefMessage(
                records.toArray(new NdefRecord[records.size()]));
    }

    /**
     * Build an NDEF message object to be written to an NFC tag from a string.
     */
    private NdefMessage buildMessageFromString(final String s) {
        final List<String> stringList = new ArrayList<>();
        stringList.add(s);
        return buildMessageFromList(stringList);
    }

    private void finishOnClick(final DialogInterface dialog, final int id) {
        finish();
    }

    /**
     * Cancel stops dispatch and clears writeMode, so later tags are ignored while the activity
     * stays open.
     */
    private void disableWriteModeOnClick(final DialogInterface dialog, final int id) {
        disableWriteMode();
    }

    /**
     * Writes multiple credentials to a tag.
     */
    private void writeMultipleContents(final Tag detectedTag) throws FormatException, IOException {
        final CredentialStore store = new CredentialStore(this);
        final List<Credential> credentials;

        // Temporary credentials exist only in CredentialCache; the others are read from the
        // database, which is closed right after reading.
        if (temporary) {
            credentials = CredentialCache.instance.getByIds(multipleContents);
        } else {
            store.openDatabase();

            // Retrieve the selected credentials from the database.
            credentials = store.getCredentialsByIds(this, multipleContents);
            store.close();
        }

        final List<String> encodedContentsList = new ArrayList<>();
        for (final Credential credential : credentials) {
            encodedContentsList.add(EntryCrypto.encodeEntry(credential, false, EncodeToNFCTagActivity.this));
        }

        final NdefMessage message = buildMessageFromList(encodedContentsList);
        // The serialized message size is compared with the tag capacity; a tag reporting 137 bytes
        // cannot take a 200-byte message.
        final int messageSize = message.toByteArray().length;
        // -1 means no toast is left to show: the too-small branch shows its own, and a successful
        // format returns early.
        int messageResId = -1;

        final Ndef ndef = Ndef.get(detectedTag);
        if (ndef != null) {
            // Tag supports NDEF format, so first connect.
            ndef.connect();
            try {
                final int maxSize = ndef.getMaxSize();

                if (!ndef.isWritable()) {
                    messageResId = R.string.tagIsReadOnly;
                } else {
                    if (maxSize < messageSize) {
                        final String messageString = getString(R.string.tagSizeTooSmallMessage, maxSize, messageSize);
                        Toast.makeText(
                                EncodeToNFCTagActivity.this,
                                messageString,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        ndef.writeNdefMessage(message);
                        messageResId = R.string.wroteContentsToTag;
                    }
                }
            } finally {
                ndef.close();
            }
        } else {
            // Tag does not support NDEF format, so if possible format tag.
            final NdefFormatable format = NdefFormatable.get(detectedTag);
            if (format != null) {
                // Preset so that an IOException from connect or format falls through to the
                // failure toast; a FormatException propagates to onNewIntent instead.
                messageResId = R.string.failedToFormatTag;

                try {
                    // Format tag with the NDEF message
                    format.connect();
                    format.format(message);
                    Toast.makeText(
                            EncodeToNFCTagActivity.this,
                            R.string.formattedTagAndWroteContents,
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                } catch (IOException e) {
                    // Raised by connect or format methods.
                }
            } else {
                // Tag does not support the NDEF format.
                messageResId = R.string.tagDoesNotSupportNDEF;
            }
        }

        if (messageResId != -1) {
            Toast.makeText(
                    EncodeToNFCTagActivity.this,
                    messageResId,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Write a single encoded credential to a NFC tag.
     */
    private void writeEncodedContents(final Tag detectedTag) throws FormatException, IOException {
        final NdefMessage message = buildMessageFromString(encodedContents);
        // Two encodings are built so the writer can fall back to the one without Base64 when the
        // Base64 one does not fit.
        final NdefMessage genericEncodingMessage = buildMessageFromString(encodedContentsNoBase64);
        final int messageSize = message.toByteArray().length;
        final int genericEncodingSize = genericEncodingMessage.toByteArray().length;
        int messageResId = -1;

        final Ndef ndef = Ndef.get(detectedTag);
        if (ndef != null) {
            // Tag supports NDEF format, so first connect.
            ndef.connect();
            try {
                final int maxSize = ndef.getMaxSize();

                if (!ndef.isWritable()) {
                    messageResId = R.string.tagIsReadOnly;
                } else {
                    // It is okay to disable Base64 as long as any of the two messages is small enough to fit on the tag.
                    if ((maxSize < messageSize) && (maxSize < genericEncodingSize)) {
                        // The size reported as needed is that of the Base64 message.
                        final String messageString = getString(R.string.tagSizeTooSmallMessage, ndef.getMaxSize(), messageSize);
                        Toast.makeText(
                                EncodeToNFCTagActivity.this,
                                messageString,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        final NdefMessage messageToUse;

                        // Base64 is preferred whenever it fits; with 137 bytes free, a 160-byte Base64
                        // message and a 130-byte plain one, the plain one is written.
                        if (maxSize >= messageSize) {
                            // Available memory is large enough to fit message with Base64, so use it.
                            messageToUse = message;
                        } else if (maxSize >= genericEncodingSize) {
                            // Available memory is large enough to fit message without Base64, so use it.
                            messageToUse = genericEncodingMessage;
                        } else {
                            // Not reached, since one of the messages fits as checked above.
                            messageToUse = null;
                        }

                        ndef.writeNdefMessage(messageToUse);
                        // The success toast is shown below, only once the write has returned.
                        messageResId = R.string.wroteContentsToTag;
                    }
                }
            } finally {
                ndef.close();
            }
        } else {
            // Tag does not support NDEF format, so if possible format tag.
            final NdefFormatable format = NdefFormatable.get(detectedTag);
            if (format != null) {
                messageResId = R.string.failedToFormatTag;

                try {
                    // Format tag with the NDEF message
                    format.connect();
                    // Formatting writes only the Base64 message, without the size fallback used
                    // above.
                    format.format(message);
                    Toast.makeText(
                            EncodeToNFCTagActivity.this,
                            R.string.formattedTagAndWroteContents,
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                } catch (IOException e) {
                    // Raised by connect or format methods.
                }
            } else {
                // Tag does not support the NDEF format.
                messageResId = R.string.tagDoesNotSupportNDEF;
            }
        }

        if (messageResId != -1) {
            Toast.makeText(
                    EncodeToNFCTagActivity.this,
                    messageResId,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Writes either the selected credentials or the single encoded credential to an NFC tag.
     *
     * @param detectedTag The tag that will have content written to it.
     */
    private void writeTag(final Tag detectedTag) throws FormatException, IOException {
        // multipleContents takes precedence when both kinds of extras are present.
        if (multipleContents != null) {
            writeMultipleContents(detectedTag);
        } else {
            writeEncodedContents(detectedTag);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.empty);

        final Intent intent = getIntent();
        // Extras are read once here; intents later delivered to onNewIntent do not change them.
        multipleContents = intent.getStringArrayExtra("MULTIPLE_CONTENTS");
        encodedContents = intent.getStringExtra("ENCODED_CONTENTS");
        encodedContentsNoBase64 = intent.getStringExtra("ENCODED_CONTENTS_NO_BASE64");
        temporary = intent.getBooleanExtra("TEMPORARY", false);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        tagFilters = new IntentFilter[] {
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (writeMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            final Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            try {
                writeTag(detectedTag);
            } catch (Exception e) {
                Toast.makeText(this, R.string.failedToWriteTag, Toast.LENGTH_LONG).show();
            } finally {
                // The activity closes after one write attempt, whether it succeeded or failed.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SessionManager.isLocked()) {
            finish();
            return;
        }

        final AlertDialog.Builder dialogBuilder;
        // On timeout write mode is never enabled, so tags are ignored and OK only closes the
        // activity.
        if (SessionManager.isTimedOut()) {
            dialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_timeout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok, this::finishOnClick);
        } else {
            // Foreground dispatch may only be enabled while the activity is resumed, so write mode
            // is switched on here rather than in onCreate.
            enableWriteMode();
            dialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.touchTagToDevice)
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_cancel, this::disableWriteModeOnClick);
        }
        dialog = dialogBuilder.show();
    }

    /**
     * Dispatch stops while paused and the prompt closes; onResume turns both on again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nfcAdapter.disableForegroundDispatch(this);
        if (dialog != null) dialog.dismiss();
    }
}
