package oracle.dbtools.raptor.metrics.control;

/**
 * A vertex with a floating point height.
 *
 */
public class WeightedVertex<T, V extends WeightedVertex<T, V, E>, E extends WeightedEdge<T, V, E>>
    extends LocatedVertex<T, V, E>
{
    // *****************************************************************************************************************
    // VARIABLES
    // *****************************************************************************************************************

    // HEIGHT
    private double height;




    // *****************************************************************************************************************
    // GETTERS/SETTERS
    // *****************************************************************************************************************

    /**
     * Returns the weight of this weighted vertex. This value is defined as the maximum of the in-weight (i.e. the
     * total weight of the vertex's in-edges) and the out-weight.
     *
     * @return the weight of this weighted vertex
     */

    public double getWeight()
    {
        // In-weight and out-weight are summed separately and the larger is returned. In-edges
        // weighing 2 and 3 with one out-edge weighing 4 give max(5, 4) = 5. A vertex with no edges
        // has weight 0.
        double inWeight = 0;

        for (E e : getInEdges())
        {
            inWeight += e.getWeight();
        }

        double outWeight = 0;

        for (E e : getOutEdges())
        {
            outWeight += e.getWeight();
        }

        return Math.max(inWeight, outWeight);
    }




    /**
     * The height is stored independently of the weight and nothing here recomputes it.
     */
    public double getHeight()
    {
        return height;
    }




    public void setHeight(double height)
    {
        this.height = height;
    }
}
