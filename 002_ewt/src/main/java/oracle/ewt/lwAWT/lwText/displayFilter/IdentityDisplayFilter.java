package oracle.ewt.lwAWT.lwText.displayFilter;

/*
 * Returns values unmodified.
 */
public class IdentityDisplayFilter implements DisplayStringFilter
{
    /*
     *  Simply returns the given string.
     */
    public String convertString(String s)
    {
        return s;
    }

    /*
     *  Simply returns the given index.
     */
    public int displayIndexToValueIndex(String string, int displayIndex)
    {
        return displayIndex;
    }

    /*
     *  Simply returns the given index.
     */
    public int valueIndexToDisplayIndex(String string, int valueIndex)
    {
        return valueIndex;
    }

    /*
     *  Returns the given range by converting the endpoints to display range.
     *  @param string  The original string
     *  @param valueStart The beginning of the range to get display ranges for
     *  @param valueEnd  The end of the range (ends at the character position after the highlighted range, just like
     *                   in java.awt.text)
     *  @return an array of Ranges, containing the display range for the given range
     */
    public Range[] getDisplaySelectionRanges(String string, int valueStart, int valueEnd)
    {
        // Identity mapping always yields a single range, so a selection never splits into several
        // highlight rects.
        Range[] displayRanges = new Range[1];
        
        displayRanges[0] = new Range(valueIndexToDisplayIndex(string, valueStart), valueIndexToDisplayIndex(string, valueEnd));
        
        return displayRanges;
    }

    protected IdentityDisplayFilter()
    {
    }

    /**
     * The shared instance is created lazily without synchronization, so two threads could each
     * build one; both behave the same.
     */
    public static DisplayStringFilter getDisplayStringFilter()
    {
        if(_sFilter == null)
        {
            _sFilter = new IdentityDisplayFilter(); 
        }
    
        return _sFilter;
    }

    private static IdentityDisplayFilter _sFilter = null;
}
