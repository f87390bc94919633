package oracle.dbtools.raptor.backgroundTask;

import java.util.EventObject;

/**
 * A change of a background task (its state, message or progress).
 */
public class RaptorTaskEvent extends EventObject {
  public RaptorTaskEvent(RaptorTaskDescriptor descriptor) {
    super(descriptor);
  }

  public RaptorTaskDescriptor getTaskDescriptor() {
    return (RaptorTaskDescriptor) getSource();
  }
}
