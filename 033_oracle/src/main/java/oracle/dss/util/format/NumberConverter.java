package oracle.dss.util.format;

/**
 * Turns numbers into text. When a BaseViewFormat has one, DoubleToString hands the number to it
 * and applies none of its own number settings.
 */
public interface NumberConverter
{
    /**
     * @return the text for the value
     */
    String getAsString(double value);
}
