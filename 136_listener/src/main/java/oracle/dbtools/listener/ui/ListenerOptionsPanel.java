package oracle.dbtools.listener.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The right side of the listener tree panel: the title of the selected node over its settings
 * page.
 */
public class ListenerOptionsPanel extends JPanel {
  private final JLabel _title = new JLabel();
  private JPanel _panel;

  public ListenerOptionsPanel(String title, JPanel panel) {
    super(new BorderLayout());
    _title.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    add(_title, BorderLayout.NORTH);
    setTitle(title);
    setPanel(panel);
  }

  public void setTitle(String title) {
    _title.setText(title);
  }

  public void setPanel(JPanel panel) {
    if (_panel != null) {
      remove(_panel);
    }
    _panel = panel;
    if (panel != null) {
      add(panel, BorderLayout.CENTER);
    }
  }
}
