/*
 * Reports whether the named graph in the given schema resolves to the PG_SQL graph type through
 * the shared graph-type lookup.
 */
package oracle.pg.rdbms.pgql.pgsql;

import java.sql.Connection;

import oracle.pg.rdbms.pgql.GraphType;
import oracle.pg.rdbms.pgql.PgqlUtils;

public class PgSqlMetaDataConnector {

  public static boolean existsPgSql(Connection conn, String schemaName, String graphName) {
    return GraphType.PG_SQL == PgqlUtils.getGraphType(conn, schemaName, graphName);
  }

}
