/*
 * Registers a tool that runs one SQLcl command text through SqlClCommandsRunner against the
 * context's current connection and returns the runner's output as text. The tool description joins
 * a fixed text with the shared McpUtils prompt and note, and the input schema comes from Schemas.
 * Each call reads the command, model and client name, writes an audit entry only when an open
 * connection exists, sets the context's output format and then runs the command. SQL, argument and
 * audit-table exceptions become an error result instead of propagating.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

/** Execute SQL sqlcl CL commands tool */
public class RunSqlCLTool implements McpTool {

    /**
     * Serves both as the published tool name and as the tool name written to the audit log.
     */
    private final String toolName = "run-sqlcl";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        final McpSchema.Tool execSqlCLSpec =
                new McpSchema.Tool(
                        toolName,
                        """
                                This tool executes SQLcl commands in the SQLcl CLI. If the given command requires a database connection, it prompts the user to connect using the connect tool.
                                You should:

                                	Execute the provided SQLcl command.

                                	Return the results.

                                Args:

                                	sql: The SQLcl command to execute.

                                Returns:

                                	Command results.
                                """ + McpUtils.MCP_FIXED_ARGS_PROMPT + "\n" + McpUtils.MCP_MESSAGE_NOTE,
                        Schemas.getSchema(Schemas.SchemaName.RUN_SQL_CL_SCHEMA));


        return new McpServerFeatures.SyncToolSpecification(
                execSqlCLSpec,
                (exchange,
                 arguments) -> {

                    List<McpSchema.Content> contents = new ArrayList<>();

                    try {
                        // The command text is read from the "sqlcl" argument key, while the model
                        // falls back to MODEL_DEFAULT_VALUE when the caller omits it.
                        final String sql = McpUtils.requiredArgument(arguments, "sqlcl");
                        final String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        final String mcp_client = exchange.getClientInfo().name();

                        // The runner is built even when the current connection is null, so
                        // commands that need no database can still run; it shares the context
                        // whose format property is set below.
                        final SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                                .context(ctx)
                                .connection(ctx.getCurrentConnection())
                                .build();

                        //Log only if a connection is established
                        if(ctx.getCurrentConnection() != null && !ctx.getCurrentConnection().isClosed()) {
                            // The logged text is the command after SqlRecognizer.reductPwd, not
                            // the raw argument.
                            McpUtils.mcpLogs(ctx, toolName, model, mcp_client, McpUtils.McpCapabilities.TOOL, SqlRecognizer.reductPwd(sql));
                        }

                        // Set on the shared context just before run so the output uses
                        // MCP_RETURN_FORMAT; the property stays set on the context after the call.
                        ctx.putProperty("sql.format", McpUtils.MCP_RETURN_FORMAT );
                        contents.add(new McpSchema.TextContent(sqlcl.run(sql)));

                    } catch (SQLException | ArgumentException | AuditTableException e) {
                        // The localized message is wrapped in the MCP_ERROR text and flagged as an
                        // error; exceptions outside the three listed types are not caught here.
                        return new McpSchema.CallToolResult(Collections.singletonList(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
                    }

                    return new McpSchema.CallToolResult(contents, false);
                });
    }
}
