/*
 * Static helpers for the Liquibase commands: reading and writing command parameters, collecting
 * and reporting errors, building version text, and rewriting schema qualifiers in generated DDL.
 * The script context and the error list are not kept here but in the config returned by getConfig,
 * so each caller that gets the same config shares them. getContext creates and seeds a context the
 * first time it finds none, so the parameter getters work even before setContext is called.
 * Messages go both to the "liquibase" logger and to the current Liquibase scope's UI. Debug output
 * depends on the "debug" parameter. writeErrorLog hands the text built by getErrors to
 * LbFileUtils, which writes it to a timestamped file.
 */
package oracle.dbtools.raptor.liquibase.util;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.net.JarURLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.configuration.SqlclConfig;
import liquibase.configuration.SqlclConfigWrapper;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import oracle.dbtools.raptor.liquibase.exception.BadConnectionException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.jdbc.OracleConnection;

public class LbUtils {

    /**
     * Held in a static field, so there is one instance per class loader rather than one per
     * config, and it stays null until setLiquibase is called.
     */
    private static Liquibase _lb = null;

    private static final ResourceBundle coreBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-core");
    private static String NL = System.lineSeparator();

    /**
     * A null connection, or one that fails a two-second validity check, throws with a message. If
     * the check itself throws SQLException, the exception is thrown without one.
     */
    public static void checkConnection(Connection conn) throws BadConnectionException {
        try {
            if (conn == null || !conn.isValid(2)) {
                throw new oracle.dbtools.raptor.liquibase.exception.BadConnectionException("Connection Failed validation make sure you are still connected.");
            }
        } catch (SQLException e) {
            throw new oracle.dbtools.raptor.liquibase.exception.BadConnectionException();
        }
    }

    public static String exceptionToString(Exception e) {
        return Throwables.getStackTraceAsString(e);
    }

    // errors (fileName, error string)
    public static Multimap<String, String> getAllErrors() {
        return getConfig().getAllErrors();
    }

    public static void addError(String file, String error) {
        getConfig().addError(file, error);
    }

    public static String getBanner() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // The version line is added only when both the version and the build time are non-empty.
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        String buildTimeString = LiquibaseUtil.getBuildTime();

        StringBuilder buildVersionInfo = new StringBuilder();
        // Liquibase 4.33's text also names the Java version (a format with fewer places ignores it)
        buildVersionInfo.append(String.format(coreBundle.getString("starting.liquibase.at.timestamp"), timeFormat.format(c.getTime()),
                System.getProperty("java.version")));

        if (StringUtil.isNotEmpty(myVersion) && StringUtil.isNotEmpty(buildTimeString)) {
            myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();
            buildVersionInfo.append(String.format(coreBundle.getString("liquibase.version.builddate"), myVersion, buildTimeString));
        }
        return buildVersionInfo.toString();
    }

    /**
     * Any lookup failure, including a value that cannot be read as a boolean, gives false. The
     * name is passed through as given, not lowercased, so it must match how the parameter was
     * stored.
     */
    public static boolean  getBoolenParameter(String name) {        
        try {
            return getContext().getParameterInstance().getParameterAsBoolean("lb.parameters", name);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * @param cl class whose containing jar is inspected
     * @return formatted time of the jar's manifest entry, or "0101" if unavailable
     */
    public static String getBuildTime(Class<?> cl) {
        // Any failure falls back to "0101". For example, the class may not come from a jar, so the
        // cast to JarURLConnection fails, or the resource or manifest entry may be missing.
        try {
            String rn = cl.getName().replace('.', '/') + ".class";
            JarURLConnection j = (JarURLConnection) cl.getClassLoader().getResource(rn).openConnection();
            Date date = new Date(j.getJarFile().getEntry("META-INF/MANIFEST.MF").getTime());
            SimpleDateFormat df2 = new SimpleDateFormat("HHMMSS");
            return df2.format(date);
        }
        catch (Exception e) {

        }
        return "0101";
    }
    
    public static SqlclConfig getConfig() {
        return SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
    }

    public static ScriptRunnerContext getContext() {
        // The new context is stored first, so the getContext calls that follow return it instead
        // of creating another. Its "ddl.parms" set is seeded with defaults, and "lb.parameters" is
        // cleared except for "issqlcl"="true" (the key is lowercased).
        if (getConfig().getContext() == null) {
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            LbUtils.setContext(ctx);
            LbUtils.getContext().getParameterInstance().putParameterSet("ddl.parms", SetDDLSettings.getDefaultMap(ctx));
            // initialize "lb.parameters"
            LbUtils.getContext().getParameterInstance().resetParameters("lb.parameters");
            LbUtils.getContext().getParameterInstance().putParameter("lb.parameters", 
                                            "isSqlCl".toLowerCase(), "true");
        }
        return getConfig().getContext();
    }

    /**
     * A DDL setting that is unset counts as on. Otherwise only the exact string "ON" gives true,
     * so "on" or "OFF" gives false.
     */
    public static boolean  getDDLParameter(String name) {
        String value = (String)getContext().getParameterInstance().getParameter("ddl.parms",name);
        if (value == null) {
            return true;
        }
        return "ON".equals(value) ? true : false;
    }

    public static int getIntParameter(String name) {        
        return getContext().getParameterInstance().getParameterAsInt("lb.parameters", name.toLowerCase());
    }

    public static Liquibase getLiquibase() {
        return LbUtils._lb;
    }

    /**
     * The name is lowercased to match setParameter. Any failure returns null, which callers such
     * as outputSchema treat as unset.
     */
    public static String getParameter(String name) {
        try {
            return getContext().getParameterInstance().getParameterAsString("lb.parameters", name.toLowerCase());
        }
        catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String,Object> getParameters() {
        return getContext().getParameterInstance().getParameters("lb.parameters");
    }

    /**
     * Unlike getBoolenParameter, a failed or missing lookup gives null, so callers can tell "not
     * given" apart from false.
     */
    public static Boolean  getTriStateParameter(String name) {
        try {
            return getContext().getParameterInstance().getParameterAsBoolean("lb.parameters", name);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getSqlClVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    public static String getVersion() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();
        String buildTimeString = LiquibaseUtil.getBuildTime();
        StringBuilder sb = new StringBuilder();
        sb.append("Liquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString));
        // The extension version joins the SQLcl version message with a build-time string taken
        // from the jar that holds LbCommand.
        sb.append("\nExtension Version:   " + Messages.getString("SQLclVersion.VERSION") + "/23.1.37-" + getBuildTime(LbCommand.class));
        sb.append("\n");
        return sb.toString();
    }

    public static void log(Exception e) {
        Logger log = Logger.getLogger("liquibase");
        log.severe(exceptionToString(e));
        reportIfDebug(exceptionToString(e));
    }

    public static void log(String msg) {
        Logger log = Logger.getLogger("liquibase");
        log.info(msg);
        reportIfDebug((msg));
    }

    public static String mapToString(Map<?, ?> map) {
        return Joiner.on(",").withKeyValueSeparator("=").join(map);
    }

    /**
     * Liquibase's Oracle database, or another that Liquibase sees under an Oracle connection (the
     * emulator's, which Liquibase takes for the database beneath it).
     */
    public static boolean isOracle(Database database) {
        // && binds tighter than ||. The check is true for an OracleDatabase, or for any database
        // whose JDBC connection wraps an OracleConnection.
        return database instanceof OracleDatabase || database.getConnection() instanceof JdbcConnection
                && ((JdbcConnection) database.getConnection()).getUnderlyingConnection() instanceof OracleConnection;
    }

    public static boolean outputSchema() {
        // A database in the current scope decides. Without one, the parameter decides, and an
        // unset parameter gives false.
        if(Scope.getCurrentScope().getDatabase()!=null) {
            return Scope.getCurrentScope().getDatabase().getOutputDefaultSchema();
        } else {
            if(LbUtils.getParameter("output-default-schema")==null) {
                return false;
            } else {
                return  LbUtils.getBoolenParameter("output-default-schema");
            } 
        }
    }

    /**
     * Removes the {@code ObjectOwner} schema qualifier from {@code sql}, or replaces it with the
     * default schema name when the default schema is to be output.
     */
    public static String processSchema(String sql, String ObjectOwner) {
        String ret = sql;
        // Three passes handle the quoted owner, then upper case, then lower case. For example,
        // with owner "Hr", the text "Hr".T becomes T, HR.T becomes T, and hr.T becomes T. An owner
        // in any other spelling is left as it is.
        if (!outputSchema()) {
          // get rid of schema qualifier
          ret = sql.replaceAll(Pattern.quote("\"" + ObjectOwner + "\"") + "[.]", ""); 
          ret = ret.replaceAll(Pattern.quote(ObjectOwner.toUpperCase()) + "[.]", "");
          ret = ret.replaceAll(Pattern.quote(ObjectOwner.toLowerCase()) + "[.]", "");
        } else {
          // replace owner with default-schema-name
          if (LbUtils.getBoolenParameter("output-default-schema")) {
              // retrieve default-schema-name
              String schema = ObjectOwner;
              // When output-default-schema is true but default-schema-name is unset, the owner
              // replaces itself, so only its case changes: with owner Hr, HR.T becomes Hr.T. When
              // outputSchema is true but the parameter is not, ret stays the unchanged sql.
              if (LbUtils.getParameter("default-schema-name") != null)
                  schema = LbUtils.getParameter("default-schema-name");
              // replace owner with schema
            ret = sql.replaceAll(Pattern.quote("\"" + ObjectOwner + "\"") + "[.]", Matcher.quoteReplacement("\"" + schema + "\".")); 
            ret = ret.replaceAll(Pattern.quote(ObjectOwner.toUpperCase()) + "[.]", Matcher.quoteReplacement(schema + "."));
            ret = ret.replaceAll(Pattern.quote(ObjectOwner.toLowerCase()) + "[.]", Matcher.quoteReplacement(schema + "."));
        }
        }

        return ret;
    }

    public static void report(Exception e) {
        report(e.getMessage(), true);
    }

    public static void report(Exception e, boolean log) {
        // Sends the full stack trace, not just the message, and logs it.
        report(exceptionToString(e), true);
    }

    public static void report(String msg, boolean log) {
                                        
        // Logging comes first, and log echoes the message to the UI when debug is on. So in debug
        // mode a logged report appears twice.
        if (log) {
            log(msg);
        }
        Scope.getCurrentScope().getUI().sendMessage(msg);
    }

    public static void report(String msg) {
        report(msg, false);
    }

    public static int getErrCount() {
        return getConfig().getErrorCount();

    }

    public static void reportErrors() {
        report(getErrors(), true);
    }

    public static void resetAllParameters() {
        // Clearing "lb.parameters" also removes the "issqlcl" flag that getContext seeds, and
        // getContext does not add it back, because the context already exists.
        LbUtils.getContext().getParameterInstance().resetParameters("apex.parameters");
        LbUtils.getContext().getParameterInstance().resetParameters("lb.parameters");
    }

    public static void resetErrors() {
        getConfig().resetErrorList();
    }

    public static void setContext(ScriptRunnerContext ctx) {
        getConfig().setContext(ctx);
    }

    /** The context the messages are written to (the primary context of older callers): the config's. */
    public static void setPctx(ScriptRunnerContext ctx) {
        setContext(ctx);
    }
    
    public static void setLiquibase(Liquibase lb) {
        LbUtils._lb = lb;            
    }

    public static void setParameter(String name, String value) {
            getContext().getParameterInstance().putParameter("lb.parameters",name.toLowerCase(),value);
    }

    /**
     * Parses text such as "a=1,b=2" into {a=1, b=2}. Guava's splitter throws
     * IllegalArgumentException for an entry without '=' or a repeated key.
     */
    public static Map<String, String> stringToMap(String mapAsString) {
        return Splitter.on(',').withKeyValueSeparator('=').split(mapAsString);
    }

    public static String writeErrorLog() {
        try {
            // Returns null when no errors are recorded, so no empty log file is created. On
            // success it returns the log path with the current-directory prefix removed.
            if (getAllErrors().size() <= 0) {
                return null;
            }
            return LbFileUtils.writeErrorLog(getErrors());
        }
        catch (IOException e) {
            // A write failure is reported and null is returned. The stack trace is shown only in
            // debug mode.
            report(Messages.getString("LB_LOGFILE_ERROR"));
            reportIfDebug(exceptionToString(e));
        }
        return null;
    }

    private static String getErrors() {
        Date date = new Date();

        if (getAllErrors().size() <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // fC numbers the files across the whole summary, and eC restarts at 1 for each file. For
        // example, errors {a:[x], b:[y,z]} give File #1 with Error :1, then File #2 with Error :1
        // and Error :2.
        int fC = 1;
        int eC = 1;
        sb.append(NL + "######## ERROR SUMMARY ##################" + NL);
        sb.append("Run date:    " + date.toString() + NL);
        sb.append("Error cnt:" + LbUtils.getErrCount() + NL + NL);

        for (String key : getAllErrors().keySet()) {
            Collection<String> errs = getAllErrors().get(key);
            eC = 1;
            sb.append("----------------------------" + NL);
            sb.append("File #" + fC++ + ":  " + key + NL);
            sb.append("Errors :" + errs.size() + NL + NL);
            for (String err : errs) {
                sb.append("Error :" + eC++ + NL + err + NL);
            }

            sb.append("----------------------------" + NL);

        }

        return sb.toString();

    }

    /**
     * Writes straight to the UI without logging, so the log and reportIfDebug do not call each
     * other in a loop.
     */
    private static void reportIfDebug(String msg) {
        if (LbUtils.getBoolenParameter("debug")) {
            Scope.getCurrentScope().getUI().sendMessage(msg);
        }
    }
}
