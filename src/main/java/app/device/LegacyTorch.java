package app.device;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

/**
 * Ter ondersteuning van oudere devices.
 */
@SuppressWarnings("deprecation")
public class LegacyTorch {
  private static Camera camera = null;
  private static boolean torchOn = false;

  /**
   * From API 23 (M) the call is handed to Camera2Torch, which keeps its own on/off state separate
   * from this class.
   */
  public static void setTorch(Context context, boolean turnOff) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Camera2Torch.setTorch(context, turnOff);
      return;
    }

    // Toggle the lantern.
    if (!torchOn && !turnOff) {
      // Now turn it on
      enableTorch();
    } else {
      // Now release it
      releaseCamera();
    }
  }

  /**
   * With no camera held, one is opened just to release it, so the call works even after the handle
   * is lost; torchOn is cleared either way.
   */
  private static void releaseCamera() {
    boolean noCamera = false;
    if (camera == null) {
      try {
        camera = Camera.open();
      } catch (Exception e) {
        noCamera = true;
      }
    }
    if (camera != null && !noCamera) {
      camera.stopPreview();

      try {
        camera.setPreviewCallback(null);
      } catch (Exception ce) {
        // kan wat storen
      }
      camera.release();
      camera = null;
    }
    torchOn = false;
  }

  private static void enableTorch() {
    boolean noCamera = false;
    // If a camera is already held it is released instead and the torch stays off, since camera is
    // null at the check below.
    if (camera != null) {
      releaseCamera();
    } else {
      try {
        openBackCamera();
      } catch (Exception e) {
        noCamera = true;
      }
    }

    if (camera != null && !noCamera) {
      try {
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
      } catch (RuntimeException e) {
        // this camera has no torch mode
        releaseCamera();
        return;
      }
      camera.startPreview();
      torchOn = true;

      // Turns the torch off by itself after one minute if it is still on then; needs a thread with
      // a Looper.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (torchOn) {
            // Now turn it off / Release the camera
            torchOn = false;
            releaseCamera();
          }
        }
      }, DateUtils.MINUTE_IN_MILLIS);
    }
  }

  /**
   * Opens the first back-facing camera that opens without error; leaves camera null if none do.
   */
  private static void openBackCamera() {
    int foundBackCamera = 0;
    int cameras = Camera.getNumberOfCameras();
    for (int i = 0; i < cameras; i++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        try {
          camera = Camera.open(i);
          foundBackCamera = 1;
        } catch (RuntimeException e) {
          // back camera bestaat niet
        }
        if (foundBackCamera == 1)
          break;
      }
    }
  }

}
