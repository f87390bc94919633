/*
 * Keeps a result set value together with the name of the connection it came from, so the value can
 * be turned into text later even by a caller that has no connection. stringValue uses the caller's
 * connection, or else looks up the named one when it is open, and passes the value to
 * DataTypesUtil.stringValue.
 */
package oracle.dbtools.raptor.controls.grid;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.javatools.db.DBException;

/**
 * A cell of a query grid: a value of a column of the result set, shown as the connection it came
 * from formats it.
 */
public class ResultSetGridCell extends RaptorGridCell {
    private static final long serialVersionUID = 1L;
    private final String m_connName;

    public ResultSetGridCell(Object value, String connName) {
        super(value);
        m_connName = connName;
    }

    public String getConnectionName() {
        return m_connName;
    }

    @Override
    public String stringValue(Connection conn, int maxlength, boolean clobdb, int flags, FormatType formatType)
        throws SQLException, IOException {
        // If the named connection is closed, or getConnection fails with a DBException, c stays
        // null and the value is still formatted, just without a connection.
        Connection c = conn;
        if (c == null && m_connName != null && Connections.getInstance().isConnectionOpen(m_connName)) {
            try {
                c = Connections.getInstance().getConnection(m_connName);
            } catch (DBException e) {
                c = null;
            }
        }
        return DataTypesUtil.stringValue(getCellData(), c, maxlength, clobdb, flags, formatType);
    }
}
