package oracle.dbtools.raptor.navigator.db.model;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

/**
 * One schema of a connection's database ({@code ConnectionName}, {@code CATALOG}, {@code SCHEMA}):
 * a folder for each object type its database knows. A schema filter (a name pattern, SQL LIKE)
 * applies to all its folders.
 */
public class DBSchemaInstance extends DBChildInstance {
    private static final String FILTER = "FILTER"; //$NON-NLS-1$
    private List<DBFolderInstance> m_folders;

    public DBSchemaInstance(Map<String, ?> properties) {
        super(properties);
        setDescriptor(new DatabaseItem((String) getProperty("SCHEMA"), RaptorImagesArb.getIcon("SCHEMA"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The schema's type folders (read once), in the order the database lists the types. */
    public synchronized List<DBFolderInstance> listTypeFolders() {
        if (m_folders == null) {
            String connName = (String) getProperty("ConnectionName"); //$NON-NLS-1$
            Connections conns = Connections.getInstance();
            List<DBFolderInstance> folders = new ArrayList<DBFolderInstance>();
            Connection conn = null;
            try {
                conn = conns.getConnection(connName);
                conns.lock(conn);
                try (ResultSet rs = conn.getMetaData().getTableTypes()) {
                    while (rs.next()) {
                        String type = rs.getString(1).trim();
                        URL url = DBURLFormatHelper.getURL("sqldev.nav", connName, (String) getProperty("CATALOG"), //$NON-NLS-1$ //$NON-NLS-2$
                                (String) getProperty("SCHEMA"), type); //$NON-NLS-1$
                        DBFolderInstance folder = new ObjectFolder(url).getFolderInstance();
                        folder.setDescriptor(new DatabaseFolder(type, OracleIcons.getIcon(OracleIcons.FOLDER), folders.size()));
                        folder.setProperty(FILTER, getProperty(FILTER));
                        folders.add(folder);
                    }
                }
            } catch (DBException | SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                if (conn != null) {
                    conns.unlock(conn);
                }
            }
            m_folders = folders;
        }
        return m_folders;
    }

    public boolean isSchemaFiltered() {
        return getProperty(FILTER) != null;
    }

    public void clearFilter() {
        setSchemaFilter(null);
    }

    /** Asks for the name pattern of the objects the schema lists (SQL LIKE); false when cancelled. */
    public boolean promptForSchemaFilter() {
        Object value = JOptionPane.showInputDialog(Ide.getMainWindow(), getProperty("SCHEMA") + " objects named like", "Filter", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                JOptionPane.QUESTION_MESSAGE, null, null, isSchemaFiltered() ? getProperty(FILTER) : "%"); //$NON-NLS-1$
        if (value == null) {
            return false;
        }
        String s = value.toString().trim();
        setSchemaFilter(s.isEmpty() || "%".equals(s) ? null : s); //$NON-NLS-1$
        return true;
    }

    private synchronized void setSchemaFilter(String filter) {
        setProperty(FILTER, filter);
        if (m_folders != null) {
            for (DBFolderInstance f : m_folders) {
                f.setProperty(FILTER, filter);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DBSchemaInstance && Objects.equals(getProperty("ConnectionName"), ((DBSchemaInstance) o).getProperty("ConnectionName")) //$NON-NLS-1$ //$NON-NLS-2$
                && Objects.equals(getProperty("CATALOG"), ((DBSchemaInstance) o).getProperty("CATALOG")) //$NON-NLS-1$ //$NON-NLS-2$
                && Objects.equals(getProperty("SCHEMA"), ((DBSchemaInstance) o).getProperty("SCHEMA")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public int hashCode() {
        return Objects.hash(getProperty("ConnectionName"), getProperty("CATALOG"), getProperty("SCHEMA")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
