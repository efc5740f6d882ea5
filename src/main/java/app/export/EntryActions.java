/*
 * Turns credential actions into calls on the credential store, the export writers and the NFC tag
 * activity. Saving opens a CredentialStore, writes to it and closes it within each call. Exports
 * write a file through PdfExport or ExportHelper and turn its name into a content URI whose base
 * depends on ProVersion.isPro(). NFC encoding either encodes a single credential here or hands
 * several ids to the tag activity, and both paths launch it with request code 1.
 */
package app.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.credentials.CredentialStore;
import app.pro.ProVersion;

import com.privavia.msafe.PdfContentProvider;
import com.privavia.msafe.activities.EncodeToNFCTagActivity;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.List;

public abstract class EntryActions {
    public static void saveEntry(final Activity activity, final Credential credential) {
        // An id of -1 marks a credential not yet stored and leads to an add; any other id updates
        // the existing record.
        final long id = credential.getId();

        final CredentialStore credentialStore = new CredentialStore(activity);
        // The store must be opened before add or update, and each call opens and closes its own
        // connection.
        credentialStore.openDatabase();

        if (id != -1) {
            // Update existing
            credentialStore.updateCredential(activity, credential);
        } else {
            // Add new
            credentialStore.addCredential(activity, credential);
        }
        credentialStore.close();
    }

    public static void saveEntries(final Activity activity, final List<Credential> credentialList) {
        final CredentialStore credentialStore = new CredentialStore(activity);
        credentialStore.openDatabase();
        // Every credential is added as new, whatever its id; an empty list just opens and closes
        // the store.
        for (Credential credential : credentialList)
            credentialStore.addCredential(activity, credential);
        credentialStore.close();
    }

    public static Uri exportPdfUri(final Activity activity, final List<Credential> credentialList) throws DocumentException, IOException {
        final String fileName = PdfExport.createPdf(activity, credentialList);
        // The name returned by createPdf gets ".pdf" appended to the provider base, so a name X
        // yields base + "X.pdf".
        return Uri.parse((ProVersion.isPro() ? PdfContentProvider.Companion.getProContentUri() : PdfContentProvider.Companion.getContentUri()) + fileName + ".pdf");
    }

    public static void startNfcEncode(final Activity activity, final Credential credential) {
        // Both encodings leave out notes: the first is the "2|" form with the main password, the
        // second the "0|" form with the suffixed key.
        final String encoded = EntryCrypto.encodeEntry(credential, false, activity);
        final String encodedNoBase64 = EntryCrypto.encodeEntryForNfc(credential, activity);

        final Intent intent = new Intent(activity, EncodeToNFCTagActivity.class);
        intent.putExtra("ENCODED_CONTENTS", encoded);
        intent.putExtra("ENCODED_CONTENTS_NO_BASE64", encodedNoBase64);
        // Request code 1 is also used by encodeToNfc's multi-entry path and by
        // ExportHelper.shareFile.
        activity.startActivityForResult(intent, 1);
    }

    public static void encodeToNfc(final Activity activity, final String[] ids, final boolean cached) {
        // If we have one entry, we can encode it
        if (ids.length == 1) {
            final CredentialStore credentialStore = new CredentialStore(activity);
            List<Credential> credentialList;
            // Cached entries come from the in-memory CredentialCache, otherwise the database is
            // opened just for this lookup.
            if (cached) {
                credentialList = CredentialCache.instance.getByIds(ids);
            } else {
                credentialStore.openDatabase();
                credentialList = credentialStore.getCredentialsByIds(activity, ids);
                credentialStore.close();
            }

            // If the lookup found nothing, get(0) throws IndexOutOfBoundsException.
            startNfcEncode(activity, credentialList.get(0));
        }
        else {
            // Otherwise we send the ids to the NFC encoder for selection
            final Intent intent = new Intent(activity, EncodeToNFCTagActivity.class);
            intent.putExtra("MULTIPLE_CONTENTS", ids);
            // The cached flag travels alongside the ids under the TEMPORARY key.
            intent.putExtra("TEMPORARY", cached);
            activity.startActivityForResult(intent, 1);
        }
    }

    public static Uri exportFileUri(final Activity activity, final List<Credential> credentialList, final ExportFormat format) {
        // The returned name already ends in ".msafe" or ".txt", so no extension is added below,
        // unlike the PDF case.
        final String fileName = ExportHelper.writeExportFile(activity, credentialList, format);
        // writeExportFile has already shown why it failed
        if (fileName == null) return null;
        // Callers get null when the file could not be written and must handle it.
        return Uri.parse((ProVersion.isPro() ? PdfContentProvider.Companion.getProContentUri() : PdfContentProvider.Companion.getContentUri()) + fileName);
    }
}
