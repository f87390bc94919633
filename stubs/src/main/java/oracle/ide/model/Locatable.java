/* Stand-in for the IDE platform's Locatable: something with a URL. */
package oracle.ide.model;

import java.net.URL;

public interface Locatable {
  URL getURL();

  void setURL(URL url);
}
