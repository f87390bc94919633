/*
 * Stand-in for the maker's JDBC driver type OraclePreparedStatement (not served by any registry):
 * a java.sql.PreparedStatement with the Oracle-only members the project calls (binds by name,
 * batching by count, the SQL value types of oracle.sql).
 */
package oracle.jdbc;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;

public interface OraclePreparedStatement extends PreparedStatement, OracleStatement {

    /** Form of use for setFormOfUse: the database character set. */
    short FORM_CHAR = 1;
    /** Form of use for setFormOfUse: the national character set. */
    short FORM_NCHAR = 2;

    void setStringAtName(String name, String value) throws SQLException;

    void setBigDecimalAtName(String name, BigDecimal value) throws SQLException;

    void setNullAtName(String name, int sqlType) throws SQLException;

    void setCLOBAtName(String name, CLOB value) throws SQLException;

    void setBlobAtName(String name, Blob value) throws SQLException;

    void setObjectAtName(String name, Object value) throws SQLException;

    default void setStringForClob(int index, String value) throws SQLException {
        setString(index, value);
    }

    void setExecuteBatch(int rows) throws SQLException;

    int sendBatch() throws SQLException;

    void setFormOfUse(int index, short form);

    void setNUMBER(int index, NUMBER value) throws SQLException;

    void setTIMESTAMP(int index, TIMESTAMP value) throws SQLException;

    void setDATE(int index, DATE value) throws SQLException;

    void setBfile(int index, BFILE value) throws SQLException;

    /** Binds a collection value; an ARRAY is a java.sql.Array, so this is setArray. */
    default void setARRAY(int index, ARRAY value) throws SQLException {
        setArray(index, value);
    }

    /** Binds an int to the placeholder of that name. */
    default void setIntAtName(String name, int value) throws SQLException {
        setObjectAtName(name, value);
    }

    /** Binds a double to the placeholder of that name. */
    default void setDoubleAtName(String name, double value) throws SQLException {
        setObjectAtName(name, value);
    }
}
