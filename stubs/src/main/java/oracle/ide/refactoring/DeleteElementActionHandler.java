/* Stand-in for the IDE platform's DeleteElementActionHandler: asks the user to confirm (showing
   the handler's details) and deletes each selected element of its type. */
package oracle.ide.refactoring;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;

public abstract class DeleteElementActionHandler<T extends Element> {
  private final Context context;

  protected DeleteElementActionHandler(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public abstract boolean delete(T element);

  protected abstract Component createDeleteDetailsComponent();

  protected abstract SimpleDeleteActionHandler.DialogTextConfig createDialogTextConfig();

  /** Confirms with the user, then deletes the selected elements of type; true when all went. */
  @SuppressWarnings("unchecked")
  public boolean handleDelete(Class<T> type) {
    SimpleDeleteActionHandler.DialogTextConfig t = createDialogTextConfig();
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JLabel(t.header + " " + t.description), BorderLayout.NORTH);
    p.add(createDeleteDetailsComponent(), BorderLayout.CENTER);
    if (JOptionPane.showConfirmDialog(Ide.getMainWindow(), p, t.title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
      return false;
    }
    boolean all = true;
    for (Element e : context.getSelection()) {
      if (type.isInstance(e)) {
        all &= delete((T) e);
      }
    }
    return all;
  }
}
