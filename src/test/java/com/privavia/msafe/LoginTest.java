/*
 * Drives the login screen, its reset menu, the main screen's timeout lock and biometric login,
 * then checks the toasts shown, the screens started and what the credential store holds
 * afterwards. Each test first calls setUpApp, which stores MAIN_PASSWORD and unlocks the session.
 * The helpers at the bottom open a fresh CredentialStore for each read and close it again, so
 * counts reflect what the activities have committed. logIn clears recorded toasts before every
 * click, so its return value belongs to that attempt alone.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.storedEntries;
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
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.hardware.biometrics.BiometricManager;

import androidx.appcompat.app.AlertDialog;

import app.credentials.CredentialStore;
import app.export.SessionManager;

import com.privavia.msafe.activities.FirstLaunchActivity;
import com.privavia.msafe.activities.LoginActivity;
import com.privavia.msafe.activities.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Activity returned by setUpApp; open, attempts and entries read it, so each test assigns it
     * before calling them.
     */
    private Activity app;

    @Test
    public void loginCountsConsecutiveFailuresAndTheTenthWipesEveryEntry() {
        app = setUpApp();
        addEntry(app, "mail", "me", "pw1", "");
        addEntry(app, "bank", "me", "pw2", "");
        // setup() runs the activity through create, start and resume, so the password field and OK
        // button are live.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The message's "#1" placeholder is filled with 10 minus the failure count, so after the
        // first failure it reads 9.
        assertEquals(app.getString(R.string.invalidPassword).replace("#1", "9"), logIn(login, "wrong"));
        assertEquals(1, attempts());
        logIn(login, MAIN_PASSWORD);
        assertStarted(login, MainActivity.class);
        // A correct password puts the stored counter back to 0, so the loop below starts again
        // from ten allowed tries.
        assertEquals(0, attempts());

        // Failures 1 to 8 show 9 down to 2 remaining; for example i = 8 gives 10 - 8 = 2.
        for (int i = 1; i <= 8; i++) {
            assertEquals(app.getString(R.string.invalidPassword).replace("#1", "" + (10 - i)), logIn(login, "x"));
        }
        // The ninth failure gets its own last-attempt text instead of a "1" in the counted
        // message.
        assertEquals(app.getString(R.string.invalidPasswordLastAttempt), logIn(login, "x"));
        assertEquals(9, attempts());
        // Nine failures start no screen and leave both entries in place; only the tenth acts.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(2, entries());
        // The tenth failure shows the reset toast, deletes every entry, zeroes the counter and
        // starts the first-launch screen.
        assertEquals(app.getString(R.string.reset), logIn(login, "x"));
        assertEquals(0, entries());
        assertEquals(0, attempts());
        assertStarted(login, FirstLaunchActivity.class);
    }

    @Test
    public void resetFromTheLoginMenuStoresTheNewPasswordAndDeletesEveryEntry() {
        app = setUpApp();
        addEntry(app, "mail", "me", "pw1", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset item first shows a warning; the new-password dialog appears only after its
        // positive button.
        select(login, R.id.menu_resetPassword);
        AlertDialog warning = latestDialog();
        assertEquals(app.getString(R.string.resetPasswordWarning),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog setPassword = latestDialog();
        EditText password = setPassword.findViewById(R.id.editTextPassword);
        EditText confirm = setPassword.findViewById(R.id.editTextPasswordConfirm);
        Button ok = setPassword.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until both fields match and are long enough: "ne"/"ne" match but stay
        // disabled, "new"/"ne" differ, and only "new"/"new" enables it.
        assertFalse(ok.isEnabled());
        password.setText("ne");
        confirm.setText("ne");
        assertFalse(ok.isEnabled());
        password.setText("new");
        assertFalse(ok.isEnabled());
        confirm.setText("new");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Runs the main looper so work posted by the click finishes before the store is read.
        idle();

        // A separate store reads the password back as it was saved.
        CredentialStore store = open();
        assertEquals("new", store.getMainPassword());
        store.close();
        assertEquals(0, entries());
        assertStarted(login, MainActivity.class);
    }

    @Test
    public void mainScreenLocksAfterTheTimeoutWithADialogWhoseOkClosesIt() throws Exception {
        app = setUpApp();
        // The timeout is stored as a string of minutes, here "5".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferences_timeout", "5").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup: 4 minutes idle is under the 5-minute timeout, so the first resume
        // shows no dialog.
        setLastActive(4);
        MainActivity main = controller.setup().get();
        assertNull(latestDialog());

        // 6 minutes exceeds the 5-minute timeout, so the pause and resume cycle brings up the lock
        // dialog.
        setLastActive(6);
        controller.pause().resume();
        AlertDialog timeout = latestDialog();
        assertEquals(app.getString(R.string.msg_timeout),
                ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be cancelled, so only its OK leaves it, and that OK finishes the main
        // screen.
        assertFalse(shadowOf(timeout).isCancelable());
        assertFalse(main.isFinishing());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFingerprintLoginAlsoResetsTheFailureCount() {
        app = setUpApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "wrong");
        logIn(login, "wrong");
        assertEquals(2, attempts());
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Completes the biometric prompt session that the new login screen opened.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertStarted(login, MainActivity.class);
        assertEquals(0, attempts());
    }

    /** Types the password, clicks OK, and returns the toast shown (null if none). */
    private static String logIn(LoginActivity login, String password) {
        // Clearing the recorded toasts first means a null return shows that this attempt raised no
        // toast.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonOk).performClick();
        return latestToast();
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off the queue, so consecutive calls check
        // consecutive starts; with none started, getComponent throws and the test fails.
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records the session's last use as the given minutes ago. */
    private static void setLastActive(int minutesAgo) throws Exception {
        // lastActiveTime is static, which is why setLong is given a null target.
        Field last = SessionManager.class.getDeclaredField("lastActiveTime");
        last.setAccessible(true);
        // For example 6 minutes gives now minus 360000 ms.
        last.setLong(null, System.currentTimeMillis() - minutesAgo * 60000L);
    }

    private CredentialStore open() {
        CredentialStore store = new CredentialStore(app);
        store.openDatabase();
        return store;
    }

    /**
     * Reads the stored failure counter through a store that is opened and closed for this one
     * read.
     */
    private int attempts() {
        CredentialStore store = open();
        int n = store.getLoginAttempts();
        store.close();
        return n;
    }

    /**
     * Counts the entries currently stored, through the shared storedEntries helper.
     */
    private int entries() {
        return storedEntries(app).size();
    }
}
