/*
 * Registers the "run-sql-async" tool, which submits SQL as background jobs and manages them by job
 * ID. The handler takes the ScriptRunnerContext from the definition and requires a current
 * connection. It sets the output format and builds a copy of the task with a model comment, which
 * is used for the log-table check and the audit entry. The command picks the path: SUBMIT hands
 * the task to JobsHandler.submitTask, and any other action parses the task as a job ID and calls
 * JobsHandler.handle. Every exception becomes a single error result.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpError;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.exceptions.UnAuthorizedActionException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.background.JobsAction;
import oracle.dbtools.mcp.background.JobsHandler;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.extension.jobs.JobsProcessor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * This class is listed under the module's provides clause for Mcp.Feature, so it registers itself
 * through configure instead of being built from a context as the McpTool classes are.
 */
public class RunSqlAsyncTool implements Mcp.Feature {
    /**
     * NAME is both the tool name and the tool label in the audit entries.
     */
    public static final String NAME = "run-sql-async";
    public static final String DESCRIPTION = "This tool provides a way to execute sql queries in the background as asynchronous tasks, it allows also to manage the submitted tasks, by checking status, canceling and retrieving the results" +
            "Note: This tool requires a database connection.";

    @Override
    public void configure(Mcp.Definition definition) {
        McpServer.SyncSpecification<?> specification = definition.specification();
        McpSchema.Tool tool = new McpSchema.Tool(
                NAME,
                DESCRIPTION,
                Schemas.getSchema(Schemas.SchemaName.RUN_SQL_ASYNC_SCHEMA)
        );
        // The handler is attached directly to the server specification that the definition
        // supplies.
        specification.tool(tool, (exchange, args) -> {
            List<McpSchema.Content> contents = new ArrayList<>();

            try {
                // When the definition holds no ScriptRunnerContext, a new one is created, and the
                // connection check below then applies to it.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class).orElseGet(ScriptRunnerContext::new);

                // Extract required parameters
                String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);
                // For SUBMIT the task is SQL text; for every other action it must be a numeric job
                // ID.
                String task = McpUtils.requiredArgument(args, "task");
                String command = McpUtils.requiredArgument(args, "command");
                String mcpClientName = exchange.getClientInfo().name();

                // Ensure a valid database connection exists
                if (null == ctx.getCurrentConnection()) {
                    // The McpError is caught by the generic catch below and returned as an error
                    // result, not thrown to the server.
                    throw new McpError(McpMessages.getString("NOT_CONNECTED"));
                }

                // The format is stored on the shared context, so it stays set for later use of
                // that context.
                ctx.putProperty("sql.format", McpUtils.MCP_RETURN_FORMAT);

                // Sanitize and inject model info into the task query
                String injectedComment = "/* LLM in use is " + McpUtils.sanitizeSqlComments(model) + " */";
                // The model name is sanitized first so that its text cannot end the injected
                // comment early.
                String sanitizedQuery = McpUtils.injectAfterFirstWord(task, injectedComment);

                // Restrict access to internal logging table
                if (sanitizedQuery.toUpperCase().contains("DBTOOLS$MCP_LOG")) {
                    ParsedSql parsed = new ParsedSql(sanitizedQuery);
                    ParseNode root = parsed.parse(); // ParsedSql's tree (its getRoot is refused)
                    // A statement that names the log table is refused unless its parse tree
                    // contains a select.
                    if (!root.contains("select")) {
                        throw new UnAuthorizedActionException(McpMessages.format("ONLY_SELECT_ALLOWED", "DBTOOLS$MCP_LOG"));
                    }
                }
                // The command is matched without regard to case; the same command is resolved
                // again below for the non-submit path.
                JobsAction action = JobsAction.valueOfIgnoreCase(command);
                JobsHandler handler = new JobsHandler();

                // Handle action based on command type
                if (action.equals(JobsAction.SUBMIT)) {
                    // Submit job and return job ID
                    try {
                        McpUtils.mcpLogs(
                                ctx,
                                NAME,
                                model,
                                mcpClientName,
                                McpUtils.McpCapabilities.TOOL,
                                SqlRecognizer.reductPwd(sanitizedQuery)
                        );
                    } catch (AuditTableException e) {
                        // On submit, an audit failure does not stop the job: its message is added
                        // before the submission message.
                        contents.add(new McpSchema.TextContent(e.getLocalizedMessage()));
                    }

                    // The job gets the shared context, and submission returns a message instead of
                    // waiting for the query.
                    JobsHandler.JobActionResult<JobsProcessor.Job> result = handler.submitTask(new JobsHandler.Task(ctx, task));
                    contents.add(new McpSchema.TextContent(result.message()));
                } else {
                    // Manage or query existing job
                    JobsAction jobAction = JobsAction.valueOfIgnoreCase(command);
                    // For example, "17" gives job 17, while "abc" throws NumberFormatException and
                    // leads to the "Invalid job ID format" error.
                    int jobId = Integer.parseInt(task);
                    // Unlike the submit path, an audit failure here is not caught locally, so it
                    // aborts the action through the generic catch.
                    McpUtils.mcpLogs(
                            ctx,
                            NAME,
                            model,
                            mcpClientName,
                            McpUtils.McpCapabilities.TOOL,
                            McpMessages.format("JOB_LOG_MESSAGE", jobAction.displayName(), jobId)
                    );
                    JobsHandler.JobActionResult<?> result = handler.handle(jobId, jobAction);

                    // Return either job result or action status (a cancel's success has no result: its message)
                    if (result.isSuccess() && result.result() != null) {
                        // A successful action that returns a value reports that value as text;
                        // otherwise the handler's message is reported.
                        contents.add(new McpSchema.TextContent(result.result().toString()));
                    } else {
                        contents.add(new McpSchema.TextContent(result.message()));
                    }
                }
            } catch (NumberFormatException e) {
                // Appears before the generic catch so that a bad job ID gets its own message.
                return new McpSchema.CallToolResult(Collections.singletonList(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", "Invalid job ID format " + e.getLocalizedMessage()))), true);
            } catch (Exception e) {
                // Everything else, including McpError, UnAuthorizedActionException and
                // AuditTableException, is returned as an error result.
                return new McpSchema.CallToolResult(Collections.singletonList(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
            }

            // Successful paths return the collected texts with the error flag unset.
            return new McpSchema.CallToolResult(contents, false);
        });
    }
}
