package oracle.dbtools.rest.resource.cache;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;

/**
 * A match whose dispatcher may be kept by the {@link ResourceCache} under a key, to answer later
 * requests without loading it again.
 */
public interface CacheableScore extends DispatchScore {
  /**
   * @return the key the dispatcher is kept under
   */
  Object key();

  /**
   * @return the dispatcher that matched
   */
  Dispatchable<ServletRequest> value();
}
