/* Stand-in for the IDE platform's versioning API: the commit dialog (files to commit, comments and
   the system's options; this host tracks no bugs). */
package oracle.jdevimpl.vcs.xspi;

import java.awt.Component;
import java.awt.Window;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdeveloper.vcs.tracking.VCSBugTrackingContext;
import oracle.jdeveloper.vcs.util.VCSComponents;

public final class VCSBugComponents {
  private VCSBugComponents() {
  }

  public static JEWTDialog createCommitOperationDialog(Window parent, String title, String hint, Component files,
      VCSOptionsCustomizer customizer, String helpTopicId, VCSBugTrackingContext context) {
    JEWTDialog dialog = VCSComponents.createOperationDialog(parent, title, null, files,
        customizer == null ? null : customizer.getComponent(), helpTopicId,
        customizer == null ? null : customizer.getInitialFocusComponent());
    if (hint != null && !hint.isEmpty()) {
      DialogHeader header = new DialogHeader();
      header.setHeaderDescription(hint);
      dialog.setDialogHeader(header);
    }
    return dialog;
  }
}
