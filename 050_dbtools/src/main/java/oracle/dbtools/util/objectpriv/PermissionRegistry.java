/*
 * Decides whether the current connection may create, alter or drop a database object, using
 * handler classes registered per database type and object type. A static block registers the
 * Oracle handlers at class load, and getInstanceFor builds a new handler from the object's key.
 * For Oracle objects, the three can methods first apply a shortcut: they grant the action when the
 * connected schema or proxy user owns the object, or when the connection role is SYSDBA. Otherwise
 * the registered handler makes the decision, and an object type with no handler is denied.
 */
package oracle.dbtools.util.objectpriv;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleConnection;

public class PermissionRegistry {
	/**
	 * Keys come from DBObject.getKey(dbType, objectType) and values are classes, so each lookup
	 * creates a fresh handler; registering the same key again replaces the earlier class.
	 */
	private static Map<String, Class<? extends IObjectCheck>> _registry = new HashMap<String, Class<? extends IObjectCheck>>();

	static {
		// register Oracle-specific handlers
		registerHandler("Oracle", "TABLE", TableCheck.class);
		registerHandler("Oracle", "VIEW", ViewCheck.class);
		registerHandler("Oracle", "INDEX", IndexCheck.class);
		registerHandler("Oracle", "SEQUENCE", SequenceCheck.class);
		// The four PL/SQL unit types share one handler class.
		registerHandler("Oracle", "PACKAGE", PlSqlCheck.class);
		registerHandler("Oracle", "PACKAGE BODY", PlSqlCheck.class);
		registerHandler("Oracle", "PROCEDURE", PlSqlCheck.class);
		registerHandler("Oracle", "FUNCTION", PlSqlCheck.class);
		registerHandler("Oracle", "TRIGGER", TriggerCheck.class);
		registerHandler("Oracle", "TYPE", TypeCheck.class);
		registerHandler("Oracle", "MATERIALIZED VIEW", MatViewCheck.class);
		registerHandler("Oracle", "MATERIALIZED VIEW LOG",
				MatViewLogCheck.class);
		registerHandler("Oracle", "SYNONYM", SynonymCheck.class);
		registerHandler("Oracle", "DIRECTORY", DirectoryCheck.class);
		registerHandler("Oracle", "XML SCHEMA", XmlSchemaCheck.class);
	}

	public static synchronized void registerHandler(String dbType,
			String objectType, Class<? extends IObjectCheck> handlerClass) {
		_registry.put(DBObject.getKey(dbType, objectType), handlerClass);
	}

	public static synchronized void unregisterHandler(String key) {

	}

	/**
	 * Returns null when no class is registered for the key or when instantiation throws, and
	 * callers treat null as a denial.
	 */
	public static synchronized IObjectCheck getInstanceFor(DBObject object) {
		Class handlerClass;

		String key = object.getKey();
		// Because the test is > 0, a key that begins with "_FOLDER" is left untouched; otherwise
		// the key is cut at the last occurrence, so "abc_FOLDER" becomes "abc" and uses the same
		// handler as "abc".
		if (key.lastIndexOf("_FOLDER") > 0) {
			key = key.substring(0, key.lastIndexOf("_FOLDER"));
		}
		handlerClass = _registry.get(key);
		try {
			if (handlerClass == null)
				return null;

			// The handler class needs an accessible no-argument constructor; any failure is logged
			// and yields null.
			return (IObjectCheck) handlerClass.newInstance();
		} catch (Exception ex) {
			Logger.getLogger(PermissionRegistry.class.getClass().getName()).log(
					Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			return null;
		}
	}

	/**
	 * XML schemas and editioning views skip the ownership/SYSDBA shortcut in canAlter, so only
	 * their handler decides.
	 */
	private static boolean isUnsupportedOracleObject(DBObject obj) {
		String t = obj.getObjectType();
		if ("XML SCHEMA".equals(t)) {
			return true;
		}
		if ("VIEW".equals(t)) {
			return ViewCheck.isEditioningView(obj);
		}
		return false;
	}

	private static boolean isSYSDBA(DBObject obj) {
		Properties userInfo = Connections.getInstance().getConnectionInfo(
				obj.getConnectionName());
		// Missing connection info counts as not SYSDBA.
		return (userInfo != null && "SYSDBA".equals(userInfo.getProperty("role")));
	}

	public static boolean canCreate(DBObject obj) {
		// Non-Oracle objects never get the ownership shortcut.
		if (!obj.isOracle()) {
			IObjectCheck checker = PermissionRegistry.getInstanceFor(obj);
			return (checker != null) && checker.canCreate(obj);
		}
		if (checkPrivs(obj)) {
			return true;
		}
		IObjectCheck checker = PermissionRegistry.getInstanceFor(obj);
		return (checker != null) && checker.canCreate(obj);
	}

	public static boolean canAlter(DBObject obj) {
		if (obj.isOracle()) {
			if (!isUnsupportedOracleObject(obj)) {
				if (checkPrivs(obj)) {
					return true;
				}
			}
		}
		IObjectCheck checker = PermissionRegistry.getInstanceFor(obj);
		return (checker != null) && checker.canAlter(obj);
	}

	public static boolean canDrop(DBObject obj) {
		if (obj.isOracle()) {
			if (checkPrivs(obj)) {
				return true;
			}
		}
		IObjectCheck checker = PermissionRegistry.getInstanceFor(obj);
		return (checker != null) && checker.canDrop(obj);
	}

	/**
	 * Owned objects pass at once; for others the answer depends on the SYSDBA role, and a
	 * SQLException yields false.
	 */
	private static boolean checkPrivs(DBObject obj) {
		try {
			if (!isOwnedObject(obj)) {
				return isSYSDBA(obj);
			}
			return true;
		} catch (SQLException e) {
			Logger.getLogger(PermissionRegistry.class.getClass().getName())
					.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return false;
		}
	}

	/**
	 * Compares the object's schema with the connected user name, where an Oracle proxy client
	 * name, or failing that a stored PROXY_USER_NAME, takes the user name's place.
	 */
	private static boolean isOwnedObject(DBObject obj) throws SQLException {
		String schemaName = obj.getSchemaName();
		String connname = obj.getConnectionName();
		boolean errOnMissingSchema = false;
		String proxy = null;
		Connections conns = Connections.getInstance();
		try {
			Connection con = conns.getConnection(connname, errOnMissingSchema);
			// assume a schema by default
			String currentSchema = con.getMetaData().getUserName();
			if (con instanceof OracleConnection) {
				Properties props = conns.getConnectionInfo(connname);
				// handle proxy user cases for object belong check
				if (props != null) {
					OracleConnection oc = (OracleConnection) con;
					boolean isproxy = ModelUtil.hasLength(oc.getProperties().getProperty("oracle.jdbc.proxyClientName"));
					if (isproxy) {
						proxy = oc.getProperties().getProperty("oracle.jdbc.proxyClientName");
						if (ModelUtil.hasLength(proxy)) {
							currentSchema = proxy;
						}
					} else {
						// fall back to a proxy user name stored in the
						// connection info
						proxy = props.getProperty("PROXY_USER_NAME");
						if (ModelUtil.hasLength(proxy)) {
							currentSchema = proxy;
						}
					}
				}
			}

			// A null on either side counts as not owned.
			if (currentSchema == null || schemaName == null) {
				// assume private object if connection credentials missing
				// we don't know if connection is valid to determine schema.
				return false;
			} else {
				// Comparison ignores case, so schema "HR" matches user "hr".
				return currentSchema.toLowerCase().equals(
						schemaName.toLowerCase());
			}

		} catch (Exception ex) {
			Logger.getLogger(PermissionRegistry.class.getClass().getName()).log(
					Level.WARNING, ex.getStackTrace()[0].toString(), ex);
		}
		return false;
	}
}
