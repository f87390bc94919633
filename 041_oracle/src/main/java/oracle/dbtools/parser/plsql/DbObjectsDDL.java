/*
 * Pulls the DDL of every non-Java, non-view object owned by a schema whose name starts with SYS
 * from a live database, parses each one with SqlEarley, and saves the ones the parser rejects to a
 * test file. The static initializer opens the connection, runs the object listing and prepares the
 * GET_DDL query. main() then calls next() until it returns null. The objectTypeCounts map links
 * the two: main() counts failures per object type, and next() stops fetching DDL for a type once
 * that count is too high.
 */
package oracle.dbtools.parser.plsql;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;

/**
 * This utility program parses SQL object DDLs retrieved from the DB.
 * 
 * It writes the DDLs that cannot be parsed to a test file.
 * 
 * It requires access to an RDBMS instance.
 *
 */
public class DbObjectsDDL {
	static final String path = "/oracle/dbtools/parser/plsql/";

	private static Connection c = null;
	private static String query = null;
	private static ResultSet rs1 = null;
	private static PreparedStatement stmt2 = null;
	static {
		// Runs once when the class loads. Any failure is rethrown as a RuntimeException, so next()
		// and main() never run without an open listing cursor.
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			c = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521/service.example", "system", "<password>");
			query = "select object_type,object_name,owner from all_objects \n" + " where OWNER like 'SYS%' and object_type not like '%JAVA%' and object_type != 'VIEW'"
					+ "/*and rownum < 1000*/";
			rs1 = c.prepareStatement(query).executeQuery();
			stmt2 = c.prepareStatement("select DBMS_METADATA.GET_DDL(:type,:name,:owner) from dual");
		} catch (Exception e) {
			throw new RuntimeException("failed to connect to database");
		}
	}
	/**
	 * Failures per object type. main() writes to it and next() reads it, and a type with no entry
	 * counts as zero.
	 */
	private static Map<String, Integer> objectTypeCounts = new HashMap<String, Integer>();

	static class DbObject {
		public DbObject(String type, String definition) {
			this.type = type;
			this.definition = definition;
		}

		String type;
		String definition;
	}

	/**
	 * Returns null when the listing is exhausted, which ends main()'s loop. For a skipped type or
	 * a failed GET_DDL query it returns an object with an empty definition, which main() skips.
	 */
	public static DbObject next() throws Exception {
		String objectType;

		DbObject object = null;
		ResultSet rs2 = null;
		if (rs1.next()) {

			objectType = rs1.getString(1);
			String objectName = rs1.getString(2);
			String owner = rs1.getString(3);
			System.out.println(owner + "." + objectName + " (" + objectType + ")");
			// The bind positions follow GET_DDL's argument order: type, name, owner.
			stmt2.setString(1, objectType);
			stmt2.setString(2, objectName);
			stmt2.setString(3, owner);
			Integer objectTypeCount = objectTypeCounts.get(objectType);
			if (objectTypeCount == null) {
				objectTypeCount = 0;
			}
			// enough failures recorded for this object type: skip it
			if (10 < objectTypeCount) {
				// The test is strict, so a type with 10 recorded failures is still fetched and one
				// with 11 is skipped.
				return new DbObject("", "");
			}
			try {
				rs2 = stmt2.executeQuery();
				rs2.next();
				object = new DbObject(objectType, rs2.getString(1));
			} catch (SQLException e) {
				System.err.println(owner + "." + objectName + " (" + objectType + ")");
				System.err.println(e.getMessage());
				object = new DbObject("", "");
			} finally {
				if (rs2 != null) {
					rs2.close();
				}
			}

		}
		return object;
	}

	public static void main(String[] args) throws Exception {
		StringBuilder failed = new StringBuilder();
		SqlEarley parser = SqlEarley.getInstance();
		int tpId = 0;
		DbObject object;
		while (null != (object = next())) {
			String ddl = object.definition;
			// Skips the empty results that next() returns for skipped or failed objects.
			if (0 == ddl.length()) {
				continue;
			}
			String src = ddl.trim();
			if (!src.endsWith(";")) {
				src += ";";
			}
			if (src.contains("***UNSUPPORTED DATA TYPE")) {
				continue;
			}
			boolean err = false;
			List<LexerToken> toks = LexerToken.parse(src);
			Matrix matrix = new Matrix(parser);
			parser.parse(toks, matrix);

			// This check runs after parsing, so such a short NONEDITIONABLE FUNCTION is parsed but
			// dropped without being counted as a failure.
			if (src.contains("CREATE OR REPLACE NONEDITIONABLE FUNCTION") && toks.size() < 12) {
				continue;
			}

			ParseNode root = null;
			try {
				// An AssertionError from forest() is logged and recorded as a failure, and the
				// loop goes on to the next object.
				root = parser.forest(toks, matrix);
			} catch (AssertionError e) {
				System.err.println("AssertionError" + e.getMessage());
				System.err.println(src);
				err = true;
			}
			if (null == root || root.to < 2) {
				System.err.println(src);
				err = true;
			}
			int topLevelStartPos = 0;
			int topLevelCount = toks.size();
			if (root != null) {
				// A root still marked topLevel is replaced by its child that starts at token 0. If
				// that child is also topLevel, the DDL is recorded as failed.
				if (root.topLevel != null) {
					for (ParseNode kid : root.children()) {
						if (kid.from == 0) {
							root = kid;
							topLevelCount = root.to;
						}
					}
					if (root.topLevel != null) {
						System.err.println(src);
						err = true;
					}
				}
			}
			if (err) {
				failed.append("++").append(tpId++).append(";\n").append('`').append(src).append("`->\n").append("[0,0) dummy /*failed*/\n").append(";\n\n");
				Integer objectTypeCount = objectTypeCounts.get(object.type);
				if (objectTypeCount == null) {
					objectTypeCount = 0;
				}
				// These increments feed the cutoff in next().
				objectTypeCounts.put(object.type, objectTypeCount + 1);
			}
		}
		System.out.println("------------------------------");

		// Written once, after the whole listing, replacing the file's earlier content. The path is
		// relative to the working directory.
		FileWriter fstream = new FileWriter("common/src/oracle/dbtools/parser/plsql/dbobjects_sql.test");
		fstream.write(failed.toString());
		fstream.close();
	}
}
