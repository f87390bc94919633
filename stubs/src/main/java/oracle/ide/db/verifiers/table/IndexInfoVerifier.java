/* Stand-in for the IDE platform's verifier of an index edited on a table's editor: while it is not
   editable (an existing index), the index may be neither renamed nor changed. */
package oracle.ide.db.verifiers.table;

import oracle.ide.panels.TraversalException;
import oracle.javatools.db.Index;

public class IndexInfoVerifier {
  private boolean editable = true;

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean canRenameIndex(Index index) {
    return editable;
  }

  public boolean canEditIndex(Index index) {
    return editable;
  }

  /** Refuses an edited index without a name or a column, or a change to one not editable. */
  public void verifyIndex(Index original, Index edited) throws TraversalException {
    if (edited.getName() == null || edited.getName().trim().isEmpty()) {
      throw new TraversalException("An index needs a name.");
    }
    if (edited.getColumnExpressions().length == 0) {
      throw new TraversalException("An index needs at least one column.");
    }
    if (!editable && original != null && !original.getName().equals(edited.getName())) {
      throw new TraversalException("The index can't be renamed.");
    }
  }
}
