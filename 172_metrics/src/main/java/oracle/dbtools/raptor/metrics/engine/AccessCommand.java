/*
 * Runs a query against the engine and reports the outcome to an optional callback. Checked engine
 * errors and runtime exceptions are both caught and wrapped, so execute itself does not throw
 * them. The callback runs later, as a notification queued on the context's execution service, not
 * on the calling path.
 */
package oracle.dbtools.raptor.metrics.engine;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;
import oracle.dbtools.raptor.metrics.listener.DXError;

abstract class AccessCommand<T> extends Command {

    private final Context context;
    private final DXAccessCallback<T> callback;

    AccessCommand(Context context, DXAccessCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    void execute() {
        T result = null;
        DXException exception = null;

        try {
            result = executeImpl();
        }
        catch (DXException ex) {
            exception = ex;
        }
        catch (RuntimeException ex) {
            // Runtime exceptions are wrapped so the callback always receives a DXException.
            exception = new DXException(ex);
        }

        // Without a callback the result and any error are dropped.
        if (callback != null) {
            // On success the exception is null; on failure the result stays null.
            DXError status = new DXError(null, exception);
            // Copied into an effectively final local so the anonymous notification can capture it.
            T finalResult = result;
            context.getExecutionService().addNotification(new Notification() {
                @Override
                void execute() {
                    callback.onComplete(status, finalResult);
                }
            });
        }
    }

    abstract T executeImpl();

}
