package oracle.dbtools.raptor.metrics.control;

import java.util.Collection;

/**
 * A tree layout that leaves the layout model and the layout coordinates unchanged.
 *
 */
public class TreeLayout<T, V extends ExpandableVertex<T, V, E>, E extends ExpandableEdge<T, V, E>>
    extends AbstractTreeLayout<T, V, E>
{
    /**
     * Creates a new tree layout.
     *
     * @param tree the underlying tree
     */
    public TreeLayout(Tree<T, V, E> tree)
    {
        super(tree);
    }




    // *****************************************************************************************************************
    // OVERRIDDEN METHODS
    // *****************************************************************************************************************

    @Override
    protected void adjustLayoutModel(VertexLayout layout)
    {
    }




    /**
     * No conversion is done either, so the layout coordinates are used exactly as stored.
     */
    @Override
    protected void convertLayoutCoordinates(VertexLayout layout, Collection<V> vertices)
    {
    }
}
