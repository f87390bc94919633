/*
 * Builds and runs one Liquibase command from a parsed SQLcl command, sharing the script context's
 * output stream and a cloned JDBC connection. The constructor does the set-up in a fixed order: it
 * resolves the command definition, redirects console output, loads an optional defaults file into
 * system properties, copies the parsed options into a CommandScope, builds the Database, and
 * stores the changelog parameters and a search-path resource accessor in _scopeValues. runCommand
 * then executes the scope inside a child Liquibase Scope built from those values. close releases
 * the database and connection and removes the system properties taken from the defaults file.
 * Values stored through setOptionValue shadow parsed options in getOptionValue but are not copied
 * into the CommandScope.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import liquibase.Scope;
import liquibase.changelog.ChangeLogParameters;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandFactory;
import liquibase.command.CommandScope;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.DatabaseException;
import liquibase.resource.ResourceAccessor;
import liquibase.resource.SearchPathResourceAccessor;
import liquibase.ui.CompositeUIService;
import liquibase.ui.ConsoleUIService;
import liquibase.ui.UIService;
import liquibase.util.StringUtil;

import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Liquibase active command class
 * 
 */
public class ActiveCommand {
    private final ScriptRunnerContext _ctx;
    /**
     * Keys are compared case-insensitively, so an override stored under an option id matches
     * whatever case getOptionValue later asks with; this map is consulted before the parsed
     * command.
     */
    private Map<String, Object> _optionValuesMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private CommandDefinition _lbCommandmandDef;
    private JdbcConnection _conn;
    private Database _db;
    private Properties _props;
    private CommandScope _lbCommand;
    private ParsedCommand _sqlclCommand;
    /**
     * Holds the SQLcl version, the changeLogParameters and, once loadSearchPath has run, the
     * resource accessor; runCommand hands the whole map to Scope.child.
     */
    private Map<String, Object> _scopeValues;

    /**
     * On any failure the constructor closes whatever it already opened and rethrows, so a
     * half-built instance never keeps the cloned connection; CommandExecutionException is logged
     * first.
     */
    private ActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx) throws CommandExecutionException, SQLException, DatabaseException, IOException {
        try {
            _ctx = ctx;
            _sqlclCommand = parsedCommand;
            // The CLI connection is cloned, so Liquibase works in its own session, and close()
            // closes only this clone.
            _conn = new JdbcConnection(_ctx.cloneCLIConnection());
            // Generate and version commands return here after the debug display, leaving
            // _lbCommand, _db and _scopeValues null for the life of the object.
            if (isGenerateCommand((LBOptions.Commands)parsedCommand.getType().getId())) {
                dispSqlClArgs();
                _ctx.getOutputStream().flush();
                return;
            }
            CommandFactory _factory = (CommandFactory) Scope.getCurrentScope().getSingleton(CommandFactory.class);
            // DATA has no Liquibase definition of its own: it reuses generate-changelog, and
            // loadParsedArgs later adds a diff type of "data" for it.
            if (_sqlclCommand.getType().getName().equals(LBOptions.Commands.DATA.toString())) {
                _lbCommandmandDef = _factory
                        .getCommandDefinition(new String[] { StringUtil.toCamelCase(LBOptions.Commands.GENERATE_CHANGELOG.toString()) });
            } else {
                _lbCommandmandDef = _factory
                        .getCommandDefinition(new String[] { StringUtil.toCamelCase(_sqlclCommand.getType().getName()) });
            }
            _lbCommand = new CommandScope(_lbCommandmandDef.getName());
            _lbCommand.setOutput(ctx.getOutputStream());
            // Route console UI output to the script context's output stream
            UIService ui = Scope.getCurrentScope().getUI();
            if (ui instanceof CompositeUIService) {
                ((CompositeUIService) ui).getOutputServices().stream().filter(service -> (service instanceof ConsoleUIService))
                        .forEach(console -> ((ConsoleUIService) console).setOutputStream(new PrintStream(_ctx.getOutputStream())));
            } else if (ui instanceof ConsoleUIService) {
                ((ConsoleUIService) ui).setOutputStream(new PrintStream(_ctx.getOutputStream()));
            }
            // set sqlclVersion param
            _scopeValues = new HashMap<String, Object>();
            _scopeValues.put(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
            // load defaults file if any params are set.
            String def = (String) _sqlclCommand.getOptionValue(LBOptions.Options.DEFAULTS_FILE);
            // The defaults file is loaded before the arguments and the database are set up, so its
            // properties are already set while those steps run.
            if (def != null && !def.isEmpty()) {
                loadSystemProperties(def);
            }
            // Must follow the creation of _lbCommand, because every parsed option is added to it
            // as an argument.
            loadParsedArgs();
            // loadDatabase also assigns _db itself, and it reads options through getOptionValue,
            // so overrides set before construction cannot apply.
            _db = loadDatabase(_conn);
            // The same parameter object goes into the scope values and into the command arguments,
            // so both paths see the SQLcl version parameter.
            ChangeLogParameters cp = new ChangeLogParameters(_db);
            cp.set(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
            _scopeValues.put("changeLogParameters", cp);
            _lbCommand.addArgumentValue("database", _db);
            _lbCommand.addArgumentValue("changeLogParameters", cp);
            // Needs _scopeValues to exist already, since the resource accessor is stored there.
            loadSearchPath();
            dispArgs();
            _ctx.getOutputStream().flush();
        } catch (CommandExecutionException e) {
            Logger.warn(ActiveCommand.class, e);
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    public static ActiveCommand createActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx)
            throws CommandExecutionException, SQLException, DatabaseException, IOException {
        return new ActiveCommand(parsedCommand, ctx);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(Id optionId) {
        // Looks in the override map first, then in the parsed command; an IllegalArgumentException
        // from the parsed lookup is treated as an unset option and yields null.
        try {
            if (_optionValuesMap.containsKey(optionId.toString())) {
                return (T) _optionValuesMap.get(optionId.toString());
            }
            if (null == _sqlclCommand.getOptionValue(optionId)) {
                return null;
            }
            return (T) _sqlclCommand.getOptionValue(optionId);

        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Only getOptionValue sees this value; the CommandScope arguments and the Database settings
     * made in the constructor stay unchanged.
     */
    public void setOptionValue(Id id, Object value) {
        _optionValuesMap.put(id.toString(), value);
    }

    public JdbcConnection getConn() {
        return _conn;
    }

    public Database getDb() {
        return _db;
    }

    public ScriptRunnerContext getContext() {
        return _ctx;
    }

    public void runCommand() throws Exception {
        // Scope values such as the resource accessor and changeLogParameters are visible to
        // Liquibase only for the duration of execute.
        Scope.child(_scopeValues, _lbCommand::execute);
        _ctx.getOutputStream().flush();
    }

    /**
     * Also runs from the constructor's failure path, where fields may be only partly set, so each
     * resource is null-checked and close errors are ignored.
     */
    public void close() {
        _optionValuesMap = null;
        _lbCommandmandDef = null;
        try {
            if (_db != null) {
                _db.close();
            }
            // Reached only when close succeeded; if it throws, _db keeps its reference.
            _db = null;
        } catch (DatabaseException e) {
            // do nothing.
        }
        try {
            if (_conn != null && !_conn.isClosed()) {
                _conn.close();
                _conn = null;
            }
        } catch (DatabaseException e) {
            // do nothing.
        }
        // Removes the system properties loaded from the defaults file.
        clearDefaultProperties();
        _lbCommand = null;
        _sqlclCommand = null;
        _scopeValues = null;
    }

    public void clearDefaultProperties() {
        if (_props != null && !_props.isEmpty()) {
            for (Map.Entry<?, ?> entry : _props.entrySet()) {
                // Uses the same prefix stripping as loadSystemProperties so the same keys are
                // removed, for example "parameter.schema" clears "schema".
                System.clearProperty(((String) entry.getKey()).replaceFirst("^parameter.", ""));
            }
            _props = null;
        }
    }

    public Map<String, Object> getScopeValues() {
        return _scopeValues;
    }

    public ParsedCommand getParsedCommand() {
        return _sqlclCommand;
    }

    public <T> T getArgumentValue(CommandArgumentDefinition<T> argument) {
        return _lbCommand.getArgumentValue(argument);
    }

    public void addArgumentValue(String argument, Object value) {
        // CommandScope.addArgumentValue returns the scope, which is stored back so later calls
        // build on it.
        _lbCommand = _lbCommand.addArgumentValue(argument, value);
    }

    public <T> void addArgumentValue(CommandArgumentDefinition<T> argument, T value) {
        _lbCommand = _lbCommand.addArgumentValue(argument, value);
    }

    public CommandDefinition getDefinition() {
        return _lbCommandmandDef;
    }

    public CommandScope getCommandScope() {
        return _lbCommand;
    }

    /**
     * If the parsed command cannot answer as a flag, the option value is read and cast to boolean
     * instead; any failure there, or a missing command, gives false.
     */
    public boolean isFlagSet(Id flagId) {
        try {
            if (_sqlclCommand == null) {
                return false;
            }
            return _sqlclCommand.isFlagSet(flagId);
        } catch (Exception e) {
            try {
                return (boolean) _sqlclCommand.getOptionValue(flagId);
            } catch (Exception e1) {
                return false;
            }
        }
    }

    /**
     * These commands are handled without a Liquibase CommandScope; VERSION is grouped with the
     * generators for that reason.
     */
    private boolean isGenerateCommand(LBOptions.Commands cmd) {
        return (cmd == LBOptions.Commands.GENERATE_APEX_OBJECT || 
                cmd == LBOptions.Commands.GENERATE_CONTROLFILE || 
                cmd == LBOptions.Commands.GENERATE_DB_OBJECT || 
                cmd == LBOptions.Commands.GENERATE_ORDS_MODULE || 
                cmd == LBOptions.Commands.GENERATE_ORDS_SCHEMA || 
                cmd == LBOptions.Commands.GENERATE_SCHEMA || 
                cmd == LBOptions.Commands.VERSION);
    }

    /**
     * Prints only under the DEBUG flag; padding puts every value at the same column, for example
     * "PARAM   " plus "REQUIRED  " plus a 14-character name gets 16 spaces, and a 3-character name
     * without REQUIRED gets 37, both ending at character 48.
     */
    private void dispSqlClArgs() {
        if (!_sqlclCommand.isFlagSet(LBOptions.Options.DEBUG)) {
            return;
        }
        try {
            _ctx.write("/*-----------------------------  DISPLAY ARGUMENTS ------------------------------------" + "      */" + System.lineSeparator());
            _ctx.write("  " + System.lineSeparator());
            _ctx.write("-------Provided Arguments-------" + System.lineSeparator());
            List<Option<?>> options = _sqlclCommand.getType().getOptions();
            for (Option<?> option : options) {
                String val = (null == getOptionValue(option.getId()) ? "null" : getOptionValue(option.getId()).toString());
                String req = (option.isRequired() ? "REQUIRED  " : "");
                _ctx.write("PARAM" + "   " + req + option.getName() + pad(40 - (option.getName().length() + req.length())) + val + System.lineSeparator());
            }
            _ctx.write("---------------------" + System.lineSeparator());
            _ctx.write("  " + System.lineSeparator() + System.lineSeparator());
        } catch (RuntimeException e) {
            // Display errors are logged and swallowed, so debug output cannot stop the command.
            Logger.warn(CommandGenerator.class, e);
        }

    }

    private void loadSystemProperties(String propertyFileName) throws IOException {
        File propertyFile;
        // A relative file name is resolved against the script context's current directory, not the
        // JVM working directory.
        if (Paths.get(propertyFileName).isAbsolute()) {
            propertyFile = new File(propertyFileName);
        } else {
            propertyFile = new File(_ctx.prependCD(propertyFileName));
        }
        // A defaults file that does not exist is silently skipped, and nothing is set.
        if (propertyFile.exists()) {
            try (FileInputStream stream = new FileInputStream(propertyFile)) {
                _props = new Properties();
                _props.load(stream);
            }
            for (Map.Entry<?, ?> entry : _props.entrySet()) {
                // A leading "parameter." is stripped from each key, so "parameter.x" becomes the
                // JVM-wide property "x", visible to the whole process until clearDefaultProperties
                // runs.
                System.setProperty(((String) entry.getKey()).replaceFirst("^parameter.", ""), ((String) entry.getValue()));
            }
            // These version and logging properties are set only when a defaults file exists, and
            // clearDefaultProperties does not remove them.
            System.setProperty(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
            System.setProperty("liquibase.logLevel", "OFF");
            System.setProperty("liquibase.sql.logLevel", "OFF");
            System.setProperty("liquibase.logChannels", "ALL");
            System.setProperty("logLevel", "OFF");
            System.setProperty("sql.logLevel", "OFF");
            System.setProperty("logChannels", "ALL");
        }
    }

    private void loadParsedArgs() throws CommandExecutionException {
        List<Option<?>> options = _sqlclCommand.getType().getOptions();
        // A DATE option given as text must match this pattern, otherwise construction fails with
        // CommandExecutionException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Option<?> option : options) {
            Object value;
            // Only a String DATE value is parsed; a DATE already held as another type passes
            // through unchanged.
            if (LBOptions.Options.DATE.equals(option.getId()) && _sqlclCommand.getOptionValue(option.getId()) instanceof String) {
                try {
                    value = formatter.parse((String) _sqlclCommand.getOptionValue(LBOptions.Options.DATE));
                } catch (ParseException e) {
                    throw new CommandExecutionException("Unable to format date parameter.");
                }
            } else {
                value = _sqlclCommand.getOptionValue(option.getId());
            }
            // Every option of the command type is added, null values included, under its id
            // converted to camel case.
            _lbCommand.addArgumentValue(StringUtil.toCamelCase(option.getId().toString()), value);
        }
        // Hard copy some defaults
        if (_sqlclCommand.getType().getName().equals(LBOptions.Commands.DATA.toString())) {
            _lbCommand.addArgumentValue(StringUtil.toCamelCase(LBOptions.Options.DIFF_TYPES.toString()), "data");
        }
        // These fixed arguments are added after the parsed options; the listener reports change
        // execution, and the rest keep Liquibase logging off.
        _lbCommand.addArgumentValue("CHANGEEXECLISTENER", new OracleChangeExecListener());
        _lbCommand.addArgumentValue(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
        _lbCommand.addArgumentValue("UISERVICE", "LOGGER");
        _lbCommand.addArgumentValue("SQLLOGLEVEL", "OFF");
        _lbCommand.addArgumentValue("LOGLEVEL", "OFF");
        _lbCommand.addArgumentValue("LOGCHANNELS", "ALL");
    }

    private Database loadDatabase(JdbcConnection connection) throws DatabaseException {
        // The implementation is chosen from the connection's metadata, and the connection is then
        // bound to it.
        _db = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(connection);
        _db.setConnection(connection);
        // Each setting is applied only when the option has a value; the boolean cast expects the
        // output-default-schema option to hold a Boolean.
        if (isParmSet(getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA))) {
            boolean ouds = (boolean) getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
            _db.setOutputDefaultSchema(ouds);
        }
        if (isParmSet(getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME))) {
            _db.setDefaultSchemaName((String) getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME));
        }
        if (isParmSet(getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME))) {
            _db.setLiquibaseTablespaceName((String) getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME));
        }
        if (isParmSet(getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME))) {
            _db.setLiquibaseSchemaName((String) getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
            // The Liquibase schema name is used as the catalog name as well.
            _db.setLiquibaseCatalogName((String) getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
        }
        
        _db.setOutputDefaultCatalog(true);

        // The lock table name is the changelog table name with "LOCK" appended, for example
        // DATABASECHANGELOG gives DATABASECHANGELOGLOCK.
        _db.setDatabaseChangeLogLockTableName(getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME) + "LOCK");
        _db.setDatabaseChangeLogTableName((String) getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
        return _db;
    }

    @SuppressWarnings("unchecked")
    private void loadSearchPath() throws IOException {
        // Starts with no accessors; each directory collected below is added in list order.
        SearchPathResourceAccessor spa = new SearchPathResourceAccessor(new ResourceAccessor[] {});
        ArrayList<String> sps;
        if (null != getOptionValue(LBOptions.Options.SEARCH_PATH)) {
            sps = (ArrayList<String>) getOptionValue(LBOptions.Options.SEARCH_PATH);
        } else {
            sps = new ArrayList<String>();
        }
        // chop drops the last character of prependCD(""), so a result ending in a separator, such
        // as /work/, becomes /work.
        String cwd = StringUtils.chop(_ctx.prependCD(""));
        // The JVM working directory, which can differ from the script context's current directory.
        String rundir = Paths.get("").toAbsolutePath().toString();
        String scriptFile = _ctx.getSourceRef();
        String scriptDir;
        // Without a source script there is no script directory.
        if (null == scriptFile || scriptFile.isBlank()) {
            scriptDir = "";
        } else {
            // Strip file: scheme
            if (scriptFile.startsWith("file:")) {
                scriptFile = scriptFile.substring(5);
            }
            // toRealPath resolves links and throws IOException if the script's directory no longer
            // exists.
            scriptDir = Paths.get(scriptFile).getParent().normalize().toRealPath().toString();
        }
        ArrayList<String> paths = new ArrayList<String>();
        if (!sps.isEmpty()) {
            for (String path : sps) {
                Path p;
                // leave abs paths and "." alone
                if (Paths.get(path).isAbsolute() || (path.equals("."))) {
                    paths.add(path);
                    continue;
                }
                // Relative entries resolve against the script's directory when there is one,
                // otherwise against the current directory, and are kept only if that directory
                // exists.
                if (scriptDir.isEmpty()) {
                    p = Paths.get(cwd, path);
                } else {
                    p = Paths.get(scriptDir, path);
                }
                if (p.toFile().isDirectory()) {
                    paths.add(p.toString());
                }
            }
        }

        // The current, run and script directories follow the user's paths, each skipped if already
        // listed; with no script an empty scriptDir is still added.
        if (!paths.contains(cwd)) {
            paths.add(cwd);
        }
        if (!paths.contains(rundir)) {
            paths.add(rundir);
        }
        // Also search the running script's directory.
        if (!paths.contains(scriptDir)) {
            paths.add(scriptDir);
        }
        for (String path : paths) {
            spa.addResourceAccessor(path);
        }
        // Stored under Liquibase's resourceAccessor attribute so the child Scope in runCommand
        // uses these paths to find changelogs.
        _scopeValues.put(Scope.Attr.resourceAccessor.name(), spa);
    }

    private void dispArgs() {
        dispSqlClArgs();
        dispLbArgs();
    }

    private String pad(int howMany) {
        // A negative count, from names longer than the column, clamps to zero and gives no
        // padding.
        return " ".repeat(Math.max(0, howMany));
    }

    private boolean isParmSet(Object parm) {
        // Only null counts as unset; an empty string or false still counts as set.
        return (parm != null ? true: false);
    }
    
    private void dispLbArgs() {
        if (!_sqlclCommand.isFlagSet(LBOptions.Options.DEBUG)) {
            return;
        }
        SortedMap<String, CommandArgumentDefinition<?>> args = _lbCommand.getCommand().getArguments();
        try {
            _ctx.write("--------Command Arguments----------" + System.lineSeparator());
            for (Map.Entry<String, CommandArgumentDefinition<?>> entry : args.entrySet()) {
                String arg = entry.getKey();
                String pre = (entry.getValue().getHidden() ? "HIDDEN " : "PARAM  ") + (entry.getValue().isRequired() ? " REQUIRED " : " ");
                // The prefix is 8 characters, or 17 with REQUIRED, so values start at column 40
                // unless the name is too long.
                _ctx.write(pre + arg + pad(40 - (arg.length() + pre.length())) +
                        _lbCommand.getConfiguredValue(_lbCommand.getCommand().getArguments().get(arg)).getValueObfuscated() + System.lineSeparator());
            }
            _ctx.write("---------------------" + System.lineSeparator() + System.lineSeparator());
        } catch (RuntimeException e) {
            Logger.warn(CommandGenerator.class, e);
        }

        // The closing banner is written even when listing the arguments failed, so the debug block
        // is always closed.
        _ctx.write(
                "/*--------------------------  END DISPLAY ARGUMENTS ---------------------------------" + "  */" + System.lineSeparator());
        try {
            _ctx.getOutputStream().flush();
        } catch (IOException e) {
            // do nothing.
        }
    }
}
