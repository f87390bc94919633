/*
 * History axis settings for numbers. Tick spacing and suffixes live in a private
 * NumberAxisValueHelper, and getValueHelper shares that helper with the parent class. The public
 * tick granule is the helper's tick interval, 1.0 unless set, and the parent also reads it as a
 * double.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberHistoryAxisProperties extends HistoryAxisProperties {

    public NumberHistoryAxisProperties() {
        init();
    }




/**--- Tick Granule ----------------------------------------------------------*/

    private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

    /**
     * Reads and writes the helper's tick interval, so a change made through either name is seen by
     * both.
     */
    public double getTickGranule() { return valueHelper.getTickInterval(); }
    public void setTickGranule(double interval) { valueHelper.setTickInterval(interval); }
    public DoubleProperty tickGranuleProperty() { return valueHelper.tickIntervalProperty(); }

    /**
     * Each suffix covers one factor of 1000. With "U,K,M", 3000000 is shown as 3 followed by M.
     */
    public String getSuffixes() { return valueHelper.getSuffixes(); }
    public void setSuffixes(String suffixes) { valueHelper.setSuffixes(suffixes); }
    public StringProperty suffixesProperty() { return valueHelper.suffixesProperty(); }

    @Override
    double getTickGranuleAsDouble() { return valueHelper.getTickInterval(); }
    @Override
    AxisValueHelper getValueHelper() { return valueHelper; }

}
