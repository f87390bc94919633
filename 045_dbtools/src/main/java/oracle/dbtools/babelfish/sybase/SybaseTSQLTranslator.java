/*
 * Translates Sybase T-SQL into Oracle SQL for a database SQL translation profile, keeping one
 * translator object per profile id in a shared table. The static translateSQL finds the session's
 * profile id, reuses or builds that profile's translator, and calls translateSQL_. That method
 * fingerprints the statement into a pattern plus literal values, looks up a stored translation for
 * the pattern or translates it, and may register the result. It then puts the literals back and
 * returns a temporary CLOB. The four-argument overload switches the shared connection and testing
 * flag before delegating, and nothing in the class switches them back.
 */
package oracle.dbtools.babelfish.sybase;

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
import java.util.Hashtable;
import java.util.Set;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.parser.plugin.Fingerprint;
import oracle.dbtools.migration.translation.RepoTranslationAPI;
import oracle.dbtools.migration.translation.SchemaDetails;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.sql.CLOB;

public class SybaseTSQLTranslator {
  private static final boolean ENABLE_TEMPLATE = true;

  private static final boolean DEBUG = true;

  /**
   * Shared by every translator instance. The static initializer sets it from the server-side
   * default connection, and the local-testing overload of translateSQL replaces it.
   */
  private static Connection m_conn = null;

  /**
   * Maps a profile id to its translator. Entries are added only by the constructor, which
   * registers itself under its own profile id.
   */
  private static final Hashtable<Integer, SybaseTSQLTranslator> m_translators = new Hashtable<>();

  private final String m_profileName;

  private final int m_profileID;

  private final boolean m_registerTemplate;

  private final ITranslationAll m_translator;

  /**
   * Once set by the local-testing entry point, it stays true for the rest of the JVM. It changes
   * how instances are built, how long LOBs last and whether translations are registered.
   */
  private static boolean _isLocalTesting = false;

  private static String _callingSchema = null;

  private static final String TESTING_PROFILE_NAME = "SQLDEVPROFILETESTNAME";

  static {
    try {
      m_conn = DriverManager.getConnection("jdbc:default:connection");
    } catch (SQLException e) {
      // Outside the database there is no default connection; the local-testing entry point supplies one.
      Debug(e.getMessage());
    } 
  }

  private static void Debug(String message) {
    if (DEBUG)
      System.out.println("SybaseTSQLTranslator: " + message); 
  }

  private static SybaseTSQLTranslator getTranslator() throws SQLException {
    int profileId;
    try {
      // Carries the no_sql_translation hint, as every query here does, so the lookup is not itself
      // routed through the translation profile.
      try (PreparedStatement stmt = m_conn.prepareStatement("/*+ no_sql_translation */ select sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID') from dual")) {
        stmt.execute();
        try (ResultSet rs = stmt.executeQuery()) {
          if (!rs.next())
            throw new InternalError("sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID') not available"); 
          profileId = rs.getInt(1);
        }
      }
    } catch (SQLException e) {
      // Wraps the failure in an Error rather than a SQLException, so callers' SQLException
      // handlers do not catch it.
      throw new InternalError(e.getMessage());
    } 
    SybaseTSQLTranslator trans = m_translators.get(profileId);
    // A miss builds a new translator. The constructor stores it in m_translators under the profile
    // id it reads itself, which is 0 in local testing.
    if (trans == null)
      trans = new SybaseTSQLTranslator(); 
    return trans;
  }

  private SybaseTSQLTranslator() throws SQLException {
    String templ;
    // Local testing skips the database lookup and uses a fixed profile name, id 0 and registration
    // on. registerTemplate still returns early in this mode.
    if (_isLocalTesting) {
      this.m_profileName = "SQLDEVPROFILETESTNAME";
      this.m_profileID = 0;
      this.m_registerTemplate = true;
      this.m_translator = (ITranslationAll)ParserFactoryProvider.getInstance().getParserNonOSGI("oracle.dbtools.migration.parser.sybase.SybaseParserMain");
    } else {
      // Joins the profile views to all_objects so that only the profile whose object id equals the
      // session's profile id matches. TRANSLATE_NEW_SQL decides whether new translations are
      // stored back.
      PreparedStatement stmt = m_conn.prepareStatement("/*+ no_sql_translation */ select sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_NAME'), sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID'), p.TRANSLATE_NEW_SQL from all_sql_translation_profiles p, all_objects o where p.owner = o.owner and p.profile_name = o.object_name and o.object_id = sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID')");
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        this.m_profileName = rs.getString(1);
        this.m_profileID = rs.getInt(2);
        templ = rs.getString(3);
        rs.close();
        stmt.close();
      } else {
        rs.close();
        stmt.close();
        throw new SQLException("SQL translation profile not found");
      } 
      // Only the exact string "TRUE" turns registration on. A null column value would throw here.
      this.m_registerTemplate = templ.equals("TRUE");
      this.m_translator = (ITranslationAll)ParserFactoryProvider.getInstance().getParserNonOSGI("oracle.dbtools.migration.parser.sybase.SybaseParserMain");
    } 
    m_translators.put(Integer.valueOf(this.m_profileID), this);
  }

  /**
   * Copies the LOB through its character stream in 4096-character chunks. An IOException is
   * rethrown as a SQLException.
   */
  private static String clobToString(CLOB clob) throws SQLException {
    Reader istream = clob.getCharacterStream();
    StringBuffer buf = new StringBuffer();
    char[] s = new char[4096];
    try {
      int r;
      while ((r = istream.read(s)) != -1)
        buf.append(s, 0, r); 
    } catch (IOException e) {
      throw new SQLException(e);
    } 
    return buf.toString();
  }

  private static CLOB stringToCLOB(String str) throws SQLException {
    CLOB clob = null;
    // local testing keeps the temporary LOB for the session, otherwise only for the call
    if (_isLocalTesting) {
      clob = CLOB.createTemporary(m_conn, false, CLOB.DURATION_SESSION);
    } else {
      clob = CLOB.createTemporary(m_conn, false, CLOB.DURATION_CALL);
    } 
    clob.setString(1L, str);
    return clob;
  }

  /**
   * Trims the text and drops one trailing semicolon, so "SELECT 1 FROM dual; " becomes "SELECT 1
   * FROM dual". Text starting with the listed PL/SQL openings keeps its semicolon, because there
   * it is part of the syntax. The prefix match is case-sensitive.
   */
  private String removeTrailingComma(String sql) {
    sql = sql.trim();
    if (sql.startsWith("CREATE OR REPLACE PACKAGE") || sql
      .startsWith("CREATE OR REPLACE PROCEDURE") || sql
      .startsWith("CREATE OR REPLACE FUNCTION") || sql
      .startsWith("CREATE OR REPLACE TRIGGER") || sql
      .startsWith("DECLARE") || sql
      .startsWith("BEGIN"))
      return sql; 
    if (sql.endsWith(";"))
      sql = sql.substring(0, sql.length() - 1); 
    return sql;
  }

  private String lookupTemplate(String pattern) throws SQLException {
    String template = null;
    // Matches on the hash of the SQL text first, then confirms with a case-insensitive full-text
    // comparison. Only enabled translations of this profile count, and the same CLOB is bound to
    // both placeholders.
    String qry = "/*+ no_sql_translation */ select st.translated_text from all_sql_translations st, all_objects o where st.owner = o.owner and st.profile_name = o.object_name and o.object_id = ? and dbms_sql_translator.sql_hash(st.sql_text) = dbms_sql_translator.sql_hash(?) and dbms_lob.compare(UPPER(st.sql_text),UPPER(?)) = 0 and st.enabled = 'TRUE'";
    try {
      CLOB arg = stringToCLOB(pattern);
      try (PreparedStatement stmt = m_conn.prepareStatement(qry)) {
        stmt.setInt(1, this.m_profileID);
        stmt.setClob(2, arg);
        stmt.setClob(3, arg);
        try (ResultSet rs = stmt.executeQuery()) {
          // Only the first matching row is used. When nothing matches, null is returned.
          if (rs.next())
            template = clobToString((CLOB)rs.getClob(1)); 
        }
      }
    } catch (SQLException e) {
      throw e;
    } 
    Debug("found " + template + " for " + pattern);
    return template;
  }

  private void registerTemplate(String pattern, String template) throws SQLException {
    Debug("registering " + template + " for " + pattern);
    if (_isLocalTesting)
      return; 
    CallableStatement stmt = m_conn.prepareCall("/*+ no_sql_translation */ begin dbms_sql_translator.register_sql_translation(?,?,?,true); end;");
    stmt.setString(1, this.m_profileName);
    stmt.setClob(2, stringToCLOB(pattern));
    stmt.setClob(3, stringToCLOB(template));
    stmt.execute();
    stmt.close();
  }

  /**
   * Works on the fingerprint rather than the raw text. Statements that differ only in literal
   * values therefore share one stored translation, and their values are substituted back
   * afterwards.
   */
  public void translateSQL_(CLOB sql, CLOB[] sqlWrapper) throws SQLException, TranslationException, NoSuchObjectException, PersistenceException {
    String template = null;
    String pattern = null;
    TranslateResultWithASTs xlateResult = null;
    HashMap<String, String> values = null;
    String origSql = clobToString(sql);
    Debug("original SQL " + origSql);
    try {
      Fingerprint fprint = this.m_translator.fingerprint(origSql);
      pattern = fprint.getFingerprint();
      values = fprint.getValues();
      Debug("fingerprint " + pattern);
      template = lookupTemplate(pattern);
      if (template == null) {
        // An anonymous block is not translated. Its fingerprint pattern serves as the template.
        if (fprint.isAnonymousBlock()) {
          template = pattern;
        } else {
          String schemaName = "";
          xlateResult = null;
          TranslationPreferences translationPreferences = new TranslationPreferences();
          translationPreferences.setAll12c(true);
          // With a migration repository and a target schema recorded for this profile, translation
          // uses the repository's metadata. Otherwise it uses default preferences with all 12c
          // options enabled.
          if (isRepo(m_conn)) {
            SchemaDetails details = getSchemaDetails(m_conn, this.m_profileName);
            if (details != null) {
              xlateResult = RepoTranslationAPI.translate(pattern, details, new PersistenceManager(m_conn), this.m_translator);
            } else {
              xlateResult = RepoTranslationAPI.translate(pattern, this.m_translator, translationPreferences);
            } 
          } else {
            xlateResult = RepoTranslationAPI.translate(pattern, this.m_translator, translationPreferences);
          } 
          template = removeTrailingComma(xlateResult.getTargetString());
        } 
      } 
      Debug("template " + template);
    } catch (SQLException e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      System.out.println("original SQL: " + origSql);
    } catch (TranslationException e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      System.out.println("original SQL: " + origSql);
    } catch (PersistenceException e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      System.out.println("original SQL: " + origSql);
    } catch (NoSuchObjectException e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
      System.out.println("original SQL: " + origSql);
    } 
    // A template found by the lookup is also passed to registerTemplate whenever registration is
    // on, not only a newly translated one.
    if (template != null && pattern != null) {
      if (this.m_registerTemplate)
        registerTemplate(pattern, template);
    } else {
      // If fingerprinting failed, pattern is null and the original SQL is used. values is then
      // null too, so the text is returned unchanged.
      template = (pattern != null) ? pattern : origSql;
    } 
    String translatedSql = template;
    // Each fingerprint placeholder key is swapped back for its literal value. replace acts on
    // every occurrence, and the order follows HashMap iteration. Without a template the
    // untranslated SQL is returned.
    if (template != null && values != null) {
      Set<String> bindKeys = values.keySet();
      for (String key : bindKeys) {
        String value = values.get(key);
        Debug("replace " + key + " with " + value);
        translatedSql = translatedSql.replace(key, value);
      } 
    } 
    Debug("translated SQL " + translatedSql);
    // The result goes back through the first element of the caller's array, which must have at
    // least one slot.
    sqlWrapper[0] = stringToCLOB(translatedSql);
  }

  /**
   * Reads the target schema stored under the key "BABELFISH:" plus the profile name. With several
   * rows the last one wins, and any exception yields null, which sends translation to the default
   * path.
   */
  private SchemaDetails getSchemaDetails(Connection conn, String profName) {
    String query = "/*+ no_sql_translation */ SELECT value from MD_ADDITIONAL_PROPERTIES WHERE PROP_KEY=:targetSchemaName";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    SchemaDetails schemaDetails = null;
    try {
      stmt = conn.prepareStatement(query);
      stmt.setString(1, "BABELFISH:" + profName);
      rs = stmt.executeQuery();
      while (rs.next()) {
        String targetSchemaName = rs.getString(1);
        schemaDetails = new SchemaDetails(targetSchemaName);
      } 
    } catch (Exception exception) {
    
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException sQLException) {}
      }
      if (rs != null)
        try {
          rs.close();
        } catch (SQLException sQLException) {} 
    } 
    return schemaDetails;
  }

  /**
   * Returns true when MD_REPOVERSIONS can be read and has a row. An empty table makes getInt
   * throw, which yields false. A null connection skips the query and yields true.
   */
  private boolean isRepo(Connection conn) {
    Statement stmt = null;
    ResultSet rset = null;
    int revision = 0;
    try {
      if (conn != null) {
        stmt = conn.createStatement();
        rset = stmt.executeQuery("/*+ no_sql_translation */ SELECT REVISION FROM MD_REPOVERSIONS");
        rset.next();
        revision = rset.getInt("REVISION");
      } 
    } catch (SQLException e) {
      return false;
    } finally {
      CloseableResultSet.close(stmt, rset);
    } 
    return true;
  }

  /**
   * Ignores errCode and always reports code 0 with message "00000".
   */
  public void translateError_(int errCode, int[] newErrCode, String[] newErrMsg) throws SQLException, TranslationException {
    newErrCode[0] = 0;
    newErrMsg[0] = "00000";
  }

  /**
   * Entry point used for each statement: it resolves the profile's translator, then delegates.
   */
  public static void translateSQL(CLOB sql, CLOB[] sqlWrapper) throws SQLException, TranslationException, NoSuchObjectException, PersistenceException {
    getTranslator().translateSQL_(sql, sqlWrapper);
  }

  /**
   * Local-testing entry point. It replaces the shared connection and turns on testing mode before
   * the normal path runs, so the translator for id 0 is built without reading the profile views.
   */
  public static void translateSQL(CLOB sql, CLOB[] sqlWrapper, Connection conn, String callingSchema) throws Exception {
    _isLocalTesting = true;
    m_conn = conn;
    _callingSchema = callingSchema;
    translateSQL(sql, sqlWrapper);
  }

  /**
   * Resolves the profile's translator the same way as translateSQL. Its result is always the fixed
   * "no error" values.
   */
  public static void translateError(int errCode, int[] newErrCode, String[] newErrMsg) throws SQLException, TranslationException {
    getTranslator().translateError_(errCode, newErrCode, newErrMsg);
  }
}
