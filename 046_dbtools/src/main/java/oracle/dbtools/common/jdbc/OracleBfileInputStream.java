package oracle.dbtools.common.jdbc;

import java.sql.SQLException;

import oracle.jdbc.OracleBfile;

/**
 * The content of a BFILE as a stream; closing it closes the file and the objects it depends on (the
 * statement that read it).
 */
public class OracleBfileInputStream extends BlobInputStream {
    public OracleBfileInputStream(OracleBfile bfile, Object... dependents) throws SQLException {
        super(bfile.getBinaryStream(), bfile.length(), sequence(bfile, dependents));
    }
}
