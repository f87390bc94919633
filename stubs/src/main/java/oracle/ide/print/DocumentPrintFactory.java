/* Stand-in for the IDE platform's DocumentPrintFactory: what an editor hands the print manager when
   the user prints its document. */
package oracle.ide.print;

import oracle.ide.Context;

public abstract class DocumentPrintFactory {
  /** Hands the print manager what the context's view prints. */
  public abstract void create(Context context);
}
