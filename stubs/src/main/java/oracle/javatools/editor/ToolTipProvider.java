/* Stand-in for the IDE platform's ToolTipProvider: the tool tip an editor pane shows at a point
   (null: none from this provider). */
package oracle.javatools.editor;

import java.awt.event.MouseEvent;

public interface ToolTipProvider {
  String getToolTipText(BasicEditorPane pane, MouseEvent e);
}
