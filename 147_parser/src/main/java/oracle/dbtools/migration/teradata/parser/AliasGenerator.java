package oracle.dbtools.migration.teradata.parser;

/**
 * Hands out the table aliases the translation adds to rewritten queries (ALIAS1, ALIAS2, ...);
 * a new generator starts again at 1.
 */
public class AliasGenerator {
  private int _next = 1;

  public String getNextAlias() {
    return "ALIAS" + _next++;
  }
}
