/* Stand-in for the IDE platform's PopupManager: shows the context menu of an editor pane. */
package oracle.javatools.editor;

import java.awt.event.MouseEvent;

public interface PopupManager {
  void showPopup(BasicEditorPane editor, MouseEvent e);

  void hidePopup(BasicEditorPane editor);
}
