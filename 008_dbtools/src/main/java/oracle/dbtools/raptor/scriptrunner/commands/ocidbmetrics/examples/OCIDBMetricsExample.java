/*
 * Connects to an Oracle database as SYSDBA, reads each SQL file that CDBMetrics lists, extracts
 * the tables each query references, and prints the sorted, de-duplicated names the connection can
 * actually query. main opens the connection and prints, while enumnerateTableRequired parses and
 * probes each name, reporting unreadable objects as it goes.
 */
package oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics.examples;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.ocidbmetrics.CDBMetrics;
import oracle.jdbc.pool.OracleDataSource;

public class OCIDBMetricsExample {

  public static void main(String[] args) throws SQLException, IOException, InterruptedException {

    String connString = "jdbc:oracle:thin:@localhost:1521/orcl";
    OracleDataSource ods = new OracleDataSource();
    ods.setURL(connString);
    ods.setUser("sys as sysdba");
    ods.setPassword("<password>");
    ods.setRoleName("SYSDBA");
    // try-with-resources closes the connection once the list is printed.
    try (Connection conn = ods.getConnection()) {

      List<String> tabs = enumnerateTableRequired(conn);
      System.out.println("Unique List of Tables Needed for CDB Collections");
      for (String tab : tabs) {
        // Each name is printed quoted with a trailing comma, ready to paste as a list literal.
        System.out.println("\"" + tab + "\",");
      }
    }
  }

  private static List<String> enumnerateTableRequired(Connection conn) throws IOException {
    DBUtil util = DBUtil.getInstance(conn);
    List<String> allTables = new ArrayList<>();
    CDBMetrics cdbMetrics = new CDBMetrics();
    // Each listed name is resolved against one fixed base directory.
    for (String name : cdbMetrics.getFiles()) {
      Path f =
          Paths.get(
              "/Users/devuser/dev/bitbucket/iod-telemetry/etc/base_oracle/"
                  + name);
      String sql = Files.readString(f);
      List<String> tables = SqlRecognizer.getAllTables(sql);
      for (String obj : tables) {
        if (obj.equals("v$metric_history") || obj.equals("(")) {
          continue;
        }
        // Locale.ROOT upper-casing makes "v$sql" and "V$SQL" the same entry, so the contains check
        // de-duplicates across files.
        obj = obj.toUpperCase(Locale.ROOT);

        PreparedStatement existStatement = null;
        ResultSet rset = null;

        // a failing query means the object is missing or not readable
        boolean exists = util.execute("select count(1) from " + obj);
        if (exists && !allTables.contains(obj)) {
          allTables.add(obj);
        }
        if (!exists) {
          System.out.println("No Access to : " + obj);
        }
      }
    }

    // Natural order sorts the upper-cased names lexically.
    allTables.sort(Comparator.naturalOrder());
    return allTables;
  }
}
