/* Stand-in for the IDE platform's AbstractFindToolbarController: find bars by the editor pane they
   search. */
package oracle.ide.ceditor.find;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.javatools.editor.BasicEditorPane;

public abstract class AbstractFindToolbarController implements FindToolbarController {
  private static final Map<BasicEditorPane, FindToolbarController> CONTROLLERS = new WeakHashMap<>();
  private final BasicEditorPane pane;

  protected AbstractFindToolbarController(BasicEditorPane pane) {
    this.pane = pane;
    synchronized (CONTROLLERS) {
      CONTROLLERS.put(pane, this);
    }
  }

  /** The find bar of the pane, or null. */
  public static FindToolbarController getFindController(BasicEditorPane pane) {
    synchronized (CONTROLLERS) {
      return CONTROLLERS.get(pane);
    }
  }

  public void dispose() {
    synchronized (CONTROLLERS) {
      CONTROLLERS.remove(pane);
    }
  }
}
