package oracle.jdeveloper.db.adapter;

import java.util.Hashtable;

import oracle.jdevimpl.db.adapter.DatabaseProviderFactory1212;
import oracle.jdevimpl.db.adapter.ReferenceWorker;

/**
 * Object factory that is used to return a Database provider.  Uses the legacy reference worker
 * unless the superclass worker is requested.
 */
@Deprecated
public class DatabaseProviderFactory extends DatabaseProviderFactory1212 {
  protected ReferenceWorker getReferenceWorker(boolean batch, Hashtable env) {
    // Non-batch lookups use the legacy worker; batch lookups use the superclass worker.
    return batch ? super.getReferenceWorker(batch, env) : ReferenceWorker.createLegacyWorker();
  }
}
