package oracle.ide.net;

import java.net.URL;

/**
 * Chooses the entries of a directory listing by their name.
 */
public interface URLFilenameFilter {
  /** Whether the entry named name of the directory dir is listed. */
  boolean accept(URL dir, String name);
}
