/* Stand-in for the IDE platform's TransparentPanel: a panel that lets its parent's background show. */
package oracle.javatools.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public TransparentPanel() {
    setOpaque(false);
  }

  public TransparentPanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }
}
