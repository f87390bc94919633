package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.NumberAxis;

/**
 * An abstract floating axis class.
 */
public abstract class FloatingAxisProperties extends PointAxisProperties {

    /* ---------- > includeZero: BooleanProperty ---------- */

    /**
     * The include zero property.
     */
    private final BooleanProperty includeZeroProperty = new SimpleBooleanProperty(
            this, "includeZero", true);

    /**
     * Indicates whether the axis should include zero.
     */
    public boolean isIncludeZero() {
        return includeZeroProperty.get();
    }

    /**
     * Indicates whether the axis should include zero.
     */
    public void setIncludeZero(boolean includeZero) {
        includeZeroProperty.set(includeZero);
    }

    /**
     * Indicates whether the axis should include zero.
     */
    public BooleanProperty includeZeroProperty() {
        return includeZeroProperty;
    }

    /* ---------- < includeZero: BooleanProperty ---------- */

    /* ---------- > lowerBound: DoubleProperty ---------- */

    /**
     * The lower bound of this axis.
     */
    private final DoubleProperty lowerBound = new SimpleDoubleProperty();

    /* ---------- < lowerBound: DoubleProperty ---------- */

    /* ---------- > upperBound: DoubleProperty ---------- */

    /**
     * The upper bound of this axis.
     */
    private final DoubleProperty upperBound = new SimpleDoubleProperty();

    /* ---------- < upperBound: DoubleProperty ---------- */

    /* ---------- > tickUnit: DoubleProperty ---------- */

    /**
     * The tick interval.
     */
    private final DoubleProperty tickUnit = new SimpleDoubleProperty();

    /* ---------- < tickUnit: DoubleProperty ---------- */

    @Override
    void initialize(NumberAxis axis) {
        super.initialize(axis);
        // Auto ranging is bound off so the bounds and tick computed in update stay in force.
        axis.autoRangingProperty().bind(falseValue);
        axis.tickUnitProperty().bind(tickUnit);
        axis.upperBoundProperty().bind(upperBound);
        axis.lowerBoundProperty().bind(lowerBound);
        // Starting range 0 to 1 with tick 1 holds until the first update.
        tickUnit.set(1);
        upperBound.set(1);
        lowerBound.set(0);
    }

    @Override
    void update(double min, double max) {
        final double floatMin;
        // Pulls an all-positive range down to zero; ranges reaching zero or below keep their
        // minimum.
        if (isIncludeZero() && (min > 0)) {
            floatMin = 0;
        } else {
            floatMin = min;
        }
        // Equal min and max are widened to a non-empty range so the tick is never zero.
        double floatMax = max;
        if (floatMax == floatMin) {
            floatMax = floatMin + Math.max(Math.abs(floatMin), 1);
        }
        double floatTick = (floatMax - floatMin) / getMaximumTickIntervalCount();
        floatTick = getRoundedTickUnit(floatTick);
        tickUnit.set(floatTick);
        // Upper bound is max rounded up to a whole tick: max 37, tick 10 gives 40.
        final double floatUpperBound = floatTick
                * (int) Math.ceil(floatMax / floatTick);
        final double floatLowerBound;
        if (floatMin != 0) {
            // Lower bound is min rounded down to a whole tick: min 5, tick 10 gives 0.
            floatLowerBound = floatTick * Math.floor(floatMin / floatTick);
        } else {
            floatLowerBound = floatMin;
        }
        upperBound.set(floatUpperBound);
        lowerBound.set(floatLowerBound);
    }
}
