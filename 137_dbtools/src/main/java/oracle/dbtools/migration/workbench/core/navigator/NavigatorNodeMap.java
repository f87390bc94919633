package oracle.dbtools.migration.workbench.core.navigator;

import java.util.Properties;

/**
 * The repository type (its MD_ table, as the migration filters name it) of each kind of
 * navigator folder or object, by the navigator's type name (singular or the folder's plural).
 */
public class NavigatorNodeMap {
    private static final String[][] TYPES = {
        { "TABLE", "MD_TABLES" }, { "VIEW", "MD_VIEWS" }, { "PROCEDURE", "MD_PROCEDURE" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "FUNCTION", "MD_FUNCTION" }, { "TRIGGER", "MD_TRIGGERS" }, { "INDEX", "MD_INDEXES" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "SEQUENCE", "MD_SEQUENCES" }, { "SYNONYM", "MD_SYNONYMS" }, { "PACKAGE", "MD_PACKAGES" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "USER", "MD_USERS" } //$NON-NLS-1$ //$NON-NLS-2$
    };

    public Properties getMap() {
        Properties map = new Properties();
        for (String[] t : TYPES) {
            map.setProperty(t[0], t[1]);
            map.setProperty(t[0].endsWith("X") ? t[0] + "ES" : t[0] + "S", t[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return map;
    }
}
