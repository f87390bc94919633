/*
 * Stand-in for the maker's JDBC driver type OracleDatabaseException (not served by any registry):
 * the database's own error, with its number, message and the position in the SQL.
 */
package oracle.jdbc;

public class OracleDatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorPosition;
    private final int oracleErrorNumber;
    private final String sql;
    private final String originalSql;

    public OracleDatabaseException(int errorPosition, int oracleErrorNumber, String message, String sql,
            String originalSql) {
        super(message);
        this.errorPosition = errorPosition;
        this.oracleErrorNumber = oracleErrorNumber;
        this.sql = sql;
        this.originalSql = originalSql;
    }

    public int getErrorPosition() {
        return errorPosition;
    }

    public int getOracleErrorNumber() {
        return oracleErrorNumber;
    }

    public String getSql() {
        return sql;
    }

    public String getOriginalSql() {
        return originalSql;
    }
}
