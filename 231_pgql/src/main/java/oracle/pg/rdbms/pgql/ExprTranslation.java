/*
 * Holds an array of SQL fragments with an integer type family, both set once at construction.
 */
package oracle.pg.rdbms.pgql;

public class ExprTranslation
{
  private final String[] sql;
  
  private final int typeFam;
  
  ExprTranslation(String[] sql, int typeFam)
  {
    this.sql = sql;
    this.typeFam = typeFam;
  }
  
  String[] getSQL()
  {
    // Returns the stored array itself, so element changes by callers show up here.
    return sql;
  }
  
  int getTypeFam()
  {
    return typeFam;
  }
}
