/*
 * Reports whether the device has a camera flash LED by probing the first back camera through the
 * old Camera API. A found answer is cached in the TrackApp_settings preferences under hasLed, so
 * later calls return it without opening the camera.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

public class LedDetector {

    public static boolean isSamsung() {
        return Build.MANUFACTURER.equals("samsung");
    }

    public static boolean hasLed(boolean useCamera, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("TrackApp_settings", Context.MODE_PRIVATE);
        // A stored answer wins over the useCamera flag and the model check.
        if (preferences.contains("hasLed"))
            return preferences.getBoolean("hasLed", false);

        // For model EF500 with useCamera true the result is false and nothing is stored.
        if (!Build.MODEL.equals("EF500") || !useCamera) {
            boolean hasFlash = false;
            Camera camera = null;

            try {
                camera = Camera.open();
                if (camera == null)
                    return false;
                Camera.Parameters param = camera.getParameters();

                // Only a camera reporting a flash mode has its answer stored; a null mode leaves
                // hasFlash false and uncached, so the next call probes again.
                if (param.getFlashMode() != null) {
                    hasFlash = true;
                    List<String> flashModes = param.getSupportedFlashModes();
                    // A list holding only the off mode counts as no LED, e.g. [off] gives false.
                    if (flashModes == null || flashModes.isEmpty() || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)))
                        hasFlash = false;
                    try {
                        SharedPreferences.Editor edit = context.getSharedPreferences("TrackApp_settings", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("hasLed", hasFlash);
                        edit.apply();
                    } catch (Exception saveError) {
                        return hasFlash;
                    }
                }
            } catch (Exception ce) {
                // Any failure while opening or reading the camera reports no LED; an opened camera
                // is released.
                if (camera != null)
                    camera.release();
                return false;
            }
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception ce2) {
            }
            return hasFlash;
        } else {
            return false;
        }
    }
}
