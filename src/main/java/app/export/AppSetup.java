/*
 * Runs startup in order: font, preferences, files directory; the flag is set only after all three
 * calls return.
 */
package app.export;

import android.app.Activity;

public abstract class AppSetup {
    private static boolean initialized;

    public static void initialize(Activity aty) {
        FontLoader.loadFont(aty);
        Preferences.init(aty);
        SessionManager.setFilesDir(aty);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
