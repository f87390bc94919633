/* Stand-in for the IDE platform's status bar: a line of text at the foot of the main window, and
   beside it a panel where the IDE shows the progress bars of running tasks. */
package oracle.ide.controls;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar {
  private final JPanel gui = new JPanel(new BorderLayout());
  private final JLabel text = new JLabel(" ");
  private final JPanel progress = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));

  public StatusBar() {
    gui.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    gui.add(text, BorderLayout.CENTER);
    gui.add(progress, BorderLayout.EAST);
  }

  public JComponent getGUI() {
    return gui;
  }

  public void setText(String s) {
    text.setText(s == null || s.isEmpty() ? " " : s);
  }

  /** The panel that holds the progress bars of running tasks. */
  public JComponent getProgressArea() {
    return progress;
  }
}
