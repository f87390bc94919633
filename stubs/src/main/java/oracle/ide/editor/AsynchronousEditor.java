/* Stand-in for the IDE platform's AsynchronousEditor: an editor whose content is made off the
   event thread. Opened, it shows a placeholder, then (on a thread of its own) asks the subclass
   for its content and hands it the context unless the content is loaded already, and then shows
   the subclass's GUI component. */
package oracle.ide.editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.ide.Context;

public abstract class AsynchronousEditor extends Editor {
  private final JPanel holder = new JPanel(new BorderLayout());

  protected abstract boolean isContentModelLoaded();

  protected abstract Component getGUIComponent();

  /** Makes the content (off the event thread). */
  protected abstract void getEditorContent(Context context);

  /** Loads the context into the content. */
  protected abstract void doSetContext(Context context);

  protected abstract void openImpl(boolean firstOpen);

  @Override
  public Component getGUI() {
    return holder;
  }

  @Override
  public void open() {
    holder.add(new JLabel("Loading...", SwingConstants.CENTER), BorderLayout.CENTER);
    final Context context = getContext();
    Thread loader = new Thread(() -> {
      getEditorContent(context);
      if (!isContentModelLoaded()) {
        doSetContext(context);
      }
      SwingUtilities.invokeLater(() -> {
        switchEditorGUI(getGUIComponent());
        openImpl(true);
      });
    }, "Editor content " + getClass().getSimpleName());
    loader.setDaemon(true);
    loader.start();
  }

  /** Shows the component in place of what the editor showed. */
  protected void switchEditorGUI(Component component) {
    holder.removeAll();
    if (component != null) {
      holder.add(component, BorderLayout.CENTER);
    }
    holder.revalidate();
    holder.repaint();
  }
}
