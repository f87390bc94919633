package oracle.dbtools.raptor.ddl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLRegistry;
import oracle.dbtools.common.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;

/**
 * The program's DDL generator: the statement that creates a database object, from the handler
 * registered for the object's database and type ({@link DDLRegistry}), else from the database's
 * metadata package (DBMS_METADATA), which is told the options of the DDL format first: whether the
 * statements end with a terminator, name the schema, carry storage, tablespace, constraints.
 */
public class DDLGenerator {
	private static final DDLGenerator INSTANCE = new DDLGenerator();

	private DDLFormat _format = new DDLFormat();

	public static DDLGenerator getInstance() {
		return INSTANCE;
	}

	/** The format the DDL is written in. */
	public synchronized DDLFormat getFormating() {
		return _format;
	}

	public synchronized void setFormating(DDLFormat format) {
		_format = format;
	}

	/** The DDL of the object, read over its connection. */
	public String getDDL(BasicDBObject dbObject) throws SQLException {
		Connection conn = dbObject.getConnection();
		if (conn == null) {
			throw new SQLException("No connection for " + dbObject.getConnectionName());
		}
		IObjectDDL handler = DDLRegistry.getHandler(conn.getMetaData().getDatabaseProductName(), dbObject.getObjectType());
		if (handler != null) {
			try {
				return handler.getDDL(dbObject);
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		setTransforms(conn);
		try (PreparedStatement ps = conn.prepareStatement("SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL")) { //$NON-NLS-1$
			// a package's body is an object of its own (the cart takes it as its own row): a package is its spec
			ps.setString(1, "PACKAGE".equals(dbObject.getObjectType()) ? "PACKAGE_SPEC" : dbObject.getObjectType().replace(' ', '_')); //$NON-NLS-1$ //$NON-NLS-2$
			ps.setString(2, dbObject.getObjectName());
			ps.setString(3, dbObject.getSchemaName());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Tells the metadata package the options of the format, for this session. */
	private void setTransforms(Connection conn) throws SQLException {
		DDLFormat f = getFormating();
		String[] names = { "SQLTERMINATOR", "EMIT_SCHEMA", "SEGMENT_ATTRIBUTES", "PARTITIONING", "TABLESPACE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"CONSTRAINTS", "REF_CONSTRAINTS" }; //$NON-NLS-1$ //$NON-NLS-2$
		boolean[] values = { f.getTerminiator(), f.getGenerateSchema(), f.getOption(DDLFormat.SEGMENTS), f.getOption(DDLFormat.PARTITIONING),
				f.getOption(DDLFormat.TABLESPACE), f.getConstraint(), f.getRefConstraint() };
		try (CallableStatement cs = conn.prepareCall(
				"BEGIN DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM, ?, ? = 'Y'); END;")) { //$NON-NLS-1$
			for (int i = 0; i < names.length; i++) {
				cs.setString(1, names[i]);
				cs.setString(2, values[i] ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
				cs.execute();
			}
		}
	}
}
