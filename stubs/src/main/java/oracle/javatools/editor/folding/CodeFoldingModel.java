/* Stand-in for the IDE platform's CodeFoldingModel: the foldable regions of a document. */
package oracle.javatools.editor.folding;

public interface CodeFoldingModel {
}
