package oracle.dbtools.raptor.dialogs.grants;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The grant dialog's page: a grantee (a user of the database, or a name typed), the privileges on
 * the object to grant, and whether the grantee may grant them on. The dialog's OK runs the GRANT
 * statement; once it has, the dialog closes and the process runs (the object is reloaded). An
 * error is shown and the dialog stays open.
 */
public class GrantPrivilegesPanel extends JPanel implements ActionListener {
    private final DBObject m_dbObject;
    private final ObjectActionController.ObjectActionPostProcess m_process;
    private final JComboBox<String> m_grantee = new JComboBox<String>();
    private final List<JCheckBox> m_privileges = new ArrayList<JCheckBox>();
    private final JCheckBox m_grantOption = new JCheckBox("With grant option"); //$NON-NLS-1$

    public GrantPrivilegesPanel(DBObject dbObject, ObjectActionController.ObjectActionPostProcess process) {
        super(new BorderLayout(0, 8));
        m_dbObject = dbObject;
        m_process = process;
        m_grantee.setEditable(true);
        for (String user : listUsers()) {
            m_grantee.addItem(user);
        }
        JPanel grantee = new JPanel(new BorderLayout(6, 0));
        grantee.add(new JLabel("Grantee:"), BorderLayout.WEST); //$NON-NLS-1$
        grantee.add(m_grantee, BorderLayout.CENTER);
        add(grantee, BorderLayout.NORTH);
        JPanel privileges = new JPanel(new GridLayout(0, 2));
        privileges.setBorder(BorderFactory.createTitledBorder("Privileges")); //$NON-NLS-1$
        for (String privilege : getPrivileges(dbObject.getObjectType())) {
            JCheckBox box = new JCheckBox(privilege);
            m_privileges.add(box);
            privileges.add(box);
        }
        add(privileges, BorderLayout.CENTER);
        if (supportsGrantOption()) {
            add(m_grantOption, BorderLayout.SOUTH);
        }
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    /** The object privileges an object of the type takes. */
    protected String[] getPrivileges(String objectType) {
        String type = objectType == null ? "" : objectType.toUpperCase(); //$NON-NLS-1$
        switch (type) {
            case "TABLE": //$NON-NLS-1$
                return new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "ALTER", "INDEX", "REFERENCES" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            case "VIEW": //$NON-NLS-1$
                return new String[] { "SELECT", "INSERT", "UPDATE", "DELETE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            case "SEQUENCE": //$NON-NLS-1$
                return new String[] { "SELECT", "ALTER" }; //$NON-NLS-1$ //$NON-NLS-2$
            case "PROCEDURE": //$NON-NLS-1$
            case "FUNCTION": //$NON-NLS-1$
            case "PACKAGE": //$NON-NLS-1$
            case "TYPE": //$NON-NLS-1$
                return new String[] { "EXECUTE" }; //$NON-NLS-1$
            default:
                return new String[] { "SELECT" }; //$NON-NLS-1$
        }
    }

    /** Whether the database grants privileges with the grant option. */
    protected boolean supportsGrantOption() {
        return true;
    }

    /** The GRANT statement of the choices, or null where no grantee or no privilege is chosen. */
    protected String getGrantSQL() {
        Object grantee = m_grantee.getSelectedItem();
        List<String> privileges = new ArrayList<String>();
        for (JCheckBox box : m_privileges) {
            if (box.isSelected()) {
                privileges.add(box.getText());
            }
        }
        if (grantee == null || grantee.toString().trim().isEmpty() || privileges.isEmpty()) {
            return null;
        }
        return "GRANT " + String.join(", ", privileges) + " ON " + quote(m_dbObject.getSchemaName()) + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + quote(m_dbObject.getObjectName()) + " TO " + quote(grantee.toString().trim()) //$NON-NLS-1$
                + (supportsGrantOption() && m_grantOption.isSelected() ? " WITH GRANT OPTION" : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The dialog's OK: the grant is made. */
    @Override
    public void actionPerformed(ActionEvent e) {
        String sql = getGrantSQL();
        if (sql == null) {
            MessageDialog.error(this, "Choose a grantee and at least one privilege.", "Grant", null); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        Connection conn = m_dbObject.getConnection();
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            MessageDialog.error(this, ex.getMessage(), "Grant", null); //$NON-NLS-1$
            return;
        } finally {
            Connections.getInstance().unlock(conn);
        }
        if (e.getSource() instanceof JEWTDialog) {
            ((JEWTDialog) e.getSource()).dismissDialog(false);
        }
        if (m_process != null) {
            m_process.run();
        }
    }

    private List<String> listUsers() {
        List<String> users = new ArrayList<String>();
        Connection conn = m_dbObject.getConnection();
        if (conn == null || !Connections.getInstance().lock(conn)) {
            return users;
        }
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT username FROM all_users ORDER BY username")) { //$NON-NLS-1$
            while (rs.next()) {
                users.add(rs.getString(1));
            }
        } catch (SQLException e) {
            // no list of users: the grantee is typed
        } finally {
            Connections.getInstance().unlock(conn);
        }
        return users;
    }
}
