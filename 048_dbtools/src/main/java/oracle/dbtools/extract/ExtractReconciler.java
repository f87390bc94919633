package oracle.dbtools.extract;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * Tells whether the objects that LOAD and UNLOAD name stand in the database, read from the
 * connection's metadata. A quoted name is looked up as written, without its quotes.
 */
public class ExtractReconciler {
	private final static Logger LOGGER = Logger.getLogger(ExtractReconciler.class.getName());

	/** What an extract's list is checked against the database for. */
	public enum ReconcileType {
		NONE, TYPES_AND_OBJECTS
	}

	/** Whether the object of the extract's entry stands in the database of its connection; a file's entry (a script) is no object. */
	public static boolean reconcileExistence(ExtractObject eo) {
		return !eo.isTypeDBO() || isExistsObject(eo.getDBObject().getConnection(), eo.getDBObject().getSchemaName(),
				eo.getDBObject().getObjectName(), eo.getDBObject().getObjectType());
	}

	/**
	 * Whether the objects of the entries (database objects) all stand in their databases; the
	 * entries whose object does not are marked so ({@link ExtractObject#isExistsSource()}).
	 */
	public boolean reconcileExistence(List<ExtractObject> entries) throws ExecutionException {
		return reconcileExistence(entries, null);
	}

	/** As {@link #reconcileExistence(List)}, stopping when the task of the updater is cancelled. */
	public boolean reconcileExistence(List<ExtractObject> entries, IRaptorTaskProgressUpdater updater)
			throws ExecutionException {
		boolean all = true;
		for (ExtractObject eo : entries) {
			if (updater != null) {
				updater.checkCanProceed();
			}
			if (eo.isTypeDBO()) {
				boolean exists = reconcileExistence(eo);
				eo.isExistsSource(exists);
				all &= exists;
			}
		}
		return all;
	}

	/** Whether the connection's user has the DBA role (and so reads the DBA_ views). */
	public static boolean isConnDba(Connection conn) {
		try (java.sql.PreparedStatement ps = conn.prepareStatement("select 1 from user_role_privs where granted_role = ?")) {
			ps.setString(1, "DBA");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
			return false;
		}
	}

	/** Whether the schema stands in the database. */
	public static boolean isExistsSchema(Connection conn, String schema) {
		if (conn == null || schema == null) {
			return false;
		}
		try (ResultSet rs = conn.getMetaData().getSchemas()) {
			String name = schema.length() > 1 && schema.startsWith("\"") && schema.endsWith("\"")
					? schema.substring(1, schema.length() - 1) : schema;
			while (rs.next()) {
				if (name.equals(rs.getString(1))) {
					return true;
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
		}
		return false;
	}

	/** Whether an object of the type (TABLE, VIEW, ..., or a PL/SQL unit's, FUNCTION, ...: ALL_OBJECTS) and name stands in the schema. */
	public static boolean isExistsObject(Connection conn, String schema, String name, String type) {
		if (conn == null || name == null) {
			return false;
		}
		try {
			DatabaseMetaData md = conn.getMetaData();
			try (ResultSet rs = md.getTables(null, pattern(md, schema), pattern(md, name), new String[] { type })) {
				if (rs.next()) {
					return true;
				}
			}
			try (java.sql.PreparedStatement ps = conn.prepareStatement(
					"select 1 from all_objects where owner = ? and object_name = ? and object_type = ?")) {
				ps.setString(1, schema == null ? conn.getSchema() : schema.replaceAll("^\"(.*)\"$", "$1"));
				ps.setString(2, name.replaceAll("^\"(.*)\"$", "$1"));
				ps.setString(3, type);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next();
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
			return false;
		}
	}

	private static String pattern(DatabaseMetaData md, String name) throws SQLException {
		if (name == null || name.isEmpty()) {
			return null;
		}
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		String esc = md.getSearchStringEscape();
		return esc == null ? name : name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}
}
