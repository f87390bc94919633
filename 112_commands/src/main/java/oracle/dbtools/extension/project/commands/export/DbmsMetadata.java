/*
 * Runs a background worker thread that exports one database object at a time into a project source
 * tree. A caller hands over an owner, type and name through setArgs, which refuses while a job is
 * still pending. The thread polls every 10 ms and fetches DDL and SXML through DBMS_METADATA,
 * ALL_SOURCE or hand-built templates. It passes that pair through a fixed chain of type-specific
 * rewrites, formats it, appends a sqlcl_snapshot trailer carrying a SHA-1 hash, and writes a .sql
 * file, then clears the job with ready(). Session transform parameters are set on the instance's
 * own connection before the thread starts; errors and per-type counts go to the shared export
 * report, and setting quit ends the loop.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * This is a thread that fetches metadata.
 */
public class DbmsMetadata {

	// set up some variable used to monitor performance
	static int cnt=0;
	/**
	 * Static, so timings from every instance accumulate in one total and are updated from several
	 * worker threads without synchronization.
	 */
	static long dbmsMetadataTiming = 0L;
	static long plsTiming = 0L;
	
	/**
	 * Logs the failure and records its message in the export report under the current owner, name
	 * and type; a missing type is keyed as the text "null" so the report entry can still be built.
	 */
	private void processException(Throwable e) {
		Report.processException(ctx, e, type, name);
		String reportType = type;
		if ( reportType == null ) {
			reportType = "null";
		}
		export.report.errors.put(new DbObj(owner,name,reportType), e.getMessage());
	}
	
	void error(ScriptRunnerContext ctx, String err) {
		Report.error(ctx, err);
	}

	// doubles single quotes so a value can be placed inside a SQL string literal
	private static String escape(String value) {
		if ( value == null ) {
			return null;
		}
		return value.replace("'", "''");
	}

	final private DictionaryViews dictViews;
	/**
	 * Volatile because another thread sets it to stop the worker loop; the loop reads it once per
	 * iteration, so a job already in progress still completes first.
	 */
	public volatile boolean quit = false;
	/**
	 * Set by the worker thread only after its connection cleanup has run, so callers can use it to
	 * tell that the thread is done.
	 */
	public boolean finished = false;
	ScriptRunnerContext ctx;
	/**
	 * Taken from the static counter cnt at init time and used only in the thread name.
	 */
	int instance;
    Thread metadataThread;
    Export export;
    /**
     * Either a cloned connection owned by this instance or, if cloning failed, the context's
     * current connection; the worker closes it on exit only in the cloned case.
     */
    private Connection conn;	
	private String owner=null;
	private String type=null;
	private String name=null;
	/**
	 * Output file name, normally the object name but replaced by transformRefConstraint for some
	 * referential constraints, which is why it is kept apart from name.
	 */
	private String fileName = null;
	
	@SuppressWarnings("deprecation")
	public DbmsMetadata(Export export) throws SQLException {
		dictViews = export.dictViews;
		ctx = export.ctx;
		try {
			conn = ctx.cloneCLIConnection();
		} catch (SQLException e) {
			conn = ctx.getCurrentConnection();	
		}
		this.export = export;
		Map<String,Object> dbmsMetadataParameters = new HashMap<String,Object>();

    	// Only the key's last dotted segment is used, so two settings whose keys end in the same
    	// segment map to one parameter and the later one in iteration order wins.
    	Map<String,Object> configs = ProjectSettings.getConfigSubMap(EXPORT_SET_TRANSFORM_EMIT_SCHEMA.substring(0,EXPORT_SET_TRANSFORM_EMIT_SCHEMA.lastIndexOf('.')));
    	for (String key : configs.keySet()) {
    		int dotPos = key.lastIndexOf('.');
    		dbmsMetadataParameters.put(ProjectSettings.toKabobCase(key.substring(dotPos+1)), configs.get(key));
    	}
    	dbmsMetadataParameters.put("ref_constraints", false);
    	dbmsMetadataParameters.put("insert", false);
		String transform="begin\n";
		
		for (String param : dbmsMetadataParameters.keySet()) {
			Object object = dbmsMetadataParameters.get(param);
			if (object instanceof String) {
				object="'"+escape((String) object)+"'";
			}
			transform+=" DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,'"+param.toUpperCase()+"',"+object+"); \n     ";
		}
		transform+="end;";
		try(Statement stmt = conn.createStatement()){
			stmt.execute(transform);
		}
		
		// The worker thread starts only after the transform parameters are in place, so no get_ddl
		// call can run with default settings.
		init();
	}

	/**
	 * Hashes DDL so that whitespace-only differences give the same value. Below one million
	 * characters the text is lexed with whitespace tokens included, those are dropped, and the
	 * rest are joined with single spaces (with a leading space); longer text is hashed as it is.
	 * Each byte of the 20-byte SHA-1 digest becomes two lowercase hex digits, for 40 characters in
	 * all: byte 0x0a gives 10+256=266, which is "10a" in hex, and dropping the first character
	 * leaves "0a".
	 */
	public static String generateHash(String actual) throws NoSuchAlgorithmException {
		// tokenize the ddl and reconstruct it using a single white space
		String normalized = actual;
		
		if ( normalized.length() < 1_000_000 ) {
			normalized = "";
			List<LexerToken> src = Lexer.parse(actual, true);
			for (LexerToken t : src) {
				if ( t.type != Token.WS ) {
					 normalized = normalized + " " + t.content;	 
				}
			}
		}
		
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(normalized.getBytes(StandardCharsets.UTF_8));
		String hashString = "";
		
		for (int i = 0; i < hash.length; i++) {
			hashString += Integer.toString(( hash[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return hashString;	
	}
	
	/**
	 * Returns the DDL followed by three newlines and a one-line comment holding a JSON-like object
	 * with hash, type, name, schemaName and sxml. The hash covers only the DDL as passed in,
	 * before the trailer is added. Because null sxml is turned into an empty string first, the
	 * sxml key is always emitted; sxml is inserted without escaping here, so callers pass text
	 * that has already been JSON-escaped.
	 */
	public static String appendSxmlAndHash(String owner, String objectType, String objectName, String ddl, String sxml) throws NoSuchAlgorithmException {

		if ( sxml == null ) {
			sxml = "";
		}
		
		String hashString = generateHash(ddl);
		ddl += "\n\n\n";
		ddl += "-- sqlcl_snapshot {";
		ddl += "\"hash\":\"" + hashString + "\",\"type\":\"" + objectType + "\",\"name\":\"" + objectName + "\",\"schemaName\":\"" + owner + "\"";
		
		if ( sxml != null ) {
			ddl += ",\"sxml\":\"";
			ddl += sxml;
			ddl += "\"";
		}
		ddl += "}";
		return ddl;
	}
    
	/**
	 * Saves a batch of DDL keyed by an owner.name string: lexing "HR.EMP" gives tokens HR, ., EMP,
	 * so token 0 becomes owner "hr" and token 2 becomes name "emp". A formatting failure keeps the
	 * unformatted DDL, and a hash failure saves the DDL without the snapshot trailer.
	 */
	static void saveObjects(Map<String,String> object2ddl, String type, Export export) throws IOException {
		for ( String file_name : object2ddl.keySet() ) {
			List<LexerToken> src = Lexer.parse(file_name);
			String owner = src.get(0).content.toLowerCase();
			String name = src.get(2).content.toLowerCase();
			String ddl = object2ddl.get(file_name);

			try {
				long t11 = System.currentTimeMillis();				
				ddl = Export.format(ddl);
				export.report.formatTiming+=(System.currentTimeMillis()-t11);
			} catch (Exception e2) {
			}
			try {
				ddl = appendSxmlAndHash(owner, type, name, ddl, null);
			} catch (NoSuchAlgorithmException e1) {
			} 
			saveDbObject(export, owner, type, name, ddl);
		}
	}	
	
	/**
	 * Writes ddl to <projectPath>/src/database/<owner>/<plural of type>/<fileName>.sql, with every
	 * path piece lower-cased, records the path relative to src/database in the report, and bumps
	 * the per-type count. An existing file is overwritten.
	 */
	static void saveDbObject(Export export, String owner, String objectType, String fileName, String ddl) throws IOException {
		
		// For referential constraints the snapshot's "name" value is replaced with the upper-cased
		// file name, so it matches the table.referenced name chosen by transformRefConstraint
		// rather than the constraint's own name. This relies on the trailer written by
		// appendSxmlAndHash, where the first ,"name":" follows the type.
		if ( "REF_CONSTRAINT".equals(objectType)) {
			String pattern = ",\"name\":\""; 
			int begin = ddl.indexOf(pattern)+pattern.length();
			int end = ddl.indexOf('"',begin);
			ddl = ddl.substring(0,begin)+fileName.toUpperCase()+ddl.substring(end);
		}

		String path = makeSrcDatabaseOwnerDir(export, owner);
			
		if ( objectType != null ) {
			path += File.separator + ObjectTypes.plural(objectType).toLowerCase();
			File f = new File(path);
			if ( !f.exists() ) {
				f.mkdirs();
			}
		}
			
		String ext = fileExtension(objectType);
		File f = createFileWDir(path, fileName, ext);
		f.createNewFile();
		
		// save relative path for reporting.
		String absolutePath = f.getAbsolutePath().replace(File.separatorChar, '/');
		// Takes everything after the first "/src/database" in the absolute path, with separators
		// normalized to '/', and strips a leading slash, giving for example "hr/<type
		// dir>/emp.sql".
		int pos = absolutePath.indexOf(SRC_DATABASE)+SRC_DATABASE.length();
		String relativeFileName = absolutePath.substring(pos);
		if ( relativeFileName.startsWith("/") ) {
			relativeFileName = relativeFileName.substring(1);
		}
		
		export.report.files.add(relativeFileName);
		
		try (FileWriter fw = new FileWriter(f.getAbsoluteFile());
			 BufferedWriter bw = new BufferedWriter(fw)) {
			bw.write(ddl);
		}
		
		export.report.incrTypeCnt(objectType);		
	}
	
	final static String SRC_DATABASE = "/src/database";
	/**
	 * Creates src, src/database and the lower-cased owner directory under the project path as
	 * needed and returns the owner directory path.
	 */
	static String makeSrcDatabaseOwnerDir(Export export, String owner) {
		// create the src and src/database directory as needed.
		String path = export.projectPath + "/src";
		File f = new File(path);
		if ( !f.exists() ) {
			f.mkdirs();
		}
		path = export.projectPath + SRC_DATABASE;
		f = new File(path);
		if ( !f.exists() ) {
			f.mkdirs();
		}
		
		// create owner directory as needed.
		path += (File.separator + owner.toLowerCase());
		f = new File(path);
		if ( !f.exists() ) {
			f.mkdirs();
		}
		return path;
	}
	
    /**
     * Splits objectName on "/" and lower-cases each segment. Every segment but the last becomes a
     * directory that is created if missing; the last gets ext appended and, if that file already
     * exists, it is deleted so the caller can create it fresh. For example, path ".../tables" with
     * "EMP" and ".sql" returns ".../tables/emp.sql", and "a/B" with "" creates directory ".../a"
     * and returns ".../a/b". An empty objectName yields no tokens and returns null.
     */
    static File createFileWDir(String path, String objectName, String ext) {

		boolean isCaseSensitive = false;
		
    	// start creating the directory for the object type
		StringTokenizer st = new StringTokenizer(objectName, "/", false);
		File f = null;
		while ( st.hasMoreElements() ) {
			String token = st.nextToken();
			if ( isCaseSensitive == false ) {
				token = token.toLowerCase();
			}
			path = path + "/" + token;
			if ( !st.hasMoreElements() ) {
				path += ext; 
			}
			f = new File(path);
			if ( !f.exists() && st.hasMoreElements() ) {
				f.mkdirs();
			}
			if ( f.exists() && !st.hasMoreElements() ) {
				f.delete();
			}
		}
		return f;		
    }
    
    /**
     * Every object type gets the same ".sql" extension; objectType is not consulted.
     */
    static String fileExtension(String objectType) {
		String ext = ".sql";
		return ext;    	
    }
    
	final static String EXPORT_SET_TRANSFORM_EMIT_SCHEMA = "export.setTransform.emitSchema";
	
	/**
	 * Replaces each "$pattern" in the template with the column of that name from the current row,
	 * using an empty string for SQL null. Any exception, such as a missing column or no current
	 * row, leaves the template unchanged. For example "as '$directory_path'" with the value
	 * "/data" becomes "as '/data'".
	 */
	private static String editTemplate(String template, String pattern, ResultSet rs) {
		try {
			String tmp = rs.getString(pattern);
			if ( tmp == null ) {
				tmp = "";
			}
			template = template.replace("$"+pattern, tmp);
		} catch (Exception e) {}
		
		return template;
	}
	
	/**
	 * Maps dictionary object type names to DBMS_METADATA type names: DOMAIN to SQL_DOMAIN, PACKAGE
	 * to PACKAGE_SPEC, TYPE to TYPE_SPEC, and every space to an underscore, so "MATERIALIZED VIEW"
	 * becomes "MATERIALIZED_VIEW". A null input throws a NullPointerException at the replace call.
	 */
	public static String toMetadataTypeName(String typ) {
		
		String ret = typ;
		
		if ( "DOMAIN".equals(ret) ) {
			ret = "SQL_DOMAIN";
		}
		
		if ( "PACKAGE".equals(ret)) {
			ret = "PACKAGE_SPEC";
		}
		
		if ( "TYPE".equals(ret)) {
			ret = "TYPE_SPEC";
		}

		ret = ret.replace(' ', '_');

		return ret;
	}
	
	/**
	 * Synchronized with setArgs and ready so the worker thread sees the name most recently
	 * published by the caller thread.
	 */
	synchronized String getName() {
		return name;
	}
	
	private Pair<String, String> transformRefConstraint(Pair<String, String> ddlSxml) {

		return new Pair<String, String>(transformRefConstraint(ddlSxml.first()),ddlSxml.second());
	}
	
	/**
	 * For REF_CONSTRAINT objects whose name starts with SYS_C, an Arbori query collects the table
	 * name and each identifier inside the references clause, strips one pair of surrounding double
	 * quotes from each, and joins them with dots into fileName. A table "EMP" referencing "DEPT"
	 * gives "EMP.DEPT", saved as emp.dept.sql. The DDL itself is returned unchanged, and script
	 * errors leave fileName as the object name.
	 */
	String transformRefConstraint(String ddl) {

		if ("REF_CONSTRAINT".equals(type) && name.startsWith("SYS_C")) {
			ParsedSql target = new ParsedSql(ddl);
			String prg = (""
					
					+"table: [node) table ->\n"
					+"references: [node) identifier & [node^) references_clause ->\n"
					);
			
			try {
				
				List<String> tmp = new LinkedList<String>();
				Program program = new SqlProgram(prg);
				program.eval(target, new Object() {
					public void table(Parsed target, Map<String,ParseNode> tuple) {
						String content = tuple.get("node").content(target.getSrc());
						if ( content.indexOf('"') == 0 ) {
							content = content.substring(1, content.length()-1);
						}
						tmp.add(content);
					} 
					public void references(Parsed target, Map<String,ParseNode> tuple) {
						String content = tuple.get("node").content(target.getSrc());
						if ( content.indexOf('"') == 0 ) {
							content = content.substring(1, content.length()-1);
						}
						tmp.add(content);
					}
				});
				String newName = "";
				for (String t : tmp) {
					newName += t + ".";
				}
				if (!newName.isEmpty()) {
					newName = newName.substring(0,newName.length()-1);
					fileName = newName;
				}				
			} catch (ScriptException | IOException e) {
			}
		}
		return ddl;
	}

	private Pair<String, String> transformMLE(Pair<String, String> ddlSxml) {
		return new Pair<String, String>(transformMLE(ddlSxml.first()),ddlSxml.second());		
	}
	
	/**
	 * For MLE modules, if the token before the last lexer token is "/", the DDL is cut right after
	 * that slash, dropping anything that follows it. The token index assumes at least two tokens
	 * in the DDL.
	 */
	String transformMLE(String ddl) {
		if ("MLE_MODULE".equals(type)) {
			ParsedSql target = new ParsedSql(ddl);
			// cut the ddl after a trailing "/" token
			List<LexerToken> src = target.getSrc();
			LexerToken last1 = src.subList(src.size()-2,src.size()-1).get(0);
			if ( "/".equals(last1.content)) {
				ddl = ddl.substring(0, last1.end);
			}
		}
		return ddl;
	}

	Pair<String, String> transformSequence(Pair<String, String> ddlSxml) {
		boolean oraMaintained = export.filters.containsKey("oracle_maintained = 'Y'"); 
		if ("SEQUENCE".equals(type) && oraMaintained ) {
			String ddl = ddlSxml.first();
			List<LexerToken> src = Lexer.parse(ddl);
			int begin=-1;
			int end=-1;
			int digits = -1;
			for (LexerToken t : src) {
				if ((begin==-1) && "start".equalsIgnoreCase(t.content)) {
					begin = t.begin;
				} else if ((0<begin) && (t.type == Token.DIGITS)) {
					end = t.end;
					digits = Integer.parseInt(t.content);
					break;
				}
			}
			String replacement = "/*start with "+digits+"*/";
			if (oraMaintained) {
				replacement = "/* start with n */";
			}
			ddl = ddl.substring(0, begin)+replacement+ddl.substring(end);
			String sxml = ddlSxml.second();
			begin = sxml.indexOf("<START_WITH>");
			end = sxml.indexOf("</START_WITH>")+"</START_WITH>".length();
			sxml = sxml.substring(0, begin)+sxml.substring(end);
			return new Pair<String, String>(ddl,sxml); 
			
		}
		return ddlSxml;
	}
	
	
	/**
	 * Under the same oracle_maintained filter, the first quoted string in a directory's DDL (its
	 * path) is replaced by a fixed path literal, so the saved DDL does not depend on where the
	 * directory points in this database.
	 */
	Pair<String, String> transformDirectory(Pair<String, String> ddlSxml) {
		if ("DIRECTORY".equals(type) && export.filters.containsKey("oracle_maintained = 'Y'")) {
			String ddl = ddlSxml.first();
			List<LexerToken> src = Lexer.parse(ddl);
			int begin=-1;
			int end=-1;
			for (LexerToken t : src) {
				if ( t.type == Token.QUOTED_STRING) {
					begin=t.begin;
					end=t.end;
					break;
				} 
			}
			ddl = ddl.substring(0, begin)+"'/ade/b/0123456789/oracle/rdbms/admin'"+ddl.substring(end);
			return new Pair<String, String>(ddl,ddlSxml.second());
		}
		return ddlSxml;
	}

	
	
	private Pair<String, String> transformMV(Pair<String, String> ddlSxml) {
		return new Pair<String, String>(transformMV(ddlSxml.first()),ddlSxml.second());		
	}
	
	/**
	 * For materialized views, an Arbori program matches physical properties, physical attribute
	 * clauses, alter_trigger children and USING ... SEGMENT rollback clauses. Each match is queued
	 * for replacement with empty text, and transformInput applies all queued edits to the original
	 * source at once. A script error is reported as a warning and returns the text with whatever
	 * edits were queued.
	 */
	private String transformMV(String ddl) {
		if ( !"MATERIALIZED_VIEW".equals(type)) {
			return ddl;
		}
		ParsedSql target = new ParsedSql(ddl);
		
		Substitutions replace = new Substitutions(target);
		String prg = (
				 "physical_properties: [node) physical_properties \n"
				+"       &  ![node^) physical_properties \n"
				+"; \n"
				+"physical_attributes_clause: [node) physical_attributes_clause \n"
				+"       &  ![node^) physical_attributes_clause \n"
				+"; \n"
				+"alter_trigger: [child) alter_trigger \n"
				+"       &  child^= node \n"
				+"; \n"
				+"rollback_segment: [gchild) 'SEGMENT' & [gchild^-1) 'USING'\n"
				+"                               &  gchild^^= node \n"
				+"; \n"
				+"tmp: physical_properties | alter_trigger | physical_attributes_clause | rollback_segment\n"
				+"; \n"
				+"delete: [*[)) node(tmp)->");
		try {
			Program program = new SqlProgram(prg);
			program.eval(target, new Object() {
				public void delete(Parsed target, Map<String,ParseNode> tuple) {
					ParseNode node = tuple.get("node"); 
					replace.replace(node, "");
				}
			});
		} catch ( ScriptException|IOException e ) {
			Report.warning(ctx, e);
		}

		ddl = replace.transformInput();
		return ddl;
	}
	
	private Pair<String, String> transformTrigger(Pair<String, String> ddlSxml, String schema) {
		
		return new Pair<String, String>(transformTrigger(ddlSxml.first(), schema, ddlSxml.second()), ddlSxml.second());
	}
	
	/**
	 * Adjusts owner prefixes in trigger DDL according to the emitSchema setting, using the trigger
	 * owner and table owner taken from the SXML. Four Arbori rules record the trigger name, the
	 * table name, and any owner identifiers written before them, keeping the last match of each.
	 * All edits are collected in Substitutions and applied together at the end, so offsets always
	 * refer to the unmodified DDL.
	 */
	private String transformTrigger(String ddl, String schema, String sxml) {
		if ( !"TRIGGER".equals(type) ) {
			return ddl;
		}
		ParsedSql target = new ParsedSql(ddl);
		Substitutions replace = new Substitutions(target);
		boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));
		
		String prg = (
				 "triggerOwner: [node) identifier & [node+1) '.'\n"
				+"              & [node^) decl_id\n"
				+"              & [node^^) trigger\n"
				+"->\n"
				+"tableOwner: [node^) dml_event_clause & \n"
				+"            [node-1) 'ON' &  [node) identifier & [node+1) '.'\n"
				+"->\n"
				+"trigger: [node) decl_id & [node) identifier & \n"
				+"         [node^) trigger\n"
				+"->\n"
				+"table: [node^) dml_event_clause & \n"
				+"      (  [node-1) 'ON' &  [node) identifier & ![node+1) '.'\n"
				+"      )\n"
				+"->\n");
				
		try {
			ParseNode[] table = new ParseNode[1];
			ParseNode[] trigger = new ParseNode[1];
			ParseNode[] tableOwner = new ParseNode[1];
			ParseNode[] triggerOwner = new ParseNode[1];
			Program program = new SqlProgram(prg);
			program.eval(target, new Object() {
				public void trigger(Parsed target, Map<String,ParseNode> tuple) {
					trigger[0] = tuple.get("node"); 
				} 
				public void table(Parsed target, Map<String,ParseNode> tuple) {
					table[0] = tuple.get("node"); 
				}
				public void triggerOwner(Parsed target, Map<String,ParseNode> tuple) {
					triggerOwner[0] = tuple.get("node"); 
				}
				public void tableOwner(Parsed target, Map<String,ParseNode> tuple) {
					tableOwner[0] = tuple.get("node"); 
				}
			});
			
			String key = "<SCHEMA>";
			
			// schema1 is read from the first <SCHEMA> element (the trigger owner) and schema2 from
			// the second one (the owner of the table the trigger is on).
			int start = sxml.indexOf(key)+key.length();
			int end = sxml.indexOf("</SCHEMA>",start);
			// For sxml "<SCHEMA>HR</SCHEMA>...<SCHEMA>SALES</SCHEMA>", schema1 is HR and schema2
			// is SALES. If a tag is missing, indexOf returns -1, so start becomes 7, which is less
			// than the key length 8, and the fallback applies: the schema argument for schema1,
			// and schema1 for schema2.
			String schema1 = key.length() <= start && start <= end ? sxml.substring(start, end) : schema;
			start = sxml.indexOf(key, end)+key.length();
			end = sxml.indexOf("</SCHEMA>",start);
			String schema2 = key.length() <= start && start <= end ? sxml.substring(start, end) : schema1;
			
			// With emitSchema, the trigger owner prefix is inserted right before the trigger name
			// token.
			if ( trigger[0] != null ) {
				if ( emit_schema ) {					
					int pos = target.getSrc().get(trigger[0].from).begin;
					replace.put(pos, pos, schema1+".");
				}
			}
			// An explicit trigger owner is rewritten only when the two schemas differ, so a
			// cross-schema trigger names its own owner.
			if ( triggerOwner[0] != null ) {				
				if ( emit_schema ) {
					if ( !schema1.equals(schema2)) {
						replace.replace(triggerOwner[0], schema1);
					}
				}
			}
			// With emitSchema, the table owner prefix is inserted before the table name token.
			if ( table[0] != null ) {
				if ( emit_schema ) {
					int pos = target.getSrc().get(table[0].from).begin;
					replace.put(pos, pos, schema2+".");
				}
			}
			if ( tableOwner[0] != null ) {
				if ( emit_schema ) {
					if ( !schema1.equals(schema2)) {
						replace.replace(tableOwner[0], schema2);
					}
				}
			}
			// Without emitSchema, when the trigger and table owners match, the text spanned by the
			// table owner identifier node is removed.
			if ( tableOwner[0] != null ) {
				if ( !emit_schema ) {
					if ( schema1.equals(schema2)) {
						replace.replace(target.getSrc().get(tableOwner[0].from).begin, target.getSrc().get(tableOwner[0].to).end, "");
					}
				}
			}
		} catch ( ScriptException|IOException e ) {
			Report.warning(ctx, e);
		} catch ( Throwable e ) {
			Report.debug(ctx, ddl);
			Report.processException(ctx,e,type,name);
		}
			
		ddl = replace.transformInput();
		return ddl;
	}

	private Pair<String, String> transformTable(Pair<String, String> ddlSxml) {
		return new Pair<String, String>(transformTable(ddlSxml.first(), ddlSxml.second()), ddlSxml.second());
	}
	
	/**
	 * Returns null, which makes the caller skip the table, when the DDL has a usage clause or
	 * parsing throws an AssertionError. Otherwise the constraint clause groups (the grandparents
	 * of each constraint_clauses node) are kept in their positions but their texts are sorted
	 * alphabetically. For example, if the first group reads "CONSTRAINT B ..." and the second
	 * "CONSTRAINT A ...", the first slot receives the A text and the second the B text, so the
	 * output does not depend on the order the database returns them in.
	 */
	private String transformTable(String ddl, String sxml) {
		if ( !"TABLE".equals(type) ) {
			return ddl;
		}
		ParsedSql target = new ParsedSql(ddl);
		
		String prg = (
				 "usage_clauses: [node) usage_clause \n"
				+"->\n"
				+"constraint_clause: [node) constraint_clauses \n"
				+"->")
				;
		// Both lists start with the same nodes in source order; only constraintScripts is sorted,
		// so index i pairs an original position with the i-th text in sorted order.
		List<ParseNode> modifiedConstraints = new LinkedList<ParseNode>(); 
		List<ParseNode> constraintScripts = new LinkedList<ParseNode>();
		boolean[] check_usage_clause = new boolean[] {false};
		try {
			Program program = new SqlProgram(prg);
			program.eval(target, new Object() {
				public void usage_clauses(Parsed target, Map<String,ParseNode> tuple) {
					// ddl containing a usage clause is not processed
					check_usage_clause[0] = true;
				} 
				public void constraint_clause(Parsed target, Map<String,ParseNode> tuple) {
					modifiedConstraints.add(tuple.get("node").parent().parent());
					constraintScripts.add(tuple.get("node").parent().parent());
				} 
			});
		} catch ( AssertionError e ) {
			return null;
		} catch ( ScriptException|IOException e ) {
			Report.warning(ctx, e.getMessage());
		}
		if ( check_usage_clause[0] ) {
			return null;
		}
		Collections.sort(constraintScripts, new Comparator<ParseNode>() {
			@Override
			public int compare(ParseNode p1, ParseNode p2) {
				String s1 = target.content(p1);
				String s2 = target.content(p2);
				return s1.compareTo(s2);
			}
		} );
		
		Substitutions replace = new Substitutions(target);
		for (int i=0; i<constraintScripts.size(); i++) {
			replace.put(modifiedConstraints.get(i), target.content(constraintScripts.get(i)));
		}
		ddl = replace.transformInput();
		return ddl;
	}
	
	/**
	 * Hands one job to the worker thread. It returns false without changing anything while a
	 * previous job is still set (name not null); otherwise it stores the type converted by
	 * toMetadataTypeName plus the name and owner. The worker clears the job through ready() when
	 * it finishes.
	 */
	public synchronized boolean setArgs(String owner, String type, String name) {
		if (this.name!=null) {
			return false;
		}
		this.type = toMetadataTypeName(type);
		this.name = name;
		this.owner = owner;
		return true;
	}
	
	/**
	 * Starts the worker thread that polls for jobs until quit is set. Each job leads to a saved
	 * file or a report entry, and ready() in the finally block clears the job even when a branch
	 * hits continue. When the loop ends, the connection is closed if it is not the context's
	 * current connection, and finished is set in all cases.
	 */
	protected void init() {
    	try {
    		quit = false;
	    	// each instance is assigned an instance number, just for diagnostic purpose.
    		instance = cnt++;
    		metadataThread = new Thread("DbmsMetadata# " + instance) {
    			public void run() {
    				
    				while (!quit) {
    					try {
	    					// some slop in the loop
	    					try {
	    						Thread.sleep(10);
	    					} catch (InterruptedException e) {
	    					}
	    					
	    					// keep looping if there is no job
	    					if (DbmsMetadata.this.getName()==null) {
	    						continue;
	    					}
   							// Initialized from name on every job; transformRefConstraint may
   							// overwrite it before saveDbObject uses it.
   							fileName = DbmsMetadata.this.getName();
   							DbObj dbObject = new DbObj(owner, name, type);
	    				    Pair<String, String> ddlSxml = null;
    						// Contexts, schedules, directories and editions are built from
    						// dictionary queries and templates and carry empty SXML; APEX
    						// applications are written by exportApex and skip the rest of the
    						// pipeline.
    						if ("CONTEXT".equals(type)) {
    							ddlSxml = new Pair<String, String>(getContext(),"");
    						} else if ("SCHEDULE".equals(type)) {
    							ddlSxml = new Pair<String, String>(getSchedule(),"");
    						} else if ("DIRECTORY".equals(type)) {
   								ddlSxml = new Pair<String, String>(getDirectory(),"");
    	    				} else if ("EDITION".equals(type)) {
   								ddlSxml = new Pair<String, String>(getEdition(),"");
    						} else if ("APEX".equals(type)) {
    							exportApex();
    							continue;
   						    
    						} else if ("PROCEDURE".equals(type)
    								|| "FUNCTION".equals(type)
    								|| "PACKAGE_SPEC".equals(type)
    								|| "PACKAGE_BODY".equals(type) 
    								|| "TYPE_SPEC".equals(type)
    								|| "TYPE_BODY".equals(type) 
    								|| "LIBRARY".equals(type) 
    								) {
    	    					// Source-based PL/SQL objects come from ALL_SOURCE and have no
    	    					// SXML; null means the query returned no rows.
    	    					String ddl = getPlsql();
    	    					if ( ddl == null ) {
    	    						String msg = "No ddl found in all_source";
    	    						export.report.errors.put(dbObject, msg);
    	    						continue;
    	    					}
    							ddlSxml = new Pair<String, String>(ddl, "");
	    				    } else {
	    				    	if ( type == null ) {
	    				    		// backup check for a missing object type
	    				    		String msg = "object_type == null --> ORA-31600";
	    				    		export.report.errors.put(dbObject, msg);
	    				    		continue;
	    				    	}
		    					// A null result normally already has a specific error recorded by
		    					// getMetadata; the generic message is added only when none exists,
		    					// for example for nested tables.
		    					ddlSxml = getMetadata();
	    	    				if (ddlSxml==null) {
		    	    				if ( export.report.errors.get(dbObject) == null ) {
		    	    					String msg = "ddlSxml == null";
		    	    					export.report.errors.put(dbObject, msg);
		    	    				}
		    	    				continue;
	    	    				}
    						}
    						
						    // Each transform returns its input unchanged unless type matches its
						    // own object type, so the order only matters per type; transformTable
						    // can turn the DDL into null, which the next check reports.
						    ddlSxml = transformMV(ddlSxml);
						    ddlSxml = transformTrigger(ddlSxml, owner);
						    ddlSxml = transformTable(ddlSxml);
						    ddlSxml = transformRefConstraint(ddlSxml);
						    ddlSxml = transformMLE(ddlSxml);
						    ddlSxml = transformSequence(ddlSxml);
						    ddlSxml = transformDirectory(ddlSxml);
	    				    
    						if (ddlSxml.first()==null) {
    							Report.verbose(ctx, owner+"."+name+" -- ddl == null; skipped");
		    					export.report.errors.put(dbObject, "ddl == null");
    							continue;
    						}
    						
    						// check for wrapped objects, we should not format it.
    						String ddl = ddlSxml.first();
    						
						    // Only the first 200 characters (or the whole DDL if shorter) are
						    // searched, lower-cased, for "wrapped". Wrapped source skips
						    // formatting and is saved as fetched.
						    int cut = 200;
						    cut = Integer.min(cut, ddl.length());
    						String prefix = ddl.toLowerCase().substring(0,cut);
    						if (prefix.indexOf("wrapped")<0) {
    						    try {
									long t11 = System.currentTimeMillis();
									// On a syntax error the object is recorded as a failed format;
									// on any other exception the error is recorded. In both cases
									// the DDL is still saved unformatted.
									ddl = Export.format_(ddl);
    							    export.report.formatTiming+=(System.currentTimeMillis()-t11);
								} catch (SyntaxError e) {
									String msg = "Failed to format, syntax error";
			    					export.report.addFailedFormat(dbObject, msg);
								} catch (Exception e) {
			    					export.report.errors.put(dbObject, e.toString());
								} 
    						}


    						try {
    							String sxml = ddlSxml.second();
    							if ( "TRIGGER".equals(type) ) {
    								sxml = ""; // keep the sxml out of the hash calculation.
    							}
    							ddl = appendSxmlAndHash(owner, type, name, ddl, sxml);
							} catch (NoSuchAlgorithmException e) {
								Report.warning(ctx, e);
								export.report.errors.put(dbObject, e.getMessage());
								// When hashing fails, the DDL saved is the transformed text from
								// ddlSxml, without formatting or trailer.
								ddl = ddlSxml.first();
							}
    						saveDbObject(export, owner, type, fileName, ddl);
    					} catch ( IOException e ) {
    						Report.error(ctx, type, name, e);
    					} finally {
    						ready();
    					}
    				}
    				try {
						if (conn!=ctx.getCurrentConnection()) {
	    					if (!conn.isClosed()) {
	    						conn.close();
	    					}
						}
					} catch (SQLException e) {
						// Error code 3113 is ignored; any other failure to close the connection is
						// reported as a warning.
						if ( e.getErrorCode() != 3113 ) {
							Report.warning(ctx, "Failed to close connection");
	    					Report.debug(ctx, e);
						}
					} finally {
						finished = true;
					}
    			}
    		};
    		metadataThread.start();
    	} catch (IllegalThreadStateException e) {}
	}
	

	/**
	 * Clearing name is what lets setArgs accept the next job; type and owner are cleared together
	 * with it under the same lock.
	 */
	private synchronized void ready() {
		name = null;
		type = null;
		owner = null;		
	}
	
	/**
	 * Fetches DDL, and for most types SXML, with a single query on dual. For example, type TABLE,
	 * name EMP and owner HR give "select dbms_metadata.get_ddl('TABLE','EMP','HR'),
	 * dbms_metadata.get_sxml('TABLE','EMP','HR') from dual". SXML is JSON-escaped for the snapshot
	 * trailer; empty annotation lists are removed, and for materialized views the SUBQUERY element
	 * is cut out. The returned pair holds the DDL first and the SXML second.
	 */
	private Pair<String, String> getMetadata() {
		long t1 = System.currentTimeMillis();

		// Types listed here fall back to a placeholder block on failure instead of being reported
		// as errors.
		boolean isExoticDataType = "RULE_SET".equals(type)
									|| "UNDEFINED".equals(type)
									||"EVALUATION_CONTEXT".equals(type)
									|| "RESOURCE_PLAN".equals(type)
									|| "UNIFIED_AUDIT_POLICY".equals(type)
									|| "MLE_LANGUAGE".equals(type)
									|| "RULE".equals(type)
									|| "JOB_CLASS".equals(type)
									|| "JOB".equals(type)
									|| "CONSUMER_GROUP".equals(type)
									|| "QUEUE".equals(type)
									|| "SCHEDULER_GROUP".equals(type)
									|| "WINDOW".equals(type)
									|| "DESTINATION".equals(type)
									|| "PROGRAM".equals(type)
									;
		
		// SXML is not requested for the types listed here, and their second element stays an empty
		// string.
		boolean getSxml = !("PROCEDURE".equals(type) || "FUNCTION".equals(type) || "PACKAGE_SPEC".equals(type) 
							|| "PACKAGE_BODY".equals(type) || "CONTEXT".equals(type) || "DIRECTORY".equals(type)
							|| "JAVA_CLASS".equals(type) || "JAVA_DATA".equals(type) || "JAVA_SOURCE".equals(type) 
							|| "JAVA_RESOURCE".equals(type) || "INDEXTYPE".equals(type) || "LIBRARY".equals(type) 
							|| "MLE_MODULE".equals(type) || "OPERATOR".equals(type) || "REF_CONSTRAINT".equals(type) 
							|| "SYNONYM".equals(type) || "TABLESPACE_QUOTA".equals(type)
							|| "VIEW".equals(type)
							|| isExoticDataType
							);

		String dbversion = "";
		List<String> configSchemas = ProjectSettings.getSettingAsList("schemas");
		// Adding version => 'LATEST' to both calls is triggered only by the schema SYS$UMF
		// appearing in the configured schema list.
		if ( configSchemas.contains("SYS$UMF")) {
			// set dbms_metadata.get_ddl version to latest
			// note: version should be a string
			dbversion = ",version => 'LATEST'";
		}
		String qry = "select dbms_metadata.get_ddl('"+type+"','"+escape(name)+"','"+escape(owner)+"'"+dbversion+")";
		if ( getSxml ) {
			qry += (", dbms_metadata.get_sxml('"+type+"','"+escape(name)+"','"+escape(owner)+"'"+dbversion+")");
		}
		qry += " from dual";
		
		try (Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery(qry);) {
				rs.next();
				String ddl = rs.getString(1);
				String sxml = "";
				if ( getSxml ) {
					sxml = JSON.escapeString(rs.getString(2));
					sxml = sxml.replace("<ANNOTATION_LIST></ANNOTATION_LIST>", "");
					
					// if materialized view, we should remove all extra stuff...
					if ( "MATERIALIZED_VIEW".equals(type)) {
						int from = sxml.indexOf("<SUBQUERY>");
						int to = sxml.indexOf("</SUBQUERY>")+"</SUBQUERY>".length();
						sxml = sxml.substring(0,from)+sxml.substring(to);
					}
					
					rs.close();
				}
				return new Pair<String,String>(ddl,sxml);
			}
		} catch (Throwable e) {
			// The placeholder is a no-op PL/SQL block plus a comment naming the object, with null
			// SXML, which appendSxmlAndHash later emits as an empty string.
			if ( isExoticDataType) {
				return new Pair<String, String>("begin null; end;\n/\n/*DBMS_METADATA.get_ddl() failure for "+owner+"."+name+"("+type+")*/ ",null);
			}
			// For a failed table, nested tables and tables not found in ALL_TABLES return null
			// with no error of their own; the run loop then records its generic message.
			if ("TABLE".equals(type)) {
				String getNested = "select nested from all_tables \n"
						+ "where owner = '"+escape(owner)+"' and table_name = '"+escape(name)+"'"; 
				getNested = dictViews.translate(getNested);
				try (Statement stmt = conn.createStatement()) {
					try (ResultSet rs = stmt.executeQuery(getNested);) {
						boolean first = rs.next();
						if (!first) {
							Report.debug(ctx, "Empty rs: "+getNested);
							return null;
						}
						String nested = rs.getString("nested");
						if ("YES".equals(nested)) {
							return null;
						}
					}
				} catch (SQLException e1) {
					String msg = e1.getMessage();
					if (0<msg.indexOf('\n')) {
						msg = msg.substring(0, msg.indexOf('\n'));
					}
					export.report.errors.put(new DbObj(owner, name, type), msg);
					return null;
				}
			}
			String msg = e.getMessage();
			// Only the first line of a multi-line message is kept; a message that starts with a
			// newline is kept whole.
			if (0<msg.indexOf('\n')) {
				msg = msg.substring(0, msg.indexOf('\n'));
			}
			export.report.errors.put(new DbObj(owner, name, type), msg);
			return null;
		} finally {
			dbmsMetadataTiming+=(System.currentTimeMillis()-t1);
		}
		
	}

	@SuppressWarnings("unused")
	@Deprecated
	private Pair<String, String> getView() {
		boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));
		
		String ret = "create or replace view "+name+"(\n";
		if (emit_schema) {
			ret = "create or replace view "+owner+"."+name+"(\n";			
		}
		String query = "select * from all_tab_columns \n"
				+ " where table_name = '"+escape(name)+"' \n"
				+ " and owner = '"+escape(owner)+"' \n"
				+ "	ORDER BY column_id";
		
		query = dictViews.translate(query);

		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				String col = rs.getString("column_name");
				ret+=col+",";
			}
		} catch (Throwable e) {
			processException(e);
		}
		ret = ret.substring(0, ret.length()-1);
		ret+= ") as \n";

		query = "select * from all_views \n"
				+ " where view_name = '"+escape(name)+"' \n"
				+ " and owner = '"+escape(owner)+"' \n";

		query = dictViews.translate(query);
		
		if ("SYS".equals(owner)) {			
			query = "   select\n"
					+ "        o.name,\n"
					+ "        v.textlength,\n"
					+ "        v.text\n"
					+ "     from\n"
					+ "        sys.\"_CURRENT_EDITION_OBJ\" o,\n"
					+ "        sys.view$                  v\n"
					+ "    where\n"
					+ "            o.obj# = v.obj#\n"
					+ "        and o.owner# = 0\n"
					+ "        and o.name ='"+escape(name)+"'\n";

		}
		
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			rs.next();
			int len = rs.getInt("textlength");
			Reader select = rs.getCharacterStream("text");
			
			if ( select != null ) {
				Report.writeln(ctx, name+": text_length="+len);
				char[] cbuf = new char[len];
				ret+=select.read(cbuf);				
				select.close();
			} else {
				ret += rs.getString("text_vc");
				if (4000<len) {
					error(ctx, name+": text_length="+len);
				}
			}
		} catch (Throwable e) {
			processException(e);
		}
		if (!ret.endsWith("\n")) {
			ret+="\n";
		}
		
		return new Pair<String,String>(ret,null);
	}
	
	/**
	 * Rebuilds PL/SQL source from ALL_SOURCE and returns null when no rows come back. Types are
	 * mapped back to dictionary names, so PACKAGE_SPEC becomes PACKAGE and PACKAGE_BODY becomes
	 * "PACKAGE BODY". Rows are limited to the highest origin_con_id, so only one container's copy
	 * of each line is used. Lines are concatenated in line order after "create or replace \n", the
	 * object name gets or loses an owner prefix depending on emitSchema, and the result always
	 * ends with "\n/\n".
	 */
	private String getPlsql() {
		
		boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));
		
		long t1 = System.currentTimeMillis();
		String objectType = type;
		if ( "PACKAGE_SPEC".equals(objectType)) {
			objectType = "PACKAGE";
		}
		if ( "TYPE_SPEC".equals(objectType)) {
			objectType = "TYPE";
		}
		objectType = objectType.replace('_', ' ');
		
		String ret = "create or replace \n"; 
		String query = "WITH src AS (SELECT ROWNUM,LINE,TEXT,origin_con_id FROM SYS.ALL_SOURCE \n"
				+ "	WHERE TYPE = '"+objectType+"' \n"
				+ "AND OWNER = '"+escape(owner)+"' \n"
				+ "AND NAME = '"+escape(name)+"')\n"
				+ "	SELECT line,text FROM src, (SELECT max(origin_con_id) max_orig FROM src)  \n"
				+ "	WHERE origin_con_id = max_orig \n"
				+ "	ORDER BY LINE";

		query = dictViews.translate(query);
		
		int line = -1; // 1-based
		
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while ( rs.next() ) {
				String text = rs.getString("text");
				line = rs.getInt("line");
				ret+=text;
			}
		} catch (Throwable e) {
			processException(e);
		} finally {
			plsTiming+=(System.currentTimeMillis()-t1);
		}
		
		if (line<0) {
			return null;
		}
		List<LexerToken> src = Lexer.parse(ret);
		
		String prior = null;
		int i = -1;
		// Stops at the first token that follows PACKAGE, BODY, TYPE, FUNCTION, PROCEDURE, LIBRARY
		// or TRIGGER, leaving i at the name token. BODY never becomes the stopping token itself:
		// in "package body hr.pkg" it only moves prior forward, and i lands on "hr". If no keyword
		// is found, i ends on the last token and neither branch below applies.
		for (LexerToken t : src) {
			i++;
			String current = t.content.toUpperCase();
			
			if (current.equals("BODY")) {
				prior = current;
				continue;
			}

			if ( prior!=null && (prior.equals("PACKAGE") 
					|| prior.equals("BODY")
					|| prior.equals("TYPE")
					|| prior.equals("FUNCTION")
					|| prior.equals("PROCEDURE")
					|| prior.equals("LIBRARY")
					|| prior.equals("TRIGGER")
					)) {
				break;		
			}
			prior = current;
		}

		if ( emit_schema ) {
			// Adds the owner when the name token is not followed by a dot: "procedure p" becomes
			// "procedure HR.p".
			if (i<src.size()-1 && !".".equals(src.get(i+1).content)) {
				try {
					int pos = src.get(i).begin;
					ret = ret.substring(0,pos)+owner+"."+ret.substring(pos);
				} catch (StringIndexOutOfBoundsException e) {
					System.out.println("StringIndexOutOfBoundsException: "+owner+"."+name);
				}
			}
		} else {
			// Removes text from the start of the owner token through the end of the dot when a
			// qualified name was stored: "procedure HR.p" becomes "procedure p".
			if (i<src.size()-1 && ".".equals(src.get(i+1).content)) {
				try {
					int start = src.get(i).begin;
					int finish = src.get(i+1).end;
					ret = ret.substring(0,start)+ret.substring(finish);
				} catch (StringIndexOutOfBoundsException e) {
					System.out.println("StringIndexOutOfBoundsException: "+owner+"."+name);
				}
			}
		}

		if (!ret.endsWith("\n")) {
			ret+="\n";
		}
		return ret+"/\n";
	}

	/**
	 * Builds a DBMS_SCHEDULER.create_schedule call from ALL_SCHEDULER_SCHEDULES. Each column
	 * becomes a ",name=>value" argument line; timestamps are written as timestamp literals, text
	 * is quoted with single quotes doubled, and SQL nulls become the literal null. If the query
	 * fails or finds nothing, the call is still closed and returned with only schedule_name.
	 */
	private String getSchedule() {
		String ret = "BEGIN\n"
				+"      DBMS_SCHEDULER.create_schedule (\n"
				+"         schedule_name => '"+name+"' \n ";
		String query = "SELECT start_date,  \n end_date,  \n repeat_interval, \n comments \n"
				+ "FROM all_scheduler_schedules \n"
				+ "	WHERE OWNER = '"+escape(owner)+"' \n"
				+ "AND SCHEDULE_NAME = '"+escape(name)+"'\n"
				;
	
		query = dictViews.translate(query);

		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				String column = "start_date";
				Timestamp tvalue = rs.getTimestamp(column);
				String value = null;
				// value is reset before each timestamp column, so a null end_date is written as
				// null.
				if ( tvalue != null ) {
					value="timestamp '"+tvalue+"'";
				}
				ret += ","+column+"=>"+value+"\n";

				column = "end_date";
				value = null;
				tvalue = rs.getTimestamp(column);
				if ( tvalue != null ) {
					value="timestamp '"+tvalue+"'";
				}
				ret += ","+column+"=>"+value+"\n";
				
				column = "repeat_interval";
				value = rs.getString(column);
				if ( value != null ) { 
					value = "'"+escape(value)+"'";
				}
				ret += ","+column+"=>"+value+"\n";
				
				column = "comments";
				value = rs.getString(column);
				if ( value != null ) { 
					value = "'"+escape(value)+"'";
				}
				ret += ","+column+"=>"+value+"\n";
			}
		} catch (Throwable e) {
			processException(e);
		}
		ret += ");\n"
				+ "    END;\n"
				+ "/\n";
		return ret;
	}
	
    /**
     * Exports one APEX application, identified by name, through ApexExportWrapper. Each returned
     * file is written under <owner>/apex_apps/f<appId>/ and existing files are replaced. Files
     * whose path contains "readable" are written as-is; the others get a snapshot trailer using
     * the connection's current schema. The type count is increased once if at least one file was
     * written, and any exception ends the export of this application with only a warning.
     */
    private void exportApex() {
        try {
            LinkedHashMap<String,APEXExport.RowDetails> exported = ApexExportWrapper.ExportApplication(name, ctx, conn);
            
            String path = makeSrcDatabaseOwnerDir(export, owner);
            // for now, <schema>/apex_apps
            path += "/apex_apps";
            File f = new File(path);
    		if ( !f.exists() ) {
    			f.mkdirs();
    		}
            boolean success = false;
            for ( String key : exported.keySet() ) {
            	APEXExport.RowDetails row = exported.get(key);
            	if ( row == null ) {
            		Report.error(ctx, "row == null for the key " + key);
            		continue;
            	}
            	String appPath = path + "/f" + row.getAppId();
                f = new File(appPath);
        		if ( !f.exists() ) {
        			f.mkdirs();
        		}
        		f = createFileWDir(appPath, row.getFileName(), "");

        		// readable exports are saved without the sqlcl_snapshot
        		String content = row.getContents();
        		if ( !f.toString().contains("readable") ) {
        			content = appendSxmlAndHash(conn.getSchema(), "APEX_APPLICATIONS", "f"+row.getAppId(), row.getContents(), null);
        		}
				
        		GeneralMessages.debugMessage("saving " + f.toString());
            	f.createNewFile();
        		try (FileWriter fw = new FileWriter(f.getAbsoluteFile());
        		     BufferedWriter bw = new BufferedWriter(fw)) {
        			bw.write(content);
        		}
        		success = true;
            }
            if ( success ) {
            	export.report.incrTypeCnt(ObjectTypes.singular( "APEX_APPLICATIONS" ));
            }
        } catch (Exception e) {
            Report.warning(ctx, "Failed to export application_id = " + name + " due to "+e.getMessage());
        }
    	    	
    }

	/**
	 * Fills $type, $schema and $package from DBA_CONTEXT for the namespace; the columns are
	 * replaced in the order given, and none of these placeholder names is a prefix of another.
	 */
	String getContext() {
		String query = "select * from dba_context where namespace = '"+escape(name)+"'"; 
		
		String template = "create or replace context "+name+" using $schema.$package $type;";
		
		return makeDDL(template, query, new String[] {"type","schema","package"});		
	}

	String getDirectory() {
		String query = "select * from all_directories "
				+ " where owner = '"+escape(owner)+"' " 
				+ " and directory_name = '"+escape(name)+"'"; 
		String template = "create or replace directory "+name+" as '$directory_path';";
		return makeDDL(template, query, new String[] {"directory_path"});		
	}
	
	/**
	 * The query builds 'AS CHILD OF ' || parent_edition_name; with a null parent, Oracle
	 * concatenation still yields the 'AS CHILD OF ' prefix.
	 */
	String getEdition() {
		String query = "select 'AS CHILD OF '|| parent_edition_name asChildOf_ParentName "
				+ " from all_editions " 
				+ " where edition_name = '"+escape(name)+"'"; 
		String template = "create edition "+name+" $asChildOf_ParentName;";
		return makeDDL(template, query, new String[] {"asChildOf_ParentName"});		
	}
	
	/**
	 * Runs the translated query, reads only the first row, and substitutes each listed column into
	 * the template. When there is no row, editTemplate leaves the placeholders in place. A query
	 * failure records the error and cancels the whole export, but the partly filled template is
	 * still returned.
	 */
	String makeDDL(String template, String query, String[] columns) {
		query = dictViews.translate(query);
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			rs.next();
			for (String col : columns) {
				template = editTemplate(template, col, rs);
			}
		} catch (Throwable e) {
			processException(e);
			export.cancelExport();
		}
		return template;
	}
	
	/**
	 * Returns true only when the trigger's status is DISABLED. A failed query records the error,
	 * cancels the export and returns false.
	 */
	boolean isDisabled(String owner, String name) {
		String query = "select status from all_triggers where owner='"+escape(owner)+"' and trigger_name = '"+escape(name)+"'";
		query = dictViews.translate(query);
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			rs.next();
			return "DISABLED".equals(rs.getString("STATUS"));
		} catch (Throwable e) {
			processException(e);
			export.cancelExport();
		}
		return false;
	}

}
