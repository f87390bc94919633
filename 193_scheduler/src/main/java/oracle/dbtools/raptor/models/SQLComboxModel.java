package oracle.dbtools.raptor.models;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The choices of a drop-down list (or the items of a list) read from the first column of a query
 * on a connection, with its bind values in order. The query runs the first time the choices are
 * asked for, or, where the loading is delayed, when {@link #load()} is called.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SQLComboxModel extends DefaultComboBoxModel {
    private final Connection conn;
    private final String sql;
    private final List<?> binds;
    private final Object selected;
    private boolean delayed;
    private boolean raiseError = true;
    private Boolean loaded;

    /** The query on the named connection of the connection registry. */
    public SQLComboxModel(String connectionName, String sql) {
        this(connectionOf(connectionName), sql, null, null);
    }

    /** The registry's connection, or none (the model then has no rows) where it can't be opened. */
    private static Connection connectionOf(String connectionName) {
        try {
            return Connections.getInstance().getConnection(connectionName);
        } catch (DBException e) {
            Logger.getLogger(SQLComboxModel.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    public SQLComboxModel(Connection conn, String sql, List<?> binds, String selected) {
        this.conn = conn;
        this.sql = sql;
        this.binds = binds;
        this.selected = selected;
    }

    /** Whether the query waits for {@link #load()}. */
    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    /** Whether a failing query is reported as a warning (or only noted). */
    public void setRaiseError(boolean raiseError) {
        this.raiseError = raiseError;
    }

    /** Whether the query ran (true), failed (false) or has not run yet (null). */
    public Boolean isLoaded() {
        return loaded;
    }

    /** The choice that a row's value stands for; the value itself unless a subclass says otherwise. */
    protected Object convert(Object value) {
        return value;
    }

    /** Runs the query (again) and offers its rows, choosing the one given at first where it is among them. */
    public void load() {
        loaded = conn != null ? Boolean.TRUE : Boolean.FALSE;
        removeAllElements();
        if (conn != null && sql != null) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; binds != null && i < binds.size(); i++) {
                    ps.setObject(i + 1, binds.get(i));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        addElement(convert(rs.getString(1)));
                    }
                }
            } catch (SQLException e) {
                loaded = Boolean.FALSE;
                Logger.getLogger(SQLComboxModel.class.getName()).log(raiseError ? Level.WARNING : Level.FINE, e.getMessage(), e);
            }
        }
        if (selected != null) {
            Object choice = convert(selected);
            for (int i = 0; i < super.getSize(); i++) {
                if (choice.equals(super.getElementAt(i))) {
                    setSelectedItem(super.getElementAt(i));
                }
            }
        }
    }

    private void loadOnce() {
        if (loaded == null && !delayed) {
            load();
        }
    }

    @Override
    public int getSize() {
        loadOnce();
        return super.getSize();
    }

    @Override
    public Object getElementAt(int index) {
        loadOnce();
        return super.getElementAt(index);
    }
}
