package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.ide.Ide;

/**
 * The dialog that creates or edits a web service connection of a type: its name, the server's
 * address, the user and the password, kept by the type's {@link CConnections} manager.
 */
public final class ConnectionEditor {
  private final Component parent;

  private ConnectionEditor(Component parent) {
    this.parent = parent;
  }

  public static ConnectionEditor getInstance() {
    return new ConnectionEditor(Ide.getMainWindow());
  }

  public static ConnectionEditor getInstance(Component parent) {
    return new ConnectionEditor(parent);
  }

  /**
   * @return the new connection's name, or null when the dialog is cancelled
   */
  public String createConnection(SessionType type) {
    return edit(null, type);
  }

  /**
   * @return the connection's name after the edit (it may be renamed), or null when cancelled
   */
  public String editConnection(String name, SessionType type) {
    return edit(name, type);
  }

  private String edit(String name, SessionType type) {
    SessionManager manager = CConnections.getInstance(type);
    SessionInfo old = name == null ? null : manager.getConnectionInfo(name);
    JTextField nameField = new JTextField(name == null ? "" : name, 25);
    JTextField urlField = new JTextField(old == null ? "http://127.0.0.1:8080/ords/" : old.getRoot().toString(), 25);
    JTextField userField = new JTextField(old == null ? "" : old.getUser(), 25);
    JPasswordField passwordField = new JPasswordField(old == null ? "" : new String(old.getPassword()), 25);
    JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
    panel.add(new JLabel("Name:"));
    panel.add(nameField);
    panel.add(new JLabel("URL:"));
    panel.add(urlField);
    panel.add(new JLabel("Username:"));
    panel.add(userField);
    panel.add(new JLabel("Password:"));
    panel.add(passwordField);
    while (JOptionPane.showConfirmDialog(parent, panel, type.getName(), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      String newName = nameField.getText().trim();
      try {
        URI root = URI.create(urlField.getText().trim());
        if (newName.isEmpty() || root.getScheme() == null) {
          throw new IllegalArgumentException("A name and a server address are required.");
        }
        if (!newName.equals(name) && manager.getConnectionInfo(newName) != null) {
          throw new IllegalArgumentException("A connection named " + newName + " already exists.");
        }
        if (name != null && !name.equals(newName)) {
          manager.removeConnection(name);
        }
        SessionInfo info = new SessionInfo(newName, root, old == null ? null : old.getServiceRoot(), userField.getText().trim(), passwordField.getPassword());
        if (old != null) { // what the dialog does not show stays with the connection (also renamed)
          info.setSftpInfo(old.getSftpInfo());
          info.setOssInfo(old.getOssInfo());
        }
        manager.addConnection(info);
        return newName;
      } catch (IllegalArgumentException e) {
        JOptionPane.showMessageDialog(parent, e.getMessage(), type.getName(), JOptionPane.ERROR_MESSAGE);
      }
    }
    return null;
  }
}
