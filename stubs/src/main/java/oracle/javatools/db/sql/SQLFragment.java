/* Stand-in for the IDE platform's database model SQL fragment: a piece of SQL text (an index
   expression, a default). */
package oracle.javatools.db.sql;

public class SQLFragment {
  private String sqlText;

  public SQLFragment() {
  }

  public SQLFragment(String sqlText) {
    this.sqlText = sqlText;
  }

  public String getSQLText() { return sqlText; }
  public void setSQLText(String sqlText) { this.sqlText = sqlText; }

  public String toString() {
    return getSQLText();
  }
}
