/*
 * Builds a CREATE SYNONYM statement for one synonym by looking up its target owner and name in
 * sys.all_synonyms by schema and synonym name. The variant and script forms reuse that statement,
 * while copy, grants and schema object lists give null.
 */
package oracle.dbtools.raptor.timesten.synonym;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import oracle.dbtools.common.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.DBObject;

/** The DDL of a TimesTen synonym, from the dictionary's ALL_SYNONYMS. */
public class SynonymDDL implements IObjectDDL {
    private static final String QUERY = "SELECT table_owner, table_name FROM sys.all_synonyms WHERE owner = ? AND synonym_name = ?"; //$NON-NLS-1$

    public String getDDL(BasicDBObject dbObject) throws Exception {
        DBObject obj = new DBObject(dbObject.getURL());
        Connection conn = obj.getConnection();
        try (PreparedStatement st = conn.prepareStatement(QUERY)) {
            st.setString(1, obj.getSchemaName());
            st.setString(2, obj.getObjectName());
            try (ResultSet rs = st.executeQuery()) {
                // A synonym with no matching row gives null rather than a statement.
                if (!rs.next()) {
                    return null;
                }
                // A synonym in the PUBLIC schema becomes CREATE PUBLIC SYNONYM with no owner
                // before its name; any other gets its owner, a dot and its name.
                boolean isPublic = "PUBLIC".equals(obj.getSchemaName()); //$NON-NLS-1$
                // The target after FOR is always owner-qualified, and the statement ends with a
                // semicolon and a newline.
                return "CREATE " + (isPublic ? "PUBLIC SYNONYM " : "SYNONYM " + DBUtil.addDoubleQuote(obj.getSchemaName().replace("\"", "\"\"")) + ".") + DBUtil.addDoubleQuote(obj.getObjectName().replace("\"", "\"\"")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + " FOR " + DBUtil.addDoubleQuote(rs.getString(1).replace("\"", "\"\"")) + "." + DBUtil.addDoubleQuote(rs.getString(2).replace("\"", "\"\"")) + ";\n"; // a quote inside doubled //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    /**
     * The variant is ignored.
     */
    public String getDDL(BasicDBObject dbObject, String variant) throws Exception {
        return getDDL(dbObject);
    }

    public String getCopyDDL(BasicDBObject dbObject) throws Exception {
        return null;
    }

    public String getScriptDDL(BasicDBObject dbObject) throws Exception {
        return getDDL(dbObject);
    }

    public String getGrantsDDL(BasicDBObject dbObject) throws Exception {
        return null;
    }

    /**
     * Filters have no effect here.
     */
    public void setFilter(String filter) {
    }

    public ArrayList<BasicDBObject> getSchemaObjects(Connection cnn, String dbType, String filter) throws Exception {
        return null;
    }
}
