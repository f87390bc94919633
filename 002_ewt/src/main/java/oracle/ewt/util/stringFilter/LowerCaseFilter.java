package oracle.ewt.util.stringFilter;

/**
 * A filter that converts all letters in a string to lower case.
 */
public class LowerCaseFilter implements StringFilter
{
    /**
     * Return the string with all letters converted to lower case.
     * @param sIn   the input string to be filtered.
     * @return the filtered string
     */
    public String   convertString(String sIn)
    {
        // Uses the default locale's case rules; a null input throws.
        return sIn.toLowerCase();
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
            _sFilter = new LowerCaseFilter();
        }
        
        return _sFilter;
    }

    private LowerCaseFilter()
    {
    }

    private static  LowerCaseFilter     _sFilter;
}
