package oracle.dbtools.apex.hooks;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;

/**
 * A hook that acts on the page a procedure produced before it is sent.
 */
public interface IPostProcessor extends IProcessor {
  STATUS postProcess(ModApexContext ctx, OWAResults results);
}
