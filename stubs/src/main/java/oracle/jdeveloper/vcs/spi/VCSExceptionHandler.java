/* Stand-in for the IDE platform's versioning API: reports a failed versioning operation to the user. */
package oracle.jdeveloper.vcs.spi;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;

public class VCSExceptionHandler {
  private final String title;

  public VCSExceptionHandler() {
    this("Versioning");
  }

  public VCSExceptionHandler(String title) {
    this.title = title;
  }

  public void handleException(Exception e) {
    handleException(e, VCSWindowUtils.getCurrentWindow());
  }

  /** Shows the failure's message and its causes' (a cancellation is not reported). */
  public void handleException(Exception e, Component parent) {
    if (e instanceof VCSCancelException) {
      return;
    }
    Logger.getLogger(VCSExceptionHandler.class.getName()).log(Level.INFO, title, e);
    String text = e.getMessage();
    for (Throwable c = e.getCause(); c != null; c = c.getCause()) { // each cause that says more, down to the first
      if (c.getMessage() != null && !String.valueOf(text).contains(c.getMessage())) {
        text = text + "\n" + c.getMessage();
      }
    }
    MessageDialog.error(parent, text, title, null);
  }
}
