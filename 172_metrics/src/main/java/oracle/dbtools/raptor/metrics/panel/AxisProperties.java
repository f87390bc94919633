package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.util.StringConverter;

/**
 * The AxisProperties class binds the properties of a NumberAxis from a chart into the monitor.
 */
public abstract class AxisProperties extends AbstractFacetObject
{
    /**
     * A constant false that autoRanging is bound to, so the axis range is always set by this
     * object rather than computed by the chart.
     */
    final BooleanProperty falseValue;

    private final ObjectProperty<StringConverter<Number>> tickLabelFormatter;

    /**
     * Default constructor.
     */
    public AxisProperties()
    {
        this.falseValue = new SimpleBooleanProperty( false );

        this.tickLabelFormatter = new SimpleObjectProperty<StringConverter<Number>>();
    }

    /**
     * Get the tick format.
     * 
     * @return Tick format
     */
    public String getTickFormat()
    {
        return this.getValueHelper().getTickFormat();
    }

    /**
     * Set the tick format.
     * 
     * @param tickFormat  Tick format
     */
    public void setTickFormat( final String tickFormat )
    {
        this.getValueHelper().setTickFormat( tickFormat );
    }

    /**
     * Get the tick format property.
     * 
     * @return Tick format property
     */
    public StringProperty tickFormatProperty()
    {
        return this.getValueHelper().tickFormatProperty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends Node> getBindToClass()
    {
        return NumberAxis.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass()
    {
        return AxisProperties.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getBindCardinality()
    {
        // At most one axis-properties object binds to each axis.
        return 1;
    }

    /**
     * Get the value helper.
     * 
     * @return Value helper
     */
    abstract AxisValueHelper getValueHelper();

    /**
     * Convert the provided value to a double.
     * 
     * @param value  Value
     * 
     * @return Converted value
     */
    double convertValueToDouble( final Object value )
    {
        return this.getValueHelper().convertValueToDouble( value );
    }

    /**
     * Initialize the axis.
     * 
     * @param axis  Axis
     */
    void initialize( final NumberAxis axis )
    {
        // A bound property cannot be set directly any more; any later setAutoRanging or
        // setTickLabelFormatter call on the axis throws.
        axis.autoRangingProperty().bind( this.falseValue );
        axis.tickLabelFormatterProperty().bind( this.tickLabelFormatter );

        this.tickLabelFormatter.set( new StringConverter<Number>()
        {
            @Override
            public String toString( final Number object )
            {
                // Each tick is converted back to the bound value type and then formatted with the
                // tick format.
                return AxisProperties.this.getValueHelper().formatDouble( object.doubleValue() );
            }

            @Override
            public Number fromString( final String string )
            {
                // Parsing is not supported; tick labels are only ever formatted.
                return null;
            }
        } );
    }
}
