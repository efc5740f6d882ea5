package app.export;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Set;

public abstract class Permissions {

    public static int REQUEST_CODE_1 = 1;
    public static int REQUEST_CODE_2 = 2;
    public static int REQUEST_CODE_3 = 3;

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, and the outcome arrives later with requestCode.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String permissionCode) {
        int permissionStatus = activity.checkSelfPermission(permissionCode);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            Set<String> requestedPermissions = Collections.singleton(permissionCode);
            String[] requestedPermissionsArray = new String[1];
            activity.requestPermissions(requestedPermissions.toArray(requestedPermissionsArray), requestCode);
            return false;
        }
        return true;
    }
}
