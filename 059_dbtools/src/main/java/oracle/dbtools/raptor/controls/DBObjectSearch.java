/*
 * Lists the schemas a connection can see and the objects of one type in the chosen schema, each
 * object held as a navigator URL. Callers set the connection name and the type, then call init,
 * which lays out the panel, fills the schema list and lists the first schema's objects. Choosing
 * another schema lists its objects again. Every query goes through query, which locks the shared
 * connection first and unlocks it afterwards.
 */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A picker of a database object: a schema (of the connection's users) and its objects of a type,
 * each listed as its navigator URL (connection, schema, type, name).
 */
public class DBObjectSearch extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JComboBox<String> _schemas = new JComboBox<String>();
    private final DefaultListModel<URL> _objects = new DefaultListModel<URL>();
    private final JList<URL> _list = new JList<URL>(_objects);
    /**
     * Both must be set before init, since init and listObjects read them to query and to build
     * URLs.
     */
    private String _conn;
    private String _type;

    public DBObjectSearch() {
        super(new BorderLayout());
    }

    /** The name of the connection searched. */
    public void setConn(String conn) {
        _conn = conn;
    }

    /** The type of the objects listed (e.g. TABLE). */
    public void setType(String type) {
        _type = type;
    }

    public JList getList() {
        return _list;
    }

    public JComboBox getJComboBox() {
        return _schemas;
    }

    /** Fills the schemas (the connection's own first) and lists the objects of the chosen one. */
    public void init() {
        add(_schemas, BorderLayout.NORTH);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        _list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // Rows show only the object's name taken from its URL, not the whole URL.
                return super.getListCellRendererComponent(list, DBURLFormatHelper.getName((URL) value), index, selected, focus);
            }
        });
        try {
            Connection conn = Connections.getInstance().getConnection(_conn);
            // The login user goes first, and its row from all_users is skipped, so it appears once
            // and starts out chosen.
            String user = conn.getMetaData().getUserName();
            _schemas.addItem(user);
            for (String schema : query(conn, "select username from all_users order by username", null)) { //$NON-NLS-1$
                if (!schema.equals(user)) {
                    _schemas.addItem(schema);
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the schemas added so far stay, and the listener below is
            // still attached.
            Logger.getLogger(DBObjectSearch.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        _schemas.addActionListener(e -> listObjects());
        // Lists right away, because adding the first item to an empty combo box already selected
        // it, and the listener was attached after that.
        listObjects();
    }

    private void listObjects() {
        // Cleared first, so an empty schema list, a failed query or an empty result leaves no
        // objects of the previous schema behind.
        _objects.clear();
        String schema = (String) _schemas.getSelectedItem();
        if (schema == null) {
            return;
        }
        // The folder URL of this schema's objects of the type; each object's URL is built under it
        // from its name.
        URL folder = DBURLFormatHelper.getURL("sqldev.nav", _conn, null, schema, _type); //$NON-NLS-1$
        try {
            Connection conn = Connections.getInstance().getConnection(_conn);
            for (String name : query(conn, "select object_name from all_objects where owner = ? and object_type = ? order by object_name", //$NON-NLS-1$
                    new String[] { schema, _type })) {
                _objects.addElement(DBURLFormatHelper.getURL(folder, name));
            }
        } catch (Exception e) {
            Logger.getLogger(DBObjectSearch.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    private static java.util.List<String> query(Connection conn, String sql, String[] binds) throws SQLException {
        java.util.List<String> out = new java.util.ArrayList<String>();
        // When the connection cannot be locked, the query is not run and an empty list comes back,
        // so the caller shows nothing.
        if (!Connections.getInstance().lock(conn)) {
            return out;
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // Binds fill the ? marks in order, counted from 1; null binds means the statement has
            // none.
            for (int i = 0; binds != null && i < binds.length; i++) {
                ps.setString(i + 1, binds[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(rs.getString(1));
                }
            }
        } finally {
            // Unlocked in finally, so a failed prepare or query still releases the lock.
            Connections.getInstance().unlock(conn);
        }
        return out;
    }
}
