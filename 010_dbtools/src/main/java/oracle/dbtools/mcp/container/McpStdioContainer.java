/*
 * Starts an MCP server on stdio like ExistingMcpContainer, but builds it through McpContainer's
 * feature mechanism. The constructor wraps the streams in a transport, passes builder::find as the
 * Context, sets the close task, applies configureServer first and then every ServiceLoader
 * feature, and keeps the built container as the delegate. close() delegates to it.
 */
package oracle.dbtools.mcp.container;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Date;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.mcp.api.Mcp;

public class McpStdioContainer implements Mcp.Stdio {
    private final Mcp.Container delegate;

    private McpStdioContainer(Builder builder) {
        // Disable stdio Transport logging
        Logger.getLogger("io.modelcontextprotocol.server.transport.StdioServerTransportProvider").setLevel(Level.OFF);

        System.err.println("---------- MCP SERVER STARTUP ----------");
        System.err.println("MCP Server started successfully on " + new Date());
        System.err.println("Press Ctrl+C to stop the server");
        System.err.println("----------------------------------------");

        SQLCLServices.getInstance().registerServices();

        var transportProvider = new StdioServerTransportProvider(
            builder.find(ObjectMapper.class).orElseGet(ObjectMapper::new),
            builder.input(),
            builder.output()
        );

        // Reads the builder's list when it runs, so tasks added after build are included.
        Runnable onClose = () -> builder.onClose().forEach(Runnable::run);

        // configureServer is registered before loadFeatures, so server info and capabilities are
        // set before any discovered feature sees the specification.
        delegate = McpContainer.builder(builder::find, transportProvider)
            .onClose(onClose)
            .register(this::configureServer)
            .loadFeatures()
            .build();
    }

    /**
     * Sets the same server info and capabilities as ExistingMcpContainer but adds no tools or
     * prompts; those come only from loaded features.
     */
    private void configureServer(Mcp.Definition definition) {
        definition.specification()
            .serverInfo("sqlcl-mcp-server", "1.0.0")
            .capabilities(McpSchema.ServerCapabilities.builder()
                .resources(true, true)
                .tools(true)
                .prompts(true)
                .logging()
                .build());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Mcp.Stdio.Builder {
        private final Services services;

        private Builder() {
            services = Services.of();
        }

        @Override
        public <T> Builder set(Class<T> serviceType, T service) {
            services.set(serviceType, service);
            return this;
        }

        @Override
        protected McpStdioContainer newContainer() {
            return new McpStdioContainer(this);
        }

        @Override
        public <T> Optional<T> find(Class<T> service) {
            return services.find(service);
        }
    }

    @Override
    public void close() {
        delegate.close();
    }
}
