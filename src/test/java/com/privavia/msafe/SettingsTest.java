/*
 * Checks that turning on two switches on the settings screen makes the new-entry screen show the
 * notes field and the random-password button. next() selects a bottom-navigation item on the main
 * screen and returns the intent that item started for a result; newEntry builds the edit screen
 * from that intent. One main screen is kept, and a fresh edit screen is built before and after the
 * toggles so each one reads the settings current at its creation. tap() finds a preference by key
 * in the settings list.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static com.privavia.msafe.TestSupport.setUpApp;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privavia.msafe.activities.EncodeActivity;
import com.privavia.msafe.activities.MainActivity;
import com.privavia.msafe.activities.QuickPrefsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Intent next(MainActivity main, int itemId) {
        select(main, itemId);
        // Takes the next intent started for a result, so each call checks only the item just
        // selected.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static EncodeActivity newEntry(MainActivity main) {
        return Robolectric.buildActivity(EncodeActivity.class, next(main, R.id.menu_addPassword)).setup().get();
    }

    /** Taps the preference with this key in the settings list. */
    private static void tap(QuickPrefsActivity prefs, String key) {
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicks the row through the list with the adapter's own view, so the click is
                // handled by the preference at that row.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // An unknown key fails the test with that key as its message.
        throw new AssertionError(key);
    }

    @Test
    public void settingsScreenTurnsOnTheNotesFieldAndTheRandomPasswordButton() {
        setUpApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EncodeActivity before = newEntry(main);
        assertEquals(View.GONE, before.findViewById(R.id.editTextNotes).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.buttonGenerateRandomPassword).getVisibility());

        // The settings item must start the preferences screen, which is then built from that very
        // intent.
        Intent settings = next(main, R.id.menu_settings);
        assertEquals(QuickPrefsActivity.class.getName(), settings.getComponent().getClassName());
        QuickPrefsActivity prefs = Robolectric.buildActivity(QuickPrefsActivity.class, settings).setup().get();
        tap(prefs, "showNotesField");
        tap(prefs, "showGenerateRandomPasswordButton");

        EncodeActivity after = newEntry(main);
        assertEquals(View.VISIBLE, after.findViewById(R.id.editTextNotes).getVisibility());
        View generate = after.findViewById(R.id.buttonGenerateRandomPassword);
        assertEquals(View.VISIBLE, generate.getVisibility());
        EditText password = after.findViewById(R.id.editTextPassword);
        // A password is already present, so generating one first asks before overwriting.
        password.setText("old");
        generate.performClick();
        AlertDialog warning = latestDialog();
        assertEquals(after.getString(R.string.overwritePassword),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirmation the field holds a generated password of 20 characters.
        assertEquals(20, password.getText().length());
    }
}
