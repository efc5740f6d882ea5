/*
 * Gives static access to the default SharedPreferences. init must run before any other method,
 * because both fields stay null until it does. Each getter returns its default when the key is
 * unset: first launch defaults to true, the two show flags to false and the overwrite warning to
 * true.
 */
package app.export;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class Preferences {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static boolean isExportToFile() {
        return preferences.getBoolean("exportToFile", false);
    }

    public static int getTimeout() {
        // The timeout is stored as a string, so it is parsed here. A missing value becomes 2, and
        // a value that is not a number makes parseInt throw.
        String timeoutStr = preferences.getString("preferences_timeout", "2");
        return Integer.parseInt(timeoutStr);
    }

    public static void init(Activity activity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
    }

    public static boolean isFirstLaunch() {
        return preferences.getBoolean("firstLaunch", true);
    }

    public static void setFirstLaunchDone() {
        editor.putBoolean("firstLaunch", false);
        // commit() writes synchronously, so the flag is saved before this method returns.
        editor.commit();
    }

    public static boolean isShowGenerateRandomPasswordButton() {
        return preferences.getBoolean("showGenerateRandomPasswordButton", false);
    }

    public static boolean isShowNotesField() {
        return preferences.getBoolean("showNotesField", false);
    }

    public static boolean isShowOverwriteTagContentsWarning() {
        return preferences.getBoolean("showOverwriteTagContentsWarning", true);
    }
}
