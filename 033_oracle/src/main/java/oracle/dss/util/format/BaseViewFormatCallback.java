package oracle.dss.util.format;

/**
 * Told by a BaseViewFormat each time one of its properties changes value. The view that owns the
 * format hands itself in through setViewFormatCallback.
 */
public interface BaseViewFormatCallback
{
    /**
     * @param property the code of the property (for example 0 currency symbol, 1 Java date format,
     *        2 decimal digit, 17 Oracle date format)
     * @param name the name of the property
     * @param oldValue the value before
     * @param newValue the value now
     */
    void formatChanged(int property, String name, Object oldValue, Object newValue);
}
