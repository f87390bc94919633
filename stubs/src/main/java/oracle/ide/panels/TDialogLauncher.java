/* Stand-in for the IDE platform's TDialogLauncher: shows one Traversable page in an OK/Cancel
   dialog; the page is entered with a context over the namespace when the dialog opens, and on OK
   it is exited (a TraversalException is shown and keeps the dialog open). */
package oracle.ide.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.util.Namespace;

public class TDialogLauncher {
  private final Component parent;
  private final String title;
  private final Traversable page;
  private final Namespace namespace;
  private boolean pack;
  private JEWTDialog dialog;
  private Dimension initialSize;

  public TDialogLauncher(Component parent, String title, Traversable page, Namespace namespace) {
    this.parent = parent;
    this.title = title;
    this.page = page;
    this.namespace = namespace;
  }

  public void setInitialSize(Dimension size) {
    initialSize = size;
  }

  public void setPackDialog(boolean pack) {
    this.pack = pack;
  }

  public JEWTDialog initDialog() {
    if (dialog == null) {
      dialog = new JEWTDialog(parent instanceof Window || parent == null ? (Window) parent : SwingUtilities.getWindowAncestor(parent), title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      dialog.setContent(page.getComponent());
      dialog.addVetoableChangeListener(e -> {
        if (JEWTDialog.isDialogClosingEvent(e) && Boolean.TRUE.equals(e.getNewValue())) {
          try {
            page.onExit(new TraversableContext(namespace, TraversableContext.FORWARD_TRAVERSAL));
          } catch (TraversalException ex) {
            ex.showMessageDialog(dialog);
            throw new PropertyVetoException(ex.getMessage(), e);
          }
        }
      });
      if (initialSize != null && !pack) {
        dialog.setSize(initialSize);
      } else { // packed when asked to, or when no size was given
        dialog.pack();
      }
      dialog.setLocationRelativeTo(parent);
    }
    return dialog;
  }

  /** Shows the dialog until it is closed; true when it was OKed (and the page left). */
  public boolean showDialog() {
    initDialog();
    TraversableContext tc = new TraversableContext(namespace, TraversableContext.FORWARD_TRAVERSAL);
    tc.setDialogCallbacks(dialog::setOKButtonEnabled);
    page.onEntry(tc);
    return dialog.runDialog();
  }

  public void dispose() {
    if (dialog != null) {
      dialog.dispose();
    }
  }
}
