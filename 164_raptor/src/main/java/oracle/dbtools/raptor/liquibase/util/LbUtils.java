/*
 * Static helpers shared by the Liquibase commands. Most of them reach the active command, its
 * script context and the error list through the current configuration value, so they depend on a
 * command having been stored with setCommand first. The schema helpers read the command's options
 * to pick a schema name and put it in place of the %USER_NAME% placeholder in SQL text.
 * setCollation and clearCollation share the static collation field: clearCollation puts back what
 * setCollation saved, so the two run in that order. Errors recorded per file with addError are
 * later formatted into a summary file by writeErrorLog, and debug lines reach the context only
 * when the debug flag is set.
 */
package oracle.dbtools.raptor.liquibase.util;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.net.JarURLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.regex.Matcher;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandScope;
import liquibase.configuration.ConfigurationDefinition;
import liquibase.configuration.LiquibaseConfiguration;
import liquibase.database.Database;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfig;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfigWrapper;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.exception.BadConnectionException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

public class LbUtils {

	/**
	 * Loaded once when the class initialises, so a missing bundle fails class loading rather than
	 * a single call.
	 */
	private static final ResourceBundle coreBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-core");
    private static final String NL = System.lineSeparator();
    /**
     * Holds the session collation saved by setCollation until clearCollation reads it. It is a
     * single static value, so every caller shares it; null means there is nothing to restore.
     */
    private static String collation = "unknown";

    /**
     * Gives the driver up to two seconds to answer isValid. A null connection, a failed check and
     * a SQLException from the check all end in the same BadConnectionException.
     */
    public static void checkConnection(Connection conn) throws BadConnectionException{
        try {
            if(null == conn || ! conn.isValid(2)){
                throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
            }
        } catch (SQLException ignored) {
            throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
        }
    }

    public static void addError(String file, Exception error){
        getConfig().addError(file, error);
    }

    /**
     * Every error, command and context lookup in this class goes through this current
     * configuration value.
     */
    public static SqlclConfig getConfig(){
        return SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
    }

    /**
     * Starts with the localized start-time line. The version line follows only when both the
     * version and the build time are non-empty, and then the version gets the build number
     * appended after '#', for example "4.x #123".
     */
    public static String getBanner() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        String buildTimeString = LiquibaseUtil.getBuildTime();

        StringBuilder banner = new StringBuilder();
        banner.append(
                String.format(
                        coreBundle.getString("starting.liquibase.at.timestamp"),
                        LocalDateTime.now()));

        if (StringUtil.isNotEmpty(myVersion) && StringUtil.isNotEmpty(buildTimeString)) {
            myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();

            banner.append(
                    String.format(
                            coreBundle.getString("liquibase.version.builddate"),
                            myVersion,
                            buildTimeString));
        }
        return banner.toString();
    }

    public static String getSqlClVersion(){
        return Messages.getString("SQLclVersion.VERSION"); //$NON-NLS-1$
    }

    public static String getVersion() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo() + " #" + LiquibaseUtil.getBuildNumber();
        String buildTimeString = LiquibaseUtil.getBuildTime();
        return "Liquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString) + "\n"
                + "Extension Version:   " + Messages.getString("SQLclVersion.VERSION") + "/24.1.37-" + LbUtils.getBuildTime(LbCommand.class) + "\n";
    }

    /**
     * Finds the jar that holds the class and returns the modification time of its manifest entry
     * as six digits in HHmmss form, in the system time zone. For a manifest stamped 14:05:09 local
     * time the result is "140509".
     */
    public static String getBuildTime(Class<?> cl) {
        try {
            String rn = cl.getName().replace('.', '/') + ".class";
            // The cast and getJarFile only work when the class was loaded from a jar. Any failure
            // here, including a missing resource or manifest entry, falls through to the fixed
            // fallback string.
            JarURLConnection j = (JarURLConnection) Objects.requireNonNull(cl.getClassLoader().getResource(rn))
                    .openConnection();
            ZoneId zoneId = ZoneId.systemDefault();
            ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(
                    j.getJarFile().getEntry("META-INF/MANIFEST.MF").getTime()
            ), zoneId);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            return dateFormat.format(Date.from(date.toInstant()));
        } catch (Exception e) {
            return "0101";
        }
    }

    /**
     * Needs an active command with an open connection. When the session is not already on
     * USING_NLS_COMP, the old value stays in the static field and the session is switched to
     * USING_NLS_COMP.
     */
    public static void setCollation(){
		DBUtil util = DBUtil.getInstance(getCommand().getConn().getUnderlyingConnection());
		// The current default collation is read on every call, so each session is restored correctly.
		collation = util.executeReturnOneCol("select default_collation from user_users");
		// a null collation means the session already uses USING_NLS_COMP and needs no restore
		if("USING_NLS_COMP".equals(collation)){
		    collation = null;
        } else {
            util.execute("alter session set default_collation=USING_NLS_COMP");
        }
	}

	public static ActiveCommand getCommand(){
        return getConfig().getCommand();
    }

    public static void setCommand(ActiveCommand command){
        getConfig().setCommand(command);
    }

    /**
     * Runs an ALTER SESSION with the value saved by setCollation. Nothing runs when setCollation
     * left null, because the session was already on USING_NLS_COMP.
     */
    public static void clearCollation(){
        DBUtil util = DBUtil.getInstance(getCommand().getConn().getUnderlyingConnection());
        if(null != collation){
            util.execute("alter session set default_collation = " + collation);
        }
    }

    /**
     * Only the root cause's stack trace is printed, not the wrapping exceptions.
     */
    private static void reportIfDebug(Exception e){
		reportIfDebug(Throwables.getStackTraceAsString(getRoot(e)));
	}
	
	/**
	 * Writes to the active context only when the command's DEBUG flag is set.
	 */
	private static void reportIfDebug(String msg){
	    if(isDebug()){
            getContext().write("DEBUG: " +msg);
        }
	}

    /**
     * Walks the cause chain to its last element. The self-reference check stops a loop on a
     * throwable that names itself as cause. A root that is not an Exception, such as an Error, is
     * wrapped in an Exception.
     */
    public static Exception getRoot(Throwable throwable) {
        Objects.requireNonNull(throwable);
        Throwable rootCause = throwable;
        while( rootCause.getCause() != null && rootCause.getCause() != rootCause ) {
            rootCause = rootCause.getCause();
        }
        return rootCause instanceof Exception ? (Exception) rootCause : new Exception(rootCause);
    }

    public static Boolean isDebug(){
        return getCommand().isFlagSet(LBOptions.Options.DEBUG);
    }

    public static ScriptRunnerContext getContext() {
        return getConfig().getCommand().getContext();
    }

    /**
     * Joins entries as key=value pairs separated by commas, in the map's own iteration order, so
     * {a=1, b=2} becomes "a=1,b=2". Guava's Joiner throws NullPointerException on a null key or
     * value.
     */
    public static String mapToString(Map<?, ?> map) {
        return Joiner.on(",").withKeyValueSeparator("=").join(map);
    }
    
    /**
     * The LIQUIBASE_SCHEMA_NAME option wins in both branches. The DEFAULT_SCHEMA_NAME option is
     * used only when the output-default-schema flag is set, and the connection user is the last
     * fallback. Example: flag set, Liquibase schema empty, default schema "HR" gives "HR"; with
     * the flag off the same options give the connection user.
     */
    public static String getLiquibaseSchema(Database database) {
        boolean output = getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
        String def_schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        String lb_schema = (String) getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);

        if (output) {
        		// if flag is set and LIQUIBASE_SCHEMA_NAME is set use it
        		if (null != lb_schema && !lb_schema.isEmpty()) {
                return lb_schema;
            }
        		// otherwise the default schema, if set
        		if (null != def_schema && !def_schema.isEmpty()) {
                return def_schema;
            }
            return database.getConnection().getConnectionUserName();
        } else {
        		if (null != lb_schema && !lb_schema.isEmpty()) {
                return lb_schema;
            }
            return database.getConnection().getConnectionUserName();
        }
    }

    public static String replaceLiquibaseSchema(String sql, String ObjectOwner) {
        String ret = sql;
        // The optional quotes are captured as $1 and $2 and put back around the schema, so
        // "\"%USER_NAME%\".T" becomes "\"HR\".T". quoteReplacement keeps any $ or \ in the name
        // literal.
        ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(String.valueOf(getLiquibaseSchema(getCommand().getDb()))) + "$2");
        return ret;
    }

    public static String replaceUserSchema(String sql, String ObjectOwner) {
        String ret = sql;
        // Without the flag, the placeholder and its trailing dot are removed, so
        // "\"%USER_NAME%\".T" becomes "T" and the object is left unqualified.
        if (!getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.)", "");
        } else if (getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            String schema = ObjectOwner;
            // With the flag, a DEFAULT_SCHEMA_NAME option value takes the place of the passed
            // owner.
            if (null != getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
                schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
            }
            ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(String.valueOf(schema)) + "$2");
        }
        return ret;
    }

    /**
     * Reads the flag from the parsed command and unboxes it. With the flag off the current user is
     * returned; with it on, a non-empty default schema option comes before the original owner.
     */
    public static String getUserSchema(String originalOwner, String currentUser) {
        String defaultUser = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        boolean ouds = (Boolean) getCommand().getParsedCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
        if (!ouds) {
            return currentUser;
        }
        if (null != defaultUser && !defaultUser.isEmpty()) {
            return defaultUser;
        }
        return originalOwner;
    }

	/**
	 * Always logs at info level and also echoes the message to the context in debug mode.
	 */
	public static void log(Class<?> clazz, String msg){
		Logger.info(clazz,msg);
		reportIfDebug(msg);
	}

	public static void resetErrors() {
        getConfig().resetErrorList();
	}

    /**
     * Writes the collected errors to a summary error file.
     * @return the result of writing the log, or null when there are no errors or writing failed
     */
    public static String writeErrorLog() {
        try {
            if(getConfig().getAllErrors().isEmpty()){
                return null;
            } else {
                // getErrors is called only after this emptiness check, so it never gets past its
                // own empty guard from here.
                return LbFileUtils.writeErrorLog(getErrors());
            }
        } catch (IOException e) {
            // An I/O failure while writing is reported to the user and logged with its root cause,
            // and null is returned instead of an exception.
            report(Messages.getString("LB_LOGFILE_ERROR"));
            log(LbUtils.class,e);
            return null;
        }
    }

	/**
	 * Lists each failing file with its root-cause stack trace under a dated header. Files are
	 * numbered from 1 in the reverse of the error map's key order.
	 */
	private static String getErrors(){
	    if(getConfig().getAllErrors().isEmpty()){
	        return null;
        }
        StringBuilder sb = new StringBuilder();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        int fC = 1;
        sb.append(NL).append("######## ERROR SUMMARY ##################").append(NL);
        sb.append("Run date:    ").append(LocalDateTime.now().format(formatter)).append(NL);
        // The count comes from the configuration's error counter, not from the number of map
        // entries.
        sb.append("Error cnt:").append(LbUtils.getErrCount()).append(NL).append(NL);
        List<String> files = new LinkedList<>(getConfig().getAllErrors().keySet());
        Collections.reverse(files);
        int eC = 1;
        sb.append("----------------------------").append(NL);
        for(String file : files){
            sb.append("File #").append(fC).append(":  ").append(file).append(NL);
            fC++;
            Exception err = getConfig().getAllErrors().get(file);
            sb.append("Error :").append(NL).append(Throwables.getStackTraceAsString(LbUtils.getRoot(err))).append(NL);
            eC++;
        }
        sb.append("----------------------------").append(NL);
        return sb.toString();
    }

	/**
	 * Flushes right after each write so the message shows at once. A failing flush is ignored so
	 * that reporting never raises an error.
	 */
	public static void report(String msg) {
        getContext().write(msg);
        try {
            getContext().getOutputStream().flush();
        } catch (IOException e) {//SUPPRESS CHECKSTYLE empty block
        }
    }

	/**
	 * Logs the root cause's stack trace at severe level and sends the same text to the debug
	 * output.
	 */
	public static void log(Class<?> clazz, Exception e){
		Logger.severe(clazz,Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
		reportIfDebug(Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
	}

	public static int getErrCount() {
		return getConfig().getErrorCount();
	}


	/**
	 * Returns a map of all arguments of the command. Obfuscates any values that need to be hidden.
	 */
	protected static Map<String, Object> getCommandArgs(CommandScope command) {
		// TreeMap keeps the argument names sorted, so the returned map lists them alphabetically.
		SortedMap<String, Object> vals = new TreeMap();
		SortedMap<String, CommandArgumentDefinition<?>> args = command.getCommand().getArguments();
		for (Map.Entry<String, CommandArgumentDefinition<?>> entry : args.entrySet()) {
			// Each value is the configured value of that argument definition, taken in the display
			// form Liquibase returns for it.
			vals.put(entry.getKey(), command.getConfiguredValue(command.getCommand().getArguments().
					get(entry.getKey())).getValueObfuscated());
		}
		return vals;
	}

	protected static Map<String, Object> getGlobalArgs(CommandScope command) {
		// Collects the keys of the global definitions registered in the current Liquibase scope.
		// Each key maps to null, so the sorted map carries names only.
		SortedSet<ConfigurationDefinition<?>> globalConfigurations = ((LiquibaseConfiguration)
				Scope.getCurrentScope().getSingleton(LiquibaseConfiguration.class)).getRegisteredDefinitions(false);
		SortedMap<String, Object> vals = new TreeMap<>();
		for (ConfigurationDefinition def : globalConfigurations) {
			vals.put(def.getKey(), null);
		}
		return vals;
	}
}
