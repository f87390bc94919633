package oracle.dbtools.raptor.cloud.controls;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import java.awt.BorderLayout;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.ide.Ide;

/**
 * Asks which connection of a type to use: a dialog with the type's connections, the previous
 * choice selected, and Add... to make one.
 */
public final class CloudConnectionSelector {
  private CloudConnectionSelector() {
  }

  /**
   * @return the chosen connection's name, or null when there is none or the dialog is cancelled
   */
  public static String getConnection(String title, String prompt, String previous, SessionType type) {
    String[] names = CConnections.getInstance(type).listConnections();
    JComboBox<String> combo = new JComboBox<String>(names);
    combo.setName("connectionSelector");
    if (previous != null) {
      combo.setSelectedItem(previous);
    }
    // a connection of the type is made here too (the manage dialog lists one type only)
    JButton add = new JButton("Add...");
    add.addActionListener(e -> {
      String made = ConnectionEditor.getInstance(combo).createConnection(type);
      if (made != null) {
        combo.addItem(made);
        combo.setSelectedItem(made);
      }
    });
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel(prompt), BorderLayout.NORTH);
    panel.add(combo, BorderLayout.CENTER);
    panel.add(add, BorderLayout.EAST);
    int answer = JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
    return answer == JOptionPane.OK_OPTION ? (String) combo.getSelectedItem() : null;
  }
}
