/*
 * Holds process-wide session state in static fields: the app's files directory, the lock flag and
 * the time of last activity. It also makes random keys and short tokens, and reads the main
 * password from the credential store, optionally with a fixed suffix appended, for EntryCrypto.
 * setFilesDir, called from AppSetup.initialize, must run before clearFilesDir. isTimedOut both
 * checks the timeout and, when not timed out, counts the check as fresh activity.
 */
package app.export;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.credentials.CredentialStore;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static File filesDir;
    /**
     * Appended to the main password by getKeyWithSuffix; changing it makes entries encoded with
     * the suffixed key ("0|" and "1|") fail to decrypt.
     */
    private static String keySuffix = "curious";
    private static boolean locked;
    /**
     * Stays 0 until the first unlock, so an early isTimedOut sees a huge elapsed time.
     */
    private static long lastActiveTime;

    public static void clearFilesDir() {
        // filesDir is null until setFilesDir runs, so calling this earlier throws
        // NullPointerException.
        deleteFilesIn(filesDir.getAbsolutePath());
    }

    public static void deleteFilesIn(final String path) {
        Log.i(TAG, path);
        File dir = new File(path);

        Set<File> files = new HashSet<>();
        // listFiles returns null when the path is not a readable directory, and addAll then
        // throws; only top-level entries are deleted, and File.delete fails silently on non-empty
        // subdirectories.
        Collections.addAll(files, dir.listFiles());
        for (File file : files) {
            Log.i(TAG, "file " + file.getAbsolutePath());
            file.delete();
        }
    }

    public static String generateKey() {
        // A key is 20 characters drawn from the alphabet that includes symbols.
        return randomString(20, true);
    }

    private static String randomString(final int length, final boolean symbols) {
        final StringBuilder sb = new StringBuilder(length);
        final String s;

        if (symbols)
            s = (new StringBuilder()).append("0123456789abcdefghijklmnopqrstuvwxyz")
                    .append("abcdefghijklmnopqrstuvwxyz".toUpperCase()).append("!\"#$%&/()=?\\//+-*")
                    .toString();
        else
            s = (new StringBuilder()).append("0123456789abcdefghijklmnopqrstuvwxyz")
                    .append("abcdefghijklmnopqrstuvwxyz".toUpperCase()).toString();

        // 62 letters and digits, plus 17 symbol characters with '/' among them three times, give n
        // = 79 with symbols.
        final int n = s.length();

        for (int i = 0; i < length; i++)
            sb.append(s.charAt(RANDOM.nextInt(n)));

        return sb.toString();
    }

    public static String generateShortToken() {
        // A token is 8 characters from digits and letters only.
        return randomString(8, false);
    }

    /** Get the session's key with suffix.
     */
    public static String getKeyWithSuffix(final Context ctx) {
        // Opens the store on each call to read the current main password, then appends the suffix.
        CredentialStore store = new CredentialStore(ctx);
        store.openDatabase();
        final String key = store.getMainPassword();
        store.close();
        return key + keySuffix;
    }

    public static String getKey(final Context ctx) {
        CredentialStore store = new CredentialStore(ctx);
        store.openDatabase();
        final String key = store.getMainPassword();
        store.close();
        return key;
    }

    public static void setFilesDir(final Activity activity) {
        filesDir = activity.getFilesDir();
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void unlock() {
        locked = false;
        // Unlocking also restarts the inactivity timer.
        lastActiveTime = System.currentTimeMillis();
    }

    /** Check if the app is timed out, i.e. it must be locked. Otherwise the last activity time
     *  is refreshed.
     */
    public static boolean isTimedOut() {
        final long now = System.currentTimeMillis();
        // The timeout setting is in minutes.
        final int deltaInMinutes = Preferences.getTimeout();

        // Minutes become milliseconds: 5 minutes gives 300000, and the elapsed time must exceed it
        // strictly to lock.
        if ((now - lastActiveTime) > (deltaInMinutes * 60000)) {
            locked = true;
            return true;
        }

        // A check that is not timed out clears the lock and refreshes lastActiveTime, so each
        // check counts as activity.
        unlock();
        return false;
    }
}
