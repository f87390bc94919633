package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Tool factory whose handlers close over the given context, so every tool made from one context
 * shares its current connection.
 */
public interface McpTool {

    /**
     * Creates a tool specification for the Model Context Protocol (MCP),
     * bound to the given script runner context.
     * 
     * @return A {@link McpServerFeatures.SyncToolSpecification} instance defining
     *         the tool metadata and its call handler.
     */
    McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx);
}
