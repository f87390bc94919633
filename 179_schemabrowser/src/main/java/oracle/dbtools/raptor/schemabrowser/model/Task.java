package oracle.dbtools.raptor.schemabrowser.model;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A background task of the Schema Browser that reads a list of items.
 */
public interface Task<T> {
  /** The items read, once the task is done. */
  List<T> getResult() throws InterruptedException, ExecutionException;
}
