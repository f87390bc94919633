/* Stand-in for the IDE platform's esax XMLLocator: where the document to parse comes from. */
package oracle.javatools.xml.esax;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

public class XMLLocator {
  private final URL url;

  public XMLLocator(URL url) {
    this.url = url;
  }

  public InputSource createInputSource() throws IOException {
    return new InputSource(url.openStream());
  }
}
