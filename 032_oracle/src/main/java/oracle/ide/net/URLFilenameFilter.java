package oracle.ide.net;

import java.net.URL;

/**
 * Chooses the entries of a directory URL by name.
 */
public interface URLFilenameFilter {
  boolean accept(URL dir, String name);
}
