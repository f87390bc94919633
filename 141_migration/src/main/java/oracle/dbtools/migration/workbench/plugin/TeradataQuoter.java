/*
 * Wraps an identifier in double quotes unless it already begins with one.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.workbench.core.Quoter;

public class TeradataQuoter
  implements Quoter
{
  public String quoteIdentifier(String identifier)
  {
    if (!identifier.startsWith("\""))
    {
      identifier = "\"" + identifier + "\"";
      return identifier;
    }
    return identifier;
  }
}
