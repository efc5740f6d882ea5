/*
 * Holds two fixed integer resource id constants, buttonId and dialogId.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int buttonId = 2131296395;
    public static final int dialogId = 2131296587;
}
