/* Stand-in for the IDE platform's Editor: a view that edits a node, shown in the main window's
   editor area. */
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.view.View;

public abstract class Editor extends View {
  private Context context;

  public Context getContext() {
    return context;
  }

  public void setContext(Context c) {
    context = c;
  }

  /** Called once with the context (its node) before the GUI is asked for. */
  public void open() {
  }
}
