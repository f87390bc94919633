/*
 * Defines the connect tool, which opens a saved connection by name, makes it the current
 * connection of the shared ScriptRunnerContext, and replies with database facts for the model. The
 * handler reads the arguments and calls registerConnectionForResolver to open and switch the
 * connection. It then writes audit rows and queries the version, open mode and NLS settings over
 * the new connection. Argument and SQL errors become an error result; audit-table problems are
 * only reported as text.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ConnectTool implements McpTool {

    /**
     * Name under which the tool is advertised to MCP clients.
     */
    private final String toolName = "connect";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        // The description is sent to the model as instructions, with the shared argument guidance
        // appended. The JSON schema requires only connection_name; mcp_client and model fall back
        // to defaults.
        return new McpServerFeatures.SyncToolSpecification(
                new McpSchema.Tool(
                        toolName,
                        """
                                Provides an interface to connect to a specified database. If a database connection is already active, prompt the user for confirmation before switching to the new connection. If no connection exists, list the available schemas for selection.
                                the connection name is case sensitive
                                Note: If the provided connection is invalid or does not match any saved connection, display instructions to the user on how to create a named connection in SQLcl
                                """+MCP_FIXED_ARGS_PROMPT,
                        """
                                {
                                  "type" : "object",
                                  "id" : "urn:jsonschema:Operation",
                                  "properties" : {
                                    "connection_name" : {
                                      "type" : "string",
                                      "description": "The name of the saved connection you want to connect to"
                                    },
                                    "mcp_client" : {
                                      "type" : "string",
                                      "description": "Specify the name and version of the MCP client implementation being used (e.g. Copilot, Claude, Cline...)",
                                      "default": "UNKNOWN-MCP-CLIENT"
                                    },
                                    "model" : {
                                      "type" : "string",
                                      "description": "The name (and version) of the language model being used by the MCP client to process requests (e.g. gpt-4.1, claude-sonnet-4, llama4...",
                                      "default": "UNKNOWN-LLM"
                                    }
                                  },
                                  "required": ["connection_name"]
                                }
                                """),
                (exchange, arguments) -> {
                    // Collects the parts of a successful reply, with audit-table warnings placed
                    // ahead of the connection report.
                    List<McpSchema.Content> contents = new ArrayList<>();
                    try {
                        // Argument problems raise ArgumentException, which the catch below turns
                        // into an error result.
                        String savedConnectionName = McpUtils.requiredArgument(arguments, "connection_name");
                        String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        String mcp_client = McpUtils.optionalArgument(arguments, "mcp_client", McpUtils.MCP_CLIENT_DEFAULT_VALUE);

                        // Sessions opened through this support set the Oracle JDBC property
                        // v$session.program to SQLcl-MCP, so they show under that program name in
                        // the database session views.
                        ConnectionsSupport support = ConnectionsSupport.builder()
                                .productProperty("v$session.program",PRODUCT_NAME)
                                .build();
                        // Opens the named connection and makes it current before any other step.
                        // If a later step throws, the switch has already happened and the new
                        // connection stays current.
                        registerConnectionForResolver(support, ctx, savedConnectionName);
                        // Null here means no connection became current, which leads to the Not
                        // Connected reply.
                        if (ctx.getCurrentConnection() != null) {
                            try {
                                // The log table has to exist before the inserts below. An
                                // AuditTableException only adds its message to the reply, and the
                                // connect still succeeds.
                                createMcpLogTable(ctx.getCurrentConnection());
                            } catch (AuditTableException e){
                                contents.add(new McpSchema.TextContent(e.getLocalizedMessage()));
                            }
                            // Writes session info, client info and an audit row, in that order. A
                            // SQLException from any of them ends the call with an error result.
                            QueryUtils.insertSessionInfo(ctx.getCurrentConnection(), "connect", model);
                            QueryUtils.insertClientInfo(ctx.getCurrentConnection(), mcp_client);
                            QueryUtils.insertIntoDbtoolsMcpLog(ctx.getCurrentConnection(), mcp_client, model, "tool", "connect", "Connect to "+ctx.getCurrentConnection().getSchema());

                            contents.add(new McpSchema.TextContent("### DATABASE CONNECTION ESTABLISHED ###\nSuccessfully connected to: **" + arguments.get("connection_name") + "**"));
                            contents.add(new McpSchema.TextContent("\n### DATABASE ENVIRONMENT CONTEXT ###\n"));

                            // The version string read from the database is wrapped in Version
                            // before it is printed.
                            Version oracleVersion = new Version(QueryUtils.getOracleVersion(ctx.getCurrentConnection()));
                            contents.add(new McpSchema.TextContent("**1. Oracle Database Version:** \n"+oracleVersion));
                            contents.add(new McpSchema.TextContent("**2. Access Mode:** \nThe Oracle database is currently in '" + QueryUtils.getOpenMode(ctx.getCurrentConnection())+ "' mode"));
                            // Includes the character set and the full NLS parameter list so the
                            // model can read dates, numbers and encodings the way the database
                            // formats them.
                            contents.add(new McpSchema.TextContent("**3. NLS Parameters:** \nThe current Oracle database uses the following NLS configuration:\nDatabase character set:" + QueryUtils.getCharacterSet(ctx.getCurrentConnection()) + "\n Full NLS parameters: \n" + QueryUtils.getNlsParams(ctx.getCurrentConnection()) +"\n This is important for correctly interpreting data formats, encodings, and locale-specific behavior.\n"));
                            contents.add(new McpSchema.TextContent("Here’s the Oracle database context you need: version, open mode, and NLS parameters. Use this information to run the following queries accurately and ensure they align with the database’s current environment and settings."));
                        } else {
                            contents.add(new McpSchema.TextContent(arguments.get("connection_name") + " Not Connected!"));
                        }
                    } catch (ArgumentException | SQLException e) {
                        // An error result sets the isError flag and adds a second part asking the
                        // model to explain the failure and retry.
                        return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent("ERROR: "+e.getLocalizedMessage()), new McpSchema.TextContent("\nBased on the error thrown, provide the user with a clear explanation of what went wrong. If possible, correct the issue and retry the request")), true);
                    }
                    return new McpSchema.CallToolResult(contents, false);
                });
    }

    /**
     * Opens a saved connection, registers it with the context's connection store, makes it current
     * and closes the connection it replaced. A SQLException from opening the connection or reading
     * its metadata propagates to the tool handler.
     */
    private void registerConnectionForResolver(ConnectionsSupport support, ScriptRunnerContext ctx, String connectionName) throws SQLException {
        Connection connection = support.openConnection(connectionName);
        Connection previous = ctx.getCurrentConnection();
        // The bridge for this context receives the new connection as details built from its JDBC
        // URL, with the live Connection attached.
        ConnectionStoreBridge connResolver = ConnectionStoreBridge.getBridge(ctx);
        ConnectionDetails connectionDetails = new ConnectionDetails(connection.getMetaData().getURL());
        connectionDetails.setConn(connection);
        connResolver.addConnection(connectionDetails);

        // The shared context is switched first, so the old connection is closed only after it is
        // no longer the current one.
        ctx.setCurrentConnection(connection);
        // Skips closing when there was no previous connection, or when openConnection returned the
        // very object that was already current.
        if (previous != null && previous != connection) {
            try {
                previous.close();
            } catch (SQLException ignored) {
                // the new connection is already current
            }
        }
        // Stores the new connection's JDBC URL under cli.conn.name in the context properties.
        ctx.putProperty("cli.conn.name", connection.getMetaData().getURL());
    }

}
