package oracle.dbtools.raptor.metrics.control;

/**
 * Specialized {@link WeightedVertex} which shows up as a rectangle in a sankey 
 * diagram. In a sankey diagram, a sankey vertex's height corresponds to the
 * vertex weight.
 */
public class SankeyVertex<T> extends WeightedVertex<T, SankeyVertex<T>, SankeyEdge<T>> {
    
}
