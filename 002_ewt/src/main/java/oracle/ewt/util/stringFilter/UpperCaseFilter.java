package oracle.ewt.util.stringFilter;

/**
 * A filter that converts all letters in a string to upper case.
 */
public class UpperCaseFilter implements StringFilter
{
    /**
     * Return the string with all letters converted to upper case.
     * @param sIn   the input string to be filtered.
     * @return the filtered string
     */
    public String   convertString(String sIn)
    {
        // Uses the default locale's case rules; a null input throws.
        return sIn.toUpperCase();
    }

    /**
     * Return the singleton instance of this filter.
     * @return a StringFilter instance.
     */
    public static StringFilter  getStringFilter()
    {
        // The single instance is created on first use; the private constructor keeps it the only
        // one.
        if (_sFilter == null)
        {
            _sFilter = new UpperCaseFilter();
        }
        
        return _sFilter;
    }

    private UpperCaseFilter()
    {
    }

    private static  UpperCaseFilter     _sFilter;
}
