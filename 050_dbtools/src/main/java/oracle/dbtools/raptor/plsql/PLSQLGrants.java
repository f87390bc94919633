package oracle.dbtools.raptor.plsql;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.Editor;

/** The Grants tab of a PL/SQL unit opened from the database: the privileges granted on it (ALL_TAB_PRIVS). */
public class PLSQLGrants extends Editor {
    private final JPanel m_panel = new JPanel(new BorderLayout());

    @Override
    public void open() {
        DBObject obj = new DBObject(getContext().getNode());
        DefaultTableModel model = new DefaultTableModel();
        Connection conn = obj.getConnection();
        if (conn != null) {
            try (PreparedStatement st = conn.prepareStatement(
                "SELECT grantee, privilege, grantable, grantor FROM all_tab_privs WHERE table_schema = ? AND table_name = ?")) { //$NON-NLS-1$
                st.setString(1, obj.getSchemaName());
                st.setString(2, obj.getObjectName());
                try (ResultSet rs = st.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        model.addColumn(md.getColumnLabel(i));
                    }
                    while (rs.next()) {
                        Vector<Object> row = new Vector<Object>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.add(rs.getString(i));
                        }
                        model.addRow(row);
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(PLSQLGrants.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
        }
        m_panel.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    @Override
    public Component getGUI() {
        return m_panel;
    }
}
