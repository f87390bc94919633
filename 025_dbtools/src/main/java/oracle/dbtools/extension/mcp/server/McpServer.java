/*
 * Sets up a Model Context Protocol server that talks over standard input and output, exposing five
 * SQLcl tools and one prompt. All five tools are built from the same ScriptRunnerContext passed to
 * the constructor, so they share one context.
 */
package oracle.dbtools.extension.mcp.server;

import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class McpServer {

    public static String productName = "SQLcl-MCP";

    /**
     * The constructor does all the work; the same ctx goes into each tool's create call, while the
     * prompt is created without it.
     */
    public McpServer(ScriptRunnerContext ctx) {
        StdioServerTransportProvider transportProvider = new StdioServerTransportProvider();
        // The builder's capability flags advertise resources, tools, prompts and logging support
        // to connecting clients.
        io.modelcontextprotocol.server.McpServer.sync(transportProvider)
                .serverInfo("sqlcl-mcp-server", "1.0.0")
                .capabilities(McpSchema.ServerCapabilities.builder()
                        .resources(true, true)
                        .tools(true)
                        .prompts(true)
                        .logging()
                        .build())

                .tools(
                        new ListConnectionsTool().create(ctx),
                        new ConnectTool().create(ctx),
                        new DisconnectTool().create(ctx),
                        new RunSqlCLTool().create(ctx),
                        new RunSqlTool().create(ctx)
                )
                .prompts(

                        new ConnectionHelper().create()
                )
                .build();
    }

}
