/* Stand-in for the IDE platform's FindToolbarController: the find bar of an editor pane. */
package oracle.ide.ceditor.find;

public interface FindToolbarController {
  void dispose();
}
