/*
 * Registers the schema-information tool through Mcp.Feature.configure, which builds the tool spec
 * and attaches a handler to the server specification. Each call takes the ScriptRunnerContext held
 * by the definition, or a new one, and requires a current connection. It then logs the request
 * with the connection's schema name and returns up to two text parts, the schema object listing
 * and the optimized DDL from QueryUtils. Any exception, including the not-connected McpError, is
 * returned as an error result.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpError;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Schema metadata tool */
public class SchemaInformationTool implements Mcp.Feature {
    public static final String name = "schema-information";
    /**
     * The trailing backslashes join the text block into one line with no newline between its
     * parts.
     */
    public static final String description = """
			This tool provides detailed insights about the currently connected schema by analyzing and enriching the metadata returned from the executed queries\
			Note: This tool requires a database connection.\
			""";

    @Override
    public void configure(Mcp.Definition definition) {
        final McpServer.SyncSpecification<?> specification = definition.specification();

        final McpSchema.Tool tool = new McpSchema.Tool(name, description, Schemas.getSchema(Schemas.SchemaName.SCHEMA_INFORMATION_SCHEMA));
        specification.tool(tool, (exchange, args) -> {
            try {
                // The context is looked up on every call, and a fresh ScriptRunnerContext is
                // created whenever the definition holds none.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class).orElseGet(ScriptRunnerContext::new);

                final String model = McpUtils.optionalArgument(args, "model", McpUtils.MODEL_DEFAULT_VALUE);

                if (null == ctx.getCurrentConnection()) {
                    // Thrown inside the try, so it reaches the catch below and comes back as an
                    // error result rather than leaving the handler.
                    throw new McpError(McpMessages.getString("NOT_CONNECTED"));
                }

                // The log message carries the schema from the live connection; an SQLException
                // from getSchema lands in the catch below.
                McpUtils.mcpLogs(ctx, name, model, exchange.getClientInfo().name(), McpUtils.McpCapabilities.TOOL,
                        McpMessages.format("SCHEMA_METADATA_LOG_MESSAGE",ctx.getCurrentConnection().getSchema()));

                List<McpSchema.Content> metadata = new ArrayList<>();
                // Each query result is added only when not null, so a call can succeed with one
                // part or with an empty content list.
                String queryResult = QueryUtils.getSchemaObjectsFull(ctx);
                if(null != queryResult) {
                    metadata.add(new McpSchema.TextContent(queryResult));
                }

                queryResult = QueryUtils.getOptimizedDdl(ctx);
                if(null != queryResult) {
                    metadata.add(new McpSchema.TextContent(queryResult));
                }
                return new McpSchema.CallToolResult(metadata, false);
            } catch (Exception e) {
                // Catches every Exception, so metadata query failures and the missing-connection
                // case share this MCP_ERROR reply with the error flag set.
                return new McpSchema.CallToolResult(Collections.singletonList(new McpSchema.TextContent(McpMessages.format("MCP_ERROR", e.getLocalizedMessage()))), true);
            }
        });
    }

}
