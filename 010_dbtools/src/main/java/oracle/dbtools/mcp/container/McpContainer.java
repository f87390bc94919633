package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import oracle.dbtools.mcp.api.Mcp;

/**
 * An MCP server over a transport whose tools, prompts and server information come from the
 * features registered on its builder.
 */
public class McpContainer implements Mcp.Container {
    private final McpSyncServer server;

    private McpContainer(McpSyncServer server) {
        this.server = server;
    }

    /** A builder whose features find their services through the context. */
    public static Builder builder(Mcp.Context context, McpServerTransportProvider transportProvider) {
        return new Builder(context, transportProvider);
    }

    @Override
    public void close() {
        server.close();
    }

    public static class Builder extends Mcp.Container.Builder {
        private Builder(Mcp.Context context, McpServerTransportProvider transportProvider) {
            super(context, transportProvider);
        }

        @Override
        public McpContainer build() {
            return new McpContainer(specification().build());
        }
    }
}
