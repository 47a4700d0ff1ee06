/*
 * Manages module files in the app directory reported by AppUtils. It creates that directory on
 * demand, builds file paths inside it, checks free space against a module's declared size, and
 * computes a Base64 MD5 of a file.
 */
package app.storage;

import android.content.Context;
import android.os.StatFs;
import android.util.Base64;

import in.norlavia.learningappofficial.models.ModuleModel;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

public final class FileStore {
  private FileStore() {
  }

  public static final FileStore instance = new FileStore();

  /**
   * Calls mkdirs when the directory is absent, so every path helper below can assume the directory
   * exists. The result of mkdirs is not checked.
   */
  private final String getStorageDir(Context context) {
    File dir = new File(AppUtils.instance.getAppDirectory(context));

    if (!dir.exists()) {
      dir.mkdirs();
    }

    return dir.getAbsolutePath();
  }

  /**
   * Joins the directory and the name with a slash: directory /data/app and name a.pdf give
   * /data/app/a.pdf.
   */
  public final String getFilePath(Context context, String name) {
    return String.format(Locale.getDefault(), "%s/%s", getStorageDir(context), name);
  }

  /**
   * Creating the directory ahead of time means later file writes find it already there.
   */
  public final void init(Context context) {
    getStorageDir(context);
  }

  public final boolean fileExists(Context context, String name) {
    String path = getFilePath(context, name);
    return new File(path).exists();
  }

  /**
   * Compares StatFs available bytes with the module's fileSize. Equality counts as enough, so 500
   * bytes free for a 500-byte file gives true. A null fileSize gives false, and a null model
   * throws NullPointerException.
   */
  public final boolean hasEnoughSpace(Context context, ModuleModel model) {
    boolean enough = false;
    StatFs statFs = new StatFs(AppUtils.instance.getAppDirectory(context));
    if (model == null) {
      throw new NullPointerException();
    }

    Long fileSize = model.getFileSize();
    if (fileSize != null) {
      long availableBytes = statFs.getAvailableBytes();
      long required = model.getFileSize();
      if (availableBytes >= required) {
        enough = true;
      } else {
        enough = false;
      }
    }
    return enough;
  }

  /**
   * Reads the file in 1024-byte chunks into an MD5 digest. Any exception, such as a missing file,
   * returns null, and the stream is closed in every case.
   */
  public final String computeMd5(String fPath) {
    FileInputStream fis = null;
    String hash = null;
    try {

      fis = new FileInputStream(fPath);

      byte[] dataBytes = new byte[1024];
      int nRead = 0;

      MessageDigest digest = MessageDigest.getInstance("MD5");

      while ((nRead = fis.read(dataBytes)) != -1) {
        if (nRead > 0) {
          digest.update(dataBytes, 0, nRead);
        }
      }

      byte[] messageDigestMD5 = digest.digest();
      // The 16-byte MD5 digest becomes 24 Base64 characters. NO_WRAP keeps them on one line with
      // no trailing newline, so the string can be compared directly.
      hash = Base64.encodeToString(messageDigestMD5, Base64.NO_WRAP);

    } catch (Exception exception) {
      // Do nothing
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception ex) {
          // Do nothing
        }
      }
    }
    return hash;
  }
}
