/*
 * Base for commands that report completion: execute runs executeImpl, turns a failure into a
 * DXException, and queues the callback as a notification on the context's execution service
 * instead of calling it directly.
 */
package oracle.dbtools.raptor.metrics.engine;

import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

abstract class CallbackCommand extends Command {

  private final Context context;
  private final DXOperationCallback callback;

  CallbackCommand(Context context, DXOperationCallback callback) {
    this.context = context;
    this.callback = callback;
  }

// oracle.dbtools.raptor.metrics.engine.Command

  @Override
  void execute() {
    DXException dxException = null;
    try {
      executeImpl();
    } catch (DXException e) {
      dxException = e;
    } catch (RuntimeException e) {
      dxException = new DXException(e);
    }
    if (callback != null) {
      DXError status = new DXError(null, dxException);
      context.getExecutionService().addNotification(new Notification() {
        @Override
        void execute() {
          callback.onComplete(status);
        }
      });
    }
  }

// Command implementation

  abstract void executeImpl();

}
