/*
 * Opening the folder lists the schemas of the connection named in its URL and adds a schema folder
 * for each one, skipping schemas with no name and the connection user's own schema. Schema names
 * are matched against the user case-insensitively. Database, JDBC and abort failures reach the
 * caller as IOException.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;

/**
 * The navigator's folder of the schemas of a connection other than its user's
 * ({@code sqldev.nav:/CONN/}): a schema folder each, read when the folder is opened.
 */
public class OtherSchemasFolder extends DefaultContainer {
    public OtherSchemasFolder(URL url) {
        super(url);
    }

    @Override
    protected void openImpl() throws IOException {
        String conn = DBURLFormatHelper.getConnectionName(getURL());
        Map<String, Object> p = new HashMap<String, Object>();
        // The schema-list model gets its connection from this one property.
        p.put("ConnectionName", conn); //$NON-NLS-1$
        try {
            // The JDBC metadata user name is the name compared below; for example, user "SCOTT"
            // also skips schema "scott".
            String user = Connections.getInstance().getConnection(conn).getMetaData().getUserName();
            for (DBSchemaInstance s : new DBSchemasInstance(p).listChildren()) {
                String schema = (String) s.getProperty("SCHEMA"); //$NON-NLS-1$
                if (schema != null && !schema.equalsIgnoreCase(user)) {
                    // The child's URL is built from the connection and schema alone, with null
                    // passed in the other two slots.
                    add(new SchemaFolder(DBURLFormatHelper.getURL("sqldev.nav", conn, null, schema, null), s, schema), false); //$NON-NLS-1$
                }
            }
        } catch (oracle.javatools.db.DBException | SQLException | AbortException e) {
            // Wrapping keeps the cause while fitting the IOException that openImpl declares.
            throw new IOException(e.getMessage(), e);
        }
    }
}
