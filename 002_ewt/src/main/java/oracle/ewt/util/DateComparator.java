package oracle.ewt.util;

import java.util.Date;

/**
 * A singleton comparator used to compare two date objects.
 */
public class DateComparator implements Comparator
{
    /**
     * Return a Comparator instance that can compare two Date objects.
     * @return a Comparator
     */
    public static Comparator getComparator()
    {
        // The instance is created on first use and reused afterwards.
        if (_sComparator == null)
        {
            _sComparator = new DateComparator();
        }

        return _sComparator;
    }

    /**
     * Compare the two objects, which must be Date objects.
     * @param o1        the first object.  Must be a Date.
     * @param o2        the second object.  Must be a Date.
     * @return 0 if o1 and o2 are equal, negative if o1 less than o2,
     *  positive if o1 is greater than o2.
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls are allowed: two nulls are equal and null sorts before any Date.
        if ((o1 == null) || (o2 == null))
        {
            if (o1 == o2)
            {
                return 0;
            }
            else
            {
                // null is the least of all comparables
                return (o2 != null) ? -1 : 1;
            }
        }
        else
        {
            Date d1 = (Date)o1;
            Date d2 = (Date)o2;

            // Equal dates give 0; otherwise after() decides between 1 and -1, so the result is
            // always -1, 0 or 1.
            if (d1.equals(d2))
            {
                return 0;
            }
            else
            {
                return d1.after(d2) ? 1 : -1;
            }
        }
    }

    private DateComparator()
    {
    }

    private static DateComparator _sComparator;
}
