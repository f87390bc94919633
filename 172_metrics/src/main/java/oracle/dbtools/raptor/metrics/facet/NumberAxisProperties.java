/*
 * Number axis settings that hand tick spacing and unit suffixes to a private
 * NumberAxisValueHelper. The public tick granule maps onto the helper's tick interval, which
 * defaults to 1.0. getValueHelper gives the parent class the same helper for converting and
 * formatting values.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public class NumberAxisProperties extends FloatingAxisProperties {

    public NumberAxisProperties() {
        init();
    }




/**--- Tick Granule ----------------------------------------------------------*/

    private final NumberAxisValueHelper valueHelper = new NumberAxisValueHelper();

    public double getTickGranule() { return valueHelper.getTickInterval(); }
    public void setTickGranule(double interval) { valueHelper.setTickInterval(interval); }
    public DoubleProperty tickGranuleProperty() { return valueHelper.tickIntervalProperty(); }

    /**
     * A comma-separated list. The helper divides by 1000 per step until the value is under 1000,
     * then uses that step's suffix. With "U,K,M", 2500 becomes 2.5 followed by K, and 500 keeps U.
     */
    public String getSuffixes() { return valueHelper.getSuffixes(); }
    public void setSuffixes(String suffixes) { valueHelper.setSuffixes(suffixes); }
    public StringProperty suffixesProperty() { return valueHelper.suffixesProperty(); }

    @Override
    double getTickGranuleAsDouble() { return valueHelper.getTickInterval(); }
    @Override
    AxisValueHelper getValueHelper() { return valueHelper; }
}
