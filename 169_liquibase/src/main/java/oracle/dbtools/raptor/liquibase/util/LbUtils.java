/*
 * Static helpers for a Liquibase extension that runs inside a script runner. They read the active
 * command, connection and output context from the current config value, resolve schema names, and
 * fill in the %USER_NAME% placeholder in SQL text. They also save the session's default collation
 * and restore it later, and turn the errors collected per file into a summary log. They write
 * messages to the output, and keep a small set of user parameters as JSON in the user's home
 * directory. Shared static state (parameters, collation, pctx) is read and written by several of
 * these methods. setCollation must run before clearCollation, and every parameter read first
 * reloads the file.
 */
package oracle.dbtools.raptor.liquibase.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfig;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfigWrapper;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.exception.BadConnectionException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

import org.barfuin.texttree.api.DefaultNode;
import org.barfuin.texttree.api.TextTree;
import org.barfuin.texttree.api.TreeOptions;
import org.barfuin.texttree.api.color.DefaultColorScheme;
import org.barfuin.texttree.api.color.NodeColor;
import org.barfuin.texttree.api.style.TreeStyles;

public class LbUtils {

	/**
	 * Keys into the parameters map. ENGINE, SCAN and SQLBLANKLINES get values in the static
	 * initializer, but defaultParameters removes them, so they stay only until the first load or
	 * reset. FILE_ENCODING has a description but never gets a value.
	 */
	public static final String ENGINE = "ENGINE";
	public static final String SCAN = "SCAN";
	public static final String SQLBLANKLINES = "SQLBLANKLINES";
	public static final String SKIP_ROLLBACK = "SKIP_ROLLBACK";
	public static final String SAVE_CAPTURE = "SAVE_CAPTURE";
    public static final String SHORTEN_SPLIT = "SHORTEN_SPLIT";
	public static final String FILE_ENCODING = "FILE_ENCODING";

	
	/**
	 * Suffix added to a parameter key to find its description, so SCAN is described under
	 * "SCAN_DESC".
	 */
	public static final String DESC = "_DESC";
	private static final ResourceBundle coreBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-core");
	private static final String NL = System.lineSeparator();
	private static final String FILENAME = "liquibase-parms.prop";
	/**
	 * Each group captures an optional double quote next to the placeholder, and "$1...$2" puts it
	 * back. With schema HR, "%USER_NAME%" becomes "HR" and an unquoted %USER_NAME% becomes HR.
	 */
	private static final String USERNAME = "(\"?)%USER_NAME%(\"?)";
	private static final Map<String,String> parameterDescriptions = new HashMap<>();

	/**
	 * Guards only the reads and writes of the parameter file, not the parameters map itself.
	 */
	private static final Object lock = new Object(); 
	/**
	 * Keys are stored upper-cased by setParameter. resetParameters replaces the whole map, so a
	 * reference taken earlier through the getter keeps the old map.
	 */
	@Getter private static Map<String,String> parameters = new HashMap<String,String>();
    
	/**
	 * Starts as a non-null marker so that the first setCollation queries the database. A null
	 * value means the session already used USING_NLS_COMP and clearCollation has nothing to
	 * restore.
	 */
	private static String collation = "unknown";
	/**
	 * Optional second output context; report writes to it in addition to the config's context.
	 */
	@Getter@Setter private static ScriptRunnerContext pctx;

	
	private LbUtils() {}

	/**
	 * Checks that the connection is present and still valid.
	 * @param conn
	 */
	public static void checkConnection(final Connection conn) throws BadConnectionException {
		try {
			// isValid waits up to VALIDATION_TIMEOUT seconds. A null connection, a failed check
			// and an SQLException all end in the same BadConnectionException, so callers handle
			// one failure type.
			if ((conn == null) || !conn.isValid(VALIDATION_TIMEOUT)) {
				throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
			}
		} catch (SQLException ignored) {
			throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
		}
	}

	public static void addError(String file,Exception error) {
        getConfig().addError(file,error);
	}
    
	public static SqlclConfig getConfig() {
		return SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
	}

    /**
     * Seconds passed to Connection.isValid in checkConnection.
     */
    private static final int VALIDATION_TIMEOUT = 2;

    public static String getBanner() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        String buildTimeString = LiquibaseUtil.getBuildTime();
        StringBuilder banner = new StringBuilder();
        // The start timestamp and Java version always come first. The version line is added only
        // when both the version and the build time are non-empty, with the build number after '#'.
        banner.append(String.format(coreBundle.getString("starting.liquibase.at.timestamp"), LocalDateTime.now(),System.getProperty("java.version")));
        if ((StringUtil.isNotEmpty(myVersion) && StringUtil.isNotEmpty(buildTimeString))) {
            myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();
            banner.append(String.format(coreBundle.getString("liquibase.version.builddate"), myVersion, buildTimeString));
        }
        return banner.toString();
    }
    
    public static String getSqlClVersion() {
        return oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages.getString("SQLclVersion.VERSION");
	}

	public static String getVersion() {
		String myVersion = LiquibaseUtil.getBuildVersionInfo() + " #" + LiquibaseUtil.getBuildNumber();
		String buildTimeString = LiquibaseUtil.getBuildTime();
		return ("Liquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString)) + "\n" +
		       ("Extension Version:   " + oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages.getString("SQLclVersion.VERSION") + "\n");
	}
	/**
	 * Finds the class file inside its jar and takes the modification time of the jar's manifest
	 * entry. It returns only the time of day as HHmmss. Any exception, for example when the class
	 * was not loaded from a jar, returns the fixed "0101".
	 */
	public static String getBuildTime(Class<?> cl)  {
		try {	
			final String rn = cl.getName().replace('.', '/') + ".class";
			final JarURLConnection j = (JarURLConnection)Objects.requireNonNull(cl.getClassLoader().getResource(rn)).openConnection();
			final ZoneId zoneId = ZoneId.systemDefault();
			// getTime() returns epoch milliseconds and is read as such.
			final ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(j.getJarFile().getEntry("META-INF/MANIFEST.MF").getTime()),zoneId);
			SimpleDateFormat df2 = new SimpleDateFormat("HHmmss");
			return df2.format(Date.from(date.toInstant()));
		} catch (Exception e) {
			return "0101";
		}
    }

	/**
	 * While collation is non-null, the user's default collation is queried again on each call. If
	 * it is already USING_NLS_COMP, collation becomes null and the session is left alone.
	 * Otherwise the session is switched to USING_NLS_COMP and the queried value is kept for
	 * clearCollation. Once collation is null, the query is skipped and the ALTER SESSION still
	 * runs.
	 */
	public static void setCollation(){
		DBUtil util = DBUtil.getInstance(getLbConnection().getUnderlyingConnection());
		if (null!=collation) {
			collation = util.executeReturnOneCol("select default_collation from user_users");
		}
		if ("USING_NLS_COMP".equals(collation)) {
			collation = null;
			return;
		}
		util.execute("alter session set default_collation=USING_NLS_COMP");
	}

    /**
     * toRealPath resolves links but fails when the path does not exist; the fallback then uses the
     * plain absolute path.
     */
    public static String getCWD() {
		String ret;
		try{
			ret = Paths.get(FileUtils.getCWD(LbUtils.getContext())).toRealPath().toString();
		} catch (Exception Ignored) {
			ret = Paths.get(FileUtils.getCWD(LbUtils.getContext())).toAbsolutePath().toString();
		}
		// Drops one trailing separator, so "/home/u/" becomes "/home/u".
		if (ret.endsWith(File.separator)) {
            ret = ret.substring(0, ret.length() - 1);
		}
		if (PlatformUtils.isWindows()) {
			ret = LbFileUtils.cleanPath(ret);
		}
		return ret;
    }

    public static ActiveCommand getCommand() {
       return getConfig().getCommand();
    }

	/**
	 * Set methods for Command.
	 * @param command
	 */
	public static void setCommand(final ActiveCommand command) {
	    getConfig().setCommand(command);
	}

	/**
	 * Puts back the collation saved by setCollation, joined into the statement as the query
	 * returned it. Nothing is done when setCollation found USING_NLS_COMP.
	 */
	public static void clearCollation(){
		if (null!=collation) {
			DBUtil util = DBUtil.getInstance(getLbConnection().getUnderlyingConnection());
			util.execute("alter session set default_collation = " + collation);
		}
	}

	/**
	 * Searches the cause of the Exception and returns the root cause.
	 * This is needed when Liquibase wraps the error like this: SomeException
	 * caused by next exception caused by next... etc.... This is meant for getting
	 * only the most relevant final failure. All intermediate exceptions are removed.
	 * @param t
	 * @return the Throwable that originated the failure.
	 */
	public static Exception getRoot(final Throwable t) {
		// Follows getCause until it is null or points to the same exception. For a
		// LiquibaseException caused by an SQLException that has no cause, the SQLException is
		// returned. A null input gives a new RuntimeException rather than null.
		if (t != null) {
			Throwable rootCause = t;
			while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
				rootCause = rootCause.getCause();
			}
			// A root cause that is an Error or another non-Exception Throwable is wrapped in a
			// RuntimeException.
			return rootCause instanceof Exception ? (Exception)rootCause : new RuntimeException(rootCause);
		} else {
			return new RuntimeException("No Exception provided unable to determine Root error.");
		}
	}

	/**
	 * convert a map into String with key=value,key2=value2
	 * @param map
	 * @return
	 */
	public static String mapToString(final Map<?,?> map) {
		// Guava's Joiner lists entries in the map's iteration order, so {a=1, b=2} gives
		// "a=1,b=2". It throws on a null key or value.
		return Joiner.on(",")
		     .withKeyValueSeparator("=")
		     .join(map);
	}
	
	/**
	 * get the correct liquibase schema name to use.
	 * 
	 * @param database
	 * @return
	 * @throws LiquibaseException
	 */
	public static String getLiquibaseSchema(final Database database) throws LiquibaseException {
		// With no active command, the current connection's schema is used, and on SQLException the
		// base connection's schema. The try covers only this branch, so the option lookups below
		// run only when a command exists.
		ActiveCommand ac = getCommand();
		try {
			if(ac == null) {
				return getConfig().getContext().getCurrentConnection().getSchema();
			}
		} catch (SQLException e1) {
			try {
				return getConfig().getContext().getBaseConnection().getSchema();
			} catch (SQLException e2) {
				throw new LiquibaseException(e2);
			}
		}
		// Order of choice: an explicit Liquibase schema name, with double quotes removed, wins.
		// Next, only when OUTPUT_DEFAULT_SCHEMA is set, comes the default schema name, quotes
		// kept. Last is getSchema on the database.
		boolean output = getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
		String def_schema = (String)getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
		String lb_schema = (String)getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);
		if (output) {
			if (null!=lb_schema && !lb_schema.isEmpty()) {
				return lb_schema.replace("\"","");
			} else {
				if (null != def_schema && !def_schema.isEmpty()) {
					return def_schema;
				} else {
					return getSchema(database);
				}
			}
		} else {
			if (null!=lb_schema && !lb_schema.isEmpty()) {
				return lb_schema.replace("\"","");
			} else {
				return getSchema(database);
			}
		}
	}

    /**
     * The schema comes from getLiquibaseSchema, then from the current connection, then the literal
     * "UNKNOWN". quoteReplacement keeps any '$' or '\' in the name literal. With schema LBUSER,
     * "%USER_NAME%".DATABASECHANGELOG becomes "LBUSER".DATABASECHANGELOG.
     */
    public static String replaceLiquibaseSchema(final String sql) {
		String schema;
		try {
			schema = LbUtils.getLiquibaseSchema(getCommand().getDb());
		} catch (LiquibaseException e) {
			try {
				schema = getConfig().getContext().getCurrentConnection().getSchema();
			} catch (SQLException ex) {
				schema= "UNKNOWN";
			}
		}
        String ret = sql;
        ret = ret.replaceAll(USERNAME, "$1" + Matcher.quoteReplacement(String.valueOf(schema)) + "$2");
        return ret;
    }
	
	/**
	 * When the owner is null, the connection user name is used instead.
	 */
	public static String replaceUserSchema(String sql, String ObjectOwner) {
		String ret = sql;

		// If no objectOwner try to get it from the sqlCommand
		if (ObjectOwner == null) {
			ObjectOwner = getLbConnection().getConnectionUserName();
		}

		// Without OUTPUT_DEFAULT_SCHEMA, the placeholder is removed together with its optional
		// quotes and one trailing dot, so "%USER_NAME%".EMP becomes EMP. The else-if is reached
		// only when the flag is set.
		if (!getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
			ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
		}
		else if (getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
			String schema = ObjectOwner;
			// A non-null default schema name option takes the owner's place.
			if (null!=getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
				schema = (String)getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
			}
			// Substitute the schema if known, otherwise drop the placeholder together with its quotes and dot
			if (schema != null) {
				ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(schema) + "$2");
			} else {
				ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
			}
		}
		return ret;
	}
	
	/**
	 * Unlike replaceUserSchema, this ignores OUTPUT_DEFAULT_SCHEMA and always fills in a schema,
	 * never dropping the placeholder. The default schema name option takes precedence over the
	 * owner, and String.valueOf turns a null schema into "null".
	 */
	public static String replaceUserSchemaGrants(final String sql,final String ObjectOwner) {
		String ret = sql;
		String schema = ObjectOwner;
		if (null!=getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
			schema = (String)getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
		}
		ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)","$1"+Matcher.quoteReplacement(String.valueOf(schema))+"$2");
		return ret;
	}

	/**
	 * Without OUTPUT_DEFAULT_SCHEMA, the current user is returned. With it, a non-empty default
	 * schema name is returned, otherwise the original owner. The flag is read from the parsed
	 * command and unboxed.
	 */
	public static String getUserSchema(final String originalOwner,final String currentUser) {
		String defaultUser = (String)getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
		final boolean ouds = (Boolean)getCommand().getParsedCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
		if (!ouds) {
			return currentUser;
		}
		if (null!=defaultUser && !defaultUser.isEmpty()) {
			return defaultUser;
		}
		return originalOwner;
	}

    /**
     * Get Liquibase database connection used as base for all commands
     * @return
     */
	public static JdbcConnection getLbConnection() {
		// Needs an active command in the config; there is no null check here.
		return getConfig().getCommand().getActiveConn();
	}

    /**
     * Log info into log file
     *  @param clazz class to calculate name of the log under
     * @param msg message to log
     */
	public static void log(final Class<?> clazz, final String msg) {
        // Always written to the log. It is echoed to the output with a "DEBUG: " prefix only when
        // the active command has the DEBUG flag.
        Logger.info(clazz, msg);
        reportIfDebug(msg);
    }

	private static void reportIfDebug(final String msg) {
		if (isDebug()) {
			getContext().write("DEBUG: " + msg );
		}
	}

	public static boolean isDebug() {
		return getCommand().isFlagSet(LBOptions.Options.DEBUG);
	}

    /**
     * Return Script Runner Context
     * @return
     */
	public static ScriptRunnerContext getContext() {
		// Without a config, a new ScriptRunnerContext is created on each call, so writes go to
		// that fresh context and not to the session output.
		if (getConfig() != null) {
			return getConfig().getContext();
		} else {
			return new ScriptRunnerContext();
		}
	}

	/**
	 * Set Script Runner Context to be used in the extension
	 * @param context
	 */
	public static void setContext(final ScriptRunnerContext context) {
		getConfig().setContext(context);
	}

	public static void resetErrors() {
	     getConfig().resetErrorList();
	}

	/**
	 * Returns null when there are no errors. Returns null too when writing fails; the failure is
	 * then reported and logged, not thrown. Otherwise it returns what LbFileUtils.writeErrorLog
	 * returns.
	 */
	public static String writeErrorLog() {
        try {
            if (getConfig().getAllErrors().isEmpty()) {
                return null;
            }
            return LbFileUtils.writeErrorLog(getErrors());
        } catch (IOException e) {
            LbUtils.report(Messages.getString("LB_LOGFILE_ERROR"));
            LbUtils.log(LbUtils.class,e);
        }
        return null;
    }

    private static String getErrors() {
        if (getConfig().getAllErrors().isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        // Numbering of files in the summary starts at 1.
        int fC = 1;
        sb.append(NL).append("######## ERROR SUMMARY ##################").append(NL);
        sb.append("Run date:    ").append(LocalDateTime.now().format(formatter)).append(NL);
        sb.append("Error cnt:").append(getErrCount()).append(NL).append(NL);
		// Files are listed in the reverse of the error map's key iteration order. Each error is
		// shown as the stack trace of its root cause only.
		final List<String> files = new LinkedList<>(getConfig().getAllErrors().keySet());
		Collections.reverse(files);
		sb.append("----------------------------").append(NL);
		for (String file : files ) {
			sb.append("File #").append(fC).append(":  ").append(file).append(NL);
			fC++;
			Exception err = getConfig().getAllErrors().get(file);
			sb.append("Error :").append(NL).append(Throwables.getStackTraceAsString(getRoot(err))).append(NL);
		}
        sb.append("----------------------------").append(NL);
        return sb.toString();
    }

    /**
     * Report a msg to a output, like a screen also log it worst condition.
     * @param msg the string to write to the screen
     */
	public static void report(final String msg) {

		// When pctx is set, the message goes there first and then also to the config's context.
		// consumerRuning(true) is called before each write, and a failed flush is logged, not
		// thrown.
		if(pctx != null){
			pctx.consumerRuning(true);
			pctx.writeln(msg);
			try {
				pctx.getOutputStream().flush();
			} catch (IOException ignored){
				log(LbUtils.class,"Unable to flush output stream");
			}
		}

		// Without an output stream on the context, the message is only logged as severe and never
		// shown.
		if (getContext() != null && getContext().getOutputStream() != null) {
            getContext().consumerRuning(true);
			getContext().writeln(msg);
			try {
				getContext().getOutputStream().flush();
			} catch (IOException ignored) {
				log(LbUtils.class,"Unable to flush output stream");
			}
		} else {
			Logger.severe(LbUtils.class,"Report called and context is not set!!");
		}
	}

	/**
	 * Log failures to record log and stdout.
	 * @param clazz
	 * @param e
	 */
	public static void log(final Class<?> clazz, final Exception e) {
		// Logs the root cause's stack trace, not the whole wrapped chain. It is echoed to the
		// output only in debug mode.
		Logger.severe(clazz,Throwables.getStackTraceAsString(getRoot(e)));
		reportIfDebug(Throwables.getStackTraceAsString(getRoot(e)));
	}

	/**
	 * Reads, changes and writes back the whole file. The name is upper-cased, so "skip_rollback"
	 * is stored as SKIP_ROLLBACK.
	 */
	public static void setParameter(String name, String value) throws IOException {
		loadParameters();
		parameters.put(name.toUpperCase(), value);
		saveParameters();
	}

	public static String getParameter(String name) throws IOException {
		loadParameters();
		return parameters.get(name.toUpperCase());
	}

	/**
	 * Jackson's parse errors are IOExceptions, so an unreadable or malformed file is overwritten
	 * with the in-memory parameters instead of failing. A missing file is not created here; only
	 * the defaults are applied.
	 */
	private static void loadParameters() throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		Path propertiesFile = Paths.get(FileUtils.getUserHome(),FILENAME);
		if(propertiesFile.toFile().exists()){
			synchronized(lock) {
				try (FileInputStream fileInput = new FileInputStream(propertiesFile.toFile())) {
					TypeReference<HashMap<String, String>> mapType = new TypeReference<HashMap<String, String>>() {
					};
					Map<String, String> userParameters = mapper.readValue(fileInput, mapType);
					defaultParameters(userParameters);
				} catch (IOException io) {
					saveParameters();
				}
			}
		} else {
			Map<String, String> userParameters = new HashMap<>();
			defaultParameters(userParameters);
		}
	}

	/**
	 * Creates the home directory if it is missing and truncates the file before writing the whole
	 * map. A failed write is shown on the context and not thrown, while a missing or uncreatable
	 * home directory throws.
	 */
	private static void saveParameters() throws IOException {
		ObjectMapper mapper = new ObjectMapper();

		String userHomeDir = FileUtils.getUserHome();
		if (userHomeDir != null) {
			File dir = new File(userHomeDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					// Handle failure to create the directory
					throw new IOException("Failed to create directory: " + userHomeDir);
				}
			}
			Path propertiesFile = Paths.get(userHomeDir, FILENAME);
			synchronized (lock) {
				try (FileOutputStream fileOutput = new FileOutputStream(propertiesFile.toFile(), false)) {
					mapper.writeValue(fileOutput, parameters);
				} catch (IOException io) {
					getContext().writeln("Unable to save liquibase set parameters to disk.\n" + io.getMessage());
				}
			}
		} else {
			// Handle the case where user.home is not set
			throw new IOException("User home directory could not be determined.");
		}
	}

	/**
	 * Only SKIP_ROLLBACK, SAVE_CAPTURE and SHORTEN_SPLIT are copied from the user map, each
	 * defaulting to "OFF"; keys are matched case-sensitively. A file holding
	 * {"SKIP_ROLLBACK":"ON","ENGINE":"SQLCL"} leaves SKIP_ROLLBACK=ON, SAVE_CAPTURE=OFF and
	 * SHORTEN_SPLIT=OFF, with no ENGINE key.
	 */
	private static void defaultParameters(Map<String, String> user_parms) {
		        // only these parameters are taken from the user settings, the others are dropped.
			parameters.put(SKIP_ROLLBACK, user_parms.getOrDefault(SKIP_ROLLBACK, "OFF"));
			parameters.put(SAVE_CAPTURE, user_parms.getOrDefault(SAVE_CAPTURE, "OFF"));
            parameters.put(SHORTEN_SPLIT, user_parms.getOrDefault(SHORTEN_SPLIT, "OFF"));
            parameters.remove(SCAN);
			parameters.remove(ENGINE);
			parameters.remove(SQLBLANKLINES);
	}

	/**
	 * Does not touch the file; the next load reapplies whatever the file holds.
	 */
	public static void resetParameters(){
		parameters = new HashMap<>();
		defaultParameters(new HashMap<String,String>());
	}

	/**
	 * Negative counts are clamped, so pad(-2) returns "".
	 */
	public static String pad(int howMany) {
		return " ".repeat(Math.max(0, howMany));
    }

	public static int getErrCount() {
	    return getConfig().getErrorCount();
	}

	/**
	 * Loads from disk first, so the tree shows the file's values. Keys are sorted and padded to 13
	 * characters before the colon, so SCAN gets 9 spaces and SKIP_ROLLBACK none. Each key's
	 * description is the node's annotation.
	 */
	public static void showParameters() throws IOException {
		loadParameters();
		DefaultNode rootNode = new DefaultNode("Liquibase stored parameters");
		TreeOptions options = new TreeOptions();
		String os = System.getProperty("os.name").toLowerCase();
		// An OS name containing "win" selects ASCII edges; any other OS gets rounded Unicode
		// edges.
		if (os.contains("win")) {
			options.setStyle(TreeStyles.ASCII);
		} else {
            options.setStyle(TreeStyles.UNICODE_ROUNDED);
		}
		options.setVerticalSpacing(1);
		options.setColorScheme(new MyColorScheme());
		List<String> sortedList = new ArrayList<String>(parameters.keySet());
		Collections.sort(sortedList);
		DefaultNode childNode;
		for (final String key : sortedList) {
			childNode =new DefaultNode(key + pad(13-key.length()) + ":  " + parameters.get(key) , key+"_FOO", NodeColor.LightYellow, parameterDescriptions.get(key+DESC), null);
			rootNode.addChild(childNode);
		}
		String rendered = TextTree.newInstance(options).render(rootNode);
		getContext().writeln("\n" + rendered);
	}

    /**
     * Fixed colours for the parameter tree in showParameters.
     */
    private static class MyColorScheme extends DefaultColorScheme {
		@Override
		public NodeColor getEdgeColor() {
			return NodeColor.DarkGreen;
		}
		@Override
		public NodeColor getTextColor() {
			return NodeColor.LightYellow;
		}
		@Override
		public NodeColor getAnnotationColor() {
			return NodeColor.White;
		}
		@Override
		public NodeColor getCalloutErrorColor() {
			return NodeColor.DarkGreen;
		}
		@Override
		public NodeColor getCalloutNoteColor() {
			return NodeColor.DarkYellow;
		}
	}

	static {
        // Defaults in place before any file is read. Descriptions are registered for all seven
        // keys, including FILE_ENCODING, which has no value.
        parameters.put(ENGINE,      "JDBC");
        parameters.put(SCAN,        "OFF");
		parameters.put(SQLBLANKLINES,"ON");
        parameters.put(SKIP_ROLLBACK,"OFF");
        parameters.put(SAVE_CAPTURE,"OFF");
		parameters.put(SHORTEN_SPLIT,"OFF");

		parameterDescriptions.put(ENGINE + DESC, "Choose if you want to use the standard JDBC engine or the SQLCL engine to execute all sql.");
		parameterDescriptions.put(SCAN + DESC, "Do you want to turn SCAN off of or on by default when running a changeset");
		parameterDescriptions.put(SQLBLANKLINES + DESC, "Do you want to turn SQLBLANKLINES off of or on by default when runnign a changeset");
		parameterDescriptions.put(SKIP_ROLLBACK + DESC, "When executing changesets do you want sqlcl to try to automatically rollback a changeset if it fails.");
        parameterDescriptions.put(SAVE_CAPTURE + DESC, "For debugging purposes only, do you want the major processesing states of generate_schema to be logged to the database." + System.lineSeparator() + "This should only be turned on by developer request.");
		parameterDescriptions.put(SHORTEN_SPLIT + DESC, "When executing liquibase generateschema using the -split command do you want the object type removed from the file name." + System.lineSeparator() +
                "Using this table/foo_table.xml would become table/foo.xml, If you are running against and existing liquibase environment and you enable this all filenames would change." +
                System.lineSeparator() +  "This means that you either rerun all the changelogs or use one of the liquibase methods to inform liquibase of the name change.") ;
		parameterDescriptions.put(FILE_ENCODING + DESC,"Identify the default charset to use for all liquibase actions in sqlcl");
	}

	/**
	 * Returns null for a null database. If reading the schema throws, this is logged and the user
	 * name is used.
	 */
	public static String getSchema(final Database database) {
		if (database == null) {
			return null;
		}
		final String username = database.getConnection().getConnectionUserName();
		String schema=null;
		try {
			schema = ((JdbcConnection)database.getConnection()).getUnderlyingConnection().getSchema();
		} catch (SQLException e) {
			log(LbUtils.class,"Cannot get the schema from the Connection.");
		}
		if (schema != null && !schema.isEmpty()) {
			// The connection schema is used only when it matches the user name ignoring case but
			// differs in case, so user scott with schema SCOTT returns SCOTT.
			if (username.equalsIgnoreCase(schema) && !username.equals(schema)) {
				// use the schema when it differs from the username only in case
				if (schema.contains("\"")) {
					schema = schema.replace("\"","");
				}
				return schema;
			}
		}
		// Otherwise the user name is returned with double quotes removed, so "Hr" becomes Hr.
		if (username.contains("\"")) {
			return username.replace("\"","");
		}
		return username;
	}

	
}
