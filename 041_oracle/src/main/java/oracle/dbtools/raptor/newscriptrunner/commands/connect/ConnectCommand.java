package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import oracle.dbtools.db.ConnectionSaveHandler;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionResolver;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.OracleConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.PasswordProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RoleProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.URLProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.UserProperty;
import oracle.dbtools.util.Logger;

/**
 * CONNECT [options] [user[/password]][@database] [AS role]: the options (a connector type's
 * options, such as {@code -name stored_name}, and {@code -save name [-savepwd] [-replace]}) choose
 * the connector type, which makes the connection (without options: the database is a JDBC URL,
 * for instance the program's own jdbc:emulator database, or host:port/service); on success the new
 * connection becomes the context's current connection, the previous one is closed, and with
 * {@code -save} the connection store saves it under the name. The connector types are those a
 * {@code META-INF/services/...commands.connect.ConnectorType} file names, then the default one.
 */
public class ConnectCommand extends CommandListener {

    /** The connector types, the default (the connect string's own) last. */
    public static List<ConnectorType> connectorTypes() {
        List<ConnectorType> types = new ArrayList<>();
        try {
            for (ConnectorType type : ServiceLoader.load(ConnectorType.class, ConnectCommand.class.getClassLoader())) {
                if (!(type instanceof OracleConnectorType)) {
                    types.add(type);
                }
            }
        } catch (ServiceConfigurationError | LinkageError e) {
            Logger.warn(ConnectCommand.class, e.getMessage());
        }
        types.add(new OracleConnectorType());
        return types;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String text = cmd.getSql().trim();
        String[] head = text.split("\\s+", 2);
        String rest = head.length > 1 ? head[1].trim() : "";
        List<ConnectorType> types = connectorTypes();
        PropertyValues values = new PropertyValues();
        // the options come before the connect string
        while (rest.startsWith("-")) {
            String[] parts = rest.split("\\s+", 2);
            String option = parts[0].substring(1);
            rest = parts.length > 1 ? parts[1].trim() : "";
            Property<?> property = findOption(types, option);
            if (property == null) {
                ctx.write(ScriptRunnerDbArb.format("CONNECTION_FAILED", "unknown option -" + option) + "\n");
                ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), true);
                return true;
            }
            if (property.isFlag()) {
                values.setValueOf(property, FlagValue.PRESENT);
            } else {
                String[] valueAndRest = nextWord(rest);
                values.setValueOf(property, property.parseValue(valueAndRest[0]));
                rest = valueAndRest[1];
            }
        }
        // the context's values (SET CLOUDCONFIG) where the options give none
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        PropertyValues contextValues = connectionContext.getContextPropertyValues();
        for (Property<?> p : contextValues.getProperties()) {
            if (!values.containsValueFor(p)) {
                values.setValueOf(p, contextValues.getValueOf(p));
            }
        }
        ConnectorType type = types.get(types.size() - 1);
        for (ConnectorType t : types) {
            if (t.isSelectedBy(values)) {
                type = t;
                break;
            }
        }
        // another connector type's connection specification may be a single word without "@" (an OCID)
        boolean specOnly = !(type instanceof OracleConnectorType) && !rest.isEmpty() && !rest.contains("@") && !rest.contains("/")
                && !rest.contains(" ");
        ConnectionDetails cd = ScriptUtils.getConnectionDetails(specOnly ? head[0] : (head[0] + " " + rest).trim());
        if (type instanceof OracleConnectorType && cd.getPromptPassword() && ctx.getConnectFieldsProvider() != null) {
            // the connect string given is the prompts' answer to the user name (user@db: only the password is asked)
            ConnectionDetails asked = ctx.getConnectFieldsProvider().get3Fields(ctx, new ConnectionDetails(rest, true, cd.getConnectName(),
                    cd.getConnectPassword(), cd.getConnectDB(), cd.getRole(), cd.getAs(), cd.getAt(), cd.getSlash(), null), false);
            if (asked != null) {
                cd = asked;
            }
        }
        put(values, UserProperty.USER, cd.getConnectName());
        // a password typed (not the empty one of a connect string without it, which kept a stored connection's from being asked for)
        if (cd.getConnectPassword() != null && cd.getConnectPassword().isPresent() && cd.getConnectPassword().map(p -> p.length > 0)) {
            values.setValueOf(PasswordProperty.PASSWORD, cd.getConnectPassword());
        }
        put(values, RoleProperty.ROLE, cd.getRole());
        String spec = specOnly ? rest : cd.getConnectDB() == null ? "" : cd.getConnectDB().trim();
        if (spec.isEmpty() && type instanceof OracleConnectorType && ctx.getCurrentConnection() != null
                && ctx.getProperty(ScriptRunnerContext.CLI_CONN_URL) != null) {
            spec = (String) ctx.getProperty(ScriptRunnerContext.CLI_CONN_URL); // another user on the database connected to (CONNECT user/pw)
        }
        put(values, URLProperty.URL, spec);
        ParseConnectionSpecArgs parseArgs = new ParseConnectionSpecArgs(spec, values);
        type.parseConnectionSpec(parseArgs);
        if (!parseArgs.getErrors().isEmpty()) {
            ctx.write(ScriptRunnerDbArb.format("CONNECTION_FAILED", String.join("\n", parseArgs.getErrors())) + "\n");
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), true);
            return true;
        }
        ConnectionSaveHandler saveHandler = null;
        if (ConnectionSaveHandler.getName(values) != null) {
            saveHandler = ConnectionStoreBridge.getBridge(ctx).createSaveHandler(ctx, values, type);
            Map<ConnectionProperty, String> check = new EnumMap<>(ConnectionProperty.class);
            saveHandler.validateProperties(values, check);
            if (check.containsKey(ConnectionProperty.ERROR_MESSAGE)) {
                ctx.write(check.get(ConnectionProperty.ERROR_MESSAGE) + "\n");
                ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), true);
                return true;
            }
        }
        if (DBUtil.getConnectionResolver() == null) {
            // the engine's statements (DBUtil) find the connection's kind and lock through it
            DBUtil.setConnectionResolver(new DefaultConnectionResolver());
        }
        Connection newConn = type.createConnector(new ConnectorArgs(ctx, type, values, spec)).connect();
        if (newConn == null) {
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), true);
            return true;
        }
        try {
            // the script's AUTOCOMMIT commits, not the connection (as SQLPlusScriptUtils connects)
            newConn.setAutoCommit(false);
        } catch (SQLException e) {
            Logger.warn(ConnectCommand.class, e.getMessage());
        }
        Connection old = ctx.getCurrentConnection();
        // a connection of the IDE's store (the worksheet's, a migration's target) stays the IDE's: the script leaves it open
        String oldName = old == null ? null : DBUtil.getConnectionResolver().getConnectionName(old);
        if (old != null && old != newConn && !java.util.Arrays.asList(DBUtil.getConnectionResolver().getConnNames()).contains(oldName)) {
            try {
                old.close();
            } catch (SQLException e) {
                // the old session is gone either way
            }
        }
        ctx.setBaseConnection(newConn);
        ctx.setCurrentConnection(newConn);
        ctx.getProperties().remove("script.runner.sqlplus.nolog");
        String url;
        if (spec.startsWith("[") && spec.contains("]jdbc:")) {
            url = spec.substring(spec.indexOf(']') + 1);
        } else if (spec.startsWith("jdbc:") || !(type instanceof OracleConnectorType)) {
            url = spec;
        } else {
            url = "jdbc:oracle:thin:@" + (spec.isEmpty() ? "localhost:1521/orcl" : spec);
        }
        ctx.putProperty(ScriptRunnerContext.CLI_CONN_URL, url);
        // the connection's properties, read back with the URL (the logon privilege as "internal_logon")
        Properties props = new Properties();
        Object user = values.getValueOf(UserProperty.USER);
        if (user != null) {
            props.setProperty("user", user.toString());
        }
        if (cd.getConnectPassword() != null && cd.getConnectPassword().isPresent()) {
            props.setProperty("password", cd.getConnectPassword().map(String::new));
        }
        if (cd.getRole() != null && !cd.getRole().trim().isEmpty()) {
            // the role as the parser keeps it ("as sysdba"), without its "as"
            props.setProperty("internal_logon", cd.getRole().trim().toLowerCase(Locale.ROOT).replaceFirst("^as\\s+", ""));
        }
        ctx.putProperty(ScriptRunnerContext.CLI_CONN_PROPS, props);
        connectionContext.setCurrentConnectorType(type);
        connectionContext.setCurrentPropertyValues(values);
        if (!Boolean.TRUE.equals(ctx.getProperty("script.runner.silent"))) {
            ctx.write(ScriptRunnerDbArb.getString("CONNECTED") + "\n");
        }
        if (saveHandler != null) {
            saveHandler.saveConnectionDetails(values, newConn);
        }
        runLoginFile(ctx);
        return true;
    }

    /**
     * The command line's login.sql (the working folder's, else SQLPATH's), unless -nologinfile:
     * at the start and after each CONNECT. Of a working folder's only the commands run, not its SQL
     * (ScriptExecutor reads sqlcli.login.sql and LOGIN_FILE_ON_CWD).
     */
    public static void runLoginFile(ScriptRunnerContext ctx) {
        java.nio.file.Path file = ctx.isCommandLine() && !Boolean.FALSE.equals(ctx.getProperty(ScriptRunnerContext.DBCONFIG_GLOGIN))
                ? oracle.dbtools.common.utils.FileUtils.getFileOnSQLPATH(ctx, "login.sql", true) : null;
        if (file == null) {
            return;
        }
        boolean top = ctx.getTopLevel();
        ctx.putProperty("sqlcli.login.sql", Boolean.TRUE);
        if (file.getParent().equals(java.nio.file.Paths.get(oracle.dbtools.common.utils.FileUtils.getCWD(ctx)))) {
            ctx.putProperty("LOGIN_FILE_ON_CWD", Boolean.TRUE);
        }
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(file)) {
            oracle.dbtools.raptor.newscriptrunner.ScriptExecutor login = new oracle.dbtools.raptor.newscriptrunner.ScriptExecutor(in, ctx.getCurrentConnection());
            ctx.setTopLevel(false);
            login.setScriptRunnerContext(ctx);
            login.setDirectory(file.getParent().toString());
            login.setOut(ctx.getOutputStream());
            login.run();
        } catch (java.io.IOException e) {
            ctx.write(e.getMessage() + "\n");
        } finally {
            ctx.setTopLevel(top);
            ctx.removeProperty("sqlcli.login.sql");
            ctx.removeProperty("LOGIN_FILE_ON_CWD");
        }
    }

    private static Property<?> findOption(List<ConnectorType> types, String option) {
        for (Property<?> p : ConnectionSaveHandler.SaveProperty.values()) {
            if (p.matches(option)) {
                return p;
            }
        }
        for (ConnectorType type : types) {
            for (Property<?> p : type.getProperties()) {
                if (p.matches(option)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void put(PropertyValues values, Property<?> property, String value) {
        if (value != null && !value.trim().isEmpty()) {
            values.setValueOf(property, value.trim());
        }
    }

    /** The next word (a quoted one without its quotes) and the rest. */
    private static String[] nextWord(String text) {
        if (text.startsWith("\"")) {
            int end = text.indexOf('"', 1);
            if (end > 0) {
                return new String[] { text.substring(1, end), text.substring(end + 1).trim() };
            }
        }
        String[] parts = text.split("\\s+", 2);
        return new String[] { parts[0], parts.length > 1 ? parts[1].trim() : "" };
    }
}
