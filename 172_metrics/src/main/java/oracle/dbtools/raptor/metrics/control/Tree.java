package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

/**
 * A {@link Graph} which is a tree by construction.
 */
public class Tree<T, V extends Vertex<T, V, E>, E extends Edge<T, V, E>> extends Graph<T, V, E> {

    private V root;
    
    public V getRoot() {
        verifyGlobal();
        return root;
    }

    @Override
    protected boolean beforeAddEdge(E edge) {
        if (!super.beforeAddEdge(edge)) {
            return false;
        }

        final V dest = edge.getDest();
        if (dest.getInDegree() > 0) {
            /**
             * Each vertex can have at most one parent vertex, since the
             * graph is a tree.
             */
            return false;
        }
        
        return true;
    }

    @Override
    protected void afterRemoveEdge(E edge) {
        edge.setGraph(null);
        final V source = edge.getSource();
        final V dest = edge.getDest();
        source.getDestToOutEdgeMap().remove(dest);
        dest.getSourceToInEdgeMap().remove(source);
        
        /**
         * Remove all edges leaving the detached child.
         */
        final List<E> outEdges = new ArrayList<>(dest.getOutEdges());
        for (E outEdge : outEdges) {
            getEdges().remove(outEdge);
        }
        final ObservableList<V> vertices = getModifiableVertices();
        vertices.remove(dest);
        
        if (getEdges().isEmpty()) {
            /**
             * Remove root node as well.
             */
            vertices.remove(edge.getSource());
        }
        
        notifyChanges();
    }

    @Override
    protected void calculateGlobal() {
        super.calculateGlobal();
        root = null;
        
        /**
         * Determine the root.
         */
        for (V vertex : getVertices()) {
            if (vertex.getInDegree() == 0) {
                root = vertex;
                break;
            }
        }        
    }
}
