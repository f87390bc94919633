package oracle.pg.rdbms.pgql;

/**
 * A class that represents a SQL translation of a PGQL input
 *
 */
public interface PgqlSqlTrans
{
  /**
   * Each translation reports one of these. PgqlSqlQueryTransImpl always returns QUERY.
   */
  public static enum TranslationType  //to specify statement type
  {
    QUERY, MODIFY, CREATE, DROP
  };

  /**
   * Returns the type of statement
   *
   * @return the type of statement
   */
  public PgqlSqlTrans.TranslationType getTranslationType();

}
