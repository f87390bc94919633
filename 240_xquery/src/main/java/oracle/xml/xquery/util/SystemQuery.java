/*
 * Holds one query text with its id and namespaces, and hands out ready-to-run statements for it.
 * The first createStatement call gets a single shared connection, builds a static context holding
 * the namespaces, and prepares the text once. Every call, the first included, returns a clone of
 * that prepared statement. findById picks a query out of an array by id.
 */
package oracle.xml.xquery.util;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

public final class SystemQuery {

  private final String m_id;

  private final Namespace[] m_namespaces;

  private final String m_text;

  /**
   * Prepared on first use and kept; callers only ever receive clones.
   */
  private PreparedStatement m_stmt;

  /**
   * A single connection for all instances, opened on first need under the class lock.
   */
  private static XDBCConnection SYSTEM_CONNECTION = null;

  public SystemQuery(String id, Namespace[] namespaces, String text) {
    m_id = id;
    m_namespaces = namespaces;
    m_text = text;
  }

  public String getId() {
    return m_id;
  }

  /**
   * Synchronized so that concurrent first calls prepare m_stmt only once.
   */
  public synchronized PreparedStatement createStatement() throws XQueryException {
    try {
      if (m_stmt == null) {
        XDBCConnection xc = getSystemConnection();
        Context staticContext = xc.createStatementContext(null, null);
        // Namespaces are added before prepareStatement, so the context it receives already holds
        // them.
        configureStaticContext(staticContext);
        m_stmt = xc.prepareStatement(new OXQEntity(m_text), staticContext);
      }
      return m_stmt.cloneStatement();
    } catch (XQueryException e) {
      throw XQuerySystemException.UNEXPECTED.create(e);
    }
  }

  private void configureStaticContext(Context sc) {
    if (m_namespaces != null && m_namespaces.length > 0) {
      NamespaceContext nc = sc.getNamespaceContext();
      for (Namespace ns : m_namespaces) {
        nc.addNamespace(ns.namespaceToken());
      }
    }
  }

  /**
   * Returns the first entry whose id matches by Pair.nullEquals, or null if none matches.
   */
  public static SystemQuery findById(SystemQuery[] arr, String id) {
    for (SystemQuery q : arr) {
      if (Pair.nullEquals(q.getId(), id)) {
        return q;
      }
    }
    return null;
  }
  
  private static synchronized XDBCConnection getSystemConnection() throws XQueryException {
    if (SYSTEM_CONNECTION == null) {
      SYSTEM_CONNECTION = (XDBCConnection) DriverManager.getConnection();
    }
    return SYSTEM_CONNECTION;
  }

}
