/*
 * Registers the SQLcl tools and the connection prompt with the MCP server specification when this
 * Mcp.Feature is configured. All five tools get the same ScriptRunnerContext, so the connection
 * made current by the connect tool is the one run-sql and run-sqlcl later use.
 */
package oracle.dbtools.extension.mcp.feature;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures;

import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SqlclMcpFeatures implements Mcp.Feature {

	@Override
	public void configure(Mcp.Definition definition) {
		// Reuses a context the definition already holds, or creates a new one when none is
		// present.
		final ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class).orElseGet(ScriptRunnerContext::new);
		final McpServer.SyncSpecification<?> specification = definition.specification();
		specification.tools(
			new ListConnectionsTool().create(ctx),
			new ConnectTool().create(ctx),
			new DisconnectTool().create(ctx),
			new RunSqlCLTool().create(ctx),
			new RunSqlTool().create(ctx)
		).prompts(
			new ConnectionHelper().create()
		);
	}
}
