package oracle.dbtools.raptor.navigator.db.model;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;

/**
 * The contents of a navigator folder of database objects of one type ({@code TYPE}) in a schema
 * ({@code ConnectionName}, {@code CATALOG}, {@code SCHEMA}): each object the folder lists, with its
 * name ({@code NAME}). A folder may be filtered by a name pattern ({@code FILTER}, SQL LIKE).
 */
public class DBFolderInstance extends DBItemInstance {
    private static final String FILTER = "FILTER"; //$NON-NLS-1$
    private final DefaultContainer m_folder;

    public DBFolderInstance(DefaultContainer folder) {
        super(properties(folder.getURL()));
        m_folder = folder;
        setDescriptor(new DatabaseFolder(getType(), null, 0));
    }

    private static Map<String, Object> properties(URL url) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("ConnectionName", DBURLFormatHelper.getConnectionName(url)); //$NON-NLS-1$
        p.put("CATALOG", DBURLFormatHelper.getCatalog(url)); //$NON-NLS-1$
        p.put("SCHEMA", DBURLFormatHelper.getSchema(url)); //$NON-NLS-1$
        p.put("TYPE", DBURLFormatHelper.getBaseType(url)); //$NON-NLS-1$
        return p;
    }

    public String getType() {
        return (String) getProperty("TYPE"); //$NON-NLS-1$
    }

    /** Opens the folder when it is not open yet and lists its objects. */
    public List<DBChildInstance> listChildren() throws IOException {
        if (!m_folder.isOpen()) {
            m_folder.open();
        }
        List<DBChildInstance> children = new ArrayList<DBChildInstance>();
        for (Iterator<?> it = m_folder.getChildren(); it != null && it.hasNext();) {
            Element child = (Element) it.next();
            children.add(new DBObjectInstance(Collections.singletonMap("NAME", child.getShortLabel())));
        }
        return children;
    }

    /**
     * Reads the folder's objects from the database: those of the names given (all when null),
     * within the folder's filter. The second argument is not used.
     */
    public List<DBObjectInstance> getChildren(String[] names, boolean unused) throws SQLException, AbortException {
        Connections conns = Connections.getInstance();
        Connection conn = getItemConnection();
        String filter = (String) getProperty(FILTER);
        List<String> wanted = names == null ? null : Arrays.asList(names);
        List<DBObjectInstance> children = new ArrayList<DBObjectInstance>();
        if (!conns.lockForScreen(conn)) {
            throw new SQLException("The connection is busy"); //$NON-NLS-1$
        }
        try (ResultSet rs = conn.getMetaData().getTables((String) getProperty("CATALOG"), (String) getProperty("SCHEMA"), //$NON-NLS-1$ //$NON-NLS-2$
                filter == null ? "%" : filter, new String[] { getType() })) { //$NON-NLS-1$
            while (rs.next()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new AbortException();
                }
                String name = rs.getString("TABLE_NAME"); //$NON-NLS-1$
                if (wanted == null || wanted.contains(name)) {
                    Map<String, Object> p = new HashMap<String, Object>();
                    for (String key : getPropertyKeys()) {
                        if (!FILTER.equals(key)) {
                            p.put(key, getProperty(key));
                        }
                    }
                    p.put("NAME", name); //$NON-NLS-1$
                    children.add(new DBObjectInstance(p));
                }
            }
        } finally {
            conns.unlock(conn);
        }
        return children;
    }

    public boolean canHaveFilter() {
        return true;
    }

    public boolean isFiltered() {
        return getProperty(FILTER) != null;
    }

    public void clearFilter() {
        setProperty(FILTER, null);
    }

    /** Asks for the name pattern the folder lists (SQL LIKE, e.g. {@code EMP%}); false when cancelled. */
    public boolean promptForFilter() {
        Object value = JOptionPane.showInputDialog(Ide.getMainWindow(), getType() + " name like", "Filter", //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.QUESTION_MESSAGE, null, null, isFiltered() ? getProperty(FILTER) : "%"); //$NON-NLS-1$
        if (value == null) {
            return false;
        }
        String s = value.toString().trim();
        setProperty(FILTER, s.isEmpty() || "%".equals(s) ? null : s); //$NON-NLS-1$
        return true;
    }
}
