package oracle.ewt.lwAWT.lwText.displayFilter;

/*
 *  A display string filter that combines two filters.
 *
 *  This can be used to chain together two string reversers, for instance the outer call to convertString
 *  invokes the inner filter's convertString first, then applies the outer filter's convertString.  This
 *  implies that:
 *
 *  If numeric shaping is done before bidi processing, create the filter chain like this:
 *
 *    ChainDisplayFilter chain = new ChainDisplayFilter(new NumericShapeDisplayFilter(), new BidiDisplayFilter());
 *
 *  If bidi processing is done before numeric shaping, do this:
 *
 *    ChainDisplayFilter chain = new ChainDisplayFilter(new BidiDisplayFilter(), new NumericShapeDisplayFilter());
 *
 * See Also: BidiDisplayFilter, NumericShapeDisplayFilter
 */
public class ChainDisplayFilter implements DisplayStringFilter
{
    /**
     * Either field may hold null; the inner filter is checked before use, the outer filter never
     * is.
     */
    private DisplayStringFilter _innerFilter;
    private DisplayStringFilter _outerFilter;

    /*
     *  Constructor
     *  @param innerFilter the inner filter, it's convertString method will be called first
     *  @param outerFilter the outer filter, it's convertString method will be called second
     */
    public ChainDisplayFilter(DisplayStringFilter innerFilter, DisplayStringFilter outerFilter)
    {
        _innerFilter = innerFilter;
        _outerFilter = outerFilter;
    }

    /*
     *  Applies the inner filter's reversal, then applies the outer filter's reversal on the results of the
     *  inner's reversal.
     *
     *  @param s The string whose contents we are reversing.
     *  @return the reversed string
     */
    public String convertString(String s)
    {
        // The inner filter is skipped when null, so a chain with only an outer filter behaves like
        // that filter alone.
        DisplayStringFilter inner = getInnerFilter();
        if (inner != null) 
            s = inner.convertString(s);
        DisplayStringFilter outer = getOuterFilter();
        // The outer filter is used without a null check, so a null outer filter fails here.
        return outer.convertString(s);
    }

    /*
     *  Converts the given display index to a value index.
     *
     *  @param string The string in value order.
     *  @param displayIndex The given index in display order.
     *  @return the value index for the displayIndex position
     */
    public int displayIndexToValueIndex(String string, int displayIndex)
    {
        // Display to value runs the chain backwards: the outer filter maps the display index into
        // the inner filter's output, then the inner filter maps that back into the original
        // string.
        DisplayStringFilter inner = getInnerFilter();
        String innerString = string;
        if (inner != null) 
          innerString = inner.convertString(innerString);
        DisplayStringFilter outer = getOuterFilter();
        // The outer filter sees the inner filter's converted string, since that is the text it
        // displays.
        int displayValueIndex = outer.displayIndexToValueIndex(innerString, displayIndex);

        if (inner != null) 
          displayValueIndex = inner.displayIndexToValueIndex(string, displayValueIndex);
        return displayValueIndex;
    }

    /*
     *  Converts the given value index to a display index.
     *
     *  @param string The string in value order.
     *  @param valueIndex The given index in value order.
     *  @return the display index for the valueIndex position
     */
    public int valueIndexToDisplayIndex(String string, int valueIndex)
    {
        // Value to display runs forwards, the reverse order of displayIndexToValueIndex.
        DisplayStringFilter inner = getInnerFilter();
        String innerString = string;
        if (inner != null) 
        {
            // The index must be mapped before innerString is converted, since the inner filter
            // expects the unconverted string.
            valueIndex = inner.valueIndexToDisplayIndex(innerString, valueIndex);
            innerString = inner.convertString(innerString);
        }
        DisplayStringFilter outer = getOuterFilter();
        return outer.valueIndexToDisplayIndex(innerString, valueIndex);
    }

    /*
     *  Returns an array of Ranges, one Range per individual range selected in the given range of display text from
     *  valueStart to valueEnd.  This handles those cases
     *  where the selected range represents two or more ranges selected, and helps to ensure a one pixel gap between
     *  selection highlight rects in the same line.
     *
     *  @param string String whose value string is represented by the value range from valueStart to valueEnd.
     *  @param valueStart starting character of the text range to get highlight ranges for.
     *  @param valueEnd ending character of the text range to get highlight ranges for.
     *
     *  @returns array of Ranges, one for each range selected from valueStart to valueEnd
     */
    public Range[] getDisplaySelectionRanges(String string, int valueStart, int valueEnd)
    {
        // Only the outer filter computes the ranges, over the inner filter's output; the value
        // indexes are passed on to it unchanged.
        DisplayStringFilter inner = getInnerFilter();
        if (inner != null) 
            string = inner.convertString(string);
        DisplayStringFilter outer = getOuterFilter();
        return outer.getDisplaySelectionRanges(string, valueStart, valueEnd);
    }

    /*
     *  Returns the inner DisplayStringFilter, this filter will be used first if it's not null.
     */
    public DisplayStringFilter getInnerFilter()
    {
        return _innerFilter;
    }

    /*
     * Returns the outer DisplayStringFilter, this filter will be used second.
     */
    public DisplayStringFilter getOuterFilter()
    {
        return _outerFilter;
    }
}
