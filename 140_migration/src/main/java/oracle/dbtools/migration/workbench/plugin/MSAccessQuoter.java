package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * Implementation of {@code Quoter} interface for MS Access platform
 */
public class MSAccessQuoter implements Quoter
{
  /**
   * {@inheritDoc}
   */
  public String quoteIdentifier(String name)
  {
    // Names already starting with "[" are returned as they are, so quoting twice never gives
    // "[[x]]". A null name throws.
    if (name.startsWith("[")) // we suppose that if name starts with a quotation mark we don't need to add another one
      return name;            // for example it may happen with algorithms like "ensure unique names"
    else 
      return "[" + name + "]";
  }
}
