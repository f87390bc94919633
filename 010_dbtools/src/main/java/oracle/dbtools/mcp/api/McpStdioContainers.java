/*
 * Chooses the stdio builder from the "mcp"/"api" feature flag on each call: McpStdioContainer when
 * it is enabled, otherwise ExistingMcpContainer.
 */
package oracle.dbtools.mcp.api;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.mcp.container.ExistingMcpContainer;
import oracle.dbtools.mcp.container.McpStdioContainer;

class McpStdioContainers {
    private static final FeatureFlag MCP_API = FeatureFlag.of("mcp", "api");

    static Mcp.Stdio.Builder stdio() {
        return MCP_API.isEnabled()
            ? McpStdioContainer.builder()
            : ExistingMcpContainer.builder();
    }
}
