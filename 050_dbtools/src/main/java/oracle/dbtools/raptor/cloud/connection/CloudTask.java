package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * A background task working on a cloud connection, named by {@link #getConnectionName()}.
 */
public abstract class CloudTask<V> extends RaptorTask<V> {
  public CloudTask(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
    super(name, indeterminate, runMode);
  }

  /** The name of the cloud connection the task works on. */
  protected abstract String getConnectionName();
}
