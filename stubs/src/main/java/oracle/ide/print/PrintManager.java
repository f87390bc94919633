/* Stand-in for the IDE platform's PrintManager: the page format printing and exports use (the
   default letter page of java.awt.print, kept for the session). */
package oracle.ide.print;

import java.awt.print.PageFormat;

public class PrintManager {
  private static final PrintManager INSTANCE = new PrintManager();
  private final PageFormat format = new PageFormat();

  public static PrintManager getPrintManager() {
    return INSTANCE;
  }

  public PageFormat getPageFormat() {
    return format;
  }
}
