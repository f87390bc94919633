package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * An edge with a floating point weight.
 *
 */
public class WeightedEdge<T, V extends WeightedVertex<T, V, E>, E extends WeightedEdge<T, V, E>>
    extends LocatedEdge<T, V, E>
{
    // *****************************************************************************************************************
    // VARIABLES
    // *****************************************************************************************************************

    // WEIGHT
    private final DoubleProperty weightProperty = new SimpleDoubleProperty(this, "weight")

    {
        @Override
        protected void invalidated()
        {
            // Every weight change, including one set on a property bound to this one, notifies the
            // edge's listeners. Setting the same value does not invalidate the property.
            WeightedEdge.this.notifyChanges();
        }
    };




    // *****************************************************************************************************************
    // CONSTRUCTION
    // *****************************************************************************************************************

    /**
     * Creates a new edge with with the specified source and destination vertices.
     *
     * @param source the source vertex of this edge
     * @param dest the destination vertex of this edge
     */
    public WeightedEdge(V source, V dest)
    {
        // The weight starts at 0 until set.
        super(source, dest);
    }




    // *****************************************************************************************************************
    // GETTERS/SETTERS
    // *****************************************************************************************************************

    public double getWeight()
    {
        return weightProperty.get();
    }




    public void setWeight(double weight)
    {
        weightProperty.set(weight);
    }




    public DoubleProperty weightProperty()
    {
        return weightProperty;
    }
}
