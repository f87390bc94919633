/*
 * Runs Oracle APEX exports over a JDBC connection and reads every option as a string from the
 * "apex.parms" parameter set of the script runner context. doCapture picks one export path from
 * the option flags. Each path prepares a PL/SQL block through getExportStmt, which returns an
 * array of file records in placeholder 1, binds the options, and passes the block to
 * handle_write_or_save. That call either writes each file through ApexUtil or keeps it in
 * _clobData for getResults. setConnection, setCtx and setOutStream must be called before any
 * export. The output stream is static, so every instance shares it.
 */
package oracle.dbtools.extension.apex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleCallableStatement;

public class APEXExport {
	/**
	 * Shared by every instance and replaced by each setOutStream call; write refuses to run while
	 * it is null.
	 */
	private static OutputStream _out;
	private Connection _gConn;

	/**
	 * Holds one exported file's name and text, together with the application, workspace and
	 * override option values that were in effect when the file was saved.
	 */
	public class RowDetails{
		public RowDetails(String _fName, String _f,
				String _appId, String _workId, String _appName, String _workName, String _or, String _oa, String _oi, String _ow){
			fileName = _fName;
			contents = _f;
			appId = _appId;
			workId = _workId;
			appName = _appName;
			workName = _workName;
			override_schema = _or;
			override_alias = _oa;
			override_appid = _oi;
			override_workspace = _ow;
		}

		String fileName;
		String contents;
		String appId;
		String workId;
		String appName;
		String workName;
		String override_schema;
		String override_alias;
		String override_appid;
		String override_workspace;

		public String getAppId(){
			return appId;
		}

		public String getAppName(){
			return appName;
		}

		public String getContents(){
			return contents;
		}

		public String getFileName(){
			return fileName;
		}

		public String getWorkId(){
			return workId;
		}

		public String getWorkName(){
			return workName;
		}
		public String getOverrideSchema(){
			return override_schema;
		}
		public String getOverrideAlias(){
			return override_alias;
		}
		public String getOverrideAppId(){
			return override_appid;
		}
		public String getOverrideWorkspace(){
			return override_workspace;
		}
		public void setFileName(String s){
			fileName = s;
		}
		public void setContent(String s){
			contents = s;
		}
	}


	/**
	 * Each message is encoded as UTF-8, followed by a newline and flushed at once. A null message
	 * raises the same OutputBufferNotInitialized as a missing stream does.
	 */
	private static void write(Object o) throws IOException, OutputBufferNotInitialized {
		if ((_out==null)||(o==null)) throw new OutputBufferNotInitialized();
		try {
			_out.write( o.toString().getBytes("UTF8") );
			_out.write( "\n".getBytes("UTF8") );
			_out.flush();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * When true, exported files are collected in _clobData instead of being written out.
	 */
	private boolean _noFileStoreClob = false;
	/**
	 * Keyed by the final file name, including any dir prefix, in insertion order. A repeated name
	 * replaces the stored row but keeps its first position. Nothing in this class clears the map,
	 * so it grows across exports on one instance.
	 */
	private final LinkedHashMap<String, RowDetails> _clobData = new LinkedHashMap<String, RowDetails>();

	// set by caller
	ScriptRunnerContext _ctx;

	public APEXExport() { _noFileStoreClob = false; }
	public APEXExport(boolean noFileStoreClob) { _noFileStoreClob = noFileStoreClob; }

	/**
	 * The flags are tested in a fixed order and only the first match runs. For example, if both
	 * expfeedback and list are true, only the feedback export happens. A workspaceid that does not
	 * parse as a whole number counts as absent.
	 */
	public void doCapture() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {

		// Export Workspace version
		if ( getBool("expworkspace") ) {
			if ( getDec("workspaceid") != null  ) {
				ExportWorkspace();
			} else {
				ExportAllWorkspaces();
			}

			// Export Workspace Feedback
		} else if (getBool("expfeedback")){
			ExportFeedback();

			// Export Workspace files
		} else if (getBool("expfiles")){
			ExportStaticFiles();

			// List applications/components changed
		} else if (getBool("list")){
			List();

			// Export Instance Level Applications
		} else if (getBool("instance")){
			ExportInstance();

			// Export workspace level
		} else if ( getDec("workspaceid") != null  ) {
			// With no mode flag set, a workspace id means every application in that workspace;
			// otherwise the single application in applicationid is exported.
			ExportAllApplications();

			// Export one application
		} else {
			ExportApplication(false);
		}
	}

	// exports all applications in a workspace
	public void ExportAllApplications() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
		// The export type is set only when it is still empty. An outer export such as this one
		// therefore keeps its type while ExportApplication runs for each row.
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_ALL_APPLICATIONS);
		}
		if ( getString("workspaceid") == null || "".equals(getString("workspaceid"))){
			throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
		}
		// assume the ScriptRunnerContext is already setup correctly for this
		PreparedStatement stmt = _gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmt2", _gConn).getSql());
		ResultSet result = null;
		try {
			stmt.setBigDecimal(1, getDec("workspaceid"));
			result = stmt.executeQuery();
			while (result.next()) {
				// Each row overwrites the shared applicationid, so the id of the last exported
				// application stays in the parameters afterwards. Passing true asks for package
				// app mapping.
				_ctx.getParameterInstance().putParameter("apex.parms","applicationid",result.getBigDecimal(1));
				ExportApplication(true);
			}
		} finally {
			// Runs even if one application's export throws, so the cursor and statement are still
			// released.
			if (result != null) result.close();
			stmt.close();
		}
	}

	// exports all workspaces in the db
	public void ExportAllWorkspaces() throws SQLException, IOException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_ALL_WORKSPACES);
		}
		String wkspName = null;
		BigDecimal wkspID = null;
		PreparedStatement stmt = _gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmtWorkspaces", _gConn).getSql());
		ResultSet result = stmt.executeQuery();
		while (result.next()) {
			wkspID = result.getBigDecimal(1);
			wkspName = result.getString(2);
			// ExportWorkspace reads the workspace back from these parameters, so they must be set
			// before the call.
			_ctx.getParameterInstance().putParameter("apex.parms","workspaceid",wkspID);
			_ctx.getParameterInstance().putParameter("apex.parms","workspacename",wkspName);
			ExportWorkspace();
		}
		result.close();
		stmt.close();
	}

	public void ExportApplication(boolean expPkgAppMapping) throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_APPLICATION);
		}
		// The heading below reads workspacename and applicationname from the parameter set after
		// this load.
		QueryUtils.loadAppDetail( _gConn, _ctx, getDec("applicationid") );
		write( "Exporting Workspace "+
				getString("workspacename")+
				" - application "+
				getString("applicationid")+":"+
				getString("applicationname"));

		// The query key depends on the API version, for example "apex.export.v2" for a database
		// that reports version 20.1.
		String p_stmt = QueryUtils.getXMLQueries().getQuery("apex.export.v"+getApiVersion( _gConn), _gConn).getSql();
		OracleCallableStatement l_stmt = getExportStmt(p_stmt);
		l_stmt.setBigDecimal(2, getDec("applicationid"));
		bind_yn(l_stmt, 3, getBool("split"));
		// The flag is inverted: skipexportdate=true binds 'N', so the export is made without a
		// date.
		bind_yn(l_stmt, 4, !getBool("skipexportdate"));
		bind_yn(l_stmt, 5, getBool("exppubreports"));
		bind_yn(l_stmt, 6, getBool("expsavedreports"));
		bind_yn(l_stmt, 7, getBool("expirnotif"));
		bind_yn(l_stmt, 8, getBool("exptranslations"));
		bind_yn(l_stmt, 9, expPkgAppMapping);
		bind_yn(l_stmt, 10, getBool("exporiginalids"));
		bind_yn(l_stmt, 11, getBool("expnosubscriptions"));
		bind_yn(l_stmt, 12, getBool("expcomments"));
		// Bound as a raw string, so a missing option binds SQL null.
		l_stmt.setString(13, getString("expsupportingobjects"));
		bind_yn(l_stmt, 14, getBool("expaclassignments"));
		// The fifteenth placeholder is bound only for API version 2 or above. The surrounding
		// quotes are stripped once at each end, so "\"PAGE:1\"" becomes PAGE:1. A missing option
		// binds an empty string.
		if (getApiVersion( _gConn)>1) {
			if (getString("expcomponents")!=null) {
				String cleaned = getString("expcomponents").replaceAll("^\"|\"$", "");  // remove surrounding quotes
				l_stmt.setString(15, cleaned);
			}else {
				l_stmt.setString(15, "");
			}
		}
		// The sixteenth placeholder, the export type, is bound only when the API version is 3.
		if (getApiVersion( _gConn)>2) {
			l_stmt.setString(16, getString("exptype"));
		}
		handle_write_or_save(l_stmt);
	}

	/**
	 * Selects components through the expcomponents option, which ExportApplication binds at
	 * position 15.
	 */
	public void ExportComponents() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_COMPONENTS);
		}
		ExportApplication(false);
	}

	public void ExportFeedback() throws SQLException, IOException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_FEEDBACK);
		}
		// The placeholders are: 1 is the file array out parameter, 2 the workspace id, 3 a Y/N
		// turned into a boolean by the comparison, 4 the since date and 5 the deployment system.
		String p_stmt =
				"begin\n"+
						"    ? := apex_export.get_feedback (\n"+
						"             p_workspace_id      => ?,\n"+
						"             p_with_date         => ?='Y',\n"+
						"             p_since             => ?,\n"+
						"             p_deployment_system => ? );\n"+
						"end;";
		OracleCallableStatement l_stmt = getExportStmt(p_stmt);
		boolean hasRows = false;
		String wkspName = null;
		BigDecimal wkspID = null;
		// A missing, unparsable or zero workspace id exports feedback for every workspace the
		// query returns.
		if (getDec("workspaceid")==null || getDec("workspaceid").longValue() == 0) {
			try (PreparedStatement stmt = _gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmtWorkspacesFeedbacks", _gConn).getSql());
					ResultSet result = stmt.executeQuery()) {
			while (result.next()) {
				hasRows = true;
				wkspID = result.getBigDecimal(1);
				wkspName = result.getString(2);
				write( "Exporting Feedback for Workspace "+wkspID+":'"+wkspName+"' ");
				// handle_write_or_save closes the statement after each run, so a fresh one is
				// prepared for each later workspace.
				if (l_stmt.isClosed()) l_stmt = getExportStmt(p_stmt);
				l_stmt.setBigDecimal(2, wkspID);
				bind_yn(l_stmt, 3, !getBool("skipexportdate"));
				// getDate gives null when the option is unset or not in yyyy-MM-dd form, which
				// binds SQL null.
				l_stmt.setDate(4, getDate("expfeedbacksince"));
				l_stmt.setString(5, getString("deploymentsystem"));
				handle_write_or_save( l_stmt);
			}
			// The prepared statement was never run, so it is closed here before the notice is
			// printed.
			if(!hasRows) { l_stmt.close(); write("No data found meeting your query"); }
			}
		} else {
			try (PreparedStatement stmt = _gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmtWorkspaceFeedback", _gConn).getSql())) {
			stmt.setBigDecimal(1, getDec("workspaceid"));
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				hasRows = true;
				wkspName = result.getString(1);
				write( "Exporting Feedback for Workspace "+getDec("workspaceid")+":'"+wkspName+"' ");
				l_stmt.setBigDecimal(2, getDec("workspaceid"));
				bind_yn(l_stmt, 3, !getBool("skipexportdate"));
				l_stmt.setDate(4, getDate("expfeedbacksince"));
				l_stmt.setString(5, getString("deploymentsystem"));
				handle_write_or_save( l_stmt);
			}
			if(!hasRows) { l_stmt.close(); write("No data found meeting your query"); }
			result.close();
			}
		}
	}

	/**
	 * Each row supplies the workspace and application ids and names. Every listed application is
	 * then exported with package app mapping.
	 */
	public void ExportInstance() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_INSTANCE);
		}
		String sql;
		sql = QueryUtils.getXMLQueries().getQuery("gStmtInstance", _gConn).getSql();
		try (PreparedStatement stmt = _gConn.prepareStatement(sql);
				ResultSet result = stmt.executeQuery()) {
		while (result.next()) {
			_ctx.getParameterInstance().putParameter("apex.parms","workspaceid",result.getBigDecimal(1));
			_ctx.getParameterInstance().putParameter("apex.parms","applicationid",result.getBigDecimal(2));
			_ctx.getParameterInstance().putParameter("apex.parms","workspacename",result.getString(3));
			_ctx.getParameterInstance().putParameter("apex.parms","applicationname",result.getString(4));
			// assume the ScriptRunnerContext is already setup correctly for this
			ExportApplication(true);
		}
		}
	}

	public void ExportStaticFiles() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_STATIC_FILES);
		}
		// The check is on the raw string. A non-numeric id passes this test but binds null at the
		// next bind.
		if ( getString("workspaceid") == null || "".equals(getString("workspaceid"))){
			throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
		}
		String p_stmt =
				"begin\n"+
						"    ? := apex_export.get_workspace_files (\n"+
						"             p_workspace_id          => ?,\n"+
						"             p_with_date             => ?='Y' );\n"+
						"end;";
		OracleCallableStatement l_stmt = getExportStmt(p_stmt);
		l_stmt.setBigDecimal(2, getDec("workspaceid"));
		bind_yn(l_stmt, 3, !getBool("skipexportdate"));
		handle_write_or_save( l_stmt);
	}

	public void ExportWorkspace() throws SQLException, IOException, OutputBufferNotInitialized {
		if (getString("exportType") == null || "".equals(getString("exportType"))) {
			_ctx.getParameterInstance().putParameter("apex.parms","exportType",ApexOptions.EXP_WORKSPACE);
		}
		Map<String,Object> binds = new HashMap<String,Object>();
		DBUtil dbUtil = DBUtil.getInstance(_gConn);
		// The id is bound by name as ID, as the raw string, to look up the workspace name for the
		// heading.
		binds.put("ID", getString("workspaceid"));
		String sql;
		sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspace", _gConn).getSql();
		String wName = dbUtil.executeOracleReturnOneCol(sql,binds);
		write( "Exporting Workspace "+getDec("workspaceid")+":'"+wName+"' ");
		String p_stmt =
				"begin\n"+
						"    ? := apex_export.get_workspace (\n"+
						"             p_workspace_id          => ?,\n"+
						"             p_with_team_development => ?='Y',\n"+
						"             p_with_misc             => ?='Y',\n"+
						"             p_with_date             => ?='Y' );\n"+
						"end;";
		OracleCallableStatement l_stmt = getExportStmt(p_stmt);
		l_stmt.setBigDecimal(2, getDec("workspaceid"));
		bind_yn(l_stmt, 3, getBool("expteamdevdata"));
		// expminimal=true binds 'N' for p_with_misc, leaving the miscellaneous data out.
		bind_yn(l_stmt, 4, !getBool("expminimal"));
		bind_yn(l_stmt, 5, !getBool("skipexportdate"));
		handle_write_or_save( l_stmt);
	}

	/**
	 * Returns the live map, not a copy, so later exports on this instance change what the caller
	 * holds.
	 */
	public LinkedHashMap<String, RowDetails> getResults(){
		return _clobData;
	}

	/**
	 * An application id lists component changes in that application; otherwise application changes
	 * in the workspace are listed. changessince and changesby are each bound twice, at positions
	 * 2–3 and 4–5. Rows go through a PrintStream over the shared stream. The id is padded to 39
	 * characters so the columns line up under the dashed header.
	 */
	public void List() throws SQLException, IOException, OutputBufferNotInitialized {
		PrintStream ps = new PrintStream(_out);
		PreparedStatement stmt;
		ResultSet result;
		// Application:
		if (getDec("applicationid")!=null) {
			String sql;
			sql = QueryUtils.getXMLQueries().getQuery("gStmtListCompChanges", _gConn).getSql();
			stmt = _gConn.prepareStatement(sql);
			stmt.setBigDecimal(1, getDec("applicationid"));

			// Workspace
		} else {
			String sql;
			sql = QueryUtils.getXMLQueries().getQuery("gStmtListAppChanges", _gConn).getSql();
			stmt = _gConn.prepareStatement(sql);
			stmt.setBigDecimal(1,  getDec("workspaceid"));
		}
		stmt.setString(2, getString("changessince"));
		stmt.setString(3, getString("changessince"));
		stmt.setString(4, getString("changesby"));
		stmt.setString(5, getString("changesby"));
		result = stmt.executeQuery();
		write("Date             ID                                      Name");
		write("---------------- --------------------------------------- -----------------------");
		while (result.next()) {
			String d = result.getString(1);
			String id = result.getString(2);
			String name = result.getString(3);
			ps.printf("%s %-39s %s\n", d, id, name);
		}
		stmt.close();
	}

	public void setConnection(Connection conn) {
		_gConn = conn;
	}

	public void setCtx(ScriptRunnerContext ctx) {
		_ctx=ctx;
	}

	public void setCWD(String cwd) {
	}

	public void setOutStream(OutputStream out) {
		_out = out;
	}

	/**
	 * The PL/SQL blocks compare each such placeholder with 'Y' to get a boolean, so only "Y" means
	 * true.
	 */
	private void bind_yn(OracleCallableStatement p_stmt, int p_pos, boolean p_val) throws SQLException {
		p_stmt.setString(p_pos, p_val?"Y":"N");
	}

	/**
	 * Hyphens are removed before the version is parsed. Anything below 19.2 gives 1, anything
	 * above 20.1 gives 3, and 19.2 through 20.1 inclusive gives 2. For example, "21.1" gives 3.
	 * The database is queried on every call.
	 */
	private int getApiVersion(Connection conn) {
		String version = DBUtil.getInstance(conn).executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
		// strip '-' characters before parsing the version
		String cleanversion = version.replaceAll("-", "");
		Version source = new Version(cleanversion);
		if (source.compareTo(new Version("19.2")) < 0) return 1;
		if (source.compareTo(new Version("20.1")) > 0) return 3;
		return 2;
	}

	/**
	 * Each array element is a Struct: attribute 0 is the file name and attribute 1 a CLOB read
	 * whole into a String, with its length cast to int. With dir "out/" and name "f100.sql", one
	 * trailing slash is dropped and the key becomes "out/f100.sql". The finally block closes the
	 * statement, so each statement serves one run only.
	 */
	private void exec_and_save_files(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
		if (getBool("debug")) {
			Date now = new Date();
			write("  Start "+now);
		}
		try {
		p_stmt.execute();
		Object[] l_result = (Object[]) ((Array)p_stmt.getObject(1)).getArray();
		for (Object l_tmp: l_result) {
			Struct l_rec = (Struct) l_tmp;
			if (getBool("debug")) {
				write("  SQLTypeName: "+l_rec.getSQLTypeName());
				write("  Attr0: "+l_rec.getAttributes()[0].toString());
			}

			//Save to lists and then view these selectively.
			String l_name = (String) l_rec.getAttributes()[0];
			if(getString("dir") != null && !getString("dir").isEmpty()){
				l_name = getString("dir").replaceAll("/$", "")+"/"+l_name;
			}
			Clob l_contents = (Clob) l_rec.getAttributes()[1];
			_clobData.put(l_name, new RowDetails(l_name, l_contents.getSubString(1,(int) l_contents.length()),
					getString("applicationid"), getString("workspaceid"), getString("applicationname"), getString("workspacename"),
					getString("override-app-schema"), getString("override-app-alias"), getString("override-app-id"), getString("override-app-workspace")));
		}
		} finally {
			p_stmt.close();
		}
		if (getBool("debug")) {
			Date now = new Date();
			write("  Completed at "+now);
		}
	}
	/**
	 * Same record layout and dir prefixing as exec_and_save_files, but each file is handed to
	 * ApexUtil.writeFile instead of being stored.
	 */
	private void exec_and_write_files(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
		String l_name = null;
		if (getBool("debug")) {
			Date now = new Date();
			write("  Start "+now);
		}
		try {
		p_stmt.execute();
		Object[] l_result = (Object[]) ((Array)p_stmt.getObject(1)).getArray();
		for (Object l_tmp: l_result) {
			Struct l_rec = (Struct) l_tmp;
			if (getBool("debug")) {
				write("  SQLTypeName: "+l_rec.getSQLTypeName());
				write("  Attr0: "+l_rec.getAttributes()[0].toString());
			}
			l_name = (String) l_rec.getAttributes()[0];
			if(getString("dir") != null && !getString("dir").isEmpty()){
				l_name = getString("dir").replaceAll("/$", "")+"/"+l_name;
			}
			Clob l_contents = (Clob) l_rec.getAttributes()[1];
			ApexUtil.writeFile(_ctx, l_name, l_contents.getSubString(1,(int) l_contents.length()));
		}
		} finally {
			p_stmt.close();
		}

		// Reports only the last file name; an empty result array prints "File null created".
		write("File "+l_name+" created");

		if (getBool("debug")) {
			Date now = new Date();
			write("  Completed at "+now);
		}
	}

	/**
	 * Only "true", in any letter case, gives true; null or any other text gives false.
	 */
	private boolean getBool(String name){
		try{
			return Boolean.parseBoolean(getString(name));
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * A missing value or one not in yyyy-MM-dd form gives null instead of an error.
	 */
	private java.sql.Date getDate(String name){
		try{
			return new java.sql.Date((new SimpleDateFormat("yyyy-MM-dd")).parse(getString(name)).getTime());
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Accepts only whole numbers within long range. For example, "12.5" or "abc" give null, as a
	 * missing value does.
	 */
	private BigDecimal getDec(String name){
		try{
			if(getString(name) == null)
				return null;
			return BigDecimal.valueOf(Long.parseLong(getString(name)));
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Placeholder 1 is always registered as the APEX_T_EXPORT_FILES array, so every export block
	 * must return its files through its first placeholder. Errors while echoing the block in debug
	 * mode are ignored.
	 */
	private OracleCallableStatement getExportStmt(String p_stmt) throws SQLException{
		if (getBool("debug")) {
			try {
				write("  "+p_stmt.replace("\n", "\n  "));
			} catch (Exception e) {
			}
		}
		OracleCallableStatement l_stmt = (OracleCallableStatement) _gConn.prepareCall(p_stmt);
		l_stmt.registerOutParameter(1, Types.ARRAY, "PUBLIC.APEX_T_EXPORT_FILES");
		return l_stmt;
	}

	/**
	 * Every option is read as a string from the "apex.parms" group of the context, so setCtx must
	 * run first.
	 */
	private String getString(String name) {
		return _ctx.getParameterInstance().getParameterAsString("apex.parms",name);

	}

	/**
	 * Both branches run and then close the statement, so callers must prepare a new statement for
	 * each export.
	 */
	private void handle_write_or_save(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
		if (_noFileStoreClob) {
			exec_and_save_files(p_stmt);
		} else {
			exec_and_write_files(p_stmt);
		}
	}

}
