/*
 * Registers one item listener for an id naming a query that no model defines, then waits for the
 * engine's answer. The listener list ties the listener to the item id and a String value type.
 * Registering it queues the bind, which calls onBindEnqueued before registerListeners returns; the
 * outcome arrives later as an onBindError call carrying the id and an exception.
 */
package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;

import org.junit.jupiter.api.Test;

/**
 * A page binds its data objects to engine items through the engine service; an item that no loaded
 * metrics model defines is reported to the listener as a bind error, on the engine's thread.
 */
class EngineBindTest {

    @Test
    void bindingAnUnknownItemReportsABindError() throws Exception {
        // The id is built without parameter maps, so only type, connection and path identify the
        // item.
        URI item = DXIds.newId("sql", "hr", "sessions/nosuch");
        AtomicBoolean enqueued = new AtomicBoolean();
        CompletableFuture<DXError> bindError = new CompletableFuture<>();
        DXListenerList listeners = new DXListenerList();
        listeners.addItemListener(item, String.class, new DXItemListener<String>() {
            @Override
            public void onBindEnqueued() {
                enqueued.set(true);
            }

            @Override
            public void onBind(DXBindEvent event) {
                // A successful bind completes the future exceptionally, so get below throws
                // instead of returning and the test fails.
                bindError.completeExceptionally(new AssertionError("bound to an unknown item"));
            }

            @Override
            public void onBindError(DXError event) {
                bindError.complete(event);
            }

            // Updates and connection events play no part here and are ignored.
            @Override
            public void onUpdate(DXItemUpdateEvent<String> event) {
            }

            @Override
            public void onConnect(DXConnectionEvent event) {
            }

            @Override
            public void onDisconnect(DXConnectionEvent event) {
            }
        });

        DXService.registerListeners(listeners);
        // This is checked straight after registration, so enqueueing must happen during the call,
        // before any engine answer.
        assertTrue(enqueued.get());
        // The error arrives asynchronously, so the test blocks up to ten seconds; a timeout fails
        // it.
        DXError error = bindError.get(10, TimeUnit.SECONDS);
        assertEquals(item, error.getId());
        // The message itself is passed as the failure text, so a mismatch shows what the engine
        // said.
        assertTrue(error.getException().getMessage().contains("not found"), error.getException().getMessage());
    }
}
