/*
 * Static helpers that check runtime permissions, ask for missing ones under request code
 * REQUEST_PERMISSION, and read the grant results returned for that request.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {


    public static final int REQUEST_PERMISSION = 1;
    Context mContext;

    public PermissionUtil(Context context)
    {
        this.mContext = context;
    }


    /**
     * Asks only if at least one permission is not yet granted; the answer arrives later in the
     * activity's onRequestPermissionsResult, where verifyPermission can read it.
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        try {
            if (!checkPermissions(activity, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 권한(Permission) 확인
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        try {
            // Returns false at the first permission not granted; an empty array, or an exception
            // during the checks, falls through to true.
            for (String permission : permissions) {
                int permissionResult = ActivityCompat.checkSelfPermission(activity, permission);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 권한(Permission)에 대한 Callback 결과값 확인(Granted, Denied)
     */
    public static boolean verifyPermission(int[] grantResults) {
        try {
            // 결과가 하나 이상 있고 모두 Granted 되었는지 확인
            if (grantResults.length < 1) {
                return false;
            }

            // One denied entry makes the whole result false, e.g. {GRANTED, DENIED} gives false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

}
