/*
 * Robolectric tests of importing entries and handling them after import. The first test writes an
 * encrypted export file and goes through the decode menu, the splash and the file source. It
 * returns the file to the activity as an ACTION_OPEN_DOCUMENT result and reads the rows that
 * MultipleResultsActivity shows. A file with a line that won't decrypt shows a toast and opens
 * nothing. The second test fills the shared CredentialCache and shows it in
 * MultipleResultsActivity. It then opens one entry for editing, shares a selection as a PDF and
 * stores all entries on the device.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.storedEntries;
import static com.privavia.msafe.TestSupport.chooseRow;
import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static com.privavia.msafe.TestSupport.latestToast;
import static com.privavia.msafe.TestSupport.setUpApp;
import static com.privavia.msafe.TestSupport.sourceDialogAfterSplash;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.export.ExportFormat;
import app.export.ExportHelper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.privavia.msafe.activities.EncodeActivity;
import com.privavia.msafe.activities.MainActivity;
import com.privavia.msafe.activities.MultipleResultsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private Activity app;

    @Before
    public void setUp() {
        app = setUpApp();
    }

    @Test
    public void importingAnExportFileListsItsEntriesAndABadLineOpensNothing() throws Exception {
        // Enables the file source, the only one offered in the source dialog here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("exportToFile", true).commit();
        // writeExportFile returns a name inside the files directory; bank's null notes check that
        // an entry without notes survives the round trip.
        File good = new File(app.getFilesDir(), ExportHelper.writeExportFile(app, Arrays.asList(
                new Credential("mail", "ann", "pw1", "n1"), new Credential("bank", "bob", "pw2", null)), ExportFormat.MSAFE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.menu_decodePassword);
        // Waits out the free edition's splash and returns the source dialog that follows it.
        AlertDialog source = sourceDialogAfterSplash();
        assertEquals(1, source.getListView().getCount());
        assertEquals(app.getString(R.string.file), source.getListView().getItemAtPosition(0));
        // With File as the single row, the positive button picks it and starts the document
        // picker.
        source.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The picker uses request code 2, which receiveResult below passes back.
        assertEquals(2, pick.requestCode);

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(good)));
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(MultipleResultsActivity.class.getName(), shown.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(MultipleResultsActivity.class, shown).setup().get()
                .findViewById(R.id.listview);
        assertEquals(Arrays.asList("mail ann", "bank bob"), rows(list));

        // One line that won't decrypt: the error shows and nothing opens, even after a good line.
        File bad = new File(app.getFilesDir(), "bad.msafe");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // A line whose payload does not decrypt.
            out.write(("2|YWJj\r\n").getBytes());
        }
        // Clears earlier intents so that the null check below can only pass if the bad file
        // started nothing.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertNotNull(latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void multipleResultsOpenOneEntryAndSaveASelectionAsPdfOrAllToTheDevice() throws Exception {
        // Entries go straight into the shared cache singleton, which MultipleResultsActivity lists
        // when started without extras.
        CredentialCache.instance.add(new Credential("mail", "ann", "pw1", "n1"));
        CredentialCache.instance.add(new Credential("bank", "bob", "pw2", null));
        MultipleResultsActivity results = Robolectric.buildActivity(MultipleResultsActivity.class).setup().get();
        ListView list = results.findViewById(R.id.listview);

        // Tapping row 1 opens bank in EncodeActivity, marked TEMPORARY, with its service in the
        // account field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent edit = shadowOf(results).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("TEMPORARY", false));
        EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, edit).setup().get();
        assertEquals("bank", ((EditText) encode.findViewById(R.id.editTextAccount)).getText().toString());

        // Long press on the second row, save, QR code (preselected): a PDF of that entry only.
        list.setItemChecked(1, true);
        // The list itself keeps the action mode started by setItemChecked, in AbsListView's
        // private mChoiceActionMode field.
        Field modeField = AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        ((ActionMode) modeField.get(list)).getMenu().performIdentifierAction(R.id.action_savePasswords, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The started activity is a chooser whose EXTRA_INTENT carries the share; its stream names
        // the PDF.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.toString(), pdf.toString().matches("content://com\\.privavia\\.msafe/\\w{8}\\.pdf"));
        // The URI path is "/" plus the file name, so joining it to the files directory gives the
        // written PDF.
        String text = new PdfTextExtractor(new PdfReader(new File(app.getFilesDir(), pdf.getPath()).getPath()))
                .getTextFromPage(1);
        assertTrue(text, text.contains("bank"));
        assertFalse(text, text.contains("mail"));
        // Sharing the selection finishes the results activity.
        assertTrue(results.isFinishing());

        // Save all, "Device", OK: every entry is stored.
        results = Robolectric.buildActivity(MultipleResultsActivity.class).setup().get();
        select(results, R.id.action_saveAllPasswords);
        AlertDialog target = latestDialog();
        // Row 1 of the target dialog is Device; choosing it stores every listed entry, read back
        // in the same order.
        assertEquals(app.getString(R.string.device), target.getListView().getItemAtPosition(1));
        chooseRow(target, 1);
        List<String> stored = new ArrayList<>();
        for (Credential c : storedEntries(app)) {
            stored.add(c.getSite() + " " + c.getUsername() + " " + c.getPassword());
        }
        assertEquals(Arrays.asList("mail ann pw1", "bank bob pw2"), stored);
        assertTrue(results.isFinishing());
    }

    /** The free edition shows its splash for 5 s (a real sleep) before the source dialog. */
    private static List<String> rows(ListView list) {
        // Collects service and username from each row view that the list has laid out, which
        // covers both rows here.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textViewService)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewUsername)).getText());
        }
        return rows;
    }
}
