/* Stand-in for the IDE platform's database model of a database known through JDBC only, with the
   ANSI names data types are exported under. */
package oracle.javatools.db;

import java.sql.Connection;

public class JdbcDatabase extends Database {
  public static final String ANSI_CHAR = "CHAR";
  public static final String ANSI_CHARACTER = "CHARACTER";
  public static final String ANSI_VARCHAR = "VARCHAR";
  public static final String ANSI_NCHAR = "NCHAR";
  public static final String ANSI_NCHAR_VARYING = "NCHAR VARYING";
  public static final String ANSI_DECIMAL = "DECIMAL";
  public static final String ANSI_INT = "INTEGER";
  public static final String ANSI_SMALLINT = "SMALLINT";
  public static final String ANSI_BIGINT = "BIGINT";
  public static final String ANSI_REAL = "REAL";
  public static final String ANSI_FLOAT = "FLOAT";
  public static final String ANSI_DOUBLE_PRECISION = "DOUBLE PRECISION";
  public static final String ANSI_DATE = "DATE";
  public static final String ANSI_TIMESTAMP = "TIMESTAMP";
  public static final String ANSI_BLOB = "BLOB";
  public static final String ANSI_CLOB = "CLOB";
  public static final String ANSI_NCLOB = "NCLOB";

  private final String providerType;

  public JdbcDatabase(String providerType, String name, Connection connection) {
    super(name, connection);
    this.providerType = providerType;
  }

  /** Where the connection comes from (e.g. the IDE's connections). */
  public String getProviderType() {
    return providerType;
  }
}
