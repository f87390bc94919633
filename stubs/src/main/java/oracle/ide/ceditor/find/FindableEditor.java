/* Stand-in for the IDE platform's FindableEditor: an editor whose text can be searched. */
package oracle.ide.ceditor.find;

import oracle.javatools.editor.BasicEditorPane;

public interface FindableEditor {
  BasicEditorPane getFocusedEditorPane();
}
