/* Stand-in for the IDE platform's EditorFactory: makes editor panes. */
package oracle.ide.ceditor.keymap;

import oracle.javatools.editor.BasicEditorPane;

public final class EditorFactory {
  private EditorFactory() {
  }

  public static BasicEditorPane createIdeEditorPane() {
    return new BasicEditorPane();
  }

  /** A pane whose keys are those of the IDE and of the given contexts (the IDE's keys here). */
  public static BasicEditorPane createIdeEditorPane(oracle.ide.keyboard.KeyStrokeContext[] contexts) {
    return new BasicEditorPane();
  }

  /** A pane for a panel of its own (outside the IDE's editors). */
  public static BasicEditorPane createStandaloneEditorPane() {
    return new BasicEditorPane();
  }
}
