package oracle.ewt.util.stringFilter;

/**
 * A filter that converts tab characters in an input string into a fixed number
 * of spaces, independent of any tab stops used elsewhere on the line.
 */
public class TabFilter implements StringFilter
{
    /**
     * Create a tab filter with the default tab width of 4.
     */
    public TabFilter()
    {
        this(4);
    }

    /**
     * Create a tab filter with a user-specified tab width.
     * @param nSpacesPerTab the number of spaces in each tab (record separator).
     *             Must be a non-zero positive value.
     */
    public TabFilter(int nSpacesPerTab)
    {
        this(null, nSpacesPerTab);
    }

    /**
     * Create a tab filter with a tab width of 0, which removes tabs, and
     * specify the input filter.
     * @param inputFilter the input filter whose output becomes this filter's input.
     */
    public TabFilter(StringFilter inputFilter)
    {
        this(inputFilter, 0);
    }

    /**
     * Create a tab filter with a user-specified tab width and
     * specify the input filter.
     * @param inputFilter the input filter whose output becomes this filter's input.
     * @param nSpacesPerTab the number of spaces in each tab (record separator).
     *             Must be a non-zero positive value.
     */
    public TabFilter(StringFilter inputFilter, int nSpacesPerTab)
    {
        _inputFilter = inputFilter;
        setSpacesPerTab(nSpacesPerTab);
    }

    /**
     * Change the number of spaces in a tab.
     * @param nSpacesPerTab the number of spaces in each tab (record separator).
     *             Must be a non-zero positive value.
     */
    public void setSpacesPerTab(int nSpacesPerTab)
    {
        // The space string is rebuilt only when the width changes; width 0 gives an empty string,
        // so tabs are removed.
        if (nSpacesPerTab != getSpacesPerTab())
        {
            _spaceString = _makeSpaceString(nSpacesPerTab);
        }
    }
    
    /**
     * Return the number of spaces that represents a tab.
     * @return the spaces used per tab (0 if no spaces are used)
     */
    public int  getSpacesPerTab()
    {
        return (_spaceString != null) ? _spaceString.length() : 0;
    }

    /**
     * Set the input filter that provides this filter with its input strings.
     * @param inputFilter the input filter whose output becomes this filter's input.
     */
    public void setInputFilter(StringFilter inputFilter)
    {
        _inputFilter = inputFilter;
    }

    /**
     * Get the input filter whose output provides this filter with its input strings.
     * @return the input filter whose output becomes this filter's input.
     */
    public StringFilter getInputFilter()
    {
        return _inputFilter;
    }

    /**
     * Convert tab characters in the input string to a fixed number of spaces.
     * @param sIn   the input string to be filtered.
     * @param nSpacesPerTab the number of spaces in each tab (record separator).
     * @return the filtered string
     */
    public static String convertTabsToSpaces(String sIn, int nSpacesPerTab)
    {
        // This static form skips any input filter and builds the space string on every call.
        return _convertTabsToSpaces(sIn, _makeSpaceString(nSpacesPerTab));
    }
    
    /**
     * Convert tab characters in the input string to a fixed number of spaces.
     * @param sIn   the input string to be filtered.
     * @return the filtered string
     */
    public String convertString(String sIn)
    {
        // The input filter runs first, and its output is what gets tab-converted.
        if (_inputFilter != null)
        {
            sIn = _inputFilter.convertString(sIn);
        }
        
        return _convertTabsToSpaces(sIn, _spaceString);
    }

    private static String _convertTabsToSpaces(String sIn, String spaceString)
    {
        String sResult = "";
  
        int pos = 0, pos1, len = sIn.length();
        do
        {
            pos1 = sIn.indexOf('\t', pos);
            if (pos1 < 0)
            {
                // With no tab left, the rest of the string is the final segment, and no spaces
                // follow it.
                pos1 = len;
                spaceString = null;
            }
            // Checks pos1, not the segment length, so an empty segment before a leading tab is
            // skipped; appending it would make no difference.
            if (pos1 > 0)
            {
                sResult += sIn.substring(pos, pos1);
            }
            if (spaceString != null)
            {
                sResult += spaceString;
            }
            // When no tab remains, pos becomes len + 1, which ends the loop; a trailing tab gives
            // one more empty pass.
            pos = pos1 + 1;
        }
        while (pos <= len);
  
        return sResult;
    }
    
    private static String _makeSpaceString(int nSpacesPerTab)
    {
        char[] sChars = new char[nSpacesPerTab];
        for (int i = 0; i < nSpacesPerTab; i++)
            sChars[i] = ' ';
        return new String(sChars);
    }

    private StringFilter    _inputFilter;
    private String          _spaceString;
}
