/*
 * Base class for numeric axis settings. It holds a maximum tick interval count, 10 by default, and
 * rounds a tick unit to a "nice" step expressed in multiples of the axis granule.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public abstract class PointAxisProperties extends AbstractNumericAxisProperties {
    private final IntegerProperty maximumTickIntervalCountProperty = new SimpleIntegerProperty(this, "maximumTickIntervalCount", 10);

    public int getMaximumTickIntervalCount() {
        return maximumTickIntervalCountProperty.get();
    }

    public void setMaximumTickIntervalCount(int value) {
        maximumTickIntervalCountProperty.set(value);
    }

    public IntegerProperty maximumTickIntervalCountProperty() {
        return maximumTickIntervalCountProperty;
    }

    abstract void update(double min, double max);

    abstract double getTickGranuleAsDouble();

    /**
     * Scales the tick unit to one digit, rounds it up to 1, 2, 2.5, 5 or 10, then scales back and
     * never goes below one granule. With granule 1, 37 gives 3.7, which rounds to 5, so the result
     * is 50. An input of 0.3 gives 0.5, which is raised to 1. If the granule is not positive, the
     * tick unit is returned unchanged.
     */
    double getRoundedTickUnit(double tickUnit) {
        double tickGranuleAsDouble = getTickGranuleAsDouble();
        if (tickGranuleAsDouble > 0) {
            double niceExact = tickUnit / tickGranuleAsDouble;
            // Below 1, one is subtracted because the int cast truncates toward zero. This makes
            // 0.3 scale to 3 instead of staying at 0.3.
            double log10 = niceExact >= 1 ? Math.log10(niceExact) : Math.log10(niceExact) - 1;
            int intPart = (int) log10;
            niceExact = niceExact * Math.pow(10, -intPart);
            double col = 10;
            if (niceExact < 1) {
                col = 1;
            } else if (niceExact < 2) {
                col = 2;
            } else if (niceExact < 2.5) {
                col = 2.5;
            } else if (niceExact < 5) {
                col = 5;
            }
            tickUnit = col * Math.pow(10, intPart);
            tickUnit *= tickGranuleAsDouble;
            if (tickUnit < tickGranuleAsDouble) {
                tickUnit = tickGranuleAsDouble;
            }
        }
        return tickUnit;
    }
}
