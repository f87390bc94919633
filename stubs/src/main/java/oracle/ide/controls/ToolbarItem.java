/* Stand-in for the IDE platform's ToolbarItem: a tool bar component standing for an action. */
package oracle.ide.controls;

import javax.swing.Action;

public interface ToolbarItem {
  Action getAction();
}
