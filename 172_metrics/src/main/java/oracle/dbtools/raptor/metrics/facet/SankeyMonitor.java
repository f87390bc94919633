package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.SankeyControl;
import oracle.dbtools.raptor.metrics.control.SankeyEdge;
import oracle.dbtools.raptor.metrics.control.SankeyVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A monitor that monitors data rows and produces a Sankey Diagram in a linked {@link SankeyControl}.
 *
 */
public class SankeyMonitor extends AbstractGraphMonitor<Graph<DXRow, SankeyVertex<DXRow>, SankeyEdge<DXRow>>, SankeyVertex<DXRow>, SankeyEdge<DXRow>, BezierComponent>
{
    protected class Listener extends AbstractGraphMonitor<Graph<DXRow, SankeyVertex<DXRow>, SankeyEdge<DXRow>>, SankeyVertex<DXRow>, SankeyEdge<DXRow>, BezierComponent>.Listener
    {
        protected Listener()
        {
        }
    }

    /**
     * Create a SankeyMonitor
     */
    public SankeyMonitor()
    {
        init(new Listener());
    }

    /**
     * The property name here differs from the getter and setter name.
     */
    private final StringProperty weightColumnProperty = new SimpleStringProperty(this, "weightIDColumn");

    /**
     * Obtain the name of the Column used to provide weight Ids for edge weights. If null, weights are set to 1.
     *
     * @return The weight column
     */
    public String getWeightColumn()
    {
        return weightColumnProperty.get();
    }

    /**
     * Set the edge weight ID column
     *
     * @param weightColumn The column to set
     */
    public void setWeightColumn(String weightColumn)
    {
        weightColumnProperty.set(weightColumn);
    }

    /**
     * Return the Weight Column Property.
     *
     * @return The weight column property.
     */
    public StringProperty weightColumnProperty()
    {
        return weightColumnProperty;
    }

    @Override
    public Class<?> getBindToClass()
    {
        return SankeyControl.class;
    }


    @Override
    protected SankeyVertex<DXRow> createVertex(DXRow vertex)
    {
        // The row is not used; each vertex starts empty.
        return new SankeyVertex<>();
    }

    @Override
    protected SankeyEdge<DXRow> createEdge(SankeyVertex<DXRow> v1, SankeyVertex<DXRow> v2, DXRow e)
    {
        SankeyEdge<DXRow> edge = new SankeyEdge<>(v1, v2);

        String column = getWeightColumn();
        // Without a weight column every edge weighs 1.0, so flow counts rows.
        double weight = 1.0;
        if (column != null)
        {
            // The column must hold a Double value; with no value present, get fails while the edge
            // is built.
            weight = e.get(column, Double.class).get();
        }

        edge.setWeight(weight);
        return edge;
    }
}
