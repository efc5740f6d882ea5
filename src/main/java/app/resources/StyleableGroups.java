/*
 * Groups integer attribute constants into arrays, some set inline and the rest assigned once in
 * the static initializer when the class loads, alongside small index constants.
 */
package app.resources;

public abstract class StyleableGroups {
    /**
     * Several names share a value: endIndex and secondIndex are both 1, and startIndex and
     * firstIndex are both 0.
     */
    public static final int endIndex = 1;
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int startIndex = 0;
    public static final int thirdIndex = 2;


    /**
     * Being final fixes only the array references; any caller can still reassign the elements.
     */
    public static final int[] paddingAttrs;
    public static final int[] customAttrs;
    public static final int[] layoutAttrs;
    public static final int[] dimenAttrs;
    public static final int[] pairAttrs;
    public static final int[] sizeAttrs;
    public static final int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    static {
        // Holds the same values as colorAttrs in AttrStyleables, but as a separate array.
        paddingAttrs = new int[]{16843173, 16843551, 2130968616};

        customAttrs = new int[]{2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865};

        layoutAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968857, 2130968866, 2130968867,
                2130968868, 2130969176};

        dimenAttrs = new int[]{16842755, 16842960, 16842961};

        // Holds the first and last values of dimenAttrs.
        pairAttrs = new int[]{16842755, 16842961};

        sizeAttrs = new int[]{16843173, 16844052};
    }
}
