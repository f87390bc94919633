/* Stand-in for the IDE platform's compare viewer: two versions of a file side by side in a window
   of their own (no differences marked); its context menu item is disabled (the host has no compare
   tool to pick the other side). */
package oracle.jdevimpl.compare;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.javatools.compare.CompareContributor;

public class CompareIdeViewer {
  private static final CompareIdeViewer INSTANCE = new CompareIdeViewer();

  public static CompareIdeViewer getCompareIdeViewer() {
    return INSTANCE;
  }

  public JMenuItem getContextCompareMenu() {
    JMenuItem item = new JMenuItem("Compare With");
    item.setEnabled(false);
    return item;
  }

  /** Shows the two sides, each under its name, in a window titled after the node. */
  public void show(CompareContributor left, CompareContributor right, Node node) throws IOException {
    JDialog d = new JDialog(Ide.getMainWindow(), "Compare " + node.getShortLabel(), false);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side(left), side(right));
    split.setResizeWeight(0.5);
    d.getContentPane().add(split, BorderLayout.CENTER);
    d.setSize(800, 500);
    d.setLocationRelativeTo(Ide.getMainWindow());
    d.setVisible(true);
  }

  private static JScrollPane side(CompareContributor c) throws IOException {
    JTextArea text = new JTextArea(c.getText());
    text.setEditable(false);
    JScrollPane pane = new JScrollPane(text);
    pane.setBorder(BorderFactory.createTitledBorder(c.getName()));
    return pane;
  }
}
