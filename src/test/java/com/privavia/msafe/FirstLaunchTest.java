/*
 * Robolectric walk through a first launch. LoginActivity hands off to FirstLaunchActivity, whose
 * first dialog leads to the set-password dialog. That dialog's OK is enabled only for a
 * long-enough password entered twice the same. After OK, the password is read back from a freshly
 * opened CredentialStore, and the started MainActivity shows its empty-list state.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import app.credentials.CredentialStore;

import com.privavia.msafe.activities.FirstLaunchActivity;
import com.privavia.msafe.activities.LoginActivity;
import com.privavia.msafe.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    @Test
    public void firstLaunchSetsTheMainPasswordAndOpensTheEmptyList() {
        // Registers the androidx startup provider so its initializers run before the activities
        // are built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.privavia.msafe.androidx-startup");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());

        FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class, next).setup().get();
        // The first dialog's positive button is what opens the set-password dialog.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog setPassword = latestDialog();
        EditText password = setPassword.findViewById(R.id.editTextPassword);
        EditText confirm = setPassword.findViewById(R.id.editTextPasswordConfirm);
        Button ok = setPassword.getButton(AlertDialog.BUTTON_POSITIVE);
        password.setText("ab");
        confirm.setText("ab");
        // Matching but two characters long keeps OK disabled, while the three-character pair below
        // enables it, so three is the shortest accepted length here.
        assertFalse(ok.isEnabled());
        password.setText("abc");
        confirm.setText("abd");
        // A length-three password with a different confirmation also keeps OK disabled.
        assertFalse(ok.isEnabled());
        confirm.setText("abc");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Lets the work queued by the click run before the store is read.
        idle();

        // A separate store opened on the same context shows that the password was persisted, not
        // just held in memory.
        CredentialStore store = new CredentialStore(first);
        store.openDatabase();
        assertEquals("abc", store.getMainPassword());
        store.close();
        next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With no entries, the placeholder text shows and the list view is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewNoPasswordsFound).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
    }
}
