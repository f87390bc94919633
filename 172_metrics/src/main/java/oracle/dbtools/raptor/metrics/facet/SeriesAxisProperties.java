package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.chart.NumberAxis;

/**
 * A specialized monitor used to calculate all series axis properties, e.g ranges.
 * As the axis is an active axis, this should be on the associated monitor rather than in the control.
 * Otherwise, the axis would need to be recalculated each time as the window moves. However - due to static
 * binding - the settings may need to be transferred to the linked target. This is what the phase is for.
 *
 */
public abstract class SeriesAxisProperties extends AbstractNumericAxisProperties
{
    private final IntegerProperty tickIntervalCountProperty = new SimpleIntegerProperty(this, "tickIntervalCount", 10);

    /**
     * Obtain the number of time intervals shown in the control
     *
     * @return Tick Interval Count
     */
    public int getTickIntervalCount()
    {
        return tickIntervalCountProperty.get();
    }

    /**
     * Set the number of time intervals shown in the control.
     *
     * @param tickIntervalCount The tickIntervalCount to set
     */
    public void setTickIntervalCount(int tickIntervalCount)
    {
        tickIntervalCountProperty.set(tickIntervalCount);
    }

    /**
     * Return the Tick Interval Count Property.
     *
     * @return The correct tickIntervalCount property.
     */
    public IntegerProperty tickIntervalCountProperty()
    {
        return tickIntervalCountProperty;
    }

    private final DoubleProperty lowerBound = new SimpleDoubleProperty();
    private final DoubleProperty upperBound = new SimpleDoubleProperty();
    private final DoubleProperty tickUnit = new SimpleDoubleProperty();

    @Override
    void initialize(NumberAxis axis)
    {
        super.initialize(axis);

        // Initialize the bindings to our fixed values
        axis.autoRangingProperty().bind(falseValue);
        // Auto ranging is switched off, so the axis shows only the bounds set here.
        axis.tickUnitProperty().bind(tickUnit);
        axis.upperBoundProperty().bind(upperBound);
        axis.lowerBoundProperty().bind(lowerBound);

        // Start values keep the axis valid before the first update.
        tickUnit.set(1);
        upperBound.set(1);
        lowerBound.set(0);
    }

    double[] update()
    {
        // Scroll the next update
        double toValue = System.currentTimeMillis();
        // The window spans tickIntervalCount intervals back from now; at 1000 per tick and 10
        // ticks it covers the last 10000 ms.
        double fromValue = toValue - (getTickIntervalAsDouble() * getTickIntervalCount());

        // Update the ranges - to ensure they update in the correct order
        tickUnit.set(getTickIntervalAsDouble());
        upperBound.set(toValue);
        lowerBound.set(fromValue);

        // Returns the window as from, to.
        return new double[] { fromValue, toValue };
    }

    /**
     * Obtain the Tick Interval as a double. This can be in terms of any units (e.g time, count etc)
     *
     * @return The as a double
     */
    abstract double getTickIntervalAsDouble();
}
