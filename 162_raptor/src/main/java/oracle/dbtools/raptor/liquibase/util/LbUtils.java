/*
 * Static helpers for the SQLcl Liquibase extension, built around one lazily loaded shared config
 * that holds the active command, its connection, the output context and a per-file error list. The
 * schema helpers read the command options and the connection to pick a schema, then replace or
 * strip the %USER_NAME% token in generated SQL. A small map of user settings is kept in memory and
 * mirrored as JSON in the SQLcl home folder, and every read or write reloads it from disk first.
 * The output helpers send messages, debug lines and an error summary to the script runner
 * contexts. Most helpers need getConfig to have found a config with an active command.
 */
package oracle.dbtools.raptor.liquibase.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.util.LiquibaseUtil;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfig;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfigWrapper;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.exception.BadConnectionException;
import oracle.dbtools.raptor.liquibase.generator.changesets.data.ChangeData;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.barfuin.texttree.api.DefaultNode;
import org.barfuin.texttree.api.TextTree;
import org.barfuin.texttree.api.TreeOptions;
import org.barfuin.texttree.api.color.DefaultColorScheme;
import org.barfuin.texttree.api.color.NodeColor;
import org.barfuin.texttree.api.style.TreeStyles;

/**
 * Holds only static state and static methods; the private constructor blocks creating instances.
 */
@SuppressWarnings("UnusedDeclaration")
public class LbUtils {

    /**
     * Keys of the stored parameter map. DESC is a suffix added to a key to find its help text in
     * parameterDescriptions, so SCAN is described under "SCAN_DESC".
     */
    public static final String ENGINE = "ENGINE";
    public static final String SCAN = "SCAN";
    public static final String SQLBLANKLINES = "SQLBLANKLINES";
    public static final String SKIP_ROLLBACK = "SKIP_ROLLBACK";
    public static final String SAVE_CAPTURE = "SAVE_CAPTURE";
    public static final String SHORTEN_SPLIT = "SHORTEN_SPLIT";
    public static final String FILE_ENCODING = "FILE_ENCODING";
    public static final String DESC = "_DESC";

    /**
     * Colour scheme for the tree that showParameters renders: dark green edges, light yellow text
     * and white annotations.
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

    private LbUtils() {
        // utilites should not be instantiated.
    }

    /**
     * Liquibase core message bundle; getBanner fills its "starting" and "version" templates.
     */
    private static final ResourceBundle coreBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-core");

    private final static String NL = System.lineSeparator();

    /**
     * JSON settings file that loadParameters and saveParameters both place under
     * LB_PARMS_HOME_PATH.
     */
    private final static String FILENAME = "liquibase-parms.prop";

    private final static Path LB_PARMS_HOME_PATH = HomeFolder.ofSystem().sqlclPath();

    /**
     * Regex whose groups 1 and 2 capture an optional quote on each side of the token, so the
     * replacement "$1<schema>$2" keeps the quoting: "\"%USER_NAME%\"" with schema HR becomes
     * "\"HR\"".
     */
    private static final String USERNAME = "(\"?)%USER_NAME%(\"?)";

    /**
     * Help texts keyed by parameter name plus DESC; showParameters shows them next to each entry.
     */
    private static final Map<String, String> parameterDescriptions = new HashMap<>();

    /**
     * Guards the file read in loadParameters and the file write in saveParameters. The in-memory
     * map is changed outside this lock.
     */
    private static final Object lock = new Object();
    /**
     * Current settings. The static block seeds six defaults, but every load or reset runs
     * defaultParameters, which removes SCAN, ENGINE and SQLBLANKLINES again.
     */
    @Getter
    private static Map<String, String> parameters = new HashMap<>();

    static {
        // set defaults
        parameters.put(ENGINE, "JDBC");
        // These defaults apply only until the first loadParameters or resetParameters call.
        parameters.put(SCAN, "OFF");
        parameters.put(SQLBLANKLINES, "ON");
        parameters.put(SKIP_ROLLBACK, "OFF");
        parameters.put(SAVE_CAPTURE,"OFF");
        parameters.put(SHORTEN_SPLIT,"OFF");


        // FILE_ENCODING gets a description here but no default value, so it is listed only after
        // setParameter stores it.
        parameterDescriptions.put(ENGINE + LbUtils.DESC, "Choose if you want to use the standard JDBC engine or the " +
                "SQLCL engine to execute all sql.");
        parameterDescriptions.put(SCAN + LbUtils.DESC, "Do you want to turn SCAN off of or on by default when running" +
                " a changeset");
        parameterDescriptions.put(SQLBLANKLINES + LbUtils.DESC, "Do you want to turn SQLBLANKLINES off of or on by " +
                "default when runnign a changeset");
        parameterDescriptions.put(SKIP_ROLLBACK + LbUtils.DESC, "When executing changesets do you want sqlcl to try" +
                " to automatically rollback a changeset if it fails.");
        parameterDescriptions.put(SAVE_CAPTURE + LbUtils.DESC,"For debugging purposes only, do you want the major processing " +
                "states of generate_schema to be logged to the database." + System.lineSeparator() +
                "This should only be turned on by developer request.");
        parameterDescriptions.put(SHORTEN_SPLIT + LbUtils.DESC,"When executing liquibase generateschema using the -split command"
                + " do you want the object type removed from the file name."+System.lineSeparator() +
                "Using this table/foo_table.xml would become table/foo.xml, If you are running against"
                + " and existing liquibase environment and you enable this all filenames would change."+System.lineSeparator() +
                "This means that you either rerun all the changelogs or use one of the liquibase methods to" +
                " inform liquibase of the name change.");
        parameterDescriptions.put(FILE_ENCODING + LbUtils.DESC, "Identify the default charset to use for all liquibase actions in sqlcl");


    }

    // track collate used
    private static String collation = "unknown";
    /**
     * Context saved apart from the config; report writes to it before the config's context.
     */
    @Setter
    @Getter
    private static ScriptRunnerContext pctx;
    /**
     * Filled on the first getConfig call and reused after that.
     */
    private static SqlclConfig sqlclConfig = null;

    /**
     * Returns only when the connection is non-null and passes isValid within two seconds. A null
     * connection, a failed check, or an SQLException from the check all end in the same
     * BadConnectionException. The throw inside the try is not caught, because the catch handles
     * only SQLException.
     */
    public static void checkConnection(Connection conn) throws BadConnectionException {
        try {
            if (null != conn &&
                    conn.isValid(2)) {
                return;
            }
            throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
        }
        catch (SQLException ignored) {
        }
        throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
    }

    /**
     * Stores the error under the file name in the shared config; getErrors later prints the root
     * cause for each file.
     */
    public static void addError(String file, Exception error) {
        getConfig().addError(file, error);
    }

    /**
     * Caches the wrapper's current value. If that value is null, the field stays null and the next
     * call tries again.
     */
    public static SqlclConfig getConfig() {
        // lazy load
        if (null == sqlclConfig) {
            sqlclConfig = SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
        }
        return sqlclConfig;
    }

    /**
     * Always starts with the timestamp and Java version line. The version and build date line is
     * added only when both strings are non-empty, with " #" and the build number added to the
     * version.
     */
    public static String getBanner() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo();

        String buildTimeString = LiquibaseUtil.getBuildTime();

        StringBuilder banner = new StringBuilder();
        banner.append(String.format(coreBundle.getString("starting.liquibase.at.timestamp"), LocalDateTime.now(),
                System.getProperty("java.version")));

        if (StringUtils.isNotEmpty(myVersion) && StringUtils.isNotEmpty(buildTimeString)) {
            myVersion += " #" + LiquibaseUtil.getBuildNumber();
            banner.append(String.format(coreBundle.getString("liquibase.version.builddate"), myVersion,
                    buildTimeString));
        }
        return banner.toString();
    }

    public static String getSqlClVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    /**
     * Unlike getBanner, this has no emptiness check; it always returns two newline-ended lines.
     */
    public static String getVersion() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo() +
                " #" + LiquibaseUtil.getBuildNumber();

        String buildTimeString = LiquibaseUtil.getBuildTime();

        return "Liquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString) + "\n" +
                "Extension Version:   " + Messages.getString("SQLclVersion.VERSION") + "\n";
    }

    /**
     * Reads the user's default collation. If it is already USING_NLS_COMP, collation is set to
     * null so clearCollation does nothing. Otherwise the session is switched to USING_NLS_COMP and
     * the old value stays in collation for clearCollation to restore.
     */
    public static void setCollation() {
        DBUtil util = DBUtil.getInstance(LbUtils.getLbConnection().getUnderlyingConnection());
        collation = util.executeReturnOneCol("select default_collation from user_users");
        if ("USING_NLS_COMP".equals(collation)) {
            collation = null;
            return;

        }
        util.execute("alter session set default_collation=USING_NLS_COMP");
    }


    public static String getCWD() {
        return getCWD(getContext());
    }

    /**
     * Resolves the working directory to its real path and falls back to the absolute path when
     * that fails, for example when the path does not exist. A trailing separator is removed, so
     * "/work/" becomes "/work". On Windows the result is also passed through
     * LbFileUtils.cleanPath.
     */
    public static String getCWD(ScriptRunnerContext ctx) {
        String ret;
        try {
            ret = Paths.get(FileUtils.getCWD(ctx)).toRealPath().toString();
        } catch (Exception Ignored) {
            ret = Paths.get(FileUtils.getCWD(ctx)).toAbsolutePath().toString();
        }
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

    public static void setCommand(ActiveCommand command) {
        getConfig().setCommand(command);
    }

    /**
     * Restores the collation that setCollation saved, using the active Liquibase connection; a
     * null value means nothing was changed.
     */
    public static void clearCollation() {
        if (null != collation) {
            DBUtil util = DBUtil.getInstance(LbUtils.getLbConnection().getUnderlyingConnection());
            util.execute("alter session set default_collation = " + collation);
        }
    }

    /**
     * Follows getCause until there is no cause or a cause points to itself. A null input returns a
     * RuntimeException with a message instead of null, so callers can always print a stack trace.
     */
    public static Exception getRoot(Throwable throwable) {
        if (throwable != null) {

            Throwable rootCause = throwable;
            while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
                rootCause = rootCause.getCause();
            }
            // An Error at the root is wrapped so an Exception is always returned.
            return rootCause instanceof Exception ? (Exception) rootCause : new RuntimeException(rootCause);
        }
        return new RuntimeException("No Exception provided unable to determine Root error.");
    }

    /**
     * With no active command, the schema comes from the context's current connection, or from the
     * base connection if that throws. With a command and OUTPUT_DEFAULT_SCHEMA set, the order is
     * the Liquibase schema name, then the default schema name, then getSchema. Without the flag,
     * the Liquibase schema name comes first, then getSchema. Quotes are stripped only from the
     * Liquibase schema name, so "\"Hr\"" gives Hr.
     */
    public static String getLiquibaseSchema(Database database) throws LiquibaseException {

        ActiveCommand ac = getCommand();

        try {
            if (ac == null) {
                return getConfig().getContext().getCurrentConnection().getSchema();
            }
        } catch (SQLException e) {
            // Reached only from the no-command branch, because nothing else in the try throws
            // SQLException.
            try {
                return getConfig().getContext().getBaseConnection().getSchema();
            } catch (SQLException ex) {
                throw new LiquibaseException(Throwables.getStackTraceAsString(ex));
            }
        }


        boolean output = getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
        String def_schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        String lb_schema = (String) getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);

        if (output) {
            if (null != lb_schema && !lb_schema.isEmpty()) {
                return lb_schema.replace("\"", "");
            }
            if (null != def_schema && !def_schema.isEmpty()) {
                return def_schema;
            }
            return getSchema(database);
        }
        if (null != lb_schema && !lb_schema.isEmpty()) {
            return lb_schema.replace("\"", "");
        }
        return getSchema(database);
    }

    /**
     * If the Liquibase schema lookup fails, the current connection's schema is used, and "UNKNOWN"
     * is used when that also fails.
     */
    public static String replaceLiquibaseSchema(String sql) {
        String schema;
        try {
            schema = getLiquibaseSchema(getCommand().getDb());
        } catch (LiquibaseException e) {
            try {
                schema = getConfig().getContext().getCurrentConnection().getSchema();
            } catch (SQLException ex) {
                schema = "UNKNOWN";
            }
        }
        String ret = sql;

        // The schema is quoted before it is spliced into the replacement text, so $ or \ stay
        // literal.
        ret = ret.replaceAll(USERNAME, "$1" + Matcher.quoteReplacement(String.valueOf(schema)) + "$2");
        return ret;
    }

    /**
     * If the ChangeData has its output-default-schema flag off, the token, its quotes and one
     * following dot are removed, so "\"%USER_NAME%\".\"T1\"" becomes "\"T1\"". If the flag is on,
     * the default schema name takes priority over the owner, and the token is removed only when
     * both are null. A null owner is first replaced by the ChangeData schema.
     */
    public static String replaceUserSchema(String sql, String ObjectOwner, ChangeData data) {
        String ret = sql;

        if (ObjectOwner == null) {
            ObjectOwner = data.getSCHEMA();
        }

        if (!data.isOUTPUTDEFAULTSCHEMA()) {
            ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
        } else {
            String schema = ObjectOwner;
            if (null != data.getDEFAULTSCHEMANAME()) {
                schema = data.getDEFAULTSCHEMANAME();
            }

            if (schema != null) {
                ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(schema) + "$2");
            } else {
                ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
            }
        }


        return ret;
    }

    /**
     * Same rules as the ChangeData version, but the flag and the default schema name come from the
     * active command. A null owner falls back to the connection user name.
     */
    public static String replaceUserSchema(String sql, String ObjectOwner) {
        String ret = sql;

        if (ObjectOwner == null) {
            ObjectOwner = LbUtils.getLbConnection().getConnectionUserName();
        }

        if (!getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
        } else if (getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {

            String schema = ObjectOwner;
            if (null != getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
                schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
            }

            if (schema != null) {
                ret = ret.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(schema) + "$2");
            } else {
                ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
            }
        }


        return ret;
    }

    /**
     * Always replaces the token and ignores OUTPUT_DEFAULT_SCHEMA, so grant text always names a
     * schema; the default schema name takes priority over the owner.
     */
    public static String replaceUserSchemaGrants(String sql, String ObjectOwner) {
        String ret = sql;

        String schema = ObjectOwner;
        if (null != getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
            schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        }

        ret = ret.replaceAll(USERNAME, "$1" + Matcher.quoteReplacement(String.valueOf(schema)) + "$2");


        return ret;
    }

    /**
     * With OUTPUT_DEFAULT_SCHEMA off, the current user is returned. With it on, a non-empty
     * default schema name is returned, and otherwise the original owner. The flag is read from the
     * parsed command and cast to boolean.
     */
    public static String getUserSchema(String originalOwner, String currentUser) {


        // we need the correct version of user or original
        String defaultUser = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);


        boolean ouds = (boolean) getCommand().getParsedCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);


        if (!ouds) {
            return currentUser;
        }


        if (null != defaultUser && !defaultUser.isEmpty()) {
            return defaultUser;
        }

        return originalOwner;
    }

    /**
     * Gets the connection from the config's command, so a command must already be set.
     */
    public static JdbcConnection getLbConnection() {
        return getConfig().getCommand().getActiveConn();
    }

    /**
     * Log a string to either file or sqlcl output based on settings.
     *
     * @param clazz the class in scope for docs.
     * @param msg   the message to record or save.
     */
    public static void log(Class<?> clazz, String msg) {

        Logger.info(clazz, msg);
        reportIfDebug(msg);
    }

    /**
     * Write to the SQLCL output console if we are in DEBUG mode
     *
     * @param msg text to write.
     */
    private static void reportIfDebug(String msg) {
        // Debug lines reach the console with a "DEBUG: " prefix, and only when the command's DEBUG
        // flag is set.
        if (isDebug()) {
            getContext().write("DEBUG: " + msg);
        }
    }

    /**
     * Check if we are in DEBUG mode or not.
     *
     * @return true if in debug mode, false otherwise.
     */
    public static boolean isDebug() {
        return getCommand().isFlagSet(LBOptions.Options.DEBUG);

    }

    /**
     * When no config is available, a new ScriptRunnerContext is returned, so callers always get a
     * non-null context.
     */
    public static ScriptRunnerContext getContext() {
        if (getConfig() != null) {
            return getConfig().getContext();
        }
        return new ScriptRunnerContext();
    }

    public static void setContext(ScriptRunnerContext context) {
        getConfig().setContext(context);
    }

    public static void resetErrors() {
        getConfig().resetErrorList();

    }

    /**
     * Returns null when there are no errors or when writing fails. Otherwise it returns the result
     * of LbFileUtils.writeErrorLog for the summary text. A write failure is reported on the
     * console and logged.
     */
    public static String writeErrorLog() {
        try {
            if (getConfig().getAllErrors().isEmpty()) {
                return null;
            }
            return LbFileUtils.writeErrorLog(getErrors());
        } catch (IOException e) {
            report(Messages.getString("LB_LOGFILE_ERROR"));
            log(LbUtils.class, e);
        }
        return null;
    }

    /**
     * Builds a summary with a header, a run time in "yyyy-MM-dd HH:mm" form and an error count.
     * Each file is then numbered from 1 and followed by the stack trace of its root cause.
     */
    private static String getErrors() {
        if (getConfig().getAllErrors().isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd" + " " + "HH:mm");
        int fC = 1;

        sb.append(NL).append("######## ERROR SUMMARY ##################").append(NL);
        sb.append("Run date:    ").append(LocalDateTime.now().format(formatter)).append(NL);
        sb.append("Error cnt:").append(getErrCount()).append(NL).append(NL);

        List<String> files = new LinkedList<>(getConfig().getAllErrors().keySet());
        // Lists the files in the reverse of the order the config's error map gives its keys.
        Collections.reverse(files);
        sb.append("----------------------------").append(NL);
        Exception err;
        for (String file : files) {
            sb.append("File #").append(fC).append(":  ").append(file).append(NL);
            fC++;
            err = getConfig().getAllErrors().get(file);
            sb.append("Error :").append(NL)
                    .append(Throwables.getStackTraceAsString(getRoot(err))).append(NL);

        }
        sb.append("----------------------------").append(NL);

        return sb.toString();

    }

    /**
     * Writes the message to the saved pctx and to the config's context, and skips the second one
     * when it is the same object so the line is not printed twice. Each stream is flushed, and a
     * flush failure is only logged. If neither context had an output stream, a severe log entry is
     * the only trace.
     */
    public static void report(String msg) {
        // Try the saved context first
        ScriptRunnerContext primary = getPctx();
        ScriptRunnerContext secondary = getContext();

        boolean wrote = false;

        if (primary != null && primary.getOutputStream() != null) {
            primary.consumerRuning(true);
            primary.writeln(msg);
            try {
                primary.getOutputStream().flush();
            } catch (IOException ignored) {
                LbUtils.log(LbUtils.class, "Unable to flush output stream");
            }
            wrote = true;
        }

        // Also try the bound/main context when it is a different one
        if (secondary != null && secondary.getOutputStream() != null && secondary != primary) {
            secondary.consumerRuning(true);
            secondary.writeln(msg);
            try {
                secondary.getOutputStream().flush();
            } catch (IOException ignored) {
                LbUtils.log(LbUtils.class, "Unable to flush output stream");
            }
            wrote = true;
        }

        if (!wrote) {
            Logger.severe(LbUtils.class, "Report called and context is not set!!");
        }
    }

    /**
     * Write an exception to a log or sqlcl output based on settings.
     *
     * @param clazz the class in scope for Reporting.
     * @param e     the exception to record or save.
     */
    public static void log(Class<?> clazz, Exception e) {
        // Logs the root cause's stack trace, not the outer exception, and echoes the same text to
        // the console in debug mode.
        Logger.severe(clazz, Throwables.getStackTraceAsString(getRoot(e)));
        reportIfDebug(Throwables.getStackTraceAsString(getRoot(e)));
    }

    /**
     * The name is upper-cased, so "scan" is stored as SCAN. Values on disk are loaded first, and
     * then the whole map is written back.
     */
    public static void setParameter(String name, String value) throws IOException {
        loadParameters();
        parameters.put(name.toUpperCase(), value);
        saveParameters();
    }

    /**
     * Reloads from disk on every call; an unknown name returns null.
     */
    public static String getParameter(String name) throws IOException {
        loadParameters();
        return parameters.get(name.toUpperCase());
    }

    /**
     * With no file, the defaults are applied from an empty map. With a file, its JSON object is
     * read, but only SKIP_ROLLBACK, SAVE_CAPTURE and SHORTEN_SPLIT are copied into memory. If the
     * file cannot be read or parsed, it is overwritten with the current map.
     */
    private static void loadParameters() throws IOException {
        ObjectMapper mapper = new ObjectMapper();


        Path propertiesFile = LB_PARMS_HOME_PATH.resolve(FILENAME);

        // The existence check is done before the lock is taken.
        if (propertiesFile.toFile().exists()) {

            synchronized (lock) {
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
     * Creates the home folder if needed and throws IOException if that fails. The whole map is
     * then written as JSON, replacing the old file. A write error is reported on the console, not
     * thrown.
     */
    private static void saveParameters() throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        String liquibaseHome = LB_PARMS_HOME_PATH.toString();


        File dir = new File(liquibaseHome);
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (!result) {
                throw new IOException("Failed to create directory: " + liquibaseHome);
            }
        }


        Path propertiesFile = Paths.get(liquibaseHome, FILENAME);


        synchronized (lock) {
            try (FileOutputStream fileOutput = new FileOutputStream(propertiesFile.toFile(), false)) {

                mapper.writeValue(fileOutput, parameters);
            } catch (IOException io) {
                getContext().writeln("Unable to save liquibase set parameters to disk.\n" + io.getMessage());
            }
        }


    }

    /**
     * Copies the three stored flags, each defaulting to "OFF", and removes SCAN, ENGINE and
     * SQLBLANKLINES. Any other key already in the map, such as one added by setParameter, is kept.
     */
    private static void defaultParameters(Map<String, String> user_parms) {

        parameters.put(LbUtils.SKIP_ROLLBACK, user_parms.getOrDefault(LbUtils.SKIP_ROLLBACK, "OFF"));
        parameters.put(LbUtils.SAVE_CAPTURE, user_parms.getOrDefault(LbUtils.SAVE_CAPTURE, "OFF"));
        parameters.put(LbUtils.SHORTEN_SPLIT, user_parms.getOrDefault(LbUtils.SHORTEN_SPLIT, "OFF"));

        parameters.remove(LbUtils.SCAN);
        parameters.remove(LbUtils.ENGINE);
        parameters.remove(LbUtils.SQLBLANKLINES);

    }


    /**
     * Changes only the in-memory map, leaving the three flags at "OFF". The file keeps its
     * contents until the next save.
     */
    public static void resetParameters() {
        parameters = new HashMap<>();
        defaultParameters(new HashMap<>());
    }

    /**
     * Negative counts give an empty string, so pad(-3) returns "".
     */
    public static String pad(int howMany) {
        return " ".repeat(Math.max(0, howMany));
    }

    public static int getErrCount() {
        return getConfig().getErrorCount();
    }


    /**
     * Reloads the settings and adds one child node per key in alphabetical order. Labels are
     * padded to 13 columns, so SCAN gets 9 spaces before ":  " and its value, and longer keys get
     * no padding. ASCII style is used when os.name contains "win".
     */
    public static void showParameters() throws IOException {
        loadParameters();
        DefaultNode rootNode = new DefaultNode("Liquibase stored parameters");

// Create a TreeOptions instance with the desired style

        TreeOptions options = new TreeOptions();
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            options.setStyle(TreeStyles.ASCII);
        } else {
            options.setStyle(TreeStyles.UNICODE_ROUNDED);
        }
        options.setVerticalSpacing(1);

        options.setColorScheme(new MyColorScheme());

        List<String> sortedList = new ArrayList<>(parameters.keySet());

        Collections.sort(sortedList);
        for (String key : sortedList) {
            // The help text is looked up with key plus DESC; a key without a description gets
            // null.
            DefaultNode childNode = new DefaultNode(key + pad(13 - key.length()) + ":  " + parameters.get(key), key + "_FOO", NodeColor.LightYellow, parameterDescriptions.get(key+DESC), null);
            rootNode.addChild(childNode);
        }

        String rendered = TextTree.newInstance(options).render(rootNode);
        getContext().writeln("\n" + rendered);
    }

    /**
     * Returns null when there is no database. The connection's schema is used only when it matches
     * the user name ignoring case but differs in case, so user HR with schema "Hr" gives "Hr".
     * Otherwise the user name is returned with its quotes removed. The connection is cast to
     * JdbcConnection.
     */
    public static String getSchema(Database database) {
        if (database == null) {
            return null;
        }

        String username = database.getConnection().getConnectionUserName();
        String schema = null;
        try {
            schema = ((JdbcConnection) database.getConnection()).getUnderlyingConnection().getSchema();
        } catch (SQLException e) {
            LbUtils.log(LbUtils.class, "Cannot get the schema from the Connection.");
        }


        // schema differing from the user name only in case keeps its own spelling
        if (schema != null && !schema.isEmpty() && username.equalsIgnoreCase(schema) && !username.equals(schema)) {
            if (schema.contains("\"")) {
                schema = schema.replace("\"", "");
            }
            return schema;
        }
        if (username.contains("\"")) {
            username = username.replace("\"", "");
        }
        return username;
    }


}
