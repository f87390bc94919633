/* Stand-in for the IDE platform's EditorSelectionWrap: the usual selection, a run of text that
   wraps from line to line. */
package oracle.javatools.editor;

public class EditorSelectionWrap extends EditorSelection {
}
