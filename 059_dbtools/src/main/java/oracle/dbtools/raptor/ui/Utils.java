package oracle.dbtools.raptor.ui;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * Helpers shared by the dialogs.
 */
public class Utils {

  /**
   * The SQL of the query named key, in the version that suits the connection, from the query file
   * of the caller's package ({@code <package>/queries.xml}, read with the caller's class loader).
   * Null where the file or the query is missing.
   */
  public static String getQuery(Class<?> caller, Connection conn, String key) {
    String path = "/" + caller.getPackage().getName().replace('.', '/') + "/queries.xml";
    MetaResource resource = new MetaResource(caller.getClassLoader(), path);
    if (resource.toURL() == null) {
      return null;
    }
    Query query = QueryXMLSupport.getQueryXMLSupport(resource).getQuery(key, conn);
    return query != null ? query.getSql() : null;
  }
}
