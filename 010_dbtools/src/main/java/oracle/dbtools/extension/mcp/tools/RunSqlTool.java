/*
 * Defines the run-sql tool, which runs a SQL statement over the current connection of the shared
 * ScriptRunnerContext and returns CSV text. Without a connection it replies with a plain notice
 * and runs nothing. With one, it makes sure the audit table exists, tags the statement with a
 * comment naming the model, records the call, sets CSV output and runs the tagged statement.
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

public class RunSqlTool implements McpTool {

	private final String toolName = "run-sql";

	@Override
	public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
		return new McpServerFeatures.SyncToolSpecification(
				new McpSchema.Tool(toolName,
						"""
								This tool executes SQL queries in an Oracle database. If no active connection exists, it prompts the user to connect using the connect tool.

								You should:

									Execute the provided SQL query.

									Return the results in CSV format.

								Args:

									sql: The SQL query to execute.
								"""+MCP_FIXED_ARGS_PROMPT+"""

								Returns:

									CSV-formatted query results.
								""",
						"""
							  {
							      "type" : "object",
							      "id" : "urn:jsonschema:Operation",
							      "properties" : {
							        "sql" : {
							          "type" : "string",
							          "description": "The SQL query to execute"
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
							      "required": ["sql"]
							   }
							"""),
				(exchange, arguments) -> {
					List<McpSchema.Content> contents = new ArrayList<>();
					try {
						// Argument problems raise ArgumentException before any database work is
						// done.
						String sql = McpUtils.requiredArgument(arguments, "sql");
						String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
						String mcp_client = McpUtils.optionalArgument(arguments, "mcp_client", McpUtils.MCP_CLIENT_DEFAULT_VALUE);
						// A missing connection gives an ordinary, non-error reply saying the
						// connection is not established.
						if (ctx.getCurrentConnection() == null) {
							contents.add(new McpSchema.TextContent("Connection not established"));
						} else {
							SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
									.context(ctx)
									.connection(ctx.getCurrentConnection())
									.build();

							try {
								createMcpLogTable(ctx.getCurrentConnection());
							}catch (AuditTableException e){
								contents.add(new McpSchema.TextContent(e.getLocalizedMessage()));
							}

							// Tag the statement with the model name so it can be traced on the database side
							String injectedComment = "/* LLM in use is "+McpUtils.sanitizeSqlComments(model)+" */";
							// The tagged statement replaces sql, so both the audit row and the run
							// below see the comment.
							sql=McpUtils.injectAfterFirstWord(sql, injectedComment);

							QueryUtils.insertSessionInfo(ctx.getCurrentConnection(), "run-sql",model);
							QueryUtils.insertClientInfo(ctx.getCurrentConnection(), mcp_client);
							// The logged text is the tagged statement after
							// SqlRecognizer.reductPwd.
							QueryUtils.insertIntoDbtoolsMcpLog(ctx.getCurrentConnection(), mcp_client, model, "tool", "run-sql", SqlRecognizer.reductPwd(sql));

							// Has to be set before run to get the CSV output that the tool
							// description promises.
							ctx.putProperty("sql.format", MCP_RETURN_FORMAT);

							contents.add(new McpSchema.TextContent(sqlcl.run(sql)));
						}
					} catch (SQLException | ArgumentException e) {
						// Any ArgumentException or SQLException discards the collected output and
						// returns only the error text and a retry hint, with isError set.
						return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent("ERROR: "+e.getLocalizedMessage()), new McpSchema.TextContent("\nBased on the error thrown, provide the user with a clear explanation of what went wrong. If possible, correct the issue and retry the request")), true);
					}
					return new McpSchema.CallToolResult(contents, false);
				});


	}
}
