/*
 * Robolectric tests of exporting stored entries, read back through the app's own content provider.
 * mainWith seeds the store and starts MainActivity. save checks list rows, opens Save from the
 * action mode and picks a target. exportPdf and exportFile then take the ACTION_SEND intent out of
 * the chooser and read its stream with read. Checks cover the PDF text and its QR images, which
 * are decoded and decrypted back to entries, and the encrypted and plain text files. Further tests
 * cover a failed write, the free edition's splash timing and which paths the provider will serve.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.chooseRow;
import static com.privavia.msafe.TestSupport.addEntry;
import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static com.privavia.msafe.TestSupport.latestToast;
import static com.privavia.msafe.TestSupport.setUpApp;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.credentials.Credential;
import app.export.EntryActions;
import app.export.EntryCrypto;
import app.export.ExportFormat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.privavia.msafe.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * The application-level activity from setUpApp, used for the store, files directory and
     * resources.
     */
    private Activity app;
    /**
     * Resolver through which every shared content URI is opened, so each read goes through the
     * provider's own rules.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = setUpApp();
        Robolectric.setupContentProvider(PdfContentProvider.class, "com.privavia.msafe");
        resolver = app.getContentResolver();
    }

    @Test
    public void twoSelectedEntriesAreSharedAsQrCodePdf() throws Exception {
        MainActivity main = mainWith("beta", "alpha");
        // Rows 0 and 1 cover both entries whatever order the list shows them in, so the decoded
        // sites are sorted before comparing.
        Uri uri = exportPdf(main, 0, 1);
        // The shared name is eight letters or digits plus .pdf, and the next line checks that a
        // file of that name exists in the files directory.
        assertTrue(uri.toString(), uri.toString().matches("content://com\\.privavia\\.msafe/[A-Za-z0-9]{8}\\.pdf"));
        assertTrue(new File(app.getFilesDir(), uri.getLastPathSegment()).exists());
        assertEquals("application/pdf", resolver.getType(uri));

        PdfReader pdf = new PdfReader(read(uri));
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        assertTrue(text, text.contains("alpha") && text.contains("beta") && text.contains("Username: u-alpha"));
        List<String> sites = new ArrayList<>();
        // Each image XObject on page 1 is taken as a QR code; its text decrypts through
        // EntryCrypto back to a Credential, and checked confirms its username and password.
        for (PRStream image : images(pdf, 1)) {
            sites.add(checked(EntryCrypto.decodeEntry(app, decodeQr(image))));
        }
        Collections.sort(sites);
        assertEquals(List.of("alpha", "beta"), sites);
    }

    @Test
    public void oneEntryAndFiveEntriesTakeTheirOwnLayouts() throws Exception {
        MainActivity main = mainWith("delta", "charlie", "echo", "alpha", "bravo");
        // Row 2 holds charlie although it was stored second, so the list shows entries in service
        // order: alpha, bravo, charlie, delta, echo.
        PdfReader one = new PdfReader(read(exportPdf(main, 2)));
        assertEquals(1, one.getNumberOfPages());
        assertEquals(1, images(one, 1).size());
        assertTrue(new PdfTextExtractor(one).getTextFromPage(1).contains("charlie"));

        PdfReader five = new PdfReader(read(exportPdf(main, 0, 1, 2, 3, 4)));
        // Five entries need two pages, four QR codes on the first and one on the second, so the
        // multi-entry layout holds four per page.
        assertEquals(2, five.getNumberOfPages());
        assertEquals(4, images(five, 1).size());
        assertEquals(1, images(five, 2).size());
        PdfTextExtractor text = new PdfTextExtractor(five);
        String all = text.getTextFromPage(1) + text.getTextFromPage(2);
        for (String site : new String[] {"alpha", "bravo", "charlie", "delta", "echo"}) {
            assertTrue(all, all.contains(site));
        }
    }

    @Test
    public void selectedEntriesAreExportedToMsafeAndTxtFiles() throws Exception {
        MainActivity main = mainWith("beta", "alpha");
        List<String> sites = new ArrayList<>();
        // Format row 0 gives the encrypted format: each CRLF-separated line decrypts on its own to
        // one entry.
        for (String line : exportFile(main, 0, "application/msafe")) {
            sites.add(checked(EntryCrypto.decodeEntry(app, line)));
        }
        Collections.sort(sites);
        assertEquals(List.of("alpha", "beta"), sites);

        // Format row 1 gives plain text, one line per entry, with localized labels joined by " -
        // "; two entries give exactly two lines.
        List<String> txt = List.of(exportFile(main, 1, "text/plain"));
        assertEquals(2, txt.size());
        assertTrue(txt.toString(), txt.contains(main.getString(R.string.service) + ": alpha - "
                + main.getString(R.string.username) + ": u-alpha - " + main.getString(R.string.password)
                + ": p-alpha - " + main.getString(R.string.notes) + ": n-alpha"));
    }

    @Test
    public void anEntryTooLongForAQrCodeFailsThePdfInEachLayout() throws Exception {
        // Seeds four entries; the activity it returns is unused, since a fresh one is started
        // after zulu is added so that all five are listed.
        mainWith("alpha", "bravo", "charlie", "delta");
        // Stored last, so the PDF takes it last
        addEntry(app, "zulu", "u-zulu", "p".repeat(2000), "");
        MainActivity main = mainWith();
        // Alone, beside one other, and on the grid's second page
        for (int[] rows : new int[][] {{4}, {0, 4}, {0, 1, 2, 3, 4}}) {
            // Cleared each round, so the toast found below belongs to this layout and not to an
            // earlier one.
            ShadowToast.reset();
            save(main, 0, rows);
            // A failed PDF starts no chooser and reports itself with a toast instead.
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            assertNotNull(latestToast());
        }
    }

    @Test
    public void anExportFileThatCannotBeWrittenIsReportedAndNotShared() throws Exception {
        // An activity whose every file write fails, so each export format reaches its error path.
        FullStorage full = Robolectric.buildActivity(FullStorage.class).create().get();
        List<Credential> list = List.of(new Credential("alpha", "u", "p", ""));
        for (ExportFormat format : ExportFormat.values()) {
            ShadowToast.reset();
            // No URI is returned for a file that could not be written, and the exportFailed toast
            // is shown for every format.
            assertNull(EntryActions.exportFileUri(full, list, format));
            assertEquals(app.getString(R.string.exportFailed), latestToast());
        }
    }

    /** A device whose storage is full: each file it opens for writing is /dev/full. */
    public static class FullStorage extends Activity {
        @Override
        public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
            // Writes to /dev/full fail with "no space left on device", while the stream still
            // opens.
            return new FileOutputStream("/dev/full");
        }
    }

    @Test
    public void freeEditionShowsTheSplashForFiveSecondsBeforeTheSourceDialog() throws Exception {
        // With exportToFile set, File is offered as an import source.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("exportToFile", true).commit();
        MainActivity main = mainWith();
        // The decode menu item first shows the splash, titled pleaseWait with a goPro button,
        // before any source dialog.
        select(main, R.id.menu_decodePassword);
        AlertDialog splash = latestDialog();
        assertEquals(main.getString(R.string.pleaseWait), title(splash));
        assertEquals(main.getString(R.string.goPro), splash.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The task sleeps 5 s on a real thread; its onPostExecute waits for the main looper. Robolectric
        // stands in for System.nanoTime, so the wait is timed with the real clock behind Instant.
        Instant start = Instant.now();
        // Polls every 100 ms and idles the main looper so the task's onPostExecute can run; the 30
        // s cap makes a stuck splash fail the test instead of hanging it.
        while (splash.isShowing() && Duration.between(start, Instant.now()).getSeconds() < 30) {
            Thread.sleep(100);
            idle();
        }
        // 4900 ms leaves a small margin under the 5 s sleep for clock granularity.
        assertTrue(Duration.between(start, Instant.now()).toMillis() >= 4900);
        AlertDialog source = latestDialog();
        assertFalse(splash.isShowing());
        assertEquals(main.getString(R.string.sourceSelection), title(source));
        ListAdapter rows = source.getListView().getAdapter();
        // The file source is always the last row of the source list.
        assertEquals(main.getString(R.string.file), rows.getItem(rows.getCount() - 1).toString());

        // Without the file source, this device (no camera, no NFC) has none to offer: a toast, no dialog.
        source.dismiss();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("exportToFile", false).commit();
        select(main, R.id.menu_decodePassword);
        splash = latestDialog();
        start = Instant.now();
        while (splash.isShowing() && Duration.between(start, Instant.now()).getSeconds() < 30) {
            Thread.sleep(100);
            idle();
        }
        // With no source left, only the noCameraAndNoNFCSupport toast appears and no dialog is
        // open.
        assertEquals(main.getString(R.string.noCameraAndNoNFCSupport), latestToast());
        assertNull(latestDialog());
    }

    @Test
    public void providerServesReadOnlyAndWipesOnUnknownOrRefusesOutsidePaths() throws Exception {
        File files = app.getFilesDir();
        // One file inside the served directory and one in its parent, outside it.
        write(new File(files, "kept.pdf"));
        write(new File(files.getParentFile(), "x"));
        Uri kept = Uri.parse("content://com.privavia.msafe/kept.pdf");
        // Even opened as "rw", the descriptor is read-only: the write throws IOException, while
        // the AssertionError from fail is not caught and fails the test.
        try (FileOutputStream out = new FileOutputStream(resolver.openFileDescriptor(kept, "rw").getFileDescriptor())) {
            out.write(1);
            fail("written");
        } catch (IOException expected) {
        }
        // A name not ending in .pdf has no MIME type.
        assertNull(resolver.getType(Uri.parse("content://com.privavia.msafe/kept.txt")));

        // A ../ path that would leave the files directory is refused, and refusing it deletes
        // nothing: kept.pdf is still there.
        assertNotFound(Uri.parse("content://com.privavia.msafe/../x"));
        assertTrue(new File(files, "kept.pdf").exists());
        // An unknown .pdf name is not found and also empties the files directory, yet the file in
        // the parent directory is left alone.
        assertNotFound(Uri.parse("content://com.privavia.msafe/missing.pdf"));
        assertEquals(0, files.list().length);
        assertTrue(new File(files.getParentFile(), "x").exists());
    }

    /** Checks a decoded entry against the fields that mainWith gave it, and returns its service. */
    private static String checked(Credential c) {
        assertEquals("u-" + c.getSite(), c.getUsername());
        assertEquals("p-" + c.getSite(), c.getPassword());
        return c.getSite();
    }

    /**
     * Each site gets u-, p- and n- fields; entries stay in the store for the rest of the test, so
     * a later call with no sites lists all earlier ones.
     */
    private MainActivity mainWith(String... sites) {
        for (String site : sites) {
            addEntry(app, site, "u-" + site, "p-" + site, "n-" + site);
        }
        // setup() runs the full create, start and resume sequence, so the list is populated before
        // rows are checked.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Checks the rows as a user does, opens Save and picks the given row of the target dialog. */
    private void save(MainActivity main, int target, int... rows) throws ReflectiveOperationException {
        ListView list = main.findViewById(R.id.listview);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        // The action mode that setItemChecked started, as the activity keeps it; its menu dispatches the click.
        Field mode = MainActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        // performIdentifierAction returns true only if the menu handled the Save item.
        assertTrue(((ActionMode) mode.get(main)).getMenu().performIdentifierAction(R.id.action_savePasswords, 0));
        AlertDialog dialog = latestDialog();
        // The target dialog always lists QR code at row 0 and file at row 1; target picks between
        // them.
        assertEquals(main.getString(R.string.qrCode), dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals(main.getString(R.string.file), dialog.getListView().getAdapter().getItem(1).toString());
        chooseRow(dialog, target);
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private Uri exportPdf(MainActivity main, int... rows) throws ReflectiveOperationException {
        save(main, 0, rows);
        // The PDF goes out as a single ACTION_SEND stream.
        Intent send = chooser(main, "application/pdf");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private String[] exportFile(MainActivity main, int format, String mime) throws Exception {
        // Always exports rows 0 and 1 to the file target, then picks the format row.
        save(main, 1, 0, 1);
        AlertDialog formats = latestDialog();
        assertEquals("txt", formats.getListView().getAdapter().getItem(1).toString());
        chooseRow(formats, format);
        // Choosing txt warns with a toast that this type can't be imported, before sharing.
        if (format == 1) {
            assertEquals(main.getString(R.string.typeCantBeImported), latestToast());
        }
        Intent send = chooser(main, mime);
        // Files are shared through ACTION_SEND_MULTIPLE, though each export carries just one
        // stream under the app's authority.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().startsWith("content://com.privavia.msafe/"));
        // Lines are CRLF-separated; split drops trailing empty strings, so a final CRLF adds no
        // empty line.
        return new String(read(streams.get(0)), StandardCharsets.UTF_8).split("\r\n");
    }

    private static Intent chooser(Activity activity, String mime) {
        // The chooser is started for a result; taking it here consumes it, so the next export
        // finds its own.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mime, send.getType());
        return send;
    }

    private byte[] read(Uri uri) throws IOException {
        // The stream closes the file: closing the ParcelFileDescriptor itself needs java.io opened to Robolectric.
        try (InputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            return in.readAllBytes();
        }
    }

    private void assertNotFound(Uri uri) throws IOException {
        try {
            // A refused or missing URI throws FileNotFoundException; any other IOException
            // propagates and fails the test.
            resolver.openFileDescriptor(uri, "r");
            fail("served " + uri);
        } catch (FileNotFoundException expected) {
        }
    }

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a single byte, just so the file exists.
            out.write(0);
        }
    }

    /** The image XObjects that the page draws. */
    private static List<PRStream> images(PdfReader pdf, int page) {
        // Goes from the page's resources to its XObject dictionary; the subtype check below skips
        // any XObject that is not an image.
        PdfDictionary xObjects = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        List<PRStream> images = new ArrayList<>();
        for (PdfName name : xObjects.getKeys()) {
            // Entries may be indirect references, and getPdfObject resolves them to the stream
            // itself.
            PRStream stream = (PRStream) PdfReader.getPdfObject(xObjects.get(name));
            if (PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE))) {
                images.add(stream);
            }
        }
        return images;
    }

    private static String decodeQr(PRStream image) throws Exception {
        int width = image.getAsNumber(PdfName.WIDTH).intValue();
        int height = image.getAsNumber(PdfName.HEIGHT).intValue();
        // getStreamBytes returns the stream with its filters removed, so bytes holds the raw
        // samples.
        byte[] bytes = PdfReader.getStreamBytes(image);
        // Bytes per pixel: for example, a 100 by 100 image of 30000 bytes gives 3, while a
        // single-channel image gives 1.
        int channels = bytes.length / (width * height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The first sample of each pixel serves as its grey level.
            int grey = bytes[i * channels] & 0xff;
            // Packs the grey level into an opaque ARGB int with equal red, green and blue, the
            // form RGBLuminanceSource reads.
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
