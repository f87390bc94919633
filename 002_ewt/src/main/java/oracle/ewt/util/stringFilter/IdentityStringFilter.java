package oracle.ewt.util.stringFilter;

/**
 * A filter that makes no change to the input string.
 */
public class IdentityStringFilter implements StringFilter
{
    /**
     * Return the string as-is.
     * @param sIn   the input string to be filtered.
     * @return the filtered string
     */
    public String   convertString(String sIn)
    {
        // The same reference is returned, null included.
        return sIn;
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
            _sFilter = new IdentityStringFilter();
        }
        
        return _sFilter;
    }

    private IdentityStringFilter()
    {
    }

    private static  IdentityStringFilter    _sFilter;
}
