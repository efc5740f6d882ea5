/*
 * Checks one runtime permission and, when it is not granted, asks for it under the caller's
 * request code. It returns true only when the permission was already granted.
 */
package app.export;

import android.app.Activity;
import android.content.pm.PackageManager;

public abstract class Permissions {

    public static int REQUEST_CODE_NFC_WRITE = 1;
    public static int REQUEST_CODE_NFC_READ = 2;
    public static int REQUEST_CODE_CAMERA = 3;

    /**
     * When false is returned, the answer arrives later through the activity's permission-result
     * callback, carrying requestCode.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String permissionCode) {
        int permissionStatus = activity.checkSelfPermission(permissionCode);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permissionCode}, requestCode);
            return false;
        }
        return true;
    }
}
