/* Stand-in for the IDE platform's LineNavigationPoint: a line (and column) in a code editor. */
package oracle.ide.ceditor;

import oracle.ide.Context;
import oracle.ide.navigation.NavigationPoint;

public class LineNavigationPoint implements NavigationPoint {
  private final Context context;
  private final int line;
  private final int column;

  public LineNavigationPoint(Context context, int line, int column, boolean select) {
    this.context = context;
    this.line = line;
    this.column = column;
  }

  public void navigate() {
    if (context.getView() instanceof CodeEditor) {
      ((CodeEditor) context.getView()).setCaretLine(line);
    }
  }
}
