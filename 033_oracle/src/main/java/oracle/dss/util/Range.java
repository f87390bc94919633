package oracle.dss.util;

import java.io.Serializable;

/**
 * <p>
 * A Range defines two ends of a number line that may have a first occurrence 
 * and last occurrence. A range could also describe an interval or range.
 * </p>
 */

 public class Range  implements Serializable{
    
    private static final long serialVersionUID = 1L;

    public Range() {
        begin = 0;
        end = 0;
    }

    /**
     * Creates a range defined by a begin and end value. 
     * @param begin the first index of range
     * @param end the last index of range
     */
    
    public Range(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }
    
     /**
     * Copy constructor
     * @param range Range 
     */
    public Range(Range range) {
        begin = range.begin;
        end = range.end;
    }

    public Object clone() {
        return new Range(begin, end);
    }

    /**
     * Determines whether two objects are equal.
     *
     * @param obj The other Range object to compare to.
     * @return true if obj represents the same Range as this, false otherwise.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Range))
            return false;

        Range range = (Range) obj;

        return begin == range.begin && end == range.end;
    }

    /**
     * Set new range bounds.
     * @param begin begin index for this.
     * @param end end index for this.
     */
    public void setBounds(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * Check if the given range lies strictly inside this range
     * @param range range to check
     * @return true if both ends of the given range are strictly within this, otherwise false
     */
    public boolean contains(Range range) {
        // Strict on both ends, so a range does not contain itself: (0,5) does not contain (0,5),
        // but does contain (1,4).
        return begin < range.begin && end > range.end;
    }
    
    /**
     * Check if this contains given index
     * @param intIndex index
     * @return true if this contains given index, otherwise false
     */
     public boolean contains(int intIndex) {
        // Inclusive on both ends and assumes begin <= end; for a reversed range such as (5,2) no
        // index is contained.
        return intIndex >= begin && intIndex <= end;
    }

    /**
     * Returns the number of items in the range.
     * @return number of items in range
     */
    public int count() {
        // The absolute value makes reversed ranges count too: (2,5) and (5,2) both give 4. Ranges
        // spanning more than the int range overflow.
        return Math.abs(end - begin) + 1;
    }

     /**
     * Returns string representation of a range with begin and end values.
     * @return Returns a string representing the value of this range
     */
    public String toString() {
        return "(" + begin + "," + end + ")";
    }

    public int begin;
    public int end;
}
