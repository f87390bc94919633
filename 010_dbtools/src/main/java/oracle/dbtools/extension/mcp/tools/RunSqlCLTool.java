/*
 * Defines the run-sqlcl tool, which runs one SQLcl command through SqlClCommandsRunner on the
 * shared ScriptRunnerContext and returns the command output as text. Unlike run-sql, it does not
 * require a connection: the runner is built with whatever connection is current, possibly none.
 * When an open connection exists, the call is first recorded in the audit tables, with the command
 * text passed through SqlRecognizer.reductPwd.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class RunSqlCLTool implements McpTool {

    /**
     * Name advertised to MCP clients; the audit rows use the literal run-sqlcl instead.
     */
    private final String toolName = "run-sqlcl";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        // The schema names the command argument sqlcl, not sql, and it is the only required
        // property.
        return new McpServerFeatures.SyncToolSpecification(
                new McpSchema.Tool(toolName,
                        """
                                This tool executes SQLcl commands in the SQLcl CLI. If the given command requires a database connection, it prompts the user to connect using the connect tool.
                                You should:

                                	Execute the provided SQLcl command.

                                	Return the results.

                                Args:

                                	sql: The SQLcl command to execute.

                                Returns:

                                	Command results.
                                """+MCP_FIXED_ARGS_PROMPT,
                        """
                                {
                                  "type" : "object",
                                  "id" : "urn:jsonschema:Operation",
                                  "properties" : {
                                    "sqlcl" : {
                                      "type" : "string",
                                      "description": "The SQLcl command to execute"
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
                                      "required": ["sqlcl"]
                                }
                                """),
                (exchange, arguments) -> {
                    List<McpSchema.Content> contents = new ArrayList<>();
                    try {
                        // The command is read from the sqlcl argument. Argument problems raise
                        // ArgumentException, which the catch below turns into an error result.
                        String sql = McpUtils.requiredArgument(arguments, "sqlcl");
                        String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        String mcp_client = McpUtils.optionalArgument(arguments, "mcp_client", McpUtils.MCP_CLIENT_DEFAULT_VALUE);

                        // The runner is given the current connection as it stands, even when it is
                        // null.
                        SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                                .context(ctx)
                                .connection(ctx.getCurrentConnection())
                                .build();


                        // Audit only when an open connection exists; the command itself runs either way
                        if (ctx.getCurrentConnection() != null && !ctx.getCurrentConnection().isClosed()) {
                            try {
                                // Creates the audit log table if needed before the inserts. An
                                // AuditTableException is only reported in the reply and does not
                                // stop the command.
                                createMcpLogTable(ctx.getCurrentConnection());
                            }catch (AuditTableException e){
                                contents.add(new McpSchema.TextContent(e.getLocalizedMessage()));
                            }
                            QueryUtils.insertSessionInfo(ctx.getCurrentConnection(), "run-sqlcl",model);
                            QueryUtils.insertClientInfo(ctx.getCurrentConnection(), mcp_client);
                            // The log receives the command after SqlRecognizer.reductPwd, not the
                            // raw input.
                            QueryUtils.insertIntoDbtoolsMcpLog(ctx.getCurrentConnection(), mcp_client, model, "tool", "run-sqlcl", SqlRecognizer.reductPwd(sql));
                        }
                        
                        // Set on the shared context on every call, before run, so the command
                        // output is formatted as CSV.
                        ctx.putProperty("sql.format", MCP_RETURN_FORMAT);
                        // The runner's return value forms the main text reply; any audit warning
                        // added above comes before it.
                        contents.add(new McpSchema.TextContent(sqlcl.run(sql)));
                    } catch (SQLException | ArgumentException e) {
                        // A SQLException or ArgumentException raised above discards any collected
                        // output and returns only the error text and a retry hint, with isError
                        // set.
                        return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent("ERROR: "+e.getLocalizedMessage()), new McpSchema.TextContent("\nBased on the error thrown, provide the user with a clear explanation of what went wrong. If possible, correct the issue and retry the request")), true);
                    }
                    return new McpSchema.CallToolResult(contents, false);
                });

    }
}
