/*
 * Builds an Oracle data dictionary search as one SQL text plus an ordered list of bind values,
 * runs it over a named connection and turns each result row into a navigation URL. The prepare
 * methods append one or more selects, joined to earlier text by union all (or union for database
 * links), and push bind values in the same order as their placeholders, so query and binds stay
 * aligned across calls. The constructors first probe whether the connection can read DBA_OBJECTS,
 * and that flag picks the dictionary view in the object queries. fetch(String) returns every
 * matching URL, fetch() returns one and prefers rows owned by the node owner, and cancel stops the
 * statement a fetch is running.
 */
package oracle.dbtools.parser.plsql;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Query and binds are only ever appended to and never cleared, so each search needs a new
 * instance: prepare calls first, then one fetch.
 */
public class Query {

	private static final Logger logger = Logger.getLogger(Query.class
			.getName());
	/**
	 * The same name is looked up in Connections for the DBA probe, in DBUtil's resolver for both
	 * fetches, and passed into every URL built.
	 */
	private String connectionName;

	/**
	 * Every select appended here must yield the same eight columns in the same order (NAME, LINE,
	 * COL, USAGE, TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME), or the unions fail.
	 */
	private StringBuffer query = new StringBuffer();
	/**
	 * One entry per ? in the query text, in textual order; fetch binds entry i-1 to parameter i.
	 */
	private List<String> binds = new ArrayList<String>();
	/**
	 * fetch() compares each row's OWNER with this value, ignoring case, to choose the preferred
	 * row.
	 */
	private String nodeOwner;
	/**
	 * Set only by the three-argument constructor, together with isTblSpace, which switches the
	 * object queries to the dba_segments join.
	 */
	private String tablespaceName = null;

	/**
	 * Becomes true only when the probe statement executes without error; on a null connection or
	 * any failure it stays false and all_objects is used.
	 */
	private boolean isDba = false;
	private boolean isTblSpace = false;


	public Query(String connectionName, String owner) {
		this.connectionName = connectionName;
		this.nodeOwner = owner;
		checkDbaAccess(connectionName);
	}

	public Query(String connectionName, String owner, String tblSpace) {
		this.connectionName = connectionName;
		this.nodeOwner = owner;
		this.tablespaceName = tblSpace;
		this.isTblSpace = true;		
		checkDbaAccess(connectionName);
	}

	/**
	 * The where 1=2 clause makes the probe return no rows, so it only tests whether the view can
	 * be read. A SQL error with code 942 returns quietly, other SQL errors are logged. The
	 * statement is closed in finally, but the connection from Connections is left open.
	 */
	private void checkDbaAccess(String con) {
		String sql = "select 1 from DBA_OBJECTS where 1=2";
		Statement st = null;
		try {

			Connection connection = Connections.getInstance().getConnection(con);
			if (connection != null) {
				st = connection.createStatement();
				st.execute(sql);
				isDba = true;
			}

		} catch (SQLException sqle) {
			if (sqle.getErrorCode() != 942) { 
				logger.severe(query.toString());
				logger.severe(sqle.getMessage());
			}
			return;
		} catch (DBException e) {
			logger.severe(e.getMessage());
			return;
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Limit on the number of rows that can be returned from each search
	 */
	public int limit() {
		// Used in every rownum filter and in the row-limit dialog. The field initializers below
		// call it while the instance is built, so their limit is fixed at construction.
		return 500;
	}

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String literal(String value) {
		// The tablespace name is pasted into the SQL text rather than bound, so quotes must be
		// doubled: O'X becomes O''X. A null stays null and would concatenate as the word null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * NAME and USAGE are null and LINE and COL are -1 for object rows. fetch tests LINE < 0 to
	 * build an object URL instead of a source position.
	 */
	public String QUERY_ALL_OBJECTS() {
	    // JAVA CLASS objects are left out; the other java object types are reported as 'JAVA'
		return "select null name, -1 LINE, -1 COL, null USAGE, \n" +
				"case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  TYPE, \n" +
				"OWNER, case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" +
				"obj.OBJECT_NAME \n"+ 
				" from sys."+ (isDba ? "dba_objects" : "all_objects") +" obj where rownum <= "
				+ limit()+" and obj.object_type != 'TABLE PARTITION'"
                +" and obj.object_type != 'TABLE SUBPARTITION'"
                +" and obj.object_type != 'JAVA CLASS'";
	}

	/**
	 * The first branch keeps objects that own a segment in the tablespace. The second keeps
	 * objects whose type matches no segment type in that tablespace, joined to dba_segments on
	 * owner only. Union drops duplicate rows, and each branch has its own rownum cap. The
	 * tablespace name is compared exactly as given.
	 */
	public final String QUERY_ALL_OBJECTS_TBLSPACE() {
	    // JAVA CLASS objects are left out; the other java object types are reported as 'JAVA'
		return "select null name, -1 LINE, -1 COL, null USAGE, \n" +
				"case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  TYPE, \n" +
				"obj.OWNER, case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" +
				"obj.OBJECT_NAME \n"+
				" from sys."+ (isDba ? "dba_objects" : "all_objects") +" obj, sys.dba_segments seg" +
				" where rownum <= "+ limit()
                +" and obj.object_type != 'TABLE PARTITION'"
                +" and obj.object_type != 'TABLE SUBPARTITION'"
                +" and obj.object_type != 'JAVA CLASS'"
				+" and obj.object_name = seg.segment_name" +
				" and obj.owner = seg.owner" +
				" and seg.tablespace_name = '"+ literal(tablespaceName) + "'" + //Case sensitive--normally UPPER
				" union "+
				"select null name, -1 LINE, -1 COL, null USAGE, \n" +
				"case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  TYPE, \n" +
				"obj.OWNER, case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" +
				"obj.OBJECT_NAME \n"+
				" from sys."+ (isDba ? "dba_objects" : "all_objects") +" obj, sys.dba_segments seg" +
				" where rownum <= "+ limit()
                +" and obj.object_type != 'TABLE PARTITION'"
                +" and obj.object_type != 'TABLE SUBPARTITION'"
                +" and obj.object_type != 'JAVA CLASS'"
				+" and obj.owner = seg.owner" +
				" and NOT obj.object_type in (select distinct segment_type from sys.dba_segments where tablespace_name = '"+ literal(tablespaceName) + "')"; //Case sensitive--normally UPPER
	}

	/**
	 * No rownum and no where clause here, so the first criterion appended to it must begin with
	 * where (see OWNER_CRITERIA_MAT_VIEW_LOG). The master table name is reported as OBJECT_NAME.
	 */
	public final String QUERY_MAT_VIEW_LOG_OBJECTS() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n" +
				" 'MATERIALIZED VIEW LOG' TYPE, log_owner OWNER, \n" +
				" 'MATERIALIZED VIEW LOG' OBJECT_TYPE, master OBJECT_NAME \n"+
		" from all_snapshot_logs";
	}
	
	/**
	 * NAME carries the column name with LINE -1, so fetch shows such a row as table.column, for
	 * example EMP.ENAME.
	 */
	private final String QUERY_ALL_COLUMNS = "select c.column_name name, -1 LINE, -1 COL, null USAGE, o.object_type TYPE, c.OWNER, o.object_type OBJECT_TYPE, c.table_NAME OBJECT_NAME \n"+
		" from sys.all_tab_columns c, all_objects o \n"+
		" where c.table_name=o.object_name and c.owner = o.owner and rownum <= "
	+ limit();	
	private static final String COL_OWNER_CRITERIA = " and c.owner = ? ";
	private static final String COL_LIKE_CRITERIA = " and c.column_name like ? ";

	
	/**
	 * These rows carry real LINE and COL values, so fetch turns them into source positions.
	 */
	private final String QUERY_ALL_IDENTIFIERS = "select name, LINE, COL, USAGE, TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME \n"+
	" from sys.all_identifiers where rownum <= "
	+ limit();
	private static final String NAME_LIKE_CRITERIA = " and name like ? ";
	private static final String USAGE_CRITERIA = " and usage = ? ";
	private static final String TYPE_CRITERIA = " and type = ? ";
	
	private final String QUERY_ALL_SOURCE = 
		"select text name, LINE, instr(upper(text),upper(?)) COL, null USAGE, TYPE, OWNER, type OBJECT_TYPE, name OBJECT_NAME \n"+
		" from sys.all_source where rownum <= "
	+ limit() + " \n"
	+" and upper(text) like upper(?) and name not like 'BIN$%' \n"
	+" and (instr(text,'--')<=0 or instr(text,'--')>instr(upper(text),upper(?))) \n"
	+" and (instr(text,'/*')<=0 or instr(text,'/*')>instr(upper(text),upper(?)))";

	private static final String NAME_CRITERIA = " and name = ? ";
	
	
	/**
	 * This cap uses < rather than <=, so it returns at most limit() - 1 rows.
	 */
	private final String QUERY_ALL_PROCEDURES = "select null name, -1 LINE, -1 COL, null USAGE, object_type TYPE, OWNER, object_type OBJECT_TYPE, OBJECT_NAME \n"+
		" from sys.all_procedures where rownum < "
		+ limit() ;	
	private static final String PKG_NAME = " and object_name = ? ";
	private static final String PROC_NAME = " and procedure_name = ? ";
	private static final String PLSQL_OBJ_TYPES = " and object_type in ('PROCEDURE','FUNCTION','PACKAGE') ";

	public final String QUERY_DATABASE_LINK() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n" +
		" 'DATABASE LINK' TYPE, owner OWNER, \n" +
		" 'DATABASE LINK' OBJECT_TYPE, db_link OBJECT_NAME \n"+
		" from all_db_links where rownum <= " + limit();
	}
	private static final String DATABASE_LINK_LIKE_CRITERIA = " and db_link like ? ";
	
	private static final String OBJECT_TYPE_CRITERIA = " and object_type = ? ";
	/**
	 * Assembled in prepareAllObjects: for two types the pieces give " and object_type in ( ?, ?
	 * )", with one bind per type.
	 */
	private static final String OBJECT_TYPES_CRITERIA_START = " and object_type in (";
	private static final String OBJECT_TYPES_CRITERIA = " ?";
	private static final String OBJECT_TYPES_CRITERIA_NEXT = ",";
	private static final String OBJECT_TYPES_CRITERIA_END = " )";

	private static final String OBJ_CRITERIA = " and object_name = ? ";
	private static final String OWNER_CRITERIA = " and owner = ? ";

	/**
	 * Qualified with obj. because the tablespace query also joins dba_segments, which has its own
	 * owner column.
	 */
	private static final String TBLSPACE_OWNER_CRITERIA = " and obj.owner = ? ";

	private static final String OBJ_LIKE_CRITERIA = " and object_name like ? ";

	/**
	 * The log query has no where clause of its own, so the owner filter opens one. LOG1 follows it
	 * and LOG2 is used when no owner is given.
	 */
	private static final String OWNER_CRITERIA_MAT_VIEW_LOG = " where log_owner = ? ";
	private static final String OBJ_LIKE_CRITERIA_MAT_VIEW_LOG1 = " and master like ? ";
	private static final String OBJ_LIKE_CRITERIA_MAT_VIEW_LOG2 = " where master like ? ";
	


	/**
	 * A dotted name is split at the first dot: "scott.emp%" binds SCOTT as owner and EMP% as the
	 * like pattern. Binds are added in the order owner, name, type, matching the criteria.
	 */
	public void prepareAllObjects(String object_name, String object_type) {
		if (query.length() > 0)
			query.append("\n union all \n");

		String sql = isTblSpace ? QUERY_ALL_OBJECTS_TBLSPACE() : QUERY_ALL_OBJECTS();
		String owner = null;
		// indexOf('.') > 0 means a leading dot is not treated as an owner prefix and stays in the
		// name.
		if (object_name != null && !"".equals(object_name) && object_name.indexOf('.') > 0) {
			owner = object_name.substring(0, object_name.indexOf('.'));
			object_name = object_name.substring(object_name.indexOf('.') + 1);
			sql += isTblSpace ? TBLSPACE_OWNER_CRITERIA : OWNER_CRITERIA;
			binds.add(owner.toUpperCase());
		}
		if (object_name != null && !"".equals(object_name)) {
			sql += OBJ_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(object_name));
		}
		// ALL, ALL OBJECTS, the empty string and null all mean no type filter.
		if (object_type != null && !"ALL".equals(object_type) && !"ALL OBJECTS".equals(object_type) && !"".equals(object_type)) {
			sql += OBJECT_TYPE_CRITERIA;
			binds.add(object_type.toUpperCase());
		}

		query.append(sql);
	}

	
	// Quoted identifiers lose their quotes and keep their case; mixed-case input is kept, anything else is upper-cased
	private String conditionalUpperCase(String ident){
		boolean firstToLower=true;
		boolean hasUpper=false;
		boolean hasLower=false;
		for(int i=0;i<ident.length();i++){
			char ch=ident.charAt(i);
			if(i==0){
				if(ch=='"'){
					if(ident.endsWith("%"))
						return ident.substring(1,ident.length()-2)+"%";
					else
						return ident.substring(1,ident.length()-1);
				}
			}
			if('A'<=ch && ch<='Z')
				hasUpper=true;
			if('a'<=ch && ch<='z')
				hasLower=true;
			if(hasUpper && hasLower){
				firstToLower=false;
				break;
			}
		}
		if(firstToLower){
			return ident.toUpperCase();
		}
		return ident;
	}
	
	/**
	 * Same as the two-argument form, but the owner comes as its own argument. Criteria and binds
	 * go in the order name, type, owner.
	 */
	public void prepareAllObjects(String object_name, String object_type, String owner) {
		if (query.length() > 0)
			query.append("\n union all \n");

		String sql = isTblSpace ? QUERY_ALL_OBJECTS_TBLSPACE() : QUERY_ALL_OBJECTS();
		if (object_name != null && !"".equals(object_name)) {
			sql += OBJ_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(object_name));
		}
		if (object_type != null && !"ALL".equals(object_type) && !"ALL OBJECTS".equals(object_type) && !"".equals(object_type)) {
			sql += OBJECT_TYPE_CRITERIA;
			binds.add(object_type.toUpperCase());
		}
		if (owner != null && !"".equals(owner)) {
			sql += isTblSpace ? TBLSPACE_OWNER_CRITERIA : OWNER_CRITERIA;
			binds.add(owner.toUpperCase());
		}

		query.append(sql);
	}

	/**
	 * Up to three parts: dictionary objects, materialized view logs and database links. The
	 * objects part keeps its binds in cachedBinds and moves them into binds only if that part is
	 * kept. Otherwise its SQL is emptied, so its placeholders and values are dropped together.
	 * Example: {"TABLE","DATABASE LINK"} gives the objects query with in ( ?, ? ) plus the link
	 * query joined by union, and no log query.
	 */
	public void prepareAllObjects(String object_name, String[] object_types, String owner) {
		if (query.length() > 0)
			query.append("\n union all \n");

		List<String> cachedBinds = new ArrayList<String>();
		boolean addMatViewLogQuery = true;
		boolean addDbLinkQuery = true;
		boolean addAllObjectsQuery = true;


		String sql = isTblSpace ? QUERY_ALL_OBJECTS_TBLSPACE() : QUERY_ALL_OBJECTS();
		if (object_name != null && !"".equals(object_name)) {
			sql += OBJ_LIKE_CRITERIA;
			cachedBinds.add(conditionalUpperCase(object_name));
		}
		// Only the first element is checked for ALL, ALL OBJECTS or empty. In that case, or with
		// no types, all three parts are built.
		if (object_types != null && object_types.length > 0 && 
				!"ALL".equals(object_types[0]) && !"ALL OBJECTS".equals(object_types[0]) && !"".equals(object_types[0])) {

			String sql2 = sql + OBJECT_TYPES_CRITERIA_START;
			String nextCriteria = "";
			addMatViewLogQuery = false;
			addDbLinkQuery = false;
			addAllObjectsQuery = false;
			for (String object_type : object_types) {
				sql2 += nextCriteria + OBJECT_TYPES_CRITERIA;
				cachedBinds.add(object_type.toUpperCase());
				nextCriteria = OBJECT_TYPES_CRITERIA_NEXT;
				// A DATABASE LINK type also sets addAllObjectsQuery, so the link part always
				// follows some earlier select.
				if (object_type.equals("MATERIALIZED VIEW LOG"))
					addMatViewLogQuery = true;
				else 
					addAllObjectsQuery = true;
				if (object_type.equals("DATABASE LINK"))
					addDbLinkQuery = true;
			}
			sql = (sql2 += OBJECT_TYPES_CRITERIA_END);

		}
		if (owner != null && !"".equals(owner)) {
			sql += isTblSpace ? TBLSPACE_OWNER_CRITERIA : OWNER_CRITERIA;
			// Here the owner goes through conditionalUpperCase, while the log and link parts below
			// always upper-case it.
			cachedBinds.add(conditionalUpperCase(owner));
		}

		// the all-objects part is dropped when only materialized view logs were requested
		if (addAllObjectsQuery) {
			for (String bind : cachedBinds) {
				binds.add(bind);
			}
		} else {
			sql = "";
		}


		if (addMatViewLogQuery) {


			// A separator is needed only when the objects part precedes. With only MATERIALIZED
			// VIEW LOG requested, sql is still empty here.
			if (addAllObjectsQuery) {
				sql += "\n union all \n";
			}
			sql += QUERY_MAT_VIEW_LOG_OBJECTS();

			if (owner != null && !"".equals(owner)) {
				sql += OWNER_CRITERIA_MAT_VIEW_LOG;
				binds.add(owner.toUpperCase());
				if (object_name != null && !"".equals(object_name)) {
					sql += OBJ_LIKE_CRITERIA_MAT_VIEW_LOG1;
					binds.add(object_name.toUpperCase());
				}
			} else {
				if (object_name != null && !"".equals(object_name)) {
					sql += OBJ_LIKE_CRITERIA_MAT_VIEW_LOG2;
					binds.add(object_name.toUpperCase());
				}
			}
		}

		if (addDbLinkQuery) {


			if (addAllObjectsQuery) {
				sql += "\n union \n";
			}
			sql += QUERY_DATABASE_LINK();

			if (owner != null && !"".equals(owner)) {
				sql += OWNER_CRITERIA;
				binds.add(owner.toUpperCase());
				if (object_name != null && !"".equals(object_name)) {
					sql += DATABASE_LINK_LIKE_CRITERIA;
					binds.add(object_name.toUpperCase());
				}
			} else {
				if (object_name != null && !"".equals(object_name)) {
					sql += DATABASE_LINK_LIKE_CRITERIA;
					binds.add(object_name.toUpperCase());
				}
			}
		}

		query.append(sql);
	}

	/**
	 * Exact-match variant: the name is compared with = instead of like. Only ALL, empty or null
	 * disables the type filter.
	 */
	public void prepareObject(String object_name, String object_type, String owner) {
		if (query.length() > 0)
			query.append("\n union all \n");

		String sql = isTblSpace ? QUERY_ALL_OBJECTS_TBLSPACE() : QUERY_ALL_OBJECTS();
		if (object_name != null && !"".equals(object_name)) {
			sql += OBJ_CRITERIA;
			binds.add(conditionalUpperCase(object_name));
		}
		if (object_type != null && !"ALL".equals(object_type) && !"".equals(object_type)) {
			sql += OBJECT_TYPE_CRITERIA;
			binds.add(object_type.toUpperCase());
		}
		if (owner != null && !"".equals(owner)) {
			sql += isTblSpace ? TBLSPACE_OWNER_CRITERIA : OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}

		query.append(sql);
	}

	/**
	 * Two selects. The first searches objects named proc_name among procedure, function and
	 * package types, with pkg_name bound as the owner. The second searches all_procedures by
	 * procedure_name and by object_name equal to pkg_name. Each select pushes its own binds before
	 * the next one's text is added.
	 */
	public void prepareProcedure(String pkg_name, String proc_name) {
		if (query.length() > 0)
			query.append("\n union all \n");

		String sql = QUERY_ALL_OBJECTS();
		if (proc_name != null && !"".equals(proc_name)) {
			sql += OBJ_CRITERIA;
			binds.add(conditionalUpperCase(proc_name));
		}
		sql += PLSQL_OBJ_TYPES;
		if (pkg_name != null && !"".equals(pkg_name)) {
			sql += OWNER_CRITERIA;
			binds.add(conditionalUpperCase(pkg_name));
		}

		query.append(sql);
		query.append("\n union all \n");
		sql = QUERY_ALL_PROCEDURES;
		if (proc_name != null && !"".equals(proc_name)) {
			sql += PROC_NAME;
			binds.add(conditionalUpperCase(proc_name));
		}
		if (pkg_name != null && !"".equals(pkg_name)) {
			sql += PKG_NAME;
			binds.add(conditionalUpperCase(pkg_name));
		}
		query.append(sql);
	}
	/**
	 * Column name and owner both go through conditionalUpperCase, and binds follow the criteria
	 * order.
	 */
	public void prepareAllColumns(String col_name, String owner) {
		if (query.length() > 0)
			query.append("\n union all \n");
		
		String sql = QUERY_ALL_COLUMNS;
		if (col_name != null && !"".equals(col_name)) {
			sql += COL_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(col_name));
		}
		if (owner != null && !"".equals(owner)) {
			sql += COL_OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}
		query.append(sql);
	}

	/**
	 * Joined with union rather than union all, and the link name is bound exactly as typed, so the
	 * like match keeps its case.
	 */
	public void prepareDatabaseLink(String link_name) {
		if (query.length() > 0)
			query.append("\n union \n");
		String sql = this.QUERY_DATABASE_LINK();
		if (link_name != null && !"".equals(link_name)) { 
			sql += DATABASE_LINK_LIKE_CRITERIA;
			binds.add(link_name);
		}
		
		query.append(sql);
	}
	/**
	 * Makes only the first call per instance add the identifier select; later calls leave query
	 * and binds unchanged.
	 */
	boolean prepareAllIdCalled = false;
	public void prepareAllIdentifiers(String name, String type,
			String usage) {
		
		if(prepareAllIdCalled) {
			return;
		}
		prepareAllIdCalled=true;
		if (query.length() > 0)
			query.append("\n union all \n");
		
		String sql = QUERY_ALL_IDENTIFIERS;
		if (name != null && !"".equals(name)) {
			// The text before the first dot is bound against object_name and the rest against
			// name.
			if (name.indexOf('.') > 0) {
				String owner = name.substring(0, name.indexOf('.'));
				name = name.substring(name.indexOf('.') + 1);
				sql += " and object_name = ? ";
				binds.add(conditionalUpperCase(owner));
			}
			
			sql += NAME_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(name));
		}
		// Type and usage are bound as passed, without changing case.
		if (type != null && !"ALL".equals(type) && !"".equals(type)) {
			sql += TYPE_CRITERIA;
			binds.add(type);
		}
		if (usage != null && !"ALL".equals(usage) && !"".equals(usage)) {
			sql += USAGE_CRITERIA;
			binds.add(usage);
		}
		
		query.append(sql);
	}

	/**
	 * Binds for "foo" are foo, %foo%, foo, foo, in placeholder order. The owner filter is then
	 * appended after the source select.
	 */
	public void prepareAllSource(String owner, String text) {
		if (query.length() > 0)
			query.append("\n union all \n");
		
		query.append(QUERY_ALL_SOURCE);
		binds.add(text);
		binds.add('%' + text + '%');
		binds.add(text);
		binds.add(text);
		if (owner != null && !"".equals(owner)) {
			query.append(" and owner = ? ");
			binds.add(conditionalUpperCase(owner));
		}
	}
	
	/**
	 * Wraps the source search in an outer select that keeps package source rows named packageName
	 * whose match starts at column 1 or follows a space. The outer NAME column holds the source
	 * text. packageName must be non-null because it is upper-cased for the fifth bind.
	 */
	public void prepareAllSource(String procName, String packageName, String text) {
		if (query.length() > 0)
			query.append("\n union all \n");
		
		query.append("select * from (" +
				QUERY_ALL_SOURCE);
		query.append("\n and type like 'PACKAGE%'");
		query.append(" and name = ? ");
		query.append("\n) where col = 1 or substr(name/*text*/,col-1,1)=' '");
		query.append("\n order by type, line");

		binds.add(text);
		binds.add('%' + text + '%');
		binds.add(text);
		binds.add(text);
		binds.add(packageName.toUpperCase());
	}


	/**
	 * Shared with cancel, which works on whatever statement a running fetch has stored here.
	 */
	PreparedStatement ps = null;
	public ArrayList<URL> fetch(String searchText) {
		ArrayList<URL> urls = new ArrayList<URL>();
		ResultSet rs = null;
		try {

			Connection connection = DBUtil
					.getConnectionResolver().getConnection(connectionName);
			// The outer select caps the combined unions at limit() rows. It sorts by name, with
			// declarations and definitions before other usages.
			ps = connection.prepareStatement("select * from ( \n"+query.toString() +"\n ) where rownum <= "+limit()+
						"\n order by name, " +
						"CASE WHEN USAGE = 'DECLARATION' OR " +
						"USAGE = 'DEFINITION' THEN 0 ELSE 1 END, " +
						"usage, type, owner, object_name, line, col");
			for (int i = 1;i<=binds.size();i++)
				ps.setObject(i, binds.get(i-1));
			rs = ps.executeQuery();
			while (rs.next()) {
				// The outer filter allows at most limit() rows, so this dialog can appear only at
				// the last allowed row.
				if (rs.getRow()>= limit()) {
					MessageDialog.information(Ide.getMainWindow(), MessageFormat.format(Messages.getString("Query.0"), new Object[] { Integer.valueOf(limit()) }), Messages.getString("Query.1"), null); 
				}

				URL url = null;
				int line = rs.getInt("LINE");
				// A non-negative LINE marks an identifier or source row, and the URL points at a
				// position in the object's source.
				if (line >= 0) {
					int col = rs.getInt("COL");
					String usage = rs.getString("USAGE");
					String type = rs.getString("TYPE");
					String name = rs.getString("NAME");
					// When no column came back, it is derived from the name: NAME "MY_FOO" with
					// search "foo" gives indexOf 3, so col is 4. No match gives 0.
					if (col <= 0) {
						col = name.toUpperCase().indexOf(searchText.toUpperCase())+1;
					}
					String nav = Service.into2chars("" + Service.pair(line, col) + "," + usage + "," + type
							+ "," + name + '\uffff' + searchText);
					URL nav_url = DBURLFormatHelper.getURL("sqldev.nav", connectionName,
							nav, rs.getString("OWNER"), rs.getString("OBJECT_TYPE"));
					url = (DBURLFormatHelper.getURL(nav_url, rs.getString("OBJECT_NAME")));
				} else {
					// Object rows with a NAME (column search) are shown as OBJECT_NAME.NAME.
					String name = rs.getString("OBJECT_NAME");
					String name2 = rs.getString("NAME");
					if (name2 != null) {
						name += '.' + name2;
					}
					URL nav_url = DBURLFormatHelper.getURL("sqldev.nav", connectionName,
							null, rs.getString("OWNER"), rs.getString("OBJECT_TYPE"));
					url = (DBURLFormatHelper.getURL(nav_url, name));
				}

				if (url != null)
					urls.add(url);
			}

		} catch (RuntimeException e) { // the connection resolver reports its failures unchecked
			logger.severe(query.toString());
			logger.severe(e.getMessage());
		} catch (SQLException sqle) {
			logger.severe(query.toString());
			logger.severe(sqle.getMessage());
		} finally {
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {

				}
			}
			// Cleared so that a cancel after this fetch finishes does nothing.
			ps = null;
		}

		return urls;
	}

	/**
	 * Keeps the first URL built, replaces it with any row owned by nodeOwner, and returns at once
	 * on such a row. Returns null when no rows or an error occur.
	 */
	public URL fetch() {
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		try {

			Connection connection = DBUtil
					.getConnectionResolver().getConnection(connectionName);
			ps = connection.prepareStatement(query.toString());
			for (int i = 1;i<=binds.size();i++)
				ps.setObject(i, binds.get(i-1));
			rs = ps.executeQuery();
			URL url = null;
			while (rs.next()) {
				int line = rs.getInt("LINE");
				URL nav_url;
				String owner = rs.getString("OWNER");

				if (line >= 0) {
					int col = rs.getInt("COL");
					String usage = rs.getString("USAGE");
					String type = rs.getString("TYPE");
					String name = rs.getString("NAME");
					String nav = Service.into2chars("" + Service.pair(line, col) + "," + usage + "," + type
							+ "," + name);

					// The first row always sets url. Later rows replace it only when their owner
					// matches nodeOwner.
					if (url == null || owner.equalsIgnoreCase(nodeOwner)) {
						nav_url = DBURLFormatHelper.getURL("sqldev.nav", connectionName,
								nav, owner, rs.getString("OBJECT_TYPE"));
						url = DBURLFormatHelper.getURL(nav_url, rs.getString("OBJECT_NAME"));
					}
				} else {
					String name = rs.getString("OBJECT_NAME");
					String name2 = rs.getString("NAME");
					if (name2 != null) {
						name += '.' + name2;
					}
					if (url == null || owner.equalsIgnoreCase(nodeOwner)) {
						nav_url = DBURLFormatHelper.getURL("sqldev.nav", connectionName,
								null, owner, rs.getString("OBJECT_TYPE"));

						url = DBURLFormatHelper.getURL(nav_url, name);
					}
				}

				// The early return still runs finally, which closes the statement and clears ps.
				if (owner.equalsIgnoreCase(nodeOwner))
					return url;
			}
			return url;

		} catch (SQLException sqle) {
			// A SQL error with code 17011 returns null without logging.
			if (sqle.getErrorCode() == 17011) 
				return null;
			logger.severe(query.toString());
			logger.severe(sqle.getMessage());
		} catch (RuntimeException e) { // the connection resolver reports its failures unchecked
			logger.severe(query.toString());
			logger.severe(e.getMessage());
		} finally {
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {

				}
			}
			ps = null;
			long end = System.currentTimeMillis();
			// A query that took more than five seconds is printed to standard output.
			if (start + 5000 < end)
				System.out.println(query.toString());
		}

		return null;
	}
	
	public void cancel() {
		// Reading the field once means the null check and the cancel call use the same statement,
		// even if a fetch clears ps in between. Errors from cancel are ignored.
		PreparedStatement current = ps;
		if (current != null) {
			try {
				current.cancel();
			} catch (SQLException e) {

			}
		}
	}
	
	/**
	 * Standalone routine that uses no Query state. It loads the Oracle driver, runs a select whose
	 * only column is a CURSOR expression, reads that column of the first row as a nested ResultSet
	 * and prints the nested result's first value.
	 */
	public static void main(String[] args) throws Exception{
		Class.forName("oracle.jdbc.OracleDriver");
		String sql="SELECT CURSOR(select 1 from dual)FROM dual";
		Connection con=DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:xe", "hr", "hr");
		PreparedStatement st=con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs=st.executeQuery();
		rs.next();
		ResultSet rs2=(ResultSet)rs.getObject(1);
		rs2.next();
		System.out.println(rs2.getObject(1));
	}

}
