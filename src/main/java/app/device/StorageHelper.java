/*
 * Creates the fixed TrackApp folder tree on external storage and writes small text files into it.
 */
package app.device;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class StorageHelper {

  public static void createAppDirectories() {
    // All folders sit under the external storage root; mkdirs also creates missing parents, so
    // Overlay/Images is made even if Overlay does not exist yet.
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    ensureDirectory(rootPath + "/TrackApp/Download");
    ensureDirectory(rootPath + "/TrackApp/Images");
    ensureDirectory(rootPath + "/TrackApp/Attachments");
    ensureDirectory(rootPath + "/TrackApp/Errorlog");
    ensureDirectory(rootPath + "/TrackApp/Attachments");
    ensureDirectory(rootPath + "/TrackApp/PdfFiles");
    ensureDirectory(rootPath + "/TrackApp/PdfOutput");
    ensureDirectory(rootPath + "/TrackApp/SQLlog");
    ensureDirectory(rootPath + "/TrackApp/CamOutput");
    ensureDirectory(rootPath + "/TrackApp/TachoDownload");
    ensureDirectory( rootPath + "/TrackApp/NMEA_Log");
    ensureDirectory( rootPath + "/TrackApp/ApkDownload");
    ensureDirectory( rootPath + "/TrackApp/Overlay");
    ensureDirectory( rootPath + "/TrackApp/Overlay/Images");
    ensureDirectory( rootPath + "/TrackApp/Overlay/Sounds");
    ensureDirectory(rootPath + "/TrackApp/MediaFiles");
  }

  private static void ensureDirectory(String dirName) {
    File dir = new File(dirName);
    if (!dir.exists()) {
      dir.mkdirs();
    }
  }

  /**
   * Overwrites any existing file; errors are printed and swallowed, and the writer is closed
   * either way.
   */
  public static void writeTextFile(String content, String outputFileName, String dirName) {
    BufferedWriter writer = null;
    try {
      // The path is dirName plus a slash plus outputFileName, which may itself hold subfolders:
      // /sdcard with TrackApp/homeupdate.txt gives /sdcard/TrackApp/homeupdate.txt. A missing
      // folder makes FileWriter throw, which is printed below.
      writer = new BufferedWriter(new FileWriter(dirName + "/" + outputFileName));
      writer.write(content);
      writer.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // writer stays null when the FileWriter constructor throws, so this check skips closing in
        // that case.
        if (writer != null)
          writer.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
