/*
 * Wraps a transport provider so that a close task runs at most once, either when a session closes
 * or after the transport closes gracefully. setSessionFactory wraps every session the factory
 * creates in a SessionCloseWatcher whose close() calls shutdown, and closeGracefully calls
 * shutdown after the target finishes. The closed flag is shared by both paths; notifyClients
 * passes straight through.
 */
package oracle.dbtools.mcp.api;

import com.fasterxml.jackson.core.type.TypeReference;

import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerSession;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import reactor.core.publisher.Mono;

public class TransportCloseWatcher implements McpServerTransportProvider {
    private final McpServerTransportProvider target;
    /**
     * Holds a single task; onClose replaces it, and it starts as a no-op.
     */
    private Runnable onClose;
    private final AtomicBoolean closed;

    private TransportCloseWatcher(McpServerTransportProvider target) {
        this.target = target;
        this.onClose = () -> { };
        this.closed = new AtomicBoolean();
    }

    public static TransportCloseWatcher of(McpServerTransportProvider target) {
        return new TransportCloseWatcher(target);
    }

    @Override
    public void setSessionFactory(McpServerSession.Factory sessionFactory) {
        // Every session is wrapped with this watcher's shutdown, so the first session to close
        // triggers the task.
        target.setSessionFactory(sessionTransport -> new SessionCloseWatcher(sessionFactory.create(sessionTransport), this::shutdown));
    }

    @Override
    public Mono<Void> notifyClients(String method, Object params) {
        return target.notifyClients(method, params);
    }

    /**
     * compareAndSet lets only the first caller run the task: if a session close and then
     * closeGracefully both arrive, the second sees true and skips it.
     */
    private void shutdown() {
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public Mono<Void> closeGracefully() {
        // then() subscribes to shutdown only after the target completes; if the target's Mono
        // fails, the error propagates and shutdown does not run on this path.
        return target.closeGracefully()
                .then(Mono.fromRunnable(this::shutdown));
    }

    public void onClose(Runnable onClose) {
        // A null task is stored as a no-op, so shutdown never has to check for null.
        this.onClose = onClose == null ? () -> {} : onClose;
    }

    private static class SessionCloseWatcher extends McpServerSession {
        private final McpServerSession target;
        private final Runnable onClose;

        public SessionCloseWatcher(McpServerSession target, Runnable onClose) {
            // The superclass gets nulls, but every method shown here delegates to target, so these
            // overrides never read that inherited state.
            super(null, null, null, null, null, null);
            this.target = target;
            this.onClose = onClose;
        }

        @Override
        public String getId() {
            return target.getId();
        }

        @Override
        public void init(McpSchema.ClientCapabilities clientCapabilities, McpSchema.Implementation clientInfo) {
            target.init(clientCapabilities, clientInfo);
        }

        @Override
        public <T> Mono<T> sendRequest(String method, Object requestParams, TypeReference<T> typeRef) {
            return target.sendRequest(method, requestParams, typeRef);
        }

        @Override
        public Mono<Void> sendNotification(String method) {
            return target.sendNotification(method);
        }

        @Override
        public Mono<Void> sendNotification(String method, Object params) {
            return target.sendNotification(method, params);
        }

        @Override
        public Mono<Void> handle(McpSchema.JSONRPCMessage message) {
            return target.handle(message);
        }

        @Override
        public Mono<Void> closeGracefully() {
            // Delegates only; a graceful session close does not run onClose, which only close()
            // triggers.
            return target.closeGracefully();
        }

        @Override
        public String toString() {
            return target.toString();
        }

        @Override
        public void close() {
            // The inner session is closed directly before onClose runs.
            target.close();
            onClose.run();
        }
    }
}
