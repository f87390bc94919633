/* Stand-in for the IDE platform's DefaultTraversablePanel: a Swing panel that is a settings page
   (no-op entry and exit), with the grid bag helper pages lay themselves out with. */
package oracle.ide.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel implements Traversable {
  private static final long serialVersionUID = 1L;

  public void onEntry(TraversableContext context) {
  }

  public void onExit(TraversableContext context) throws TraversalException {
  }

  /** The transition a wizard takes when it leaves the page; none by default. */
  public Object getExitTransition() {
    return null;
  }

  public Component getComponent() {
    return this;
  }

  protected static GridBagConstraints gbc(int x, int y, int w, int h, double wx, double wy, int anchor, int fill,
      Insets insets) {
    return new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill, insets, 0, 0);
  }
}
