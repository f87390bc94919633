/*
 * Defines the "disconnect" tool, which closes the current connection of the shared
 * ScriptRunnerContext and marks the session as not logged in. The handler checks that the model
 * and client names are not empty. It audits the disconnect, closes the connection and clears it,
 * or reports that no database is active. Any SQLException, ArgumentException or
 * AuditTableException becomes a single error result.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.TextContent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class DisconnectTool implements McpTool {

    private final String toolName = "disconnect";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {

        McpSchema.Tool disconnectTool = new McpSchema.Tool(
                toolName,
                "This tool performs a disconnection from the current session in an Oracle database. "
                        +
                        "If a user is connected, it logs out cleanly and returns to the SQL prompt without an active database connection."
                        + McpUtils.MCP_FIXED_ARGS_PROMPT,
                Schemas.getSchema(Schemas.SchemaName.DISCONNECT_SCHEMA));

        McpServerFeatures.SyncToolSpecification hello = new McpServerFeatures.SyncToolSpecification(
            disconnectTool,
            (exchange, arguments) -> {                    
                List<McpSchema.Content> contents = new ArrayList<>();

                try {
                    // When no model argument is given, the default value is used, so an empty
                    // model means an empty value was passed.
                    String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                    String mcp_client = exchange.getClientInfo().name();


                    // Validate non-empty model and client
                    if (model.isEmpty()) {
                        // Empty names are rejected before the connection is touched.
                        throw new ArgumentException(McpMessages.getString("MODEL_NAME_REQUIRED"));
                    }
                    if (mcp_client.isEmpty()) {
                        throw new ArgumentException(McpMessages.getString("CLIENT_NAME_REQUORED"));
                    }

                    // Check for active connection
                    if (ctx.getCurrentConnection() != null && !ctx.getCurrentConnection().isClosed()) {
                        // Log the disconnection event
                        McpUtils.mcpLogs(ctx, toolName, model, mcp_client, McpUtils.McpCapabilities.TOOL,
                                McpMessages.format("DISCONNECT_LOG_MESSAGE", ctx.getCurrentConnection().getSchema()));

                        // Close the connection and reset context
                        ctx.getCurrentConnection().close();
                        // Clearing the context is what other tools check: ConnectTool then has no
                        // previous connection to close, and run-sql-async reports NOT_CONNECTED.
                        ctx.setCurrentConnection(null);
                        // not logged in, as DISCONNECT leaves the context: a later statement of run-sqlcl is SP2-0640
                        ctx.putProperty(ScriptRunnerContext.NOLOG, Boolean.TRUE);
                        // Success is reported only after the close, the clearing and the NOLOG
                        // marker have all been applied.
                        contents.add(new TextContent(McpMessages.getString("DISCONNECTED_SUCCESSFULLY")));
                    } else {
                        // Reached when there is no connection or when it is already closed;
                        // nothing changes, and the result is not an error.
                        contents.add(new TextContent(McpMessages.getString("NO_ACTIVE_DB")));
                    }
                } catch ( SQLException | ArgumentException | AuditTableException e) {
                    // The audit entry is written before the close, so a logging failure returns
                    // this error and leaves the connection open.
                    return new CallToolResult(Collections.singletonList(new TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
                }
                return new CallToolResult(contents, false);
            });
        return hello;
    }
}
