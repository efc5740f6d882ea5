/*
 * Names the two export formats and maps integer codes 0 and 1 onto them.
 */
package app.export;

import java.util.HashMap;
import java.util.Map;

public enum ExportFormat {
    MSAFE,
    TXT;

    private static final Map codeToFormat = new HashMap<Integer, ExportFormat>() {{
        put(0, ExportFormat.MSAFE);
        put(1, ExportFormat.TXT);
    }};
}
