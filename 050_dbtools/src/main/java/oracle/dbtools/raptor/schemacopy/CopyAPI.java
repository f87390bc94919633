package oracle.dbtools.raptor.schemacopy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Copies database objects (their definitions and a table's rows) from one connection into
 * another. In the mode {@code DROP} an object of the same name in the target is dropped first.
 */
public class CopyAPI {
	private final Connection m_source;
	private final Connection m_target;
	private final String m_mode;
	private final List<DatabaseNode> m_objects = new ArrayList<DatabaseNode>();
	private boolean m_withData;

	public CopyAPI(Connection source, Connection target, String mode) {
		m_source = source;
		m_target = target;
		m_mode = mode;
	}

	/** The objects to copy; with data, a table's rows go with it. */
	public void initObjectFilters(List<? extends DatabaseNode> objects, boolean withData) {
		m_objects.clear();
		m_objects.addAll(objects);
		m_withData = withData;
	}

	/**
	 * Asks the user, then copies the objects and tells the refresher once the caller has returned
	 * (a drop helper keeps what the refresher reads after this call); false when the user declines.
	 */
	public boolean copyWithDialog(IAutoRefresh refresher) {
		StringBuilder names = new StringBuilder();
		for (DatabaseNode n : m_objects) {
			names.append('\n').append(n.getObjectType()).append(' ').append(n.getObjectName());
		}
		if (!MessageDialog.confirm(Ide.getMainWindow(), "Copy into the target connection:" + names, "Copy Objects", null)) {
			return false;
		}
		javax.swing.SwingUtilities.invokeLater(() -> {
			copy();
			if (refresher != null) {
				refresher.refresh();
			}
		});
		return true;
	}

	/** Copies each object; a failure is logged and the next object copied. */
	public void copy() {
		for (DatabaseNode n : m_objects) {
			try {
				copyObject(n.getObjectType(), n.getSchemaName(), n.getObjectName());
			} catch (SQLException e) {
				Logger.warn(CopyAPI.class, e);
			}
		}
	}

	private void copyObject(String type, String schema, String name) throws SQLException {
		String ddl;
		if ("TABLE".equals(type)) {
			ddl = tableDDL(schema, name);
		} else if ("VIEW".equals(type)) {
			ddl = "CREATE VIEW " + q(name) + " AS " + text("SELECT TEXT FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", schema, name, null);
		} else {
			ddl = "CREATE " + text("SELECT TEXT FROM ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE", schema, name, type);
		}
		if ("DROP".equals(m_mode)) {
			try (Statement s = m_target.createStatement()) {
				s.execute("DROP " + type + " " + q(name));
			} catch (SQLException notThere) {
				// nothing of that name in the target
			}
		}
		try (Statement s = m_target.createStatement()) {
			s.execute(ddl);
		}
		if ("TABLE".equals(type) && m_withData) {
			copyRows(schema, name);
		}
	}

	private String tableDDL(String schema, String name) throws SQLException {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(q(name)).append(" (");
		DatabaseMetaData md = m_source.getMetaData();
		try (ResultSet rs = md.getColumns(null, schema, name, null)) {
			String sep = "";
			while (rs.next()) {
				if (!name.equals(rs.getString("TABLE_NAME")) || (schema != null && !schema.equals(rs.getString("TABLE_SCHEM")))) { // the names are patterns: A_B's finds AXB's
					continue;
				}
				int size = rs.getInt("COLUMN_SIZE"), kind = rs.getInt("DATA_TYPE"), scale = rs.getInt("DECIMAL_DIGITS");
				boolean raw = kind == java.sql.Types.VARBINARY || kind == java.sql.Types.BINARY; // a RAW(n), as the database names it
				String colType = raw ? "RAW" : rs.getString("TYPE_NAME");
				sb.append(sep).append(q(rs.getString("COLUMN_NAME"))).append(' ').append(colType);
				if ((colType.contains("CHAR") || raw) && size > 0) {
					sb.append('(').append(size).append(')');
				} else if ((kind == java.sql.Types.DECIMAL || kind == java.sql.Types.NUMERIC) && size > 0) { // a NUMBER(p, s) keeps its decimals
					sb.append('(').append(size).append(", ").append(Math.max(scale, 0)).append(')');
				}
				sep = ", ";
			}
		}
		return sb.append(')').toString();
	}

	private String text(String sql, String schema, String name, String type) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = m_source.prepareStatement(sql)) {
			ps.setString(1, schema);
			ps.setString(2, name);
			if (type != null) {
				ps.setString(3, type);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					sb.append(rs.getString(1));
				}
			}
		}
		if (sb.length() == 0) {
			throw new SQLException(type + " " + name + ": no source");
		}
		return sb.toString();
	}

	private void copyRows(String schema, String name) throws SQLException {
		try (Statement s = m_source.createStatement();
				ResultSet rs = s.executeQuery("SELECT * FROM " + (schema == null ? "" : q(schema) + ".") + q(name))) {
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder ins = new StringBuilder("INSERT INTO ").append(q(name)).append(" VALUES (");
			for (int i = 1; i <= md.getColumnCount(); i++) {
				ins.append(i > 1 ? ", ?" : "?");
			}
			try (PreparedStatement ps = m_target.prepareStatement(ins.append(')').toString())) {
				while (rs.next()) {
					for (int i = 1; i <= md.getColumnCount(); i++) {
						ps.setObject(i, rs.getObject(i));
					}
					ps.executeUpdate();
				}
			}
		}
	}

	private static String q(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\""; // a quote inside doubled
	}
}
