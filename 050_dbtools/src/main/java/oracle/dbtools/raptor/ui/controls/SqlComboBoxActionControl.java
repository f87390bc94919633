package oracle.dbtools.raptor.ui.controls;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A drop-down list whose choices are the first column of a query run on the connection. Binds are
 * given by name (":NAME" in the query); where loading is delayed the query runs when the list is
 * first opened, or when refresh is called.
 */
public class SqlComboBoxActionControl extends ComboBoxActionControl {
  private Connection _conn;
  private String _sql;
  private Map<String, ?> _binds;
  private Boolean _loaded;

  public SqlComboBoxActionControl(String name, String label, Connection conn, String sql) {
    this(name, label, conn, sql, null, null, false, false);
  }

  public SqlComboBoxActionControl(String name, String label, Connection conn, String sql, String selected) {
    this(name, label, conn, sql, null, selected, false, false);
  }

  public SqlComboBoxActionControl(String name, String label, Connection conn, String sql, Map<String, ?> binds,
      String selected) {
    this(name, label, conn, sql, binds, selected, false, false);
  }

  public SqlComboBoxActionControl(String name, String label, Connection conn, String sql, Map<String, ?> binds,
      String selected, boolean editable, boolean delayLoading) {
    super(name, label, selected != null ? new String[] { selected } : new String[0], selected, editable);
    _conn = conn;
    _sql = sql;
    _binds = binds;
    if (!delayLoading) {
      refresh();
    } else {
      getUI().addPopupMenuListener(new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          if (isLoaded() == null) {
            refresh();
          }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
      });
    }
  }

  /** Lets the user type an entry that the query does not offer. */
  public void enableEditBox() {
    getUI().setEditable(true);
  }

  public void setBinds(Map<String, ?> binds) {
    _binds = binds;
  }

  /** Runs the query again with the current binds and offers its rows. */
  public void refresh() {
    setItems(query().toArray(new String[0]));
  }

  /** Offers the rows of another query, run on the connection with the binds, and selects an entry. */
  public void resetQuery(Connection conn, String sql, Map<String, ?> binds, String selected) {
    _conn = conn;
    _sql = sql;
    _binds = binds;
    refresh();
    setSelected(selected);
  }

  /** Whether the query ran (true), failed (false) or has not run yet (null). */
  public Boolean isLoaded() {
    return _loaded;
  }

  /**
   * The query with its binds by name (":NAME", outside quotes) made positional: their values are
   * added to params in order.
   */
  protected static String toPositional(String query, Map<String, ?> binds, List<Object> params) {
    StringBuilder sql = new StringBuilder();
    int i = 0;
    while (i < query.length()) {
      char c = query.charAt(i);
      if (c == '\'') {
        int end = query.indexOf('\'', i + 1);
        end = end < 0 ? query.length() - 1 : end;
        sql.append(query, i, end + 1);
        i = end + 1;
      } else if (c == ':' && i + 1 < query.length() && Character.isJavaIdentifierStart(query.charAt(i + 1))) {
        int end = i + 1;
        while (end < query.length() && Character.isJavaIdentifierPart(query.charAt(end))) {
          end++;
        }
        String bind = query.substring(i + 1, end);
        params.add(binds != null ? binds.get(bind) : null);
        sql.append('?');
        i = end;
      } else {
        sql.append(c);
        i++;
      }
    }
    return sql.toString();
  }

  private List<String> query() {
    List<String> rows = new ArrayList<String>();
    if (_conn == null || _sql == null) {
      return rows;
    }
    List<Object> params = new ArrayList<Object>();
    String sql = toPositional(_sql, _binds, params);
    _loaded = Boolean.TRUE;
    try (PreparedStatement stmt = _conn.prepareStatement(sql)) {
      for (int p = 0; p < params.size(); p++) {
        stmt.setObject(p + 1, params.get(p));
      }
      try (ResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          rows.add(rs.getString(1));
        }
      }
    } catch (SQLException e) {
      _loaded = Boolean.FALSE;
      Logger.getLogger(SqlComboBoxActionControl.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
    return rows;
  }
}
