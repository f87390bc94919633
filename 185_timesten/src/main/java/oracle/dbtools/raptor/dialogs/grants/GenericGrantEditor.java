package oracle.dbtools.raptor.dialogs.grants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.view.View;

/**
 * The grants of a database object: who holds which privilege on it (ALL_TAB_PRIVS), with a Grant
 * button (on the view's toolbar where one is given) that opens the grant dialog. The list is read
 * again once the privileges changed.
 */
public class GenericGrantEditor extends JPanel {
    private static final String GRANTS_QUERY = "SELECT grantee, privilege, grantable, grantor FROM all_tab_privs WHERE table_schema = ? AND table_name = ? ORDER BY grantee, privilege"; //$NON-NLS-1$

    private final DBObject m_dbObject;
    private final DefaultTableModel m_grants = new DefaultTableModel(new Object[] { "Grantee", "Privilege", "Grantable", "Grantor" }, 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public GenericGrantEditor(DBObject dbObject) {
        this(null, null, dbObject);
    }

    public GenericGrantEditor(View view, Toolbar toolbar, DBObject dbObject) {
        super(new BorderLayout());
        m_dbObject = dbObject;
        Toolbar bar = toolbar != null ? toolbar : new Toolbar();
        bar.add(new AbstractAction("Grant...") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                grantPrivileges(ObjectActionController.getPostProcessCallback(null, m_dbObject));
            }
        });
        if (toolbar == null) {
            add(bar, BorderLayout.NORTH);
        }
        add(new JScrollPane(new JTable(m_grants)), BorderLayout.CENTER);
        firePrivChanges();
    }

    /** Opens the grant dialog on the object; the process runs once a grant is made. */
    public void grantPrivileges(ObjectActionController.ObjectActionPostProcess process) {
        GrantPrivilegesPanel panel = new GrantPrivilegesPanel(m_dbObject, process);
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, "Grant", //$NON-NLS-1$
                JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
        dialog.addActionListener(panel);
        dialog.pack();
        dialog.setVisible(true);
        firePrivChanges();
    }

    /** The object's privileges may have changed: its grants are read again. */
    protected void firePrivChanges() {
        m_grants.setRowCount(0);
        Connection conn = m_dbObject.getConnection();
        if (conn == null || !Connections.getInstance().lock(conn)) {
            return;
        }
        try (PreparedStatement ps = conn.prepareStatement(GRANTS_QUERY)) {
            ps.setString(1, m_dbObject.getSchemaName());
            ps.setString(2, m_dbObject.getObjectName());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    m_grants.addRow(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            Connections.getInstance().unlock(conn);
        }
    }
}
