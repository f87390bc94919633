// Stand-in for the IDE platform's native file helper (the host's native library, not here): it is
// never loaded, so its callers read the file system through java.io.
package oracle.ide.net;

import java.io.File;

public final class FileNativeHelper {
  private static final FileNativeHelper INSTANCE = new FileNativeHelper();

  private FileNativeHelper() {
  }

  public static FileNativeHelper getInstance() {
    return INSTANCE;
  }

  /** Whether the native library is loaded: never here. */
  public boolean isLoaded() {
    return false;
  }

  /** The file's modification time, as java.io reads it. */
  public long lastModified(File file) {
    return file.lastModified();
  }
}
