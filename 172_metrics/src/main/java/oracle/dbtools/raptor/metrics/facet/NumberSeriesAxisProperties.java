/*
 * Series axis settings for numbers. Tick interval and unit suffixes are stored in a private
 * NumberAxisValueHelper, whose interval starts at 1.0. The parent class reaches the helper through
 * getValueHelper to convert and format axis values.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberSeriesAxisProperties extends SeriesAxisProperties {

    public NumberSeriesAxisProperties() {
        init();
    }




/**--- Tick Interval ---------------------------------------------------------*/

    private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

    /**
     * Forwards to the helper, so the axis labels and getTickIntervalAsDouble read the same value.
     */
    public double getTickInterval() { return valueHelper.getTickInterval(); }
    public void setTickInterval(double interval) { valueHelper.setTickInterval(interval); }
    public DoubleProperty tickIntervalProperty() { return valueHelper.tickIntervalProperty(); }

    /**
     * Splitting trims spaces around each comma. A value beyond the last step keeps the last
     * suffix: "U,K" turns 5000000 into 5000 followed by K.
     */
    public String getSuffixes() { return valueHelper.getSuffixes(); }
    public void setSuffixes(String suffixes) { valueHelper.setSuffixes(suffixes); }
    public StringProperty suffixesProperty() { return valueHelper.suffixesProperty(); }

    @Override
    double getTickIntervalAsDouble() { return valueHelper.getTickInterval(); }
    @Override
    AxisValueHelper getValueHelper() { return valueHelper; }

}
