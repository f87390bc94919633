package oracle.ewt.meter;

import java.awt.FontMetrics;
import java.text.NumberFormat;
import java.util.Locale;

abstract
class PercentageSupport
    implements  StringRangeModel
{
    /**
     * Returns the value of this <code>StringRangeModel</code> as 
     * a percentage.  The current percentage is calculated, and 
     * a locale-specific representation of the string is returned.
     *
     * @return a locale specific string, so an implementation of 
     *         <code>StringRangeModel</code> would supply a percentage 
     */
    @Override
    public String
    getStringValue(
        Locale locale
        )
    {
        int value = getValue();
        int min = getMinimum();
        int max = getMaximum();
        // The ends are pinned to exactly 0 and 1, which also keeps a max equal to min from
        // dividing by zero; e.g. min 0, max 200, value 50 gives 0.25, shown as "25%" in many
        // locales.
        double percentage = (value == min) ?  0.0 :
                            (value == max) ?  1.0 :
                            (((double)value - (double)min) / (double)(max - min));
        return _getPercentString(locale, percentage);
    }

    /**
     * Returns the maximum length (or width) string representation
     * of the <code>StringRangeModel</code> for a given Locale and given
     * Font Metrics.  The Font Metrics is passed in order to determine
     * the width of a string.
     *
     * @return the maximum String by this percentage model.  Most
     *         likely this will be "100%".
     */
    @Override
    public String
    getMaximumLengthString(
        Locale      locale,
        FontMetrics metrics
        )
    {
        // The metrics argument is ignored; the full 100% string is taken as the widest.
        return _getPercentString(locale, 1.0);
    }


    private String
    _getPercentString(
        Locale locale,
        double percentage
        )
    {
        // A new formatter is fetched on each call.
        return NumberFormat.getPercentInstance(locale).format(percentage);
    }
}
