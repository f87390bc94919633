/*
 * Maps Date values to positions on a JavaFX chart axis by linear scaling between two
 * epoch-millisecond bounds. invalidateRange sets the bounds from the data. autoRange and getRange
 * hand them to the axis as a long[2], and setRange takes them back; positions and ticks are then
 * computed from them.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.chart.Axis;

/**
 * A chart axis of times: it spans the data's earliest to latest time, with ten ticks labelled
 * hours, minutes and seconds (with the day where the span is over a day).
 */
public class DateAxis extends Axis<Date> {
    private long lower;
    /**
     * Starting at 1 keeps upper minus lower nonzero, so positions never divide by zero before any
     * data arrives.
     */
    private long upper = 1;

    @Override
    protected Object autoRange(double length) {
        return new long[] { lower, upper };
    }

    @Override
    public void invalidateRange(List<Date> data) {
        if (!data.isEmpty()) {
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            for (Date d : data) {
                min = Math.min(min, d.getTime());
                max = Math.max(max, d.getTime());
            }
            lower = min;
            // When all times are equal, for example a single point at 5000, the range becomes 5000
            // to 5001; empty data keeps the previous range.
            upper = max > min ? max : min + 1;
        }
        super.invalidateRange(data);
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        long[] r = (long[]) range;
        lower = r[0];
        upper = r[1];
    }

    @Override
    protected Object getRange() {
        return new long[] { lower, upper };
    }

    @Override
    public double getZeroPosition() {
        return 0;
    }

    @Override
    public double getDisplayPosition(Date value) {
        double len = getSide().isHorizontal() ? getWidth() : getHeight();
        // For example, with lower 0, upper 1000 and length 500, time 250 lands at 125; a vertical
        // axis counts from the bottom, so it gives 375.
        double pos = (value.getTime() - lower) * len / (upper - lower);
        return getSide().isHorizontal() ? pos : len - pos;
    }

    @Override
    public Date getValueForDisplay(double displayPosition) {
        double len = getSide().isHorizontal() ? getWidth() : getHeight();
        double pos = getSide().isHorizontal() ? displayPosition : len - displayPosition;
        return new Date(lower + (long) (pos * (upper - lower) / len));
    }

    @Override
    public boolean isValueOnAxis(Date value) {
        return value.getTime() >= lower && value.getTime() <= upper;
    }

    @Override
    public double toNumericValue(Date value) {
        return value.getTime();
    }

    @Override
    public Date toRealValue(double value) {
        return new Date((long) value);
    }

    @Override
    protected List<Date> calculateTickValues(double length, Object range) {
        long[] r = (long[]) range;
        List<Date> ticks = new ArrayList<Date>();
        // Eleven ticks over ten equal steps; multiplying before dividing keeps the fraction, so a
        // range of 0 to 60000 gives a tick every 6000 ms.
        for (int i = 0; i <= 10; i++) {
            ticks.add(new Date(r[0] + (r[1] - r[0]) * i / 10));
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Date value) {
        // When the span is over one day (86,400,000 ms), the label adds month and day and drops
        // seconds.
        return new SimpleDateFormat(upper - lower > 24L * 3600 * 1000 ? "MM-dd HH:mm" : "HH:mm:ss").format(value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
