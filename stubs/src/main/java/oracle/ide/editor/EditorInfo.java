/* Stand-in for the IDE platform's EditorInfo: an open editor as the editor manager lists it. */
package oracle.ide.editor;

public class EditorInfo {
  private final Editor editor;

  EditorInfo(Editor editor) {
    this.editor = editor;
  }

  public Editor _getEditor() {
    return editor;
  }
}
