/* Stand-in for the IDE platform's editor factory of Oracle databases: the dialog sizes its
   libraries use. */
package oracle.ideimpl.db.ora;

import java.awt.Dimension;

public final class OracleDBEditorFactory {
  public static final Dimension NO_PANELS_DIALOG_SIZE = new Dimension(400, 200);
  public static final Dimension SMALL_DIALOG_SIZE = new Dimension(400, 400);

  private OracleDBEditorFactory() {
  }
}
