/*
 * Holds one fixed integer layout id constant, layoutId.
 */
package app.styleables;

public abstract class LayoutIds {
    public static final int layoutId = 2131230922;
}
