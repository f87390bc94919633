/*
 * Stand-in for the maker's JDBC driver type OracleResultSet (not served by any registry): a
 * java.sql.ResultSet with the getters of the oracle.sql value types the project calls.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public interface OracleResultSet extends ResultSet {

    Datum getOracleObject(int index) throws SQLException;

    DATE getDATE(int index) throws SQLException;

    NUMBER getNUMBER(int index) throws SQLException;

    TIMESTAMP getTIMESTAMP(int index) throws SQLException;

    OPAQUE getOPAQUE(int index) throws SQLException;

    BFILE getBFILE(int index) throws SQLException;

    OracleBfile getBfile(int index) throws SQLException;

    INTERVALDS getINTERVALDS(String column) throws SQLException;

    TIMESTAMPTZ getTIMESTAMPTZ(String column) throws SQLException;
}
