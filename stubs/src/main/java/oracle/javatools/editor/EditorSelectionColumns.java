/* Stand-in for the IDE platform's EditorSelectionColumns: a block selection of columns, which needs
   a font whose characters are all of one width. */
package oracle.javatools.editor;

import java.awt.FontMetrics;

public class EditorSelectionColumns extends EditorSelection {
  @Override
  public boolean canSupportEditor(BasicEditorPane pane) {
    return isEditorFixedWidthFont(pane);
  }

  /** Whether the pane's font gives every character the same width. */
  public static boolean isEditorFixedWidthFont(BasicEditorPane pane) {
    FontMetrics fm = pane.getFontMetrics(pane.getFont());
    return fm.charWidth('i') == fm.charWidth('W');
  }
}
