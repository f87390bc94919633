/* Stand-in for the IDE platform's BasicEditorPaneContainer: a view that holds editor panes. */
package oracle.javatools.editor;

public interface BasicEditorPaneContainer {
  BasicEditorPane getFocusedEditorPane();
}
