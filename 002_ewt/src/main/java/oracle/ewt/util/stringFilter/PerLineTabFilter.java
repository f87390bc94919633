package oracle.ewt.util.stringFilter;

/**
 * A filter that converts tab characters in an input string into spaces
 * according to the tab width, treating new lines as tab stop resets.
 */
public class PerLineTabFilter implements StringFilter
{
    /**
     * Create a tab filter with the default tab width of 4.
     */
    public PerLineTabFilter()
    {
        this(4);
    }

    /**
     * Create a tab filter with a user-specified tab width.
     * @param nSpacesPerTab  the width in characters of the tab stops.
     *             Must be a non-zero positive value.
     */
    public PerLineTabFilter(int nSpacesPerTab)
    {
        // A width of 0 makes the modulo below divide by zero, so the width must be positive.
        _spaceChars = _makeSpaceChars(nSpacesPerTab);
        _tabStop = nSpacesPerTab;
    }

    /**
     * Convert tab characters in the input string to spaces according to the
     * tab stops.
     * @param sIn   the input string to be filtered.
     * @return the filtered string
     */
    public String   convertString(String sIn)
    {
        int pos = 0, pos1, len = sIn.length();
        char sChars[] = _spaceChars;
        StringBuffer sb = new StringBuffer(len);
        int prevTab = -1;

        do
        {
            pos1 = sIn.indexOf('\t', pos);
            if (pos1 < 0)
            {
                // No more tabs; append the rest of the string.
                sb.append(sIn.substring(pos));
            }
            else
            {
                // pos1 is the next tab.
                // pos1-1 should be the end of the last append.
                sb.append(sIn.substring(pos, pos1));
                pos = pos1 + 1;

                // Count the number of spaces up to pos1.
                // Find last line feed before pos1.  Use 0 if
                // no line feed exists before pos1.
                int bol = sIn.lastIndexOf('\n', pos1);
                if (bol < 0)
                {
                    bol = 0;
                }
                else
                {
                    bol += 1;
                }
                
                // If there's been a prior tab on this line, then
                // count from one beyond that tab
                if (prevTab >= 0)
                {
                    bol = Math.max(bol, prevTab + 1);
                }

                // The tab pads to the next stop; with width 4, a tab at column 6 gives 4 - (6 % 4)
                // = 2 spaces, and at column 4 a full 4.
                int    nSpaces = _tabStop - ((pos1 - bol) % _tabStop);
                sb.append(sChars, 0, nSpaces);
                prevTab = pos1;
            }
        } while ((pos <= len) && (pos1 >= 0));

        return new String(sb);
    }

    private static char[]    _makeSpaceChars(int nSpacesPerTab)
    {
        char[]  sChars = new char[nSpacesPerTab];
        for (int i = 0; i < nSpacesPerTab; i++)
            sChars[i] = ' ';
        return sChars;
    }

    private int     _tabStop;   // distance between tab stops
    private char[]  _spaceChars; // string representing spaces for one tab stop
}
