package oracle.dbtools.raptor.utils;

import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.ide.Ide;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Statements that need a privileged user (grants, roles): the user is asked for that user's login
 * to the database of a connection, and is shown the statements before they run.
 */
public final class RunPrivilegedScript {
    private RunPrivilegedScript() {
    }

    /**
     * A new connection, as the user given in the dialog (offered: {@code username}), to the database
     * of the named connection; null when the dialog is cancelled or the login fails (the failure is
     * shown).
     *
     * @param password the password offered, or the role the user connects in (e.g. SYSDBA)
     */
    public static Connection getConnection(String connectionName, String username, String password) {
        Properties info = Connections.getInstance().getConnectionInfo(connectionName);
        if (info == null) {
            return null;
        }
        JTextField user = new JTextField(username);
        JPasswordField pass = new JPasswordField();
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(new JLabel("User (" + connectionName + ")")); //$NON-NLS-1$ //$NON-NLS-2$
        panel.add(user);
        panel.add(new JLabel("Password")); //$NON-NLS-1$
        panel.add(pass);
        if (password != null && !password.equalsIgnoreCase("SYSDBA")) { //$NON-NLS-1$
            pass.setText(password);
        }
        if (JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, "Privileged Connection", //$NON-NLS-1$
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        Properties props = new Properties();
        props.setProperty("user", user.getText()); //$NON-NLS-1$
        props.setProperty("password", new String(pass.getPassword())); //$NON-NLS-1$
        if (password != null && password.equalsIgnoreCase("SYSDBA")) { //$NON-NLS-1$
            props.setProperty("internal_logon", "sysdba"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            return DriverManager.getConnection(DatabaseConnections.getURL(info), props);
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(), "Privileged Connection", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Shows the statements and, when the user agrees, runs them one by one on the connection.
     *
     * @return whether they ran (false when the user declined)
     * @throws SQLException the first statement's failure
     */
    public static boolean runWithPreview(String[] statements, Connection conn) throws SQLException {
        JTextArea text = new JTextArea(String.join(";\n", statements) + ";", 10, 60); //$NON-NLS-1$ //$NON-NLS-2$
        text.setEditable(false);
        if (JOptionPane.showConfirmDialog(Ide.getMainWindow(), new JScrollPane(text), "Run as Privileged User", //$NON-NLS-1$
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return false;
        }
        try (Statement stmt = conn.createStatement()) {
            for (String sql : statements) {
                stmt.execute(sql);
            }
        }
        return true;
    }
}
