/*
 * Builds and starts an MCP sync server on stdio inside the constructor, with a fixed set of five
 * tools and one prompt. The Builder keeps services in a Services map, and find supplies the
 * ObjectMapper and ScriptRunnerContext, creating new ones when none were set. The transport is
 * wrapped in a TransportCloseWatcher whose close path calls shutdown, which runs the builder's
 * close tasks once. close() only closes the sync server.
 */
package oracle.dbtools.mcp.container;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.api.TransportCloseWatcher;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ExistingMcpContainer implements Mcp.Stdio {
    private final McpSyncServer syncServer;
    private final AtomicBoolean closed = new AtomicBoolean();
    private final Runnable onClose;

    public ExistingMcpContainer(Builder builder) {
        // Disable stdio Transport logging
        Logger.getLogger("io.modelcontextprotocol.server.transport.StdioServerTransportProvider").setLevel(Level.OFF);

        // The banner goes to stderr because stdout is the default output stream and carries the
        // protocol messages.
        System.err.println("---------- MCP SERVER STARTUP ----------");
        System.err.println("MCP Server started successfully on " + new Date());
        System.err.println("Press Ctrl+C to stop the server");
        System.err.println("----------------------------------------");

        // Runs before the tools below are created.
        SQLCLServices.getInstance().registerServices();

        TransportCloseWatcher transportProvider = TransportCloseWatcher.of(
            new StdioServerTransportProvider(
                builder.find(ObjectMapper.class).orElseGet(ObjectMapper::new),
                builder.input(),
                builder.output()
            )
        );

        // The lambda reads builder.onClose() when it runs, so tasks added to the builder's list
        // after build are still run.
        onClose = () -> builder.onClose().forEach(Runnable::run);

        // The onClose field is assigned first, so shutdown never sees it unset.
        transportProvider.onClose(this::shutdown);

        // One context instance is shared by all five tools.
        ScriptRunnerContext ctx = builder.find(ScriptRunnerContext.class)
            .orElseGet(ScriptRunnerContext::new);

        // resources(true, true) enables resource subscription and list-change notifications.
        syncServer = McpServer.sync(transportProvider)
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

    public static Builder builder() {
        return new Builder();
    }

    private void shutdown() {
        // A second guard beside the watcher's own, so the builder's tasks run once even if
        // shutdown is reached twice.
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public void close() {
        // The builder's close tasks are not run directly here; they run only when the transport
        // watcher calls shutdown.
        syncServer.close();
    }

    /**
     * Inherits the System.in and System.out defaults from Mcp.Stdio.Builder.
     */
    public static class Builder extends Mcp.Stdio.Builder {
        private final Services services;

        private Builder() {
            services = Services.of();
        }

        @Override
        protected ExistingMcpContainer newContainer() {
            return new ExistingMcpContainer(this);
        }

        @Override
        public <T> Builder set(Class<T> serviceType, T service) {
            services.set(serviceType, service);
            return this;
        }

        @Override
        public <T> Optional<T> find(Class<T> service) {
            return services.find(service);
        }
    }
}
