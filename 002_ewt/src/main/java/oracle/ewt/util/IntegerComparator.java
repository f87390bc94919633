package oracle.ewt.util;

/**
 * A singleton comparator used to compare two Integer objects.
 */
public class IntegerComparator implements Comparator
{
    /**
     * Return a Comparator instance that can compare two Integers.
     * @return a Comparator
     */
    public static Comparator getComparator()
    {
        if (_sComparator == null)
        {
            _sComparator = new IntegerComparator();
        }

        return _sComparator;
    }

    /**
     * Compare the two objects, which must be Integer objects.
     * @param o1        the first object.  Must be an Integer.
     * @param o2        the second object.  Must be an Integer.
     * @return 0 if o1 and o2 are equal, negative if o1 less than o2,
     *  positive if o1 is greater than o2.
     */
    public int compare(Object o1, Object o2)
    {
        // Both arguments must be non-null Integers or the cast or unboxing throws.
        int f1 = ((Integer)o1).intValue();
        int f2 = ((Integer)o2).intValue();

        // Compare directly; subtraction could overflow for values far apart.
        return (f1 < f2) ? -1 : ((f1 == f2) ? 0 : 1);
    }

    private IntegerComparator()
    {
    }

    private static IntegerComparator _sComparator;
}
