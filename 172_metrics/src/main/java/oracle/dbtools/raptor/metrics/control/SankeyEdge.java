package oracle.dbtools.raptor.metrics.control;

import javafx.beans.NamedArg;

/**
 * An edge whose thickness varies with the weight of the edge. In
 * a sankey control, the width of a sankey edge should be proportional to 
 * its weight.
 */
public class SankeyEdge<T> extends WeightedEdge<T, SankeyVertex<T>, SankeyEdge<T>> {

    /**
     * Creates a new sankey edge.
     * 
     * @param source the source vertex
     * @param dest the destination (target) vertex
     */
    public SankeyEdge(@NamedArg("source") SankeyVertex<T> source,
                      @NamedArg("dest") SankeyVertex<T> dest) {
        super(source, dest);
    }
    
}
