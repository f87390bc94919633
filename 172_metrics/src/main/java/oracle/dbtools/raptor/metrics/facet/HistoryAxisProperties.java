/*
 * Drives a NumberAxis from three local properties with auto-ranging switched off, so only update
 * sets its range; the upper bound is pinned to the newest value and the lower bound reaches back a
 * whole number of ticks.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.NumberAxis;

public abstract class HistoryAxisProperties extends PointAxisProperties {
	private final DoubleProperty lowerBound = new SimpleDoubleProperty();
	private final DoubleProperty upperBound = new SimpleDoubleProperty();
	private final DoubleProperty tickUnit = new SimpleDoubleProperty();
	
	@Override
	void initialize(NumberAxis axis) {
		super.initialize(axis);

		axis.autoRangingProperty().bind(falseValue);
		axis.tickUnitProperty().bind(tickUnit);
		axis.upperBoundProperty().bind(upperBound);
		axis.lowerBoundProperty().bind(lowerBound);
		
		// The starting range is 0 to 1 with a tick of 1 until the first update.
		tickUnit.set(1);
		upperBound.set(1);
		lowerBound.set(0);
	}
	
	@Override
	void update(double min, double max) {
		int targetTickInterval = getMaximumTickIntervalCount();
		
		double tickInterval = (max - min) / (double) targetTickInterval;
		
		double tickUnit = getRoundedTickUnit(tickInterval);
		
		// With min 0, max 70 and a target of 10, the interval is 7; if rounding gives 10,
		// tickCount is (int)(1 + 7) = 8 and lowerBound is 70 - 80 = -10, while an unrounded 7
		// keeps 10 ticks and lowerBound 0.
		int tickCount = tickUnit != tickInterval ?
				(int) (1 + (max - min) / tickUnit) : targetTickInterval;

		double lowerBound = max - tickUnit * tickCount;
		
		this.tickUnit.set(tickUnit);
		this.upperBound.set(max);
		this.lowerBound.set(lowerBound);
	}
}
