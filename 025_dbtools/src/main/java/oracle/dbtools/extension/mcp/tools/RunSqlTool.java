/*
 * Registers the run-sql tool, which either acts on a background job or runs SQL on the current
 * connection and returns the runner's output. A call first requires a connection and makes sure
 * the audit table exists, then branches. When both a command and a job id are given, the command
 * names a JobsAction that JobsHandler applies to that job. Otherwise the sql argument gets a model
 * comment injected after its first word, and text that names DBTOOLS$MCP_LOG must be a single
 * query. The text is then logged and either queued with JobsProcessor or run at once through
 * SqlClCommandsRunner; isSingleQuery is the text half of that guard.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.exceptions.UnAuthorizedActionException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.background.JobsAction;
import oracle.dbtools.mcp.background.JobsHandler;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.extension.jobs.JobsProcessor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

/** Execute SQL on the database tool */
public class RunSqlTool implements McpTool {

    /**
     * Used as the tool name in the spec and in every audit log row this tool writes.
     */
    private static final String TOOL_NAME = "run-sql";

    @Override
    public McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx) {
        final McpSchema.Tool runSqlSpec =
                new McpSchema.Tool(
                        TOOL_NAME,
                        """
                                This tool executes SQL queries in an Oracle database. If no active connection exists, it prompts the user to connect using the connect tool.
                                """ + McpUtils.MCP_FIXED_ARGS_PROMPT + """ 
                                 Returns:
                                        CSV-formatted results.
                                """ + McpUtils.MCP_MESSAGE_NOTE,
                        Schemas.getSchema(Schemas.SchemaName.RUN_SQL_SCHEMA));


        return new McpServerFeatures.SyncToolSpecification(
                runSqlSpec,
                (exchange,
                 arguments) -> {

                    List<McpSchema.Content> contents = new ArrayList<>();

                    try {
                        // Read only as a job action name; the SQL itself comes from the separate
                        // sql argument in the non-job branch.
                        String sql        = McpUtils.optionalArgument(arguments, "command", null);
                        // -1 means no job; a non-numeric job_id makes parseInt throw
                        // NumberFormatException, which the RuntimeException clause turns into an
                        // error result.
                        String jobId_str = McpUtils.optionalArgument(arguments, "job_id", "-1");
                        int jobId = Integer.parseInt(jobId_str);

                        final String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                        final String mcp_client = exchange.getClientInfo().name();

                        // Without a connection the message is returned (as the run below answers) before
                        // the audit log, which is written on the connection.
                        if (ctx.getCurrentConnection() == null) {
                            contents.add(new McpSchema.TextContent(McpMessages.getString("CONNECTION_NOT_ESTABLISHED")));
                            return new McpSchema.CallToolResult(contents, false);
                        }
                        try {
                            // A failure here does not stop the call: its message is added ahead of
                            // whatever the rest of the call returns.
                            QueryUtils.createDbtoolsMcpLogTable(ctx.getCurrentConnection());
                        } catch (AuditTableException e) {
                            contents.add(new McpSchema.TextContent(e.getLocalizedMessage()));
                        }

                        // Only a command together with a job id other than -1 selects the job
                        // branch; a command alone or a job id alone falls through to SQL
                        // execution, where sql is required.
                        if (sql != null && jobId != -1) {

                            final JobsHandler handler = new JobsHandler();
                            final JobsAction jobAction = JobsAction.valueOfIgnoreCase(sql);

                            // The action is logged before it is handled, so a failed action still
                            // leaves a log row.
                            QueryUtils.insertIntoDbtoolsMcpLog(ctx.getCurrentConnection(), mcp_client, model, McpUtils.McpCapabilities.TOOL, TOOL_NAME,
                                    McpMessages.format("JOB_LOG_MESSAGE",jobAction. displayName(), jobId));


                            // On success the result object is returned through toString; on
                            // failure only the handler's message is returned, and the error flag
                            // stays false in both cases.
                            JobsHandler.JobActionResult<?> result = handler.handle(jobId, jobAction);
                            if (result.isSuccess()) {
                                contents.add(new McpSchema.TextContent(result.result().toString()));
                            } else {
                                contents.add(new McpSchema.TextContent(result.message()));
                            }
                        } else {

                            sql = McpUtils.requiredArgument(arguments, "sql");
                            final boolean async = Boolean.parseBoolean(McpUtils.optionalArgument(arguments, "async", "false"));

                            //Sanitize the sql
                            final String sanitizedComment = "/* LLM in use is " + McpUtils.sanitizeSqlComments(model) + " */";
                            final String sanitizedQuery = McpUtils.injectAfterFirstWord(sql,sanitizedComment);

                            //Check if the query is allowed
                            if (sanitizedQuery.toUpperCase().contains("DBTOOLS$MCP_LOG")) {
                                final ParsedSql parsed = new ParsedSql(sanitizedQuery);
                                final ParseNode root = parsed.parse(); // ParsedSql's tree (its getRoot is refused)
                                // The parse tree must contain a select node and the text must pass
                                // isSingleQuery; failing either rejects the call before anything
                                // is logged or run.
                                if (!root.contains("select") || !isSingleQuery(sanitizedQuery)) {
                                    throw new UnAuthorizedActionException(McpMessages.format("ONLY_SELECT_ALLOWED","DBTOOLS$MCP_LOG"));
                                }
                            }

                            //Trace the action
                            QueryUtils.insertIntoDbtoolsMcpLog(ctx.getCurrentConnection(), mcp_client, model, McpUtils.McpCapabilities.TOOL, TOOL_NAME,
                                    SqlRecognizer.reductPwd(sanitizedQuery));

                            //Set the return format
                            ctx.putProperty("sql.format", McpUtils.MCP_RETURN_FORMAT );

                            // The async argument is parsed with Boolean.parseBoolean, so any value
                            // other than "true" in any case runs the statement at once.
                            if (async) {
                                final Connection connection = ctx.getCurrentConnection();
                                // The processor is initialised with the context on every async
                                // call, before the job is submitted.
                                JobsProcessor.init(ctx);
                                // The job runs the injected text on the connection captured above;
                                // the reply holds only the job id, which a later call passes back
                                // as job_id with a command naming the action.
                                final JobsProcessor.Job job = JobsProcessor.run(ctx, connection, null, sanitizedQuery, null, null);
                                contents.add(new McpSchema.TextContent(McpMessages.format("COMMAND_SET_IN_BACKGROUND",job.getId())));

                            } else {

                                if (ctx.getCurrentConnection() != null) {

                                    final SqlClCommandsRunner sqlcl = SqlClCommandsRunner.builder()
                                            .context(ctx)
                                            .connection(ctx.getCurrentConnection())
                                            .build();

                                    contents.add(new McpSchema.TextContent(sqlcl.run(sanitizedQuery)));
                                } else {
                                    contents.add(new McpSchema.TextContent(McpMessages.getString("CONNECTION_NOT_ESTABLISHED")));
                                }
                            }
                        }
                    } catch (SQLException | RuntimeException | InterruptedException e) {
                        // This also catches NumberFormatException from job_id, and any other
                        // runtime failure from logging, parsing or running, returning each as an
                        // MCP_ERROR result.
                        return new McpSchema.CallToolResult(Collections.singletonList(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
                    }

                    return new McpSchema.CallToolResult(contents, false);
                });
    }

    /** True when the text is one statement whose leading keyword is SELECT or WITH. */
    private static boolean isSingleQuery(String sql) {
        String s = sql.stripLeading();
        while (s.startsWith("/*") || s.startsWith("--") || s.startsWith("(")) {
            if (s.startsWith("(")) {
                s = s.substring(1).stripLeading();
                continue;
            }
            final boolean block = s.startsWith("/*");
            final int end = block ? s.indexOf("*/") : s.indexOf('\n');
            // An unclosed block comment, or a line comment with no newline after it, leaves no
            // statement text, so the input is rejected.
            if (end < 0) {
                return false;
            }
            s = s.substring(end + (block ? 2 : 1)).stripLeading();
        }
        final String upper = s.toUpperCase();
        final String keyword = upper.startsWith("SELECT") ? "SELECT" : upper.startsWith("WITH") ? "WITH" : null;
        // The keyword must end the text or be followed by a character that cannot continue an
        // identifier: "SELECT*" passes, "SELECTED" and "WITH_X" do not.
        if (keyword == null || (upper.length() > keyword.length()
                && (Character.isLetterOrDigit(upper.charAt(keyword.length())) || upper.charAt(keyword.length()) == '_'
                    || upper.charAt(keyword.length()) == '$' || upper.charAt(keyword.length()) == '#'))) {
            return false;
        }
        String body = s.stripTrailing();
        // Trailing terminators are removed repeatedly, e.g. "SELECT 1;\n/" drops the slash line,
        // then the semicolon, leaving "SELECT 1"; a slash on the same line as other text is kept.
        while (body.endsWith(";") || (body.endsWith("/") && body.lastIndexOf('\n') >= 0
                && body.substring(body.lastIndexOf('\n') + 1).strip().equals("/"))) {
            body = body.substring(0, body.length() - 1).stripTrailing();
        }
        // A line holding only a slash ends a statement, so one inside the text means several.
        for (String line : body.split("\\R")) {
            if (line.strip().equals("/")) {
                return false;
            }
        }
        // Any semicolon still present, even inside a string literal such as "SELECT ';' FROM
        // dual", counts as a second statement and gives false.
        return body.indexOf(';') < 0;
    }
}
