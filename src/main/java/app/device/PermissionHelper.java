/*
 * Checks and requests the runtime permissions the app needs: camera, external storage, SMS reading
 * and phone state.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {

  public boolean requestAppPermissions(Activity activity, Context context) {
    // Before API 23 permissions are granted at install, so nothing is asked.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }

    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    if (!hasPermissions(context, permissions)) {
      // False means a request with code 1 is pending; the answer arrives later in the activity's
      // permission callback.
      activity.requestPermissions(permissions, 1);
      return false;
    }

    return true;
  }

  public boolean hasPermissions(Context context, String... permissions) {
    // A null context or list counts as granted, as does an empty list.
    if (context == null || permissions == null) {
      return true;
    }

    for (String permission : permissions) {
      int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
      if (res != PackageManager.PERMISSION_GRANTED) {
        return false;
      }

      if (res != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

}
