/*
 * Loads a bundled OpenType font from the activity's assets into one static Typeface shared across
 * the class.
 */
package app.export;

import android.app.Activity;
import android.graphics.Typeface;

public abstract class FontLoader {
    private static Typeface typeface;

    public static void loadFont(final Activity activity) {
        // Each call creates a new Typeface and replaces the earlier one.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Diavlo_BOOK_II_37.otf");
    }
}
