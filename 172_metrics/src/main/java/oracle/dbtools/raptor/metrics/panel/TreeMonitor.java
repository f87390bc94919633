/*
 * Builds a tree graph for an AbstractTreeControl from DXRow items and, on the tree's first build
 * only, expands it according to the expansion type. Vertex and edge creation ignore the row item;
 * the base monitor supplies the model and its links. The expansion type defaults to ROOT_EXPANDED.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.AbstractGraphControl;
import oracle.dbtools.raptor.metrics.control.AbstractTreeControl;
import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Tree;
import oracle.dbtools.raptor.metrics.control.TreeEdge;
import oracle.dbtools.raptor.metrics.control.TreeVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class TreeMonitor extends AbstractGraphMonitor<Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>>, TreeVertex<DXRow>, TreeEdge<DXRow>, BezierComponent> {

	private final ObjectProperty<TreeExpansionType> expansionTypeProperty = new SimpleObjectProperty<>(this, "expansionType", TreeExpansionType.ROOT_EXPANDED);

	public TreeExpansionType getExpansionType() {
		return expansionTypeProperty.get();
	}

	public void setExpansionType(TreeExpansionType expansionType) {
		expansionTypeProperty.set(expansionType);
	}

	public ObjectProperty<TreeExpansionType> expansionTypeProperty() {
		return expansionTypeProperty;
	}

	@Override
	protected Class<? extends Node> getBindToClass() {
		return AbstractTreeControl.class;
	}

	@Override
	protected TreeVertex<DXRow> createVertex(DXRow item) {
		return new TreeVertex<>();
	}

	@Override
	protected TreeEdge<DXRow> createEdge(TreeVertex<DXRow> from, TreeVertex<DXRow> to, DXRow item) {
		return new TreeEdge<>(from, to);
	}

	@Override
	protected void resetModel(AbstractGraphControl<DXRow, Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>>, TreeVertex<DXRow>, TreeEdge<DXRow>, BezierComponent> graphControl) {
		Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>> tree = graphControl.getGraph();
		// Checked before the base reset fills the tree, so an empty edge list marks the first
		// build and later resets keep whatever expansion the user chose.
		boolean initialize = tree.getEdges().isEmpty();

		super.resetModel(graphControl);

		if (initialize) {
			// CONTRACTED has no case and leaves every vertex as created.
			switch (getExpansionType()) {
				case ROOT_EXPANDED:
					// A tree without a root is left unexpanded.
					if (tree.getRoot()!= null) {
						tree.getRoot().setExpanded(true);
					}
					break;
				case EXPANDED:
					for (TreeVertex<DXRow> vertex : tree.getVertices()) {
						vertex.setExpanded(true);
					}
					break;
			}
		}
	}

}
