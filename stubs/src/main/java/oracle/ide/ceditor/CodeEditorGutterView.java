/* Stand-in for the IDE platform's CodeEditorGutterView: the gutter of a code editor as a view. */
package oracle.ide.ceditor;

import java.awt.Component;

import oracle.ide.view.View;

public class CodeEditorGutterView extends View {
  private final CodeEditor editor;

  public CodeEditorGutterView(CodeEditor editor) {
    this.editor = editor;
  }

  public Component getGUI() { return editor.getGutter(); }
  public View owner() { return editor; }
}
