/*
 * Defines the API for running an MCP server over stdio. Mcp.Stdio.Builder collects the streams,
 * close tasks and services, and build() hands them to a subclass through newContainer.
 * Mcp.Container.Builder wraps a transport provider in a TransportCloseWatcher, opens a sync server
 * specification on it, and lets each Feature configure that specification through the Definition
 * view, while find delegates to the supplied Context. stdio() is the entry point that picks the
 * concrete builder.
 */
package oracle.dbtools.mcp.api;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

public abstract class Mcp {
    public interface Stdio extends AutoCloseable {
        @Override
        void close();

        public static abstract class Builder {
            private OutputStream output;
            private InputStream input;
            /**
             * Task list that the containers run in insertion order once the transport closes.
             */
            private final List<Runnable> onClose;

            protected Builder() {
                input = System.in;
                output = System.out;
                onClose = new ArrayList<>();
            }

            /**
             * Final, so subclasses supply only newContainer; each call invokes newContainer again.
             */
            public final Stdio build() {
                return newContainer();
            }

            /**
             * Returns the live list rather than a copy, so tasks added through it are also run.
             */
            public List<Runnable> onClose() {
                return onClose;
            }

            public Builder onClose(Runnable task) {
                onClose.add(task);
                return this;
            }

            public InputStream input() {
                return input;
            }

            public Builder input(InputStream input) {
                this.input = input;
                return this;
            }

            public OutputStream output() {
                return output;
            }

            public Builder output(OutputStream output) {
                this.output = output;
                return this;
            }

            public abstract <T> Builder set(Class<T> serviceType, T service); 

            protected abstract Stdio newContainer();

            /**
             * True only when the first argument is exactly "-mcp": {"-mcp","x"} gives true,
             * {"x","-mcp"} and an empty array give false.
             */
            public boolean enabled(String[] args) {
                return args.length > 0 && args[0].equals("-mcp");
            }

            public abstract <T> Optional<T> find(Class<T> type);
        }
    }


    public interface Container extends AutoCloseable {
        @Override
        void close();

        public static abstract class Builder implements Mcp.Definition {
            private final Mcp.Context context;
            private final McpServer.SyncSpecification<?> specification;
            private final TransportCloseWatcher closeWatcher;

            /**
             * The watcher must exist before McpServer.sync is called, because the server is built
             * on the wrapped provider so that session closes reach the watcher.
             */
            protected Builder(Mcp.Context context, McpServerTransportProvider transportProvider) {
                this.context = context;
                this.closeWatcher = TransportCloseWatcher.of(transportProvider);
                this.specification = McpServer.sync(closeWatcher);
            }

            public Mcp.Context context() {
                return context;
            }

            @Override
            public <T> Optional<T> find(Class<T> service) {
                return context().find(service);
            }

            @Override
            public McpServer.SyncSpecification<?> specification() {
                return specification;
            }

            /**
             * The feature is configured at once, so features apply in the order they are
             * registered.
             */
            public Builder register(Mcp.Feature feature) {
                feature.configure(this);
                return this;
            }

            /**
             * Each Feature found by ServiceLoader is registered in discovery order.
             */
            public Builder loadFeatures() {
                ServiceLoader.load(Mcp.Feature.class)
                    .forEach(this::register);
                return this;
            }

            public abstract Mcp.Container build();

            /**
             * Replaces the watcher's single close task rather than adding one, so only the last
             * task given here runs.
             */
            public Builder onClose(Runnable task) {
                closeWatcher.onClose(task);
                return this;
            }
        }
    }


    public interface Feature {
        void configure(Mcp.Definition definition);
    }


    public interface Definition extends Mcp.Context {
        McpServer.SyncSpecification<?> specification();
    }


    public interface Context {
        <T> Optional<T> find(Class<T> type);
    }


    public static Mcp.Stdio.Builder stdio() {
        return McpStdioContainers.stdio();
    }
}
