/*
 * Contract for class replacements: it takes the whole text and the match and returns the new whole
 * text.
 */
package oracle.dbtools.raptor.migration.applications.scanner;

public abstract interface IScanner
{
  public abstract String doReplacement(String paramString1, String paramString2);
}
