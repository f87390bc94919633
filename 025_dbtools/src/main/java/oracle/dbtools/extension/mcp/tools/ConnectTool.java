/*
 * Defines the "connect" tool, which opens a saved connection by name, makes it the session's
 * current connection and reports the database's environment. The handler reads the arguments and
 * opens the connection through ConnectionsSupport. registerConnectionForResolver then swaps the
 * connection into the shared ScriptRunnerContext and rewrites the ConnectionContext so that it
 * looks like a "connect -name" command was typed. Only after that step are the version, open mode,
 * character set and NLS parameters read from the current connection. Any ArgumentException,
 * SQLException or AuditTableException turns the whole call into a single error result, and the
 * error flag is set on it.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.TextContent;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;
import oracle.dbtools.plusplus.connections.db.NamedConnectionsConnectorType;

public class ConnectTool implements McpTool {

    /**
     * The same value serves as the tool name seen by clients and as the tool label in the audit
     * log.
     */
    private final String toolName = "connect";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {

        // Schemas.getSchema loads the schema resource on first use and throws
        // IllegalArgumentException if CONNECTION_SCHEMA is absent, so a missing schema fails when
        // the tool is created, not when it is called.
        McpSchema.Tool connectTool = new McpSchema.Tool(
                toolName,
                "Provides an interface to connect to a specified database. "
                        +
                        "If a database connection is already active, prompt the user for confirmation before switching to the new connection. "
                        +
                        "If no connection exists, list the available schemas for selection.\n" +
                        "the connection name is case sensitive\n" +
                        "Note: If the provided connection is invalid or does not match any saved connection, "
                        +
                        "display instructions to the user on how to create a named connection in SQLcl\n"
                        + McpUtils.MCP_FIXED_ARGS_PROMPT,
                Schemas.getSchema(Schemas.SchemaName.CONNECTION_SCHEMA));

        McpServerFeatures.SyncToolSpecification hello = new McpServerFeatures.SyncToolSpecification(
                connectTool,
                (exchange, arguments) -> {
                    List<McpSchema.Content> contents = new ArrayList<>();

                    try {
                        // Extract required parameters
                        String savedConnectionName = McpUtils.requiredArgument(arguments, "connection_name");
                        String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        // The client name comes from the MCP exchange, not from the arguments, and
                        // is used only for audit logging.
                        String mcp_client = exchange.getClientInfo().name();

                        // Initialize ConnectionsSupport with product-specific property
                        ConnectionsSupport support = ConnectionsSupport.builder()
                                .productProperty("v$session.program", McpUtils.PRODUCT_NAME)
                                .build();

                        // Open and register the connection
                        registerConnectionForResolver(support, ctx, savedConnectionName);

                        // The check guards the report below: every query that follows runs against
                        // the current connection.
                        if (ctx.getCurrentConnection() != null) {
                            // Log success

                            McpUtils.mcpLogs(ctx, toolName, model, mcp_client, McpUtils.McpCapabilities.TOOL,
                                    McpMessages.format("CONNECT_LOG_MESSAGE", ctx.getCurrentConnection().getSchema()));
                            // Echoes the connection name exactly as the client sent it, because
                            // saved names are case sensitive.
                            contents.add(new TextContent(
                                    "### DATABASE CONNECTION ESTABLISHED ###\n" + "Successfully connected to: **"
                                            + arguments.get("connection_name") + "**"));
                            contents.add(new TextContent("\n### DATABASE ENVIRONMENT CONTEXT ###\n"));
                            // add db info
                            Version oracleVersion = VersionTracker
                                    .getDbVersion(DefaultConnectionIdentifier.createIdentifier(ctx.getCurrentConnection()));
                            // The version comes from VersionTracker, keyed by an identifier of the
                            // current connection, not from a query written here.
                            contents.add(new TextContent(
                                    "**1. Oracle Database Version:** \n" + oracleVersion));
                            // The open mode and NLS queries can throw SQLException; if they do,
                            // the catch below discards all content gathered so far.
                            contents.add(new TextContent(
                                    "**2. Access Mode:** \nThe Oracle database is currently in '" +
                                            QueryUtils.getOpenMode(ctx.getCurrentConnection()) + "' mode"));
                            contents.add(new TextContent(
                                    "**3. NLS Parameters:** \nThe current Oracle database uses the following NLS configuration:"
                                            + "\nDatabase character set:"
                                            + QueryUtils.getCharacterSet(ctx.getCurrentConnection()) + "\n"
                                            + " Full NLS parameters: \n"
                                            + QueryUtils.getNlsParams(ctx.getCurrentConnection())
                                            + "\n This is important for correctly interpreting data formats, encodings, and locale-specific behavior.\n"));
                            contents.add(new TextContent(
                                    "Here’s the Oracle database context you need: version, open mode, and NLS parameters. Use this information to run the following queries accurately and ensure they align with the database’s current environment and settings."));

                        } else {
                            contents.add(new TextContent(McpMessages.format("USER_NOT_CONNECTED",
                                    arguments.get("connection_name"))));
                        }
                    } catch (ArgumentException | SQLException | AuditTableException e) {
                        // Report any exceptions as an error result
                        return new CallToolResult(Collections.singletonList(new TextContent(
                                McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
                    }
                    // A normal result is returned in both branches, including the "not connected"
                    // message, so the error flag is never set there.
                    return new CallToolResult(contents, false);
                });
        return hello;
    }

    /**
     * Registers a connection for use in the resolver and updates the context with the
     * current connection details.
     */
    private void registerConnectionForResolver(ConnectionsSupport support, ScriptRunnerContext ctx, String connectionName)
            throws SQLException {
        // Open a connection using the saved connection name
        Connection connection = support.openConnection(connectionName);
        // The previous connection is captured before it is replaced so that it can be closed
        // afterwards.
        Connection previous = ctx.getCurrentConnection();

        // Add the connection to the ConnectionStoreBridge
        ConnectionStoreBridge connResolver = ConnectionStoreBridge.getBridge(ctx);
        // The bridge entry is keyed by the JDBC URL from the connection's metadata, and the live
        // connection is attached to it.
        ConnectionDetails connectionDetails = new ConnectionDetails(connection.getMetaData().getURL());
        connectionDetails.setConn(connection);
        // Registering with the bridge lets later lookups for this URL resolve to this very
        // connection.
        connResolver.addConnection(connectionDetails);
        // Replaces any current connection and closes the earlier one.
        ctx.setCurrentConnection(connection);
        // The identity check keeps the method from closing the connection that was just made
        // current, in case openConnection returned the same object.
        if (previous != null && previous != connection) {
            try {
                // The close happens after setCurrentConnection, so the context never points at a
                // closed connection.
                previous.close();
            } catch (SQLException ignored) {
                // the new connection is already current
            }
        }
        // logged in now: a start with /nolog left the context marked as not logged in
        ctx.getProperties().remove(ScriptRunnerContext.NOLOG);
        // The connection name property holds the URL, not the saved name; the saved name is stored
        // in the ConnectionContext below.
        ctx.putProperty("cli.conn.name", connection.getMetaData().getURL());

        // Initialize the ConnectionContext service
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        // An empty spec and the named-connections connector type let the context treat the session
        // as opened by name rather than by a connect string.
        connectionContext.setCurrentConnectionSpec(""); // Clear current connection spec

        // Set the named connections connector type
        NamedConnectionsConnectorType namedConnectionsConnectorType = new NamedConnectionsConnectorType();
        connectionContext.setCurrentConnectorType(namedConnectionsConnectorType);

        // Simulate the "connect" command
        String connCmd = "connect -name " + connectionName;
        // The synthetic command sets the original SQL and the modified SQL to the same text,
        // "connect -name <name>".
        ISQLCommand currentConnCmd = new SQLCommand(connCmd);
        currentConnCmd.setSql(connCmd);
        currentConnCmd.setModifiedSQL(connCmd);
        // Storing this command as the current one makes the context look as if the user had typed
        // the connect command.
        connectionContext.setCurrentCommand(currentConnCmd);

        // Update connection context properties
        connectionContext.getCurrentPropertyValues().setValueOf(NamedConnectionProperty.NAME, connectionName);
    }
}
