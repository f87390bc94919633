/*
 * Teradata plugins implement this for name truncation, quoting and the data move column delimiter.
 */
package oracle.dbtools.migration.workbench.plugin;

public interface TeradataMachine {
  public static final String NULLIF_FILLER_PREFIX = "NL_";
  public static final String GEO_BOUNDFILLER_PREFIX = "GEO_";
  
  public String trunk30(String name);
  
  public String quote(String name);
  
  public String getDataMoveColumnDelimiter();
}
