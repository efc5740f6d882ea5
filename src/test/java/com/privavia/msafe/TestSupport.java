package com.privavia.msafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import app.credentials.Credential;
import app.credentials.CredentialCache;
import app.credentials.CredentialStore;
import app.export.AppSetup;
import app.export.Preferences;
import app.export.SessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the app as it stands after the first launch, and a look at what it shows. */
public final class TestSupport {
    public static final String MAIN_PASSWORD = "secret";

    private TestSupport() {
    }

    /**
     * Starts the process as a device does (WorkManager's startup provider), then leaves the app as the
     * first launch does: setup run, main password stored, session unlocked. The app's statics outlive a
     * test, so the cache is emptied too.
     */
    public static Activity setUpApp() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.privavia.msafe.androidx-startup");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppSetup.initialize(activity);
        Preferences.setFirstLaunchDone();
        CredentialStore store = new CredentialStore(activity);
        store.openDatabase();
        store.updateMainPassword(MAIN_PASSWORD);
        store.close();
        CredentialCache.instance.clear();
        SessionManager.unlock();
        return activity;
    }

    public static Credential addEntry(Activity activity, String site, String username, String password, String notes) {
        CredentialStore store = new CredentialStore(activity);
        store.openDatabase();
        Credential credential = store.addCredential(activity, new Credential(site, username, password, notes));
        store.close();
        return credential;
    }

    /** Every entry stored on the device. */
    public static List<Credential> storedEntries(Activity activity) {
        CredentialStore store = new CredentialStore(activity);
        store.openDatabase();
        List<Credential> entries = store.getAllCredentials(activity);
        store.close();
        return entries;
    }

    /** Checks a row of a single-choice dialog and presses its OK. */
    public static void chooseRow(AlertDialog dialog, int row) {
        dialog.getListView().performItemClick(null, row, row);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an item of the screen's bottom navigation. */
    public static void select(Activity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits out the free edition's 5 s splash (a real thread sleeps) for the decode source dialog. */
    public static AlertDialog sourceDialogAfterSplash() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AlertDialog dialog = latestDialog();
            if (dialog != null && dialog.getListView() != null) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no source dialog");
    }

    public static String latestToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
