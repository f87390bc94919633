/*
 * Defines the "list-connections" tool, which lists saved connection names, optionally filtered by
 * name, username and definition type. The handler reads the optional arguments and always builds
 * three filters, putting DEFAULT_FILTER in any slot that has no value. It passes the filters to
 * ConnectionUtils.listConnections and joins the display strings of the matches with commas. An
 * audit entry is written only when the context has a current connection; the listing itself needs
 * none.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.TextContent;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.ConnectionDetailsFactory;
import oracle.dbtools.extension.mcp.utils.ConnectionFilter;
import oracle.dbtools.extension.mcp.utils.ConnectionType;
import oracle.dbtools.extension.mcp.utils.ConnectionUtils;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ListConnectionsTool implements McpTool {

    private final String toolName = "list-connections";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {

        McpSchema.Tool listConnectionsTool = new McpSchema.Tool(
                toolName,
                "Retrieves a list of connection names. A connection name can be used to connect to a database. The name of a connection may be arbitrary and should not be relied on to accurately describe the database connection, including the username provided for the connection or the database version. Listing connections"
                        + "can take a long time and you should wait for a response"
                        + McpUtils.MCP_FIXED_ARGS_PROMPT,
                Schemas.getSchema(Schemas.SchemaName.LIST_CONNECTIONS_SCHEMA));

        McpServerFeatures.SyncToolSpecification hello = new McpServerFeatures.SyncToolSpecification(
                listConnectionsTool,
                (exchange, arguments) -> {
                    // ALL is assigned before the try, so an unknown definition_type leaves the
                    // listing unrestricted by type.
                    ConnectionType connType = ConnectionType.ALL;
                    TextContent content;
                    try {
                        // Get optional parameters with default values
                        String name = McpUtils.optionalArgument(arguments, "name", "");
                        // An empty name or username means that filter is skipped; it is not
                        // treated as "match empty".
                        String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        String username = McpUtils.optionalArgument(arguments, "username", "");
                        // Boolean.parseBoolean yields true only for "true" in any letter case, so
                        // "yes" or "1" mean false.
                        boolean showDetails = Boolean.parseBoolean(McpUtils.optionalArgument(arguments, "show_details", "false"));


                        try {
                            // Enum valueOf is exact and case sensitive: "ALL" matches, while "all"
                            // throws and falls back to ALL.
                            connType = ConnectionType
                                    .valueOf(McpUtils.optionalArgument(arguments, "definition_type", "ALL"));
                        } catch (IllegalArgumentException e) {
                            // If the connection type is not valid, use default value
                        }
                        // The client name comes from the MCP exchange and is used only for the
                        // audit entry.
                        String mcp_client = exchange.getClientInfo().name();

                        // Create filters
                        ConnectionFilter[] filters = {
                                name.isEmpty() ? ConnectionFilter.DEFAULT_FILTER : ConnectionFilter.NameFilter.of(name),
                                ConnectionFilter.ConnectionTypeFilter.of(connType),
                                username.isEmpty() ? ConnectionFilter.DEFAULT_FILTER
                                        : ConnectionFilter.UserFilter.of(username)
                        };
                        // The type filter is always applied, even when the type is ALL;
                        // show_details is passed on to the listing call.
                        List<ConnectionDetailsFactory.ConnectionDetails> connections = ConnectionUtils.listConnections(showDetails, filters);

                        // Without a current connection, no audit entry is written, because the
                        // audit goes through the session's connection.
                        if (ctx.getCurrentConnection() != null) {
                            // Log the listing event
                            McpUtils.mcpLogs(ctx, "list-connections", model, mcp_client, McpUtils.McpCapabilities.TOOL,
                                    McpMessages.getString("LIST_CONNECTION_LOG_MESSAGE"));
                        }
                        // List connections by connection name and format the output
                        content = new TextContent(String.join(",", connections.stream().map(ConnectionDetailsFactory.ConnectionDetails::getConnectionDisplay).toList()));                        
                    } catch (SQLException | AuditTableException e) {
                        // A SQLException from the listing or an AuditTableException from the audit
                        // replaces any listing with an error.
                        return new CallToolResult(Collections.singletonList(new TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
                    }
                    // When nothing matches, the join gives an empty string, so the result is one
                    // empty text item and not an error.
                    return new CallToolResult(Collections.singletonList(content), false);
                });

        return hello;
    }
}
