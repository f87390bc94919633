package oracle.dbtools.raptor.utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners told of database errors before an error is shown.
 */
public final class SQLExceptionListenerRegistry {
  private static final List<SQLExceptionListener> LISTENERS = new CopyOnWriteArrayList<SQLExceptionListener>();

  private SQLExceptionListenerRegistry() {
  }

  public static void addListener(SQLExceptionListener l) {
    LISTENERS.add(l);
  }

  public static void removeListener(SQLExceptionListener l) {
    LISTENERS.remove(l);
  }

  /** Tells every listener of a database error; true when one of them handled it. */
  public static boolean listenForError(String connName, String sql, Exception e) {
    if (!(e instanceof SQLException)) {
      return false;
    }
    boolean handled = false;
    for (SQLExceptionListener l : LISTENERS) {
      handled |= l.handleSQLError(connName, (SQLException) e);
    }
    return handled;
  }
}
