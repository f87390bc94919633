/* Stand-in for the IDE platform's EditorKeyStrokes: the code editor's actions by name
   (block-indent, completion-insight, ...), each the host's action of that command. */
package oracle.ide.ceditor.keymap;

import oracle.ide.controller.IdeAction;

public class EditorKeyStrokes {
  /** The editor action of the command named name, or null when there is none. */
  public IdeAction lookupAction(String name) {
    return IdeAction.find(name);
  }
}
