/* Stand-in for the IDE platform's EditorManagerImpl: the id of its Split Document command. */
package oracle.ideimpl.editor;

import oracle.ide.Ide;

public class EditorManagerImpl {
  public static final int SPLIT_DOCUMENT_CMD_ID = Ide.findOrCreateCmdID("oracle.ide.editor.SplitDocument");
}
