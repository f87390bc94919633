/*
 * Stand-in for the maker's JDBC driver type OracleCallableStatement (not served by any registry):
 * a java.sql.CallableStatement with the Oracle-only members the project calls (the SQL value types
 * of oracle.sql, PL/SQL index-by tables).
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.RAW;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {

    ARRAY getARRAY(int index) throws SQLException;

    BLOB getBLOB(int index) throws SQLException;

    BFILE getBFILE(int index) throws SQLException;

    OracleBfile getBfile(int index) throws SQLException;

    RAW getRAW(int index) throws SQLException;

    NUMBER getNUMBER(int index) throws SQLException;

    ResultSet getCursor(int index) throws SQLException;

    Datum getOracleObject(int index) throws SQLException;

    void setPlsqlIndexTable(int index, Object values, int maxLength, int length, int elementType,
            int elementLength) throws SQLException;

    void registerIndexTableOutParameter(int index, int maxLength, int elementType, int elementLength)
            throws SQLException;

    Object getPlsqlIndexTable(int index) throws SQLException;
}
