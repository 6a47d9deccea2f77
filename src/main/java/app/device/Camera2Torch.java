package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Toevoeging voor versies >= Marsh mallow.
 */
public class Camera2Torch {
  private static CameraManager cameraManager = null;
  private static String cameraId = null;
  private static boolean torchOn = false;

  /**
   * Requires API 23; errors such as a null cameraId are printed, and torchOn then keeps its old
   * value.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static void disableTorch() {
    try {
      cameraManager.setTorchMode(cameraId, false);
      torchOn = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static void initCameraManager(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    try {
      // Uses the first listed camera; if listing fails, cameraId keeps its previous value, which
      // may be null.
      cameraId = cameraManager.getCameraIdList()[0];
    } catch (Exception ce) {
      // must be some non standard. Unable to find a camera.
    }
  }

  /**
   * The manager is fetched again on every call; torchOn is static, so the toggle state is shared
   * across all callers.
   */
  public static void setTorch(Context context, boolean turnOff) {
    initCameraManager(context);

    // Toggle the lantern.
    if (!torchOn && !turnOff) {
      // Now turn it on
      enableTorch();
    } else {
      // Now turn it off / Release the camera
      disableTorch();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static void enableTorch() {
    try {
      cameraManager.setTorchMode(cameraId, true);
      torchOn = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
