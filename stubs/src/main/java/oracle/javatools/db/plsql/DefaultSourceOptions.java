/* Stand-in for the IDE platform's options of new PL/SQL source (whether it is written as CREATE OR
   REPLACE). */
package oracle.javatools.db.plsql;

public class DefaultSourceOptions {
  private boolean useCreateOrReplace;

  public void setUseCreateOrReplace(boolean b) { useCreateOrReplace = b; }
}
