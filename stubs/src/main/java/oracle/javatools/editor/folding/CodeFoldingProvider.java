/* Stand-in for the IDE platform's CodeFoldingProvider: makes an editor's folding model and keeps
   it up to date as the text changes; offers the margin's menu. */
package oracle.javatools.editor.folding;

import javax.swing.JPopupMenu;

import oracle.javatools.editor.BasicEditorPane;

public interface CodeFoldingProvider {
  CodeFoldingModel createModel(BasicEditorPane pane);

  void insertUpdate(CodeFoldingModel model, int offset, int length);

  void removeUpdate(CodeFoldingModel model, int offset, int length);

  JPopupMenu getPopupMenu();
}
