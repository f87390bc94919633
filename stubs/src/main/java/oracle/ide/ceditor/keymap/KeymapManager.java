/* Stand-in for the IDE platform's KeymapManager: holds the code editor's key map. */
package oracle.ide.ceditor.keymap;

public final class KeymapManager {
  private static final KeymapManager INSTANCE = new KeymapManager();
  private final EditorKeyStrokes editorKeyStrokes = new EditorKeyStrokes();

  public static KeymapManager getInstance() {
    return INSTANCE;
  }

  public EditorKeyStrokes getEditorKeyStrokes() {
    return editorKeyStrokes;
  }
}
