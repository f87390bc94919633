/*
 * Exports a database schema as a set of Liquibase changelog files, using a temporary capture table
 * as the working store. doSchemaExport creates the capture objects and then runs four stages in a
 * fixed order: load, process, cleanup and sort. Load fills the table one object type at a time
 * through a stored call. Process and cleanup parse each row's DDL for names and dependencies, give
 * each row a file name and split comments and ref constraints into rows of their own. The sorted
 * rows then become one changelog each, plus a controller that includes them all. Changelog text is
 * built by getChangeLog from shared LbUtils parameters, which every caller must set first.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Joiner;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import liquibase.exception.DatabaseException;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.liquibase.util.StopWatch;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.UnknownPropertySetNameException;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Each instance owns one connection, and every query and capture-table row it creates goes through
 * that connection.
 */
public class SchemaGenerator {
	/**
	 * Holds "YES" only when the environment variable sqlcl_save_capture is exactly "YES", and the
	 * empty string otherwise, so any other value leaves capture off.
	 */
	String sqlcl_save_capture = ("YES".equals(System.getenv("sqlcl_save_capture")) ? "YES" : "");
	/**
	 * Static, yet assigned in each constructor, so every instance shares the DBUtil for the
	 * connection most recently passed in.
	 */
	static DBUtil dbUtil;
	String DDL = "ddl";

	private final Connection conn;

	// Class for loading and writing of the capture table
	protected class ExportRec {
		/**
		 * These fields follow the capture-table columns in the same order that createRec binds
		 * them: rank, type, seq, source, name, file name, deps and dep count.
		 */
		int rank;
		String oType;
		int seq;
		Clob source;
		String oName;
		String fName;
		String deps;
		int dep_count;

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public String getObjType() {
			return oType;
		}

		public void setObjType(String oType) {
			this.oType = oType;
		}

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public Clob getSource() {
			return source;
		}

		/**
		 * Wraps the text in a new Clob created on the outer connection, so the record can be bound
		 * to that connection's statements.
		 */
		public void setSource(String source) throws SQLException {
			Clob sourceClob = conn.createClob();
			sourceClob.setString(1, source);
			this.source = sourceClob;
		}

		public void setSource(Clob source) {
			this.source = source;
		}

		public String getObjName() {
			return oName;
		}

		public void setObjName(String oName) {
			this.oName = oName;
		}

		public String getFileName() {
			return fName;
		}

		public void setFileName(String fName) {
			this.fName = fName;
		}

		public String getDeps() {
			return deps;
		}

		public void setDeps(String deps) {
			this.deps = deps;
		}

		public int getDepCount() {
			return dep_count;
		}

		public void setDepCount(int dep_count) {
			this.dep_count = dep_count;
		}

		public ExportRec() {

		}

		public ExportRec(final int rank, final String oType, final int seq, final Clob source, final String oName,
				final String fName, final String deps, final int dep_count) {
			this.rank = rank;
			this.oType = oType;
			this.seq = seq;
			this.source = source;
			this.oName = oName;
			this.fName = fName;
			this.deps = deps;
			this.dep_count = dep_count;
		}

		/**
		 * Leaves deps null and dep_count at 0. loadDeps fills both later.
		 */
		public ExportRec(final int rank, final String oType, final int seq, final Clob source, final String oName,
				final String fName) {
			this.rank = rank;
			this.oType = oType;
			this.seq = seq;
			this.source = source;
			this.oName = oName;
			this.fName = fName;
		}

		/**
		 * Copies each field. The copy holds the same Clob reference as rec, not a new Clob.
		 */
		public ExportRec(final ExportRec rec) {
			rank = rec.getRank();
			oType = rec.getObjType();
			seq = rec.getSeq();
			source = rec.getSource();
			oName = rec.getObjName();
			fName = rec.getFileName();
			deps = rec.getDeps();
			dep_count = rec.getDepCount();

		}

		/**
		 * Inserts a new row and commits it. On failure it logs, rolls back and rethrows the
		 * original SQLException, and a failing rollback is ignored.
		 */
		public void createRec() throws SQLException {

			String insertCaptureTable = QueryUtils.getXMLQueries().getQuery("insertCaptureTable", conn).getSql();
			try (PreparedStatement insert = conn.prepareStatement(insertCaptureTable)) {
				insert.setInt(1, rank);
				insert.setString(2, oType);
				insert.setInt(3, seq);
				insert.setClob(4, source);
				insert.setString(5, oName);
				insert.setString(6, fName);
				insert.setString(7, deps);
				insert.setInt(8, dep_count);
				insert.executeUpdate();
				try {
					conn.commit();
				} catch (SQLException e) {
					;
				}
			} catch (SQLException e) {
				LbUtils.log(e);
				try {
					conn.rollback();
				} catch (SQLException e1) {
					;
				}
				throw e;
			}
		}

		/**
		 * Types listed in ddlChangeTypes hold plain DDL in source, so that text is trimmed and has
		 * "REFERENCING FOR EACH ROW" removed. Every other type holds SXML, which is converted to
		 * DDL.
		 */
		public String getDDL() throws SQLException, IOException {
			if (ddlChangeTypes.containsKey(oType)) {
				return LiquibaseStringUtils.trim(LiquibaseStringUtils.clobToString(source)).replace(
						"REFERENCING FOR EACH ROW", "");
			}
			return DbmsMetaUtils.getDdlFromSxml(conn, source.getSubString(1, (int) source.length()).trim(), oType);
		}

		/**
		 * Finds the row by type and seq, and rewrites its source, name, file name, deps and dep
		 * count. Rank is not changed.
		 */
		public void updateBySeq() throws SQLException {

			String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTablebySeq", conn).getSql();
			try (PreparedStatement update = conn.prepareStatement(updateCaptureTable)) {
				update.setClob(1, source);
				update.setString(2, oName);
				update.setString(3, fName);
				update.setString(4, deps);
				update.setInt(5, dep_count);
				update.setString(6, oType);
				update.setInt(7, seq);
				update.executeUpdate();
				try {
					conn.commit();
				} catch (SQLException e) {
					;
				}
			} catch (SQLException e) {
				LbUtils.log(e);
				try {
					conn.rollback();
				} catch (SQLException e1) {
					;
				}
				throw e;
			}
		}

		/**
		 * Finds the row by type and name instead, so it can change seq; it leaves the name and
		 * rank as they are.
		 */
		public void updateByName() throws SQLException {
			String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTablebyName", conn)
					.getSql();
			try (PreparedStatement update = conn.prepareStatement(updateCaptureTable)) {
				update.setInt(1, seq);
				update.setClob(2, source);
				update.setString(3, fName);
				update.setString(4, deps);
				update.setInt(5, dep_count);
				update.setString(6, oType);
				update.setString(7, oName);
				update.executeUpdate();
				try {
					conn.commit();
				} catch (SQLException e) {
					;
				}
			} catch (SQLException e) {
				LbUtils.log(e);
				try {
					conn.rollback();
				} catch (SQLException e1) {
					;
				}
				throw e;
			}
		}
	}

	// Array list for collecting files with no parsed name
	private final List<String> no_parse_files = new ArrayList<String>();

	/**
	 * Maps each type whose source is plain DDL to its changelog element name. getDDL uses it to
	 * tell DDL from SXML, and getChangeLog uses it for the fallback change type.
	 */
	public final static HashMap<String, String> ddlChangeTypes = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("CONSTRAINT", "createOracleConstraint");
			put("REF_CONSTRAINT", "createOracleRefConstraint");
			put("DIMENSION", "createOracleDimension");
			put("FUNCTION", "createOracleFunction");
			put("PROCEDURE", "createOracleProcedure");
			put("PACKAGE_SPEC", "createOraclePackageSpec");
			put("PACKAGE_BODY", "createOraclePackageBody");
			put("TYPE_SPEC", "createOracleTypeSpec");
			put("TYPE_BODY", "createOracleTypeBody");
			put("PUBLIC_SYNONYM", "createOraclePublicSynonym");
			put("SYNONYM", "createOracleSynonym");
			put("OBJECT_GRANT", "createOracleGrant");
			put("DB_LINK", "createOracleDbLink");
			put("TRIGGER", "createOracleTrigger");
			put("JOB", "createOracleJob");
			put("DIRECTORY", "createOracleDirectory");
			put("COMMENT", "createOracleComment");
		}
	};

	/**
	 * Gives each object type its load rank, and loadCaptureTable loads the types in this insertion
	 * order; 53 is the highest rank.
	 */
	public static LinkedHashMap<String, Integer> ordered_types_short = new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;		{

		put("TYPE_SPEC", 10);
		put("TYPE_BODY", 13);
		put("SEQUENCE", 15);
		put("DIRECTORY", 17);
		put("CLUSTER", 19);
		put("TABLE", 21);
		put("MATERIALIZED_VIEW_LOG", 23);
		put("MATERIALIZED_VIEW", 25);
		put("VIEW", 27);
		put("DIMENSION", 31);
		put("FUNCTION", 33);
		put("PROCEDURE", 35);
		put("PACKAGE_SPEC", 37);
		put("DB_LINK", 39);
		put("SYNONYM", 41);
		put("INDEX", 42);
		put("TRIGGER", 45);
		put("PACKAGE_BODY", 47);
		put("JOB", 49);
		put("PUBLIC_SYNONYM", 51);
		put("OBJECT_GRANT", 53);

	}
	};

	/**
	 * Has the same entries as the short map, plus REF_CONSTRAINT at rank 29.
	 */
	public static LinkedHashMap<String, Integer> ordered_types_long = new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("TYPE_SPEC", 10);
			put("TYPE_BODY", 13);
			put("SEQUENCE", 15);
			put("DIRECTORY", 17);
			put("CLUSTER", 19);
			put("TABLE", 21);
			put("MATERIALIZED_VIEW_LOG", 23);
			put("MATERIALIZED_VIEW", 25);
			put("VIEW", 27);		
			put("REF_CONSTRAINT", 29);
			put("DIMENSION", 31);
			put("FUNCTION", 33);
			put("PROCEDURE", 35);
			put("PACKAGE_SPEC", 37);
			put("DB_LINK", 39);
			put("SYNONYM", 41);
			put("INDEX", 42);
			put("TRIGGER", 45);
			put("PACKAGE_BODY", 47);
			put("JOB", 49);
			put("PUBLIC_SYNONYM", 51);
			put("OBJECT_GRANT", 53);

		}
	};

	/**
	 * Maps underscore type keys to their spoken SQL forms, for example DB_LINK to "DATABASE LINK".
	 */
	public final static HashMap<String, String> typeNameTransform = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("PACKAGE_SPEC", "PACKAGE");
			put("PACKAGE_BODY", "PACKAGE BODY");
			put("TYPE_SPEC", "TYPE");
			put("TYPE_BODY", "TYPE BODY");
			put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
			put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
			put("DB_LINK", "DATABASE LINK");
			put("PUBLIC_SYNONYM", "PUBLIC SYNONYM");

		}
	};

	/**
	 * Master changelog template whose single include carries the literal placeholder
	 * {filename.xml}, which is not filled in here.
	 */
	public static String getMasterLog() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + "<databaseChangeLog\n"
				+ "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n"
				+ "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
				+ "  <include file=\"{filename.xml}\"/> \n" + "</databaseChangeLog> \n";
	}

	/**
	 * Throws when the version query returns null or empty. Otherwise it returns true only for
	 * versions strictly above 19.2, so "19.2" gives false and "20.1" gives true.
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkApexVersion", conn)
				.getSql());
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException("APEX is not installed in DB or this connection has no access.");
		}
		Version source = new Version(version);
		return source.compareTo(new Version("19.2")) > 0;
	}

	/**
	 * Overwrites the file at path with the master template and closes the writer even when the
	 * write fails.
	 */
	public static void writeMasterLog(Path path) throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile()))) {
			writer.write(getMasterLog());
		}
	}

	public SchemaGenerator(final Connection _conn) {
		dbUtil = DBUtil.getInstance(_conn);
		this.conn = _conn;
	}

	/**
	 * Set true by doSchemaExport when sqlcl_save_capture is "YES". It is never set back to false.
	 */
	boolean capture = false;

	/**
	 * With createFiles true, each changelog and the controller go to disk and progress goes to the
	 * context. Otherwise the returned map collects file name to changelog text, the controller
	 * under its default name, and the screen output under its own key.
	 */
	public HashMap<String, Object> doSchemaExport(boolean createFiles) throws Exception {
		StringBuilder sb = null;
		if ("YES".equals(sqlcl_save_capture)) {
			capture = true;
		}

		HashMap<String, Object> params = LbUtils.getParameters();
		HashMap<String, Object> _ret = new HashMap<String, Object>();
		// Both flags come from string parameters, so a missing value parses as false.
		boolean pubSyns = Boolean.parseBoolean((String) params.get("synonyms"));
		boolean grants = Boolean.parseBoolean((String) params.get("grants"));

		// sb stays null in file mode, and each stage and StopWatch is handed that null.
		if (!createFiles)
			sb = new StringBuilder();

		if (sb == null) {
			LbUtils.getContext().write("\n" + Messages.getString("LB_FLAGS") + "\n");
			LbUtils.getContext().write(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
			LbUtils.getContext().write(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n\n");
		} else {
			sb.append("\n" + Messages.getString("LB_FLAGS") + "\n");
			sb.append(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
			sb.append(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n");
		}
		// The capture objects must exist before loading. The outer finally block drops them
		// however the export ends.
		SchemaGeneratorUtils.createCaptureObjects(conn);

		// When split is true, each file goes into a folder named after its type, for example
		// "table/emp_table.xml".
		boolean split = false;
		if (params.get("split") != null) {
			split = Boolean.parseBoolean((String) params.get("split"));
		}
		try {
			// The order matters: process needs the loaded rows, cleanup acts on what process
			// marked for recursion, and the write loop reads the order that sort produces.
			loadCaptureTable(sb);
			// Copies the table after the stage under the stage name, for example "exp_load", so
			// each stage's result can be inspected.
			if (capture)
				SchemaGeneratorUtils.cloneCaptureTable(conn, "exp_load");

			processCaptureTable(sb);
			if (capture)
				SchemaGeneratorUtils.cloneCaptureTable(conn, "exp_process");
			cleanupCaptureTable(sb);
			if (capture)
				SchemaGeneratorUtils.cloneCaptureTable(conn, "exp_cleanup");
			sortCaptureTable(sb);
			if (capture)
				SchemaGeneratorUtils.cloneCaptureTable(conn, "exp_sort");
			StopWatch stopWatch = new StopWatch("Method writeChangeLogs", sb);
			// Lists the files from processCaptureTable that got no parsed object name.
			if (no_parse_files.size() > 0) {
				if (createFiles)
					LbUtils.getContext().write("\n" + Messages.getString("LB_NO_PARSE") + "\n");
				else
					sb.append("\n" + Messages.getString("LB_NO_PARSE") + "\n");
				for (String name : no_parse_files) {
					if (createFiles)
						LbUtils.getContext().write(name + "\n");
					else
						sb.append(name + "\n");
				}
			}

			LinkedList<String> includes = new LinkedList<String>();
			String oType;
			String filename;

			// Each row gives the object name, type, file name and DDL Clob, in that column order.
			String writeFiles = QueryUtils.getXMLQueries().getQuery("writeCaptureTable", conn).getSql();
			PreparedStatement pstatement = conn.prepareStatement(writeFiles);
			try {
			ResultSet rs = pstatement.executeQuery();

			while (rs.next()) {
				try {

					// These parameters are the shared input of getChangeLog and must all be set
					// before it is called. The type is stored in upper case, while the file name
					// is used in lower case.
					LbUtils.setParameter("object-name", rs.getString(1));
					oType = rs.getString(2).toLowerCase();
					filename = rs.getString(3).toLowerCase();
					LbUtils.setParameter("object-type", oType.toUpperCase());

					if (split)
						filename = oType + "/" + filename;
					LbUtils.setParameter("filename", filename);
					// A non-empty ddl here lets cleanDdlParam skip reloading the object from the
					// database.
					LbUtils.setParameter("ddl", LiquibaseStringUtils.clobToString(rs.getClob(4)));

					String file;
					// writeFile returns the path it wrote, and that path later becomes the include
					// entry.
					if (createFiles) {
						file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("filename"),
								getChangeLog());
					} else {
						file = filename;
						_ret.put(file, getChangeLog());
					}
					includes.add(file);
				} catch (Exception e) {
					// A failing row is logged and reported, and the loop goes on with the next
					// row, so the controller includes only the rows that succeeded.
					LbUtils.log(e);
					LbUtils.report("Error generating changelog");
				}
			}
			} finally {
				// the capture table is dropped below: a database may refuse that while its rows are open
				pstatement.close();
			}
			// The controller is built only after all rows are read, so its includes keep the
			// sorted order.
			if (createFiles)
				LbFileUtils.writeFile(LbUtils.getContext(), LBOptions.DEFAULT_CONTROLLER_NAME,
						genLbController(includes));
			else {
				_ret.put(LBOptions.DEFAULT_CONTROLLER_NAME, genLbController(includes));
			}
			stopWatch.end(sb);
			// The stopwatch receives sb before the map copies its text, so the timing line is part
			// of the returned screen output.
			if (sb == null)
				LbUtils.getContext().write("\n");
			else
				_ret.put(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME, sb.toString());
			return _ret;
		} finally {
			SchemaGeneratorUtils.dropCaptureObjects(conn);
		}
	}

	/**
	 * Builds the controller as a header, one include per file in list order, and a footer.
	 */
	public String genLbController(final LinkedList<String> files) {
		StringBuilder sb = new StringBuilder();
		sb.append(genControllerHeader());
		for (String file : files) {
			sb.append(genControllerInclude(file));
		}
		sb.append(genControllerFooter());
		return sb.toString();
	}

	// Generate liquibase change
	public String getChangeLog() throws DatabaseException, SQLException, NoSuchAlgorithmException, ObjectNotFoundException {
	
		// Must run first: it may load the DDL from the database and it normalizes it, and
		// everything below reads the cleaned value.
		cleanDdlParam();
		String oType = LbUtils.getParameter("object-type");
		String oName = LbUtils.getParameter("object-name");
		String ddlXml = LbUtils.getParameter("ddl");
		String context = LbUtils.getParameter("contexts");
		String label = LbUtils.getParameter("labels");
		boolean fail = LbUtils.getBoolenParameter("fail-on-error");
		boolean replace = LbUtils.getBoolenParameter("replace");
		boolean runonchange = LbUtils.getBoolenParameter("runonchange");
		boolean runalways = LbUtils.getBoolenParameter("runalways");
		boolean disableTrans = false;
		
		String rawChangeLogString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<databaseChangeLog \n"
				+ "	xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
				+ "	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
				+ "	xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
				+ "	xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
				+ "	http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
				+ "	<changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
				+ "		<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
				+ "			<n0:source><![CDATA[%SOURCE%]]></n0:source>\n" + "		</n0:%CHANGE_TYPE%>\n"
				+ "	</changeSet>\n" + "</databaseChangeLog>\n";

		// Placeholders here are filled one by one below, and every optional one is filled either
		// with an attribute or with nothing.
		String change = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<databaseChangeLog \n"
				+ "	xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
				+ "	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
				+ "	xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
				+ "	xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
				+ "	http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
				+ "	<changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
				+ "		<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
				+ "			<n0:source><![CDATA[%SOURCE%]]></n0:source>\n" + "		</n0:%CHANGE_TYPE%>\n"
				+ "	</changeSet>\n" + "</databaseChangeLog>\n";

		String schema = conn.getSchema();
		// The changeSet id is the SHA-1 of the DDL, so the same DDL always gets the same id.
		change = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(ddlXml), change);
		// The author is the current schema in parentheses, for example "(HR)-Generated".
		change = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + conn.getSchema() + ")-Generated", change);
		if (oName != null) {
			// Double quotes are removed from the name so it cannot break the objectName attribute.
			change = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", oName.replaceAll("\"", ""), change);
		}
		if (oType != null) {
			change = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", oType, change);
		}
		if (schema != null) {
			change = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, change);
		}
		// Splits any "]]>" in the DDL across two CDATA sections, so "a]]>b" becomes
		// "a]]]]><![CDATA[>b" and the section is not ended early.
		change = LiquibaseStringUtils.replaceVal("%SOURCE%", ddlXml.replaceAll("\\]\\]\\>", "]]]]><![CDATA[>"), change);
		// SXML types come first; then COMMENT; then SCRIPT by object name; then any other SCRIPT;
		// and ddlChangeTypes covers the rest.
		if (DbmsMetaUtils.isSxmlType(oType.toUpperCase())) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject", change);
		} else if ("COMMENT".equalsIgnoreCase(oType)) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createOracleComment", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else if ("SCRIPT".equalsIgnoreCase(oType) && "ORDS".equals(oName)) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOrdsScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else if ("SCRIPT".equalsIgnoreCase(oType) && "APEX".equals(oName)) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runApexScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
			disableTrans = true;
		} else if ("SCRIPT".equalsIgnoreCase(oType)) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else {
			// A type missing from ddlChangeTypes gets null for the change type here.
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", ddlChangeTypes.get(oType.toUpperCase()), change);
		}
		// Clears %SOURCE_TYPE% for the branches that did not set it.
		change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "", change);
		// Puts a "/" line between a trigger body and the ALTER TRIGGER after it, so "END;\nALTER
		// TRIGGER" becomes "END;\n/\nALTER TRIGGER".
		if ("TRIGGER".equals(oType)) {
			change = change.replaceAll("END;\\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
		}

		if (fail) {
			change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", change);
		} else {
			change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"false\"", change);
		}

		if (replace) {
			change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", change);
		} else {
			change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"false\"", change);
		}

		// The context and label attributes appear only for non-empty parameters.
		if (context != null && !context.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
		} else {
			change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
		}
		
		if (label != null && !label.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\"" + label + "\"", change);
		} else {
			change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
		}

		// runOnChange and runAlways are always written, each one true or false.
		String runOptions = "";

		if (runonchange) {
			runOptions = "runOnChange=\"true\" ";
		} else {
			runOptions = "runOnChange=\"false\" ";
		}

		if (runalways) {
			runOptions = runOptions + "runAlways=\"true\" ";
		} else {
			runOptions = runOptions + "runAlways=\"false\" ";
		}
		// Added only for the branch that set disableTrans.
		if (disableTrans) {
			runOptions = runOptions + "runInTransaction=\"true\" ";
		}

		if (runOptions != null && !runOptions.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, change);
		} else {
			change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", null, change);
		}
		return change;
	}

	/**
	 * Exports one module as a SCRIPT changelog through the export function, and closes the call
	 * even on failure.
	 */
	public  String getOrdsModuleChangeLog() throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		String module = LbUtils.getParameter("module-name");
		boolean enable = LbUtils.getBoolenParameter("include-enable-schema");
		boolean privs = LbUtils.getBoolenParameter("include-privs");
		CallableStatement stmt = null;
		try {
			// The flags go in as integers, with 0 meaning true, and each CASE turns them into
			// PL/SQL booleans, which are not bound directly here.
			String ordsQuery = "begin ? := ords_metadata.ords_export.export_module(P_MODULE_NAME => ?, P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
			stmt = conn.prepareCall(ordsQuery);
			stmt.registerOutParameter(1, java.sql.Types.CLOB);
			stmt.setString(2, module);
			stmt.setInt(3, (enable ? 0 : 1));
			stmt.setInt(4, (privs ? 0 : 1));
			stmt.execute();
			Clob script = stmt.getClob(1);
			// Sets the shared parameters that getChangeLog reads, the same way the export loop
			// does.
			LbUtils.setParameter("object-name", "ORDS");
			LbUtils.setParameter("object-type", "SCRIPT");
			LbUtils.setParameter("ddl", LiquibaseStringUtils.clobToString(script));
			return getChangeLog();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					;
				}
		}
	}

	/**
	 * Does the same as getOrdsModuleChangeLog for the whole schema, without a module name.
	 */
	public String getOrdsSchemaChangeLog() throws SQLException, IOException, DatabaseException, NoSuchAlgorithmException, ObjectNotFoundException {
		boolean enable = LbUtils.getBoolenParameter("include-enable-schema");
		boolean privs = LbUtils.getBoolenParameter("include-privs");

		CallableStatement stmt = null;
		try {
			String ordsQuery = "begin ? := ords_metadata.ords_export.export_schema(P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end , P_INCLUDE_PRIVS => case when ?=0 then true else false end); end; ";
			stmt = conn.prepareCall(ordsQuery);
			stmt.registerOutParameter(1, java.sql.Types.CLOB);
			stmt.setInt(2, (enable ? 0 : 1));
			stmt.setInt(3, (privs ? 0 : 1));
			stmt.execute();
			Clob script = stmt.getClob(1);
			LbUtils.setParameter("object-name", "ORDS");
			LbUtils.setParameter("object-type", "SCRIPT");
			LbUtils.setParameter("ddl", LiquibaseStringUtils.clobToString(script));
			return getChangeLog();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					;
				}
		}
	}

	/**
	 * Reads and rewrites the shared ddl parameter in place. When it is empty, the object is loaded
	 * by type and name, and an object that is still empty raises ObjectNotFoundException.
	 */
	private void cleanDdlParam() throws DatabaseException, ObjectNotFoundException {
		String ddl = LbUtils.getParameter("ddl");

		if ((ddl == null) || (ddl.isEmpty())) {
			ddl = DbmsMetaUtils.getObjectFromDb(conn, LbUtils.getParameter("object-type"),
					LbUtils.getParameter("object-name"));
			if (ddl == null || ddl.length() == 0) {
				throw new ObjectNotFoundException(Messages.getString("LB_NO_OBJECT"));
			}

		}

		// Job DDL loses all its double quotes.
		if ("JOB".equalsIgnoreCase(LbUtils.getParameter("object-type"))) {
			ddl = ddl.replaceAll("\"", "");
		}
		if ("JOB".equalsIgnoreCase(LbUtils.getParameter("object-type")) && ddl.toUpperCase().contains("CREATE_PROGRAM")) {
			ddl = ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(ddl));
		}

		// Drops a blank line before a trigger terminator, so "END;\n\n/" becomes "END;\n/".
		if ("TRIGGER".equalsIgnoreCase(LbUtils.getParameter("object-type"))) {
			ddl = ddl.replace("\n\n/", "\n/");
		}

		LbUtils.setParameter("ddl", ddl);
	}

	/**
	 * Handles each row the recursion query returns by splitting its ref constraints into a
	 * separate REF_CONSTRAINT record. Errors are reported, not thrown, and the commit below still
	 * runs.
	 */
	private void cleanupCaptureTable(StringBuilder sb) throws SQLException, UnknownPropertySetNameException, DatabaseException {
		StopWatch stopWatch = new StopWatch("Method cleanupCaptureTable", sb);

		String queryCaptureTableRecursion = QueryUtils.getXMLQueries().getQuery("queryCaptureTableRecursion", conn)
				.getSql();
		String getRefConstraints = QueryUtils.getXMLQueries().getQuery("getRefConstraints", conn).getSql();
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		try {
			pstatement = conn.prepareStatement(queryCaptureTableRecursion);
			rs = pstatement.executeQuery();
			while (rs.next()) {
				ExportRec expRec = new ExportRec(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getClob(4),
						rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8));
				// Reapplies the user's DDL settings for each row before REF_CONSTRAINTS is
				// switched off, so the reload uses them.
				HashMap<String, Object> ddls = LbUtils.getContext().getParameterInstance().getParameters("ddl.parms");
				if (ddls != null) {
					for (String key : ddls.keySet()) {
						SetDDLSettings.setDDLParameter(conn, key, ddls.get(key).toString());
					}
				}

				// Reload the object without ref constraints; they go into a separate record
				SetDDLSettings.setDDLParameter(conn, "REF_CONSTRAINTS", SetDDLSettings.SET_DDL_OPTIONS.OFF.toString());
				expRec.setSource(DbmsMetaUtils.getObjectFromDb(conn, expRec.getObjType(), expRec.getObjName()));
				SetDDLSettings.setDDLParameter(conn, "REF_CONSTRAINTS", SetDDLSettings.SET_DDL_OPTIONS.ON.toString());

				// ONAME binds the source object name into the ref-constraint query.
				HashMap<String, String> binds = new HashMap<String, String>();
				binds.put("ONAME", expRec.getObjName());
				ExportRec rRec = new ExportRec(expRec);
				// The copy keeps the source seq with its sign flipped, for example 7 becomes -7,
				// so it differs from the source record.
				rRec.setSeq(rRec.getSeq() * -1);
				rRec.setObjType("REF_CONSTRAINT");
				rRec.setSource(dbUtil.executeReturnOneCol(getRefConstraints, binds));
				// Rank 100 is above every rank in the ordered type maps.
				rRec.setRank(100);
				rRec.setObjName(expRec.getObjName() + "_RC");
				rRec.setFileName(expRec.getObjName() + "_REF_CONSTRAINTS.xml");
				// Parses the ref-constraint DDL for its name and dependencies before the row is
				// inserted.
				rRec = loadDeps(rRec);
				rRec.createRec();
				// The reloaded source record is saved with empty deps and a dep count of 0, keyed
				// by its type and seq.
				expRec.setDeps("");
				expRec.setDepCount(0);
				expRec.updateBySeq();
			}
		} catch (Exception e) {
			LbUtils.report(e);
		} finally {
			if (pstatement != null)
				try {
					pstatement.close();
				} catch (SQLException e) {
					;
				}
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					;
				}
		}
		// A failing commit here does not stop the method.
		try {
			conn.commit();
		} catch (SQLException e) {
			;
		}
		stopWatch.end(sb);
	}

	private String genControllerFooter() {
		return "</databaseChangeLog> \n";
	}

	private String genControllerHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ ApexUtils.commentParamSettings("ddl.parms", ApexUtils.Position.TOP)
				+ "\n"
				+ ApexUtils.commentParamSettings("lb.parameters", ApexUtils.Position.BOTTOM)
				+ "\n"
				+ "<databaseChangeLog \n"
				+ "        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
				+ "        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
				+ "        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
				+ "        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
				+ "        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
	}

	/**
	 * Removes the prefix that prependCD gives for an empty name, so includes are written relative
	 * to that folder.
	 */
	private String genControllerInclude(String filename) {
		String cleanFileName = filename;
		if (filename.contains(LbUtils.getContext().prependCD(""))) {
			cleanFileName = filename.replace(LbUtils.getContext().prependCD(""), "");
		}
		String include = "  <include file=\"%FILE%\"/> \n";
		return LiquibaseStringUtils.replaceVal("%FILE%", cleanFileName, include);
	}

	/**
	 * Returns all comment DDL for one object as a single string, or null when there is none.
	 */
	private String getComments(final String oName) throws IOException, SQLException {
		String querycomments = QueryUtils.getXMLQueries().getQuery("querycomments", conn).getSql();
		String ddlSetup = QueryUtils.getXMLQueries().getQuery("ddlSetup", conn).getSql();

		StringBuilder sb = new StringBuilder();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Runs the setup query and closes it before the comments query reuses stmt.
			stmt = conn.prepareStatement(ddlSetup);
			stmt.executeQuery();
			stmt.close();

			stmt = conn.prepareStatement(querycomments);
			stmt.setString(1, oName);

			rs = stmt.executeQuery();

			// Each row holds one comment statement as a Clob, and they are joined with no
			// separator.
			while (rs.next()) {
				Clob clob = rs.getClob(1);
				String sql = LiquibaseStringUtils.clobToString(clob);
				sb.append(sql);
			}

			if (sb.toString().length() > 0) {
				return sb.toString();
			}
			return null;
		} catch (SQLException e) {
			// Error 31608 means there are no comments to return
			if (e.getErrorCode() == 31608) {
				return null;
			}
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					;
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					;
				}
			}

		}
	}

	/**
	 * Returns 40 lowercase hex digits. The %040x format pads with leading zeros, so a digest
	 * starting with a zero byte still gives 40 characters.
	 */
	private final String getSha1fromString(final String data) throws NoSuchAlgorithmException
	{
		final MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.reset();
		digest.update(data.getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, digest.digest()));
	}

	/**
	 * Runs the load call once per type that is not skipped, binding the type and its rank, and
	 * records a split time for each type.
	 */
	private void loadCaptureTable(StringBuilder sb) throws SQLException {
		ScriptRunnerContext ctx = LbUtils.getContext();
		boolean pubSyns = LbUtils.getBoolenParameter("synonyms");
		boolean grants = LbUtils.getBoolenParameter("grants");
		String filter = LbUtils.getParameter("filter");
		StopWatch stopWatch = new StopWatch("Method loadCaptureTable", sb);
		String callLoadCapture = QueryUtils.getXMLQueries().getQuery("callLoadCapture", conn).getSql();
		String key = "";

		try (CallableStatement statement = conn.prepareCall(callLoadCapture)) {
			// Iteration follows insertion order, so TYPE_SPEC is loaded first and OBJECT_GRANT
			// last.
			LinkedHashMap<String, Integer> ordered_types = ordered_types_short;
			for (Map.Entry<String, Integer> entry : ordered_types.entrySet()) {
				key = entry.getKey();
				// Public synonyms are skipped unless synonyms is set, and grant types unless
				// grants is set.
				if (("PUBLIC_SYNONYM".equals(key) && !pubSyns)
						|| (("OBJECT_GRANT".equals(key) || "SYSTEM_GRANT".equals(key) || "ROLE_GRANT".equals(key)) && !grants)) {
					continue;
				}
				Integer rank = entry.getValue();
				statement.setString("otype", key);
				statement.setInt("rank", rank);
				// The DDL settings and the filter are bound only when ddl.parms exists.
				if (null != ctx.getParameterInstance().getParameters("ddl.parms")) {
					statement.setString("inherit", (String) ctx.getParameterInstance().getParameters("ddl.parms")
							.get("INHERIT"));
					statement.setString("sqlterminator", (String) ctx.getParameterInstance()
							.getParameters("ddl.parms").get("SQLTERMINATOR"));
					statement.setString("specification", (String) ctx.getParameterInstance()
							.getParameters("ddl.parms").get("SPECIFICATION"));
					statement.setString("size_byte_keyword", (String) ctx.getParameterInstance()
							.getParameters("ddl.parms").get("SIZE_BYTE_KEYWORD"));
					statement.setString("pretty", (String) ctx.getParameterInstance().getParameters("ddl.parms")
							.get("PRETTY"));
					statement.setString("force", (String) ctx.getParameterInstance().getParameters("ddl.parms")
							.get("FORCE"));
					statement.setString("inserts", (String) ctx.getParameterInstance().getParameters("ddl.parms")
							.get("INSERT"));
					statement.setString("body", (String) ctx.getParameterInstance().getParameters("ddl.parms")
							.get("BODY"));
					statement.setString("constraints_as_alter", (String) ctx.getParameterInstance()
							.getParameters("ddl.parms").get("CONSTRAINTS_AS_ALTER"));
					statement.setString("ref_constraints", (String) ctx.getParameterInstance()
							.getParameters("ddl.parms").get("REF_CONSTRAINTS"));
					// Double quotes are removed from the filter before it is bound.
					if (filter != null) {
						statement.setString("filter", filter.replaceAll("\"", ""));
					} else {
						statement.setString("filter", filter);
					}

				}
				statement.execute();
				stopWatch.split("Type - " + key, sb);
			}
		} finally {
			stopWatch.end(sb);
		}
	}

	/**
	 * Parses the record's DDL, takes the first name found as the object name without quotes, and
	 * stores its referenced names, in upper case and without quotes, as a comma list.
	 */
	private ExportRec loadDeps(ExportRec expRec) throws SQLException, IOException {

		SqlRecognizer recognizer = new SqlRecognizer(expRec.getDDL());
		List<String> names = recognizer.getObjectNames();
		List<String> deps = recognizer.getReferencedTypes();
		List<String> cleandep = new LinkedList<String>();

		if (names != null && names.size() > 0) {
			expRec.setObjName(names.get(0).replaceAll("\"", ""));
		}
		for (String dep : deps) {
			dep = dep.toUpperCase().replace("\"", "");
			cleandep.add(dep);
		}
		String depList = Joiner.on(",").join(cleandep);
		// Caps the list at 4000 characters and then cuts back to the last comma so no name is left
		// partial. For example, if the 4000th character falls inside "EMP_VIEW", the list ends at
		// the name before it.
		if (depList.length() > 4000) {
			depList = depList.substring(0, 4000);
			depList = depList.substring(0, depList.lastIndexOf(","));
		}
		expRec.setDeps(depList);
		// The count covers every dependency found, even when the stored list was cut short.
		expRec.setDepCount(deps.size());
		return expRec;
	}

	/**
	 * Names each captured row and stores its dependencies, adds comment rows for tables and views,
	 * and then runs the recursion check on the processed table.
	 */
	private void processCaptureTable(StringBuilder sb) throws SQLException, IOException {
		StopWatch stopWatch = new StopWatch("Method processCaptureTable", sb);
		String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTable", conn).getSql();
		String checkRecursion = QueryUtils.getXMLQueries().getQuery("callCheckRecursion", conn).getSql();
		PreparedStatement pstatement = conn.prepareStatement(queryCaptureTable);
		ResultSet rs = null;
		try {
		rs = pstatement.executeQuery();
		int counter = 0;
		int badFile = 0;

		while (rs.next()) {
			ExportRec expRec = new ExportRec(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getClob(4),
					rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8));

			expRec = loadDeps(expRec);

			// A parsed name gives "name_type.xml" in lower case, so EMP and TABLE give
			// "emp_table.xml".
			if (expRec.getObjName() != null) {
				expRec.setFileName((expRec.getObjName() + "_" + expRec.getObjType() + ".xml").toLowerCase());
			} else if (!"REF_CONSTRAINT".equals(expRec.getObjType()) && !"ROLE_GRANT".equals(expRec.getObjType())
					&& !"OBJECT_GRANT".equals(expRec.getObjType()) && !"SYSTEM_GRANT".equals(expRec.getObjType())
					&& !"MATERIALIZED_VIEW_LOG".equals(expRec.getObjType())) {
				// Unparsed rows of other types get numbered NOPARSE files, for example
				// "function_noparse_0.xml", and are listed for the report.
				expRec.setFileName((expRec.getObjType() + "_" + "NOPARSE_" + badFile++ + ".xml").toLowerCase());
				no_parse_files.add(expRec.getFileName());
			} else {
				// Grants, ref constraints and materialized view logs with no name take a shared
				// counter. The first one, an OBJECT_GRANT, is named "object_grant0" and gets
				// "object_grant_0.xml".
				expRec.setObjName(expRec.getObjType().toLowerCase() + counter);
				expRec.setFileName((expRec.getObjType() + "_" + counter++ + ".xml").toLowerCase());
			}
			// Saves the name, file name and dependencies before any comment row refers to this
			// object.
			expRec.updateBySeq();
			if (expRec.getObjName() != null
					&& ("TABLE".equalsIgnoreCase(expRec.getObjType()) || "VIEW".equalsIgnoreCase(expRec.getObjType()))) {
				ExportRec cRec = new ExportRec();
				// A comment row uses rank 65 and the parent's seq, and depends on the parent name
				// alone.
				cRec.setRank(65);
				cRec.setSeq(expRec.getSeq());
				String comments = getComments(expRec.getObjName());
				if (comments != null) {
					cRec.setFileName((expRec.getObjName() + "_comments.xml").toLowerCase());
					cRec.setObjName(expRec.getObjName() + "_COMMENTS");
					cRec.setSource(comments);
					cRec.setObjType("COMMENT");
					cRec.setDeps(expRec.getObjName());
					cRec.setDepCount(1);
					cRec.createRec();
				}
			}

		}
		} finally {
			// the rows are read: their query is closed (JavaDB drops no table a query has open on it)
			if (rs != null)
				rs.close();
			pstatement.close();
		}
		// Runs only after the read above is closed.
		CallableStatement statement = conn.prepareCall(checkRecursion);
		statement.execute();
		statement.close();
		stopWatch.end(sb);
	}

	/**
	 * Orders the capture table through a stored call that the write loop then depends on.
	 */
	private void sortCaptureTable(StringBuilder sb) throws SQLException {
		StopWatch stopWatch = new StopWatch("Method sortCaptureTable", sb);
		String query = QueryUtils.getXMLQueries().getQuery("callSortCapture", conn).getSql();
		try (CallableStatement statement = conn.prepareCall(query)) {
			statement.execute();
			stopWatch.end(sb);
		} catch (SQLException e) {
			// On failure the work so far is committed, then the error is logged and rethrown.
			try {
				conn.commit();
			} catch (SQLException e1) {
				;
			}
			LbUtils.log(e);
			throw e;
		}
	}
}
