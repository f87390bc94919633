package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;
import oracle.ucp.jdbc.ValidConnection;

@Provides
public class Connections {
  @Inject
  public Connections(Log log) {
    this.log = log;
  }

  public ConnectionLabelingCallback callback(RetryStrategy retries, Set<String> schemaBlacklist) {
    return new LabelingCallback(this.log, this, retries, schemaBlacklist);
  }

  /**
   * Close the connection appropriately for the scenario.
   * <p>
   * In the case of proxy sessions, and all other types of JDBC connections in fact, closing is the right thing to do,
   * because it frees up the connection from being tied to a particular user. The connection in its free state can be
   * used with any other user.
   * <p>
   * However, the CDB$ROOT problem means that the inappropriately returned connections will remain tied to that
   * particular CDB$ROOT/blank, etc. To help address this, we close the connection, rather than returning it to the pool
   * - this way an appropriate connection can be chosen for the subsequent operation in the other pool.
   * 
   * @param conn
   * @see Connection#close()
   */
  public void close(Connection conn) {
    Objects.requireNonNull(conn);
    try {
      // A connection that already reports closed needs no proxy or container reset.
      if (isClosed(conn)) {
        return;
      }
      boolean switchToCDBRoot = true;
      // A proxy session that fails to close would stay tied to its user, so the connection is
      // marked invalid and the container switch is skipped.
      if (isProxied(conn)) {
        if (!closeProxySession(conn)) {
          switchToCDBRoot = false;
          markInvalid(conn);
        }
      }

      if (switchToCDBRoot) {
        // A null container here means no label or already CDB$ROOT, so no switch is needed.
        String container = container(conn);
        if (container != null) {
          try {
            setContainer(conn, CDB_ROOT);
          } catch (SQLException e) {
            // A connection left in a non-root container is marked invalid so the pool does not
            // hand it out again.
            markInvalid(conn);
          }
        }
      }
      try {
        conn.close();
      } catch (SQLException e) {
        this.log.fine(e);
      }
    } catch (RuntimeException e) {
      this.log.fine(e);

      evict(conn);
    }
  }

  /**
   * Null container or schema leaves that key out of the label rather than storing an empty value.
   */
  public Properties label(String container, String schema) {
    Properties label = new SortedProperties();
    if (container != null) {
      label.put(Connections.CONTAINER_LABEL, container);
    }
    if (schema != null) {
      label.put(Connections.SCHEMA_LABEL, schema);
    }
    return label;
  }

  void evict(Connection conn) {
    try {
      markInvalid(conn);
      conn.close();
    } catch (SQLException e) {
      this.log.fine(e);
    }
  }

  /**
   * @param conn
   * @return {@code true} if a {@link Connection} is a proxy session as defined by {@link OracleConnection}.
   */
  boolean isProxied(Connection conn) {
    if (JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
      return JDBCTypes.downcast(conn, OracleConnection.class).isProxySession();
    }
    return false;
  }

  void markInvalid(Connection conn) {
    Objects.requireNonNull(conn);
    if (conn instanceof ValidConnection) {
      try {
        ((ValidConnection)conn).setInvalid();
      } catch (SQLException e) {
        this.log.fine(e);
      }
    }
  }

  /**
   * Set the container to the designated value using the given connection.
   * 
   * @param conn
   * @param container
   * @throws SQLException
   */
  void setContainer(Connection conn, String container) throws SQLException {
    // A null container is a no-op, not an error.
    if (container == null) {
      return;
    }
    if (JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
      PreparedStatement stmt = null;
      try {
        // embedded double quotes are doubled so the name cannot leave the quoted identifier
        String text = MessageFormat.format(SET_CONTAINER, container.replace("\"", "\"\""));
        stmt = conn.prepareStatement(text);
        stmt.execute();
        // Switching to CDB$ROOT removes the container label, so root connections carry no
        // container label at all, matching container() treating root as absent.
        if (CDB_ROOT.equalsIgnoreCase(container)) {
          ((LabelableConnection)conn).removeConnectionLabel(Connections.CONTAINER_LABEL);
        } else {
          ((LabelableConnection)conn).applyConnectionLabel(Connections.CONTAINER_LABEL, container);
        }
      } finally {
        Closeables.close(stmt);
      }
    }
  }

  String url(Connection conn) {
    String url = "unknown";
    if (conn != null) {
      try {
        url = conn.getMetaData().getURL();
      } catch (SQLException e) {
        url = "unknown";
      }
    }
    return url;
  }

  /**
   * Attempt to close the designated connection and any platform-specific resources.
   * 
   * @param conn
   * @return {@code true} if the connection was successfully closed.
   */
  private boolean closeProxySession(Connection conn) {
    try {
      if (JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
        // Closing with PROXY_SESSION ends only the proxy session, keeping the physical connection
        // for reuse.
        JDBCTypes.downcast(conn, OracleConnection.class).close(OracleConnection.PROXY_SESSION);
      } else {
        return false;
      }
      if (conn instanceof LabelableConnection) {
        ((LabelableConnection)conn).removeConnectionLabel(Connections.SCHEMA_LABEL);
      }
      return true;
    } catch (SQLException e) {
      this.log.fine(e);
      return false;
    }
  }

  /**
   * Read the connection label for {@code CONTAINER_LABEL}, treating CDB$ROOT as absent.
   * 
   * @param conn
   * @return the container or {@code null} if not present or CDB$ROOT.
   */
  private String container(Connection conn) {
    if (isClosed(conn)) {
      return null;
    }
    if (conn instanceof LabelableConnection) {
      Properties labels;
      try {
        labels = ((LabelableConnection)conn).getConnectionLabels();
        if (labels == null) {
          return null;
        }
        String container = labels.getProperty(Connections.CONTAINER_LABEL);
        if (CDB_ROOT.equalsIgnoreCase(container)) {
          return null;
        }
        return container;
      } catch (SQLException e) {
        this.log.fine(e);
      }
    }
    return null;
  }

  private boolean isClosed(Connection conn) {
    try {
      return conn.isClosed();
    } catch (SQLException e) {
      this.log.fine(e);
      // A failed check counts as open, so callers go on to try the close steps.
      return false;
    }
  }

  public static Connections getInstance() {
    return INSTANCE;
  }

  static final String CONTAINER_LABEL = "oracle.dbtools.jdbc.label.container"; //$NON-NLS-1$

  static final String SCHEMA_LABEL = "oracle.dbtools.jdbc.label.schema"; //$NON-NLS-1$

  private static final String CDB_ROOT = "CDB$ROOT"; //$NON-NLS-1$

  private static final Connections INSTANCE = new Connections(GlobalLog.getInstance());

  private final Log log;

  private static final String SET_CONTAINER = "alter session set container = \"{0}\""; //$NON-NLS-1$
}
