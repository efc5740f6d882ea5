/*
 * Exercises the main screen's entry list and the EncodeActivity editor end to end. Entries are
 * seeded with addEntry or typed in, saved through the save menu's target dialog by choosing
 * Device, and read back through the list's CredentialAdapter or a CredentialStore. The helpers
 * share the controller of the open main screen, so nextEncode and saveToDevice work only after
 * openMain. saveToDevice pauses and resumes that screen, and the list checks that follow rely on
 * it. The tests cover sorting and search, input checks, the timed password peek, update, and
 * deletion of one entry or of several from the action mode.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.MAIN_PASSWORD;
import static com.privavia.msafe.TestSupport.addEntry;
import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static com.privavia.msafe.TestSupport.latestToast;
import static com.privavia.msafe.TestSupport.setUpApp;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.CredentialAdapter;
import app.credentials.Credential;
import app.credentials.CredentialStore;

import com.privavia.msafe.activities.EncodeActivity;
import com.privavia.msafe.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    /**
     * Kept as a controller, not an activity, so that saveToDevice and the delete test can pause
     * and resume the main screen.
     */
    private ActivityController<MainActivity> main;

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * Reads sites through the adapter the list holds at the moment of the call, so it sees the
     * list after sorting and search.
     */
    private List<String> services() {
        ListView list = main.get().findViewById(R.id.listview);
        CredentialAdapter adapter = (CredentialAdapter) list.getAdapter();
        List<String> sites = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) sites.add(adapter.getCredential(i).getSite());
        return sites;
    }


    /** Starts the EncodeActivity that the main screen asked for. */
    private EncodeActivity nextEncode() {
        // Reading the next started activity for a result also takes it off the queue, so each call
        // sees a fresh start.
        Intent next = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(EncodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EncodeActivity.class, next).setup().get();
    }

    /** Save item, "Device" row, OK; then the main screen comes back to the front. */
    private void saveToDevice(EncodeActivity encode) {
        select(encode, R.id.menu_savePassword);
        AlertDialog target = latestDialog();
        ListView rows = target.getListView();
        // The assertion fails unless the click on the Device row was handled.
        assertTrue(shadowOf(rows).performItemClick(shadowOf(rows).findIndexOfItemContainingText("Device")));
        target.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(encode.isFinishing());
        // Pausing and resuming the main screen stands in for coming back from the editor; the list
        // checks after a save depend on it.
        main.pause().resume();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The notes field is left as it is.
     */
    private static void type(Activity a, String service, String username, String password) {
        ((EditText) a.findViewById(R.id.editTextAccount)).setText(service);
        ((EditText) a.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
    }

    /**
     * Advances the main looper's clock, running every task that falls due within that many
     * seconds.
     */
    private static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void listIsSortedByServiceAndFilteredBySearch() {
        Activity app = setUpApp();
        addEntry(app, "Mail", "ann", "p1", "");
        addEntry(app, "Bank", "bob", "p2", "");
        addEntry(app, "Chat", "cy", "p3", "");
        // An entry stored under an earlier main password no longer decodes, and is left out.
        CredentialStore store = new CredentialStore(app);
        store.openDatabase();
        store.updateMainPassword("earlier");
        addEntry(app, "Old", "ed", "p0", "");
        store.updateMainPassword(MAIN_PASSWORD);
        store.close();
        // Four entries were stored, but the list is expected to show only the three that decode.
        MainActivity a = openMain();
        assertEquals(View.VISIBLE, a.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textViewNoPasswordsFound).getVisibility());
        // Added as Mail, Bank, Chat, the entries come back ordered by service.
        assertEquals(Arrays.asList("Bank", "Chat", "Mail"), services());
        EditText search = a.findViewById(R.id.searchText);
        // Matching ignores case: "AI" keeps Mail, which holds "ai", and drops Bank and Chat.
        search.setText("AI");
        assertEquals(Arrays.asList("Mail"), services());
        search.setText("x");
        assertEquals(0, services().size());
    }

    @Test
    public void addValidatesThenSavesToTheDevice() {
        // Both preferences are set before the main screen opens, so the editor shows the notes
        // field and the random-password button.
        PreferenceManager.getDefaultSharedPreferences(setUpApp()).edit()
                .putBoolean("showNotesField", true).putBoolean("showGenerateRandomPasswordButton", true).commit();
        select(openMain(), R.id.menu_addPassword);
        EncodeActivity encode = nextEncode();
        assertTrue(encode.getIntent().getBooleanExtra("NEW", false));
        // No Peek for a new entry: Notes lies below the random-password button, not under it.
        View random = encode.findViewById(R.id.buttonGenerateRandomPassword);
        int[] notesAt = new int[2], randomAt = new int[2];
        encode.findViewById(R.id.editTextNotes).getLocationInWindow(notesAt);
        random.getLocationInWindow(randomAt);
        assertTrue(random.getHeight() > 0 && notesAt[1] >= randomAt[1] + random.getHeight());
        // Each bad input pairs with the toast at the same index in messages: empty service, empty
        // password, a | in the service, and a | in the username.
        String[][] bad = {{"", "ann", "pw"}, {"Mail", "ann", ""}, {"Ma|il", "ann", "pw"}, {"Mail", "a|nn", "pw"}};
        int[] messages = {R.string.serviceFieldEmpty, R.string.passwordFieldEmpty,
                R.string.invalidCharacterService, R.string.invalidCharacterUsername};
        for (int i = 0; i < bad.length; i++) {
            type(encode, bad[i][0], bad[i][1], bad[i][2]);
            select(encode, R.id.menu_savePassword);
            assertEquals(encode.getString(messages[i]), latestToast());
            assertNull(latestDialog()); // no target dialog: nothing is saved
        }
        type(encode, "Mail", "ann", "pw");
        saveToDevice(encode);
        // After the save, the valid entry is the only one in the list.
        assertEquals(Arrays.asList("Mail"), services());
        CredentialAdapter adapter = (CredentialAdapter) ((ListView) main.get().findViewById(R.id.listview)).getAdapter();
        assertEquals("ann", adapter.getCredential(0).getUsername());
        // The adapter's entry carries the decoded username and password, not only the row text.
        assertEquals("pw", adapter.getCredential(0).getPassword());
    }

    @Test
    public void tappedEntryIsShownPeekedUpdatedAndDeleted() {
        Activity app = setUpApp();
        // The returned entry's id is used later to read the stored copy back.
        Credential stored = addEntry(app, "Mail", "ann", "pw1", "note");
        MainActivity a = openMain();
        ListView list = a.findViewById(R.id.listview);
        // A click with no view on row 0 is enough to open the editor for that entry.
        list.performItemClick(null, 0, 0);
        EncodeActivity encode = nextEncode();
        assertEquals("Mail", text(encode, R.id.editTextAccount));
        assertEquals("ann", text(encode, R.id.editTextUsername));
        assertEquals("pw1", text(encode, R.id.editTextPassword));
        assertEquals("note", text(encode, R.id.editTextNotes));

        EditText password = encode.findViewById(R.id.editTextPassword);
        TextView peek = encode.findViewById(R.id.buttonShowPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Peek reveals the password and starts a 15-second countdown shown on the button.
        peek.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(encode.getString(R.string.secondsPlaceholder, 15), peek.getText().toString());
        elapse(1);
        assertEquals(encode.getString(R.string.secondsPlaceholder, 14), peek.getText().toString());
        // After 13 s in all, the password is still shown; 3 s more reach 16 s, past the 15 s
        // countdown, and the mask returns.
        elapse(12);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        elapse(3);
        assertEquals(encode.getString(R.string.peek), peek.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Saving an opened entry rewrites it: the store still finds the entry under the same id,
        // now with pw2.
        password.setText("pw2");
        saveToDevice(encode);
        CredentialStore store = new CredentialStore(app);
        store.openDatabase();
        assertEquals("pw2", store.getCredential(app, stored.getId()).getPassword());
        store.close();

        // The same list view is clicked again after the resume, opening the updated entry.
        list.performItemClick(null, 0, 0);
        encode = nextEncode();
        select(encode, R.id.menu_deletePassword);
        AlertDialog warning = latestDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(encode.isFinishing());
        main.pause().resume();
        // With its only entry deleted, the main screen replaces the list with the empty notice.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoPasswordsFound).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void selectedEntriesAreDeletedFromTheActionMode() {
        Activity app = setUpApp();
        addEntry(app, "Mail", "ann", "p1", "");
        addEntry(app, "Bank", "bob", "p2", "");
        addEntry(app, "Chat", "cy", "p3", "");
        MainActivity a = openMain();
        ListView list = a.findViewById(R.id.listview);
        // The list is sorted, so rows 0 and 2 are Bank and Mail, and only Chat should remain.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // The action mode shows its items in the bar above the list: tap "Delete" there.
        idle();
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the Delete text, so the click cannot land on another view.
        assertEquals(1, found.size());
        found.get(0).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Chat"), services());
        // Deleting also clears the checks.
        assertEquals(0, list.getCheckedItemCount());
    }
}
