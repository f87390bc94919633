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

/**
 * A tab of a PL/SQL unit opened from the database that shows the rows of a dictionary query about
 * the unit. The query's places (?) take the unit's owner, name and type, in that order; a pivoted
 * panel shows each column as a row (name, value).
 */
public abstract class InfoPanel extends Editor {
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private final DefaultTableModel m_model = new DefaultTableModel();

    /** The query of the tab. */
    protected abstract String getQuery();

    protected boolean isPivoted() {
        return false;
    }

    @Override
    public void open() {
        m_panel.removeAll();
        m_model.setRowCount(0);
        m_model.setColumnCount(0);
        DBObject obj = new DBObject(getContext().getNode());
        Connection conn = obj.getConnection();
        if (conn != null) {
            String sql = getQuery();
            String[] binds = { obj.getSchemaName(), obj.getObjectName(), obj.getObjectType() };
            try (PreparedStatement st = conn.prepareStatement(sql)) {
                for (int i = 0, n = 0; i < sql.length() && n < binds.length; i++) {
                    if (sql.charAt(i) == '?') {
                        st.setString(++n, binds[n - 1]);
                    }
                }
                try (ResultSet rs = st.executeQuery()) {
                    read(rs);
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
            }
        }
        m_panel.add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
    }

    private void read(ResultSet rs) throws java.sql.SQLException {
        ResultSetMetaData md = rs.getMetaData();
        if (isPivoted()) {
            m_model.addColumn("Name"); //$NON-NLS-1$
            m_model.addColumn("Value"); //$NON-NLS-1$
            if (rs.next()) {
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m_model.addRow(new Object[] { md.getColumnLabel(i), rs.getString(i) });
                }
            }
            return;
        }
        for (int i = 1; i <= md.getColumnCount(); i++) {
            m_model.addColumn(md.getColumnLabel(i));
        }
        while (rs.next()) {
            Vector<Object> row = new Vector<Object>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.add(rs.getString(i));
            }
            m_model.addRow(row);
        }
    }

    /** The rows shown. */
    public DefaultTableModel getModel() {
        return m_model;
    }

    @Override
    public Component getGUI() {
        return m_panel;
    }
}
