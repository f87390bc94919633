/*
 * Translates SQL inside the database session: the constructor takes the server-side default
 * connection and loads the session's SQL translation profile settings. translateSQL_ reads the
 * source CLOB and has the subclass's translator fingerprint it into a template text plus a map of
 * literal values. It then looks up an enabled stored translation for that fingerprint, or, when
 * translate_new_sql is on, converts it through RepoTranslationAPI and registers the result.
 * Finally it puts the literals back and writes the target CLOB. Fingerprint and conversion
 * failures are registered as disabled entries, and the class's own queries carry the
 * no_sql_translation hint.
 */
package oracle.dbtools.migration.babelfish;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.parser.plugin.Fingerprint;
import oracle.dbtools.migration.translation.RepoTranslationAPI;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.sql.CLOB;

public abstract class STFTranslator {
	protected static final boolean DEBUG = false;
	/**
	 * Static connection shared by all instances and the static helpers such as stringToCLOB; the
	 * constructor sets it.
	 */
	protected static Connection m_conn = null;
	protected String m_profileName;
    protected int m_profileID;
    protected boolean m_translate_new_sql=false;
    protected boolean m_raise_translation_error = false;
    protected boolean m_log_translation_error = false;
    protected boolean m_trace_translation = false;
    protected ITranslationAll m_translator;
    
    protected static  String _callingSchema = null ;
    
    protected static final String TESTING_PROFILE_NAME = "SQLDEVPROFILETESTNAME";
	
    private static final String STFERROR = "/*STFTranslator:ERROR:";
	private static final String STFINFO = "/*STFTranslator:INFO:";
	/**
	 * These markers are prefixed to the failing text and registered as a disabled translation.
	 */
	private static final String FINGERPRINT_LIMITION_MSG = STFERROR+"could not fingerprint*/";
	private static final String TEMPLATE_LIMITION_MSG = STFERROR+"could not convert*/";
	
	abstract protected String getTranslatorName();
	abstract protected ITranslationAll getSQLTranslator();
	
    /**
     * The connection must be set before init, since init queries through m_conn.
     */
    protected STFTranslator() throws SQLException {
    	verifyDatabaseConnection();
    	init();
	}
    
    /**
     * Reads the profile named by the session context; no matching row means no usable profile and
     * the constructor fails. Each flag is true only when its column reads "TRUE" in any case, and
     * the subclass translator is fetched after the profile fields are set.
     */
    private void init() throws SQLException {
		String query=
				  "/*+ no_sql_translation */ "+
				  "select "+
				  " sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_NAME'), "+
				  " sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID'), "+
				  " p.TRANSLATE_NEW_SQL , "+
				  "p.RAISE_TRANSLATION_ERROR, " + 
				  " p.LOG_TRANSLATION_ERROR, " +
				  " p.TRACE_TRANSLATION "+
				  " from all_sql_translation_profiles p, all_objects o "+
				  " where p.owner = o.owner and "+
				  " p.profile_name = o.object_name and "+
				  " o.object_id = sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID')";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = m_conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if (! rs.next()) {
				throw new SQLException("SQL translation profile not found");
			}
			m_profileName = rs.getString(1);
			m_profileID = rs.getInt(2);
			String translate_new_sql = rs.getString(3);
			String raise_translation_error = rs.getString(4);
			String log_translation_error = rs.getString(5);
			String trace_translation = rs.getString(6);
			m_translate_new_sql = translate_new_sql.equalsIgnoreCase("TRUE");
		    m_raise_translation_error = raise_translation_error.equalsIgnoreCase("TRUE");
		    m_log_translation_error = log_translation_error.equalsIgnoreCase("TRUE");
		    m_trace_translation = trace_translation.equalsIgnoreCase("TRUE");
		    m_translator=getSQLTranslator();
		} finally {
			close(rs,stmt);
		}
	}

	/**
	 * Returns true only after target[0] holds the translated CLOB, so target needs at least one
	 * slot; every false path prints a message first.
	 */
	public boolean translateSQL_(CLOB source, CLOB[] target) {
		// create fingerprint and literals
		String sql=null;
		try {
			sql = clobToString(source);
		} catch (SQLException e) {
			printError("could not read input with exception");
			print(e);
			return false;
		}
    	if (sql==null || sql.trim().equals("")) {
    		printError("input is empty");
			return false;
    	}
		String fingerprint=null;
		HashMap<String, String> literals=null;
		Debug("original SQL "+sql);
		// create a fingerprint and determine the literals
		try {
			Fingerprint f=m_translator.fingerprint(sql);
			fingerprint=f.getFingerprint();
			literals=f.getValues();
			Debug("fingerprint "+fingerprint);
		} catch (Exception e) {
			printError("could not create fingerprint with exception");
			print(e);
			printInfo("sql: "+sql);
			// Without a fingerprint, the marked source SQL itself is registered, disabled.
			registerTemplate(FINGERPRINT_LIMITION_MSG+" "+sql,TEMPLATE_LIMITION_MSG+" "+sql,false);
			return false;
		}
		if (fingerprint==null || fingerprint.trim().equals("")) {
    		printError("could not create fingerprint");
    		printInfo("sql: "+sql);
			registerTemplate(FINGERPRINT_LIMITION_MSG+" "+sql,TEMPLATE_LIMITION_MSG+" "+sql,false);
			return false;
    	}
		// lookup the template and construct a new template if necessary
		String template=null;
		// A failed lookup is only logged; the fingerprint is then handled as new.
		try {
			template = lookupTemplate(fingerprint);
		} catch (SQLException e) {
			printError("fingerprint lookup failed with exception");
			print(e);
			printInfo("fingerprint: "+fingerprint);
		}
		if(template == null){
			// With translate_new_sql off, unknown fingerprints are left untranslated.
			if (!m_translate_new_sql) {
				printInfo("fingerprint not found and translate_new_sql=false");
				return false;
	    	}
			try {
			    template = convertFingerprint(fingerprint);
			    if (template == null) {
			    	// Disabled entries are filtered out by lookupTemplate, so a fingerprint that
			    	// failed to convert is converted again on its next occurrence.
			    	registerTemplate(fingerprint,TEMPLATE_LIMITION_MSG+" "+fingerprint,false);
			    	return false;
			    }
			    // Registered enabled, so later calls find it in lookupTemplate and skip
			    // conversion.
			    registerTemplate(fingerprint,template,true);
			} catch (Exception e) {
				printError("fingerprint conversion failed with exception");
				print(e);
	    		printInfo("fingerprint: "+fingerprint);
				registerTemplate(fingerprint,TEMPLATE_LIMITION_MSG+" "+fingerprint,false);
				return false;
			}
		}
	    // apply the literals to the template
		Debug("template "+template);
		String result=null;
		try {
			result = applyLiterals(template,literals);
		} catch (Exception e) {
			printError("failed to apply literals with exception");
			print(e);
			printInfo("sql: "+sql);
			return false;
		}
		Debug("translated SQL "+result);
		if (result==null || result.trim().equals("")) {
			printError("failed to apply literals");
			printInfo("sql: "+sql);
			return false;
		}
		try {
			target[0] =stringToCLOB(result);
		} catch (Exception e) {
			printError("failed to set translatedText output with exception");
			print(e);
			printInfo("target: "+result);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Replaces each literal key with its value by plain text replacement, e.g. key K1 with value
	 * 42 turns "a = K1" into "a = 42"; null literals leave the template unchanged.
	 */
	private String applyLiterals(String template, HashMap<String, String> literals) {
		if (template != null && literals != null) {
			for (String key: literals.keySet() ) {
				String value = literals.get(key);
				Debug("replace " + key + " with " + value);
				template = template.replace(key,value);
			}
		}
		return template;
	}
	
	/**
	 * When the repository tables exist and schema details are stored for this profile, translates
	 * with them through a new PersistenceManager on the same connection; otherwise translates with
	 * the preferences alone. The result loses a trailing ";" unless it is a PL/SQL unit or block.
	 */
	protected String convertFingerprint(String fingerprint) throws TranslationException, PersistenceException, NoSuchObjectException   {
		TranslateResultWithASTs result = null;
		TranslationPreferences translationPreferences =getTranslatorPreferences();
		if (isRepo(m_conn)) {
			SchemaDetails schemaDetails = getSchemaDetails(m_conn, m_profileName);
			if(schemaDetails != null) {
				result = RepoTranslationAPI.translate(fingerprint,schemaDetails,new PersistenceManager(m_conn),"oracle.dbtools.migration.parser.tsql.TSQLParserMain");
			} else {
				  result = RepoTranslationAPI.translate(fingerprint, "oracle.dbtools.migration.parser.tsql.TSQLParserMain",translationPreferences);
			}
		} else { // use translation api
			result = RepoTranslationAPI.translate(fingerprint, "oracle.dbtools.migration.parser.tsql.TSQLParserMain",translationPreferences);
		}
		return removeTrailingComma(result.getTargetString());
	}

	private TranslationPreferences getTranslatorPreferences() {
		TranslationPreferences pref=new TranslationPreferences();
		pref.setIs12c(true);
		return pref;
	}

	/**
	 * Matches within this profile's id and enabled rows, filtering first on equal SQL hashes and
	 * then on an exact CLOB comparison; only the first row is used.
	 */
	private String lookupTemplate(String fingerprint) throws SQLException {
		String result=null;
		String query="/*+ no_sql_translation */ "+
		"select st.translated_text "+
		"from all_sql_translations st, all_objects o "+
		"where st.owner = o.owner and "+
		"st.profile_name = o.object_name and "+
		"o.object_id = ? and "+
		"dbms_sql_translator.sql_hash(st.sql_text) = dbms_sql_translator.sql_hash(?) and "+
		"dbms_lob.compare(st.sql_text,?) = 0 and "+
		"st.enabled = 'TRUE'";
		// One temporary CLOB is bound to both the hash and the comparison placeholders.
		CLOB clob=stringToCLOB(fingerprint);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = m_conn.prepareStatement(query);
			stmt.setInt(1,m_profileID);
			stmt.setClob(2,clob);
			stmt.setClob(3,clob);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result=clobToString((CLOB) rs.getClob(1));
			}
			Debug("found " +result+ " for "+fingerprint);
		} finally {
			close(rs,stmt);
		}
		return result;
	}

	/**
	 * The enabled flag is concatenated into the block as a true or false literal. Errors are
	 * logged and not thrown, so the caller's return value is unaffected.
	 */
	private void registerTemplate(String fingerprint, String template, boolean enabled) {
		Debug("registering "+template+" for "+fingerprint);
		CallableStatement stmt = null;
	    String register_stmt =
	         "/*+ no_sql_translation */ "+
	         "begin "+
	         "dbms_sql_translator.register_sql_translation(?,?,?,"+enabled+"); "+
	         "end;";
	        try {
	            stmt = m_conn.prepareCall(register_stmt);
	            stmt.setString(1, m_profileName);
	            stmt.setClob(2,stringToCLOB(fingerprint));
	            stmt.setClob(3,stringToCLOB(template));
	            stmt.execute();
	        }
	        catch (Exception e) {
				printError("could not register template");
	            print(e);
	        }
	        finally {
	        	close(stmt);
	        }
	}
	
	/**
	 * Looks up the property keyed "BABELFISH:" plus the profile name; if several rows match, the
	 * last one read wins, and any exception yields null.
	 */
	private SchemaDetails getSchemaDetails(Connection repoConnection, String profileName) {
		String query = "/*+ no_sql_translation */ "+
		"SELECT value from MD_ADDITIONAL_PROPERTIES WHERE PROP_KEY=:targetSchemaName";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SchemaDetails schemaDetails=null;
		try {
			stmt = repoConnection.prepareStatement(query);
			stmt.setString(1,"BABELFISH:"+ profileName);
			rs = stmt.executeQuery();
			String resultStr=null;
            while (rs.next()) {
            	resultStr = rs.getString(1);
            	schemaDetails=new SchemaDetails(resultStr);
            }

		} catch (Exception e) {
			print(e);
		} finally {
			close(rs,stmt);
		}
	   return schemaDetails;
		
	}
	
	/**
	 * Reports a repository when reading MD_REPOVERSIONS succeeds; an SQLException means false.
	 */
	private boolean isRepo(Connection conn) {
		Statement stmt = null;
		ResultSet rs = null;
		int rev = 0;
		
		try {
			if(conn != null) {
				stmt = conn.createStatement();
				rs = stmt.executeQuery("/*+ no_sql_translation */ SELECT REVISION FROM MD_REPOVERSIONS");
				rs.next();
				rev = rs.getInt("REVISION");
			}
		} catch (SQLException sqle) {
			return false;
		} finally {
			close(rs,stmt);
		}
		return true;
	    
	}
	
	private void Debug(String message) {
		if (DEBUG) {
			System.out.println(message);
		}
	}
		
	/**
	 * Copies the character stream in 4096-character chunks; an IOException is rethrown as
	 * SQLException.
	 */
	private static String clobToString(CLOB clb) throws SQLException
	{
	    Reader       reader = clb.getCharacterStream();
	    StringBuffer buffer = new StringBuffer();

	    try
	    {
	        int  bufferSize = 4096;
	        char[] charBuffer = new char[bufferSize];
	        int  nread = -1;
	        while ((nread = reader.read(charBuffer)) != -1)
	        {
	            buffer.append(charBuffer, 0, nread);
	        }    
	    }
	    catch (IOException e) { throw new SQLException(e); }
	    finally
	    {
	        try { reader.close(); } catch (IOException ignore) { print(ignore); }
	    }
	    return buffer.toString();
	}
	
	/**
	 * Depends on the static connection, so it works only after a constructor has run.
	 */
	private static CLOB stringToCLOB(String s) throws SQLException {
	    CLOB clb = null;

	    // Creates a temporary CLOB on the current connection.
	    clb = CLOB.createTemporary(m_conn, false, 12);
	    clb.setString(1, s);
	    return clb;
	}
	
	private static void close(ResultSet rs, Statement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ignore) {
			print(ignore);
		}
	}
	private void close(CallableStatement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ignore) {
			print(ignore);
		}
	}
	/**
	 * "jdbc:default:connection" is the in-database session connection for Java running in the
	 * server; failure becomes an unchecked InternalError that aborts construction.
	 */
	private static void verifyDatabaseConnection() {
		try {
			m_conn = DriverManager.getConnection("jdbc:default:connection");
		} catch (SQLException e) {
			throw new InternalError(e.getMessage());
		}
	}
	
	/**
	 * Example: "SELECT 1 FROM DUAL;" becomes "SELECT 1 FROM DUAL", while "BEGIN NULL; END;" is
	 * kept as is. The prefix checks are case-sensitive, so a lowercase "begin" block also loses
	 * its ";".
	 */
	private String removeTrailingComma(String str) {
		String s=str.trim();
		// PL/SQL units and blocks keep their trailing ";",
		// other statements lose it
		if (s.startsWith("CREATE OR REPLACE PACKAGE") ||
			s.startsWith("CREATE OR REPLACE PROCEDURE") ||
		    s.startsWith("CREATE OR REPLACE FUNCTION") ||
		    s.startsWith("CREATE OR REPLACE TRIGGER") ||
			s.startsWith("DECLARE") ||
			s.startsWith("BEGIN")) {
			return s;
		}
		if (s.endsWith(";")) {
			return s.substring(0,s.length()-1);
		}
		return s;
	}
	
	static protected void print(Exception e)
    {
        System.out.println(e.getLocalizedMessage());
        e.printStackTrace();
    }
	
	protected void printError(String m) {
		System.out.println(STFERROR+m+"*/");
	}
	
	protected void printInfo(String m) {
		System.out.println(STFINFO+m+"*/");
	}
	
	/**
	 * A missing row or an SQLException is turned into an InternalError.
	 */
	private static int getProfileID() {
		int result=0;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String query = "/*+ no_sql_translation */ "+
	  				"select sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID') from dual";
		try {
			stmt = m_conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if (! rs.next()) {
				throw new InternalError(
						"sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID') not available");
			}
			result=rs.getInt(1);
		} catch (SQLException e) {
		    throw new InternalError(e.getMessage());
		} finally {
			close(rs,stmt);
		}
		return result;
	}

	/**
	 * Always reports no error translation: sets code 0 and SQLSTATE "00000" and returns false;
	 * both arrays need at least one slot.
	 */
	public static boolean translateError(
			int errorcode, int[] errorcode_out, String[] sqlstate) {
		errorcode_out[0] = 0;
		sqlstate[0] = "00000";
		return false;
	}
}
