/*
 * A Reader over a Clob's character stream that passes the clob itself to
 * Closeables.AlsoCloseReader as its only dependent.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Clob;
import java.sql.SQLException;

import oracle.dbtools.common.util.Closeables;

public class ClobReader extends Closeables.AlsoCloseReader {
    public ClobReader(Clob clob) throws SQLException {
        super(clob.getCharacterStream(), new Object[] {clob});
    }
}
