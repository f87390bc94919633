package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.dataobject.Formatter;

/**
 * The AxisValueHelper class supports adapting specific bound value types to classes which are usable by the JavaFX
 * charting system. The value helper is used by the bound axis to convert values to and from their bound type.
 */
abstract class AxisValueHelper
{
    private final StringProperty tickFormatProperty;

    /**
     * Default constructor.
     */
    AxisValueHelper()
    {
        // Defaults to "%s", which prints the converted value's plain string form.
        this.tickFormatProperty = new SimpleStringProperty( this, "tickFormat", "%s" );
    }

    /**
     * Get the tick format.
     * 
     * @return Tick format
     */
    String getTickFormat()
    {
        return this.tickFormatProperty.get();
    }

    /**
     * Set the tick format.
     * 
     * @param tickFormat  Tick format
     */
    void setTickFormat( final String tickFormat )
    {
        this.tickFormatProperty.set( tickFormat );
    }

    /**
     * Tick format property.
     * 
     * @return Property
     */
    StringProperty tickFormatProperty()
    {
        return this.tickFormatProperty;
    }

    /**
     * Convert the provided value to a double.
     * 
     * @param value  Value
     * 
     * @return Converted value
     */
    abstract double convertValueToDouble( final Object value );

    /**
     * Convert the provided double to a value.
     * 
     * @param value  Value
     * 
     * @return Converted value
     */
    abstract Object convertDoubleToValue( final double value );

    /**
     * Format the provided value.
     * 
     * @param value  Value
     * 
     * @return Formatted text
     */
    String formatDouble( final double value )
    {
        // Formatting goes through convertDoubleToValue, so a subclass that returns null hands null
        // to Formatter.
        return Formatter.format( this.getTickFormat(), this.convertDoubleToValue( value ) );
    }
}
