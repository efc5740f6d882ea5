/*
 * Starts the result screen from an intent carrying a service, username, password and notes, then
 * checks the display, the hold-to-reveal button, the hand-off to editing and the two save targets.
 * start() builds that intent with notes fixed at "n1", and text() reads a TextView's current text.
 * Every test begins from setUpApp, so nothing is stored beforehand.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.storedEntries;
import static com.privavia.msafe.TestSupport.chooseRow;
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
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.credentials.Credential;

import com.privavia.msafe.activities.EncodeActivity;
import com.privavia.msafe.activities.ResultActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Activity app;

    @Before
    public void setUp() {
        app = setUpApp();
    }

    @Test
    public void resultShowsTheEntryMaskedRevealsItWhileHeldAndEditsIt() {
        ResultActivity result = start("mail", "ann", "pw1");
        TextView password = result.findViewById(R.id.textViewDecodedPassword);
        assertEquals("mail", text(result, R.id.textViewDecodedService));
        assertEquals("ann", text(result, R.id.textViewDecodedUsername));
        assertEquals("n1", text(result, R.id.textViewDecodedNotes));
        // The mask is five asterisks although "pw1" has three characters, so the mask does not
        // follow the password's length.
        assertEquals("*****", password.getText().toString());
        View peek = result.findViewById(R.id.buttonShowPassword);
        // ACTION_DOWN shows the real password and ACTION_UP masks it again; coordinates and times
        // are zero.
        peek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("pw1", password.getText().toString());
        peek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("*****", password.getText().toString());

        select(result, R.id.menu_editPassword);
        Intent edit = shadowOf(result).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), edit.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so reading "false" proves the edit intent set NEW
        // explicitly.
        assertEquals("mail ann pw1 n1 false", edit.getStringExtra("SERVICE") + " " + edit.getStringExtra("USERNAME") + " "
                + edit.getStringExtra("PASSWORD") + " " + edit.getStringExtra("NOTES") + " " + edit.getBooleanExtra("NEW", true));
        // The result screen finishes once it hands over to editing.
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultSavesToTheDeviceOrAsAQrCodePdfButNotWithoutAService() {
        ResultActivity result = start("mail", "ann", "pw1");
        select(result, R.id.menu_savePassword);
        AlertDialog target = latestDialog();
        // Checks that row 1 is the device label before choosing it by index.
        assertEquals(app.getString(R.string.device), target.getListView().getItemAtPosition(1));
        chooseRow(target, 1);
        // Saving to the device stores exactly one entry with all four fields, notes included.
        List<Credential> stored = storedEntries(app);
        assertEquals(1, stored.size());
        Credential c = stored.get(0);
        assertEquals("mail ann pw1 n1", c.getSite() + " " + c.getUsername() + " " + c.getPassword() + " " + c.getNotes());
        assertTrue(result.isFinishing());

        result = start("mail", "ann", "pw1");
        select(result, R.id.menu_savePassword);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "QR code" is preselected
        idle();
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("MSafe - mail", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI names an eight-word-character file ending in .pdf, and that file in the
        // files directory is not empty.
        assertTrue(pdf.toString(), pdf.toString().matches("content://com\\.privavia\\.msafe/\\w{8}\\.pdf"));
        assertTrue(new File(app.getFilesDir(), pdf.getPath()).length() > 0);

        // With an empty service, saving shows a toast, opens no target dialog and leaves the
        // screen open.
        result = start("", "ann", "pw1");
        select(result, R.id.menu_savePassword);
        assertEquals(app.getString(R.string.serviceFieldEmpty), latestToast());
        assertNull(latestDialog());
        assertFalse(result.isFinishing());
    }

    private static ResultActivity start(String service, String username, String password) {
        Intent intent = new Intent().putExtra("SERVICE", service).putExtra("USERNAME", username)
                .putExtra("PASSWORD", password).putExtra("NOTES", "n1");
        // setup() creates and resumes the screen, so its fields are filled before the test reads
        // them.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
