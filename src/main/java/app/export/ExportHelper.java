/*
 * Writes a list of credentials into a timestamped file in the app's private storage, either as one
 * encoded entry per line or as labelled text. It returns the file name, or null after showing a
 * toast when writing fails, and EntryActions turns that name into a shareable content URI. It also
 * opens the system document picker, reads a picked document line by line for import, and offers a
 * URI to other apps through a chooser.
 */
package app.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.credentials.Credential;

import com.privavia.msafe.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class ExportHelper {
    /**
     * Year-to-second stamp with hyphens in the time part; two exports of one format in the same
     * second get the same name, and the later one replaces the earlier.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    public static String writeExportFile(final Activity ctx, final List<Credential> modelList, final ExportFormat format) {
        // Stays null unless a format case writes its file without error.
        String fileName = null;

        PrintStream outp = null;
        try {
            switch (format) {
                case MSAFE: {
                    // Generate export file name
                    fileName = dateFormat.format(new Date()) + ".msafe";

                    // Write one encoded entry per line
                    FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // Each line holds one "2|" entry from EntryCrypto.encodeEntry without notes,
                    // ended by CRLF so readLines can split them back apart.
                    outp = new PrintStream(out);
                    for (Credential credential : modelList) {
                        outp.print(EntryCrypto.encodeEntry(credential, false, ctx));
                        outp.print("\r\n");
                    }
                    break;
                }

                case TXT: {
                    // Generate export file name
                    fileName = dateFormat.format(new Date()) + ".txt";

                    // Labels of the entry fields
                    final String fieldServ = ctx.getString(R.string.service);
                    // Labels come from string resources, so the text export follows the device
                    // language.
                    final String fieldUser = ctx.getString(R.string.username);
                    final String fieldPass = ctx.getString(R.string.password);
                    final String fieldNots = ctx.getString(R.string.notes);

                    // Write
                    FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                    outp = new PrintStream(out);

                    for (Credential credential : modelList) {
                        outp.print(fieldServ);
                        outp.print(": ");
                        outp.print(credential.getSite());
                        outp.print(" - ");
                        outp.print(fieldUser);
                        outp.print(": ");
                        outp.print(credential.getUsername());
                        outp.print(" - ");
                        outp.print(fieldPass);
                        outp.print(": ");
                        outp.print(credential.getPassword());
                        outp.print(" - ");
                        outp.print(fieldNots);
                        outp.print(": ");
                        // PrintStream.print writes a null field as the text "null".
                        outp.print(credential.getNotes());
                        outp.print("\r\n");
                    }
                    break;
                }
            }
            // PrintStream keeps write errors, such as a full storage, to itself
            if (outp.checkError())
                throw new IOException(ctx.getString(R.string.exportFailed));
        }
        catch (Exception e) {
            // Any exception, including the IOException for a write error, is shown as a long
            // toast, and the name is reset so callers see the failure.
            Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            fileName = null;
        }
        finally {
            // outp is still null when openFileOutput threw, so it is closed only if it was
            // created.
            if (outp != null)
                outp.close();
        }

        return fileName;
    }

    public static void pickImportFile(final Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // The result arrives with request code 2, separate from the code 1 used by export and NFC.
        activity.startActivityForResult(intent, 2);
    }

    public static List<String> readLines(final Activity activity, final Uri uri) throws IOException {
        List<String> lines = new ArrayList<>();
        // The content resolver opens the document URIs that pickImportFile's picker returns.
        final InputStream inputStream = activity.getContentResolver().openInputStream(uri);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;

        try {
            // readLine strips CR, LF and CRLF endings, so MSAFE lines come back as bare encoded
            // entries.
            while ((line = reader.readLine()) != null)
                lines.add(line);
        } finally {
            // The stream is closed even when reading throws partway.
            inputStream.close();
        }
        return lines;
    }

    public static void shareFile(final Activity act, final Uri uri, final String mimeType) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType(mimeType);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(uri)));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MSafe");
        // The read grant lets the receiving app open the content URI; the single URI is wrapped in
        // a list because ACTION_SEND_MULTIPLE expects one.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivityForResult(Intent.createChooser(sendIntent, act.getString(R.string.export)), 1);
    }
}
