/*
 * A test on one URL: accept returns whether it is chosen.
 */
package oracle.ide.net;

import java.net.URL;

/**
 * Chooses URLs.
 */
public interface URLFilter {
  boolean accept(URL url);
}
