/* Stand-in for the IDE platform's BrowserRunner: opens a page in the desktop's browser, where the
   desktop has one. */
package oracle.ide.webbrowser;

import java.awt.Desktop;
import java.net.URL;

public class BrowserRunner {
  private static final BrowserRunner INSTANCE = new BrowserRunner();

  public static BrowserRunner getBrowserRunner() {
    return INSTANCE;
  }

  public void runBrowserOnURL(URL url, Object options, Object context) throws Exception {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      Desktop.getDesktop().browse(url.toURI());
    }
  }
}
