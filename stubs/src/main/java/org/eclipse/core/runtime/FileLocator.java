/* Stand-in for the OSGi runtime's FileLocator: turns a bundle's URL into one the file system can
   open. Without an OSGi framework every resource is already on a plain URL, which is returned. */
package org.eclipse.core.runtime;

import java.io.IOException;
import java.net.URL;

public final class FileLocator {
  private FileLocator() {
  }

  public static URL resolve(URL url) throws IOException {
    return url;
  }
}
