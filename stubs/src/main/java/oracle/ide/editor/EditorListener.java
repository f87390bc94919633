/* Stand-in for the IDE platform's EditorListener. */
package oracle.ide.editor;

public interface EditorListener {
  void editorOpened(Editor editor);

  void editorActivated(Editor editor);

  void editorDeactivated(Editor editor);

  void editorClosed(Editor editor);
}
