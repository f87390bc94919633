/*
 * Monitors a tree-shaped graph of DXRow items and binds to tree controls. Each vertex and edge it
 * creates is bare, and the item passed in is not stored. After the inherited model reset, it
 * applies an initial expansion policy from expansionType, which defaults to ROOT_EXPANDED. The
 * policy is applied only when the tree had no edges before the reset, so a reset of a populated
 * tree leaves expansion flags alone here.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.control.AbstractGraphControl;
import oracle.dbtools.raptor.metrics.control.AbstractTreeControl;
import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Tree;
import oracle.dbtools.raptor.metrics.control.TreeEdge;
import oracle.dbtools.raptor.metrics.control.TreeVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class TreeMonitor extends AbstractGraphMonitor<Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>>, TreeVertex<DXRow>, TreeEdge<DXRow>, BezierComponent> {

    /**
     * Adds no behaviour of its own; it exists so the constructor can hand init a listener tied to
     * this monitor.
     */
    protected class Listener extends AbstractGraphMonitor<Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>>, TreeVertex<DXRow>, TreeEdge<DXRow>, BezierComponent>.Listener {

    }

    public TreeMonitor() {
        init(new Listener());
    }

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
    public Class<?> getBindToClass() {
        return AbstractTreeControl.class;
    }

    @Override
    protected TreeVertex<DXRow> createVertex(DXRow item) {
        // The row is ignored, so the vertex starts with no item of its own.
        return new TreeVertex<>();
    }

    @Override
    protected TreeEdge<DXRow> createEdge(TreeVertex<DXRow> predecessor, TreeVertex<DXRow> successor, DXRow item) {
        // Only the two endpoints are kept; the row argument is not used.
        return new TreeEdge<>(predecessor, successor);
    }

    @Override
    protected void resetModel(AbstractGraphControl<DXRow, Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>>, TreeVertex<DXRow>, TreeEdge<DXRow>, BezierComponent> graphControl) {
        Tree<DXRow, TreeVertex<DXRow>, TreeEdge<DXRow>> model = graphControl.getGraph();
        // Measured before super.resetModel runs, so the choice reflects the tree as it stood
        // before the reset rather than what the reset leaves behind.
        boolean isEmpty = model.getEdges().isEmpty();
        super.resetModel(graphControl);
        if (isEmpty) {
            // Any expansion type other than the two cases below leaves every vertex's expansion
            // state untouched.
            switch (getExpansionType()) {
            default:
                // do nothing
                break;
            case ROOT_EXPANDED:
                // The root can be absent, for example when the reset leaves no vertices, so it is
                // checked before use.
                if (model.getRoot() != null) {
                    model.getRoot().setExpanded(true);
                }
                break;
            case EXPANDED:
                for (TreeVertex<DXRow> vertex : model.getVertices()) {
                    vertex.setExpanded(true);
                }
                break;
            }
        }
    }

}
