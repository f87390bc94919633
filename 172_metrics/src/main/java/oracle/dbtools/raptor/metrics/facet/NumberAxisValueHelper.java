package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Formats axis values as plain doubles, optionally scaled by powers of 1000 with a suffix taken
 * from the comma-separated suffixes list.
 */
class NumberAxisValueHelper extends AxisValueHelper {

    private final DoubleProperty tickIntervalProperty = new SimpleDoubleProperty(this, "tickInterval", 1.0d);
    double getTickInterval() { return tickIntervalProperty.get(); }
    void setTickInterval(double interval) { tickIntervalProperty.set(interval); }
    DoubleProperty tickIntervalProperty() { return tickIntervalProperty; }

    private final StringProperty suffixesProperty = new SimpleStringProperty(this, "suffixes");
    String getSuffixes() { return suffixesProperty.get(); }
    void setSuffixes(String suffixes) { suffixesProperty.set(suffixes); }
    StringProperty suffixesProperty() { return suffixesProperty; }

    private String[] cachedSuffixes;

    {
        suffixesProperty.addListener((obs, oldValue, newValue) -> cachedSuffixes = null);
    }




    @Override
    double convertValueToDouble(Object value)
    {
        return ((Number)value).doubleValue();
    }

    @Override
    Object convertDoubleToValue(double value)
    {
        return Double.valueOf(value);
    }

    @Override
    String formatDouble(double value)
    {
        // The split list is cached on first use and rebuilt after the suffixes property
        // changes. Blanks around each comma are dropped, so "K, M ,G" gives K, M and G.
        if (getSuffixes() != null && cachedSuffixes == null) {
            cachedSuffixes = getSuffixes().split("\\s*,\\s*");
        }

        String suffix = null;
        if (cachedSuffixes != null) {
            // Each step divides by 1000 until the value drops below 1000. With suffixes ",K,M" and
            // 2500000 the loop stops at M with 2.5, giving "2.5M". The last suffix is never tested
            // here.
            for (int i = 0; i < cachedSuffixes.length-1; ++i) {
                if (value < 1000) {
                    suffix = cachedSuffixes[i];
                    break;
                }
                value /= 1000;
            }
            // Negative values are below 1000 at once and always take the first suffix unscaled.
            if (suffix == null) {
                //
                // If we've never found a suffix that captures this number's magnitude,
                // use the overall largest suffix (the last)
                //
                suffix = cachedSuffixes[cachedSuffixes.length-1];
            }
        }

        String result = super.formatDouble(value);
        if (suffix != null) {
            result += suffix;
        }
        return result;
    }

}
