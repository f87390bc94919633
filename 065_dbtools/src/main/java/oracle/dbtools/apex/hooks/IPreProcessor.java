package oracle.dbtools.apex.hooks;

import oracle.dbtools.apex.ModApexContext;

/**
 * A hook that acts on a request before its procedure runs.
 */
public interface IPreProcessor extends IProcessor {
  STATUS preProcess(ModApexContext ctx);
}
