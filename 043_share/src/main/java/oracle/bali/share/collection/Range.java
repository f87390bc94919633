package oracle.bali.share.collection;

import java.util.Enumeration;
import java.util.Vector;

import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.Sort;

/**
 * Range is a utility class to organize a range of integer objects.  Ranges can be added and subtracted
 * from one another.
 * 
 */
public class Range implements Cloneable
{
  /**
   * Construct a new range 
   * 
   * @param lower - lower limit of range
   * @param upper - upper limit of range
   */
  public Range(int lower, int upper)
  {
    // Every Range keeps lower <= upper, and a range with a single value has lower == upper.
    if (lower > upper)
      throw new IllegalArgumentException();    
      
    _lowerLimit = lower;
    _upperLimit = upper;
  }

  /**
   * Clone this Range object. A new object will be returned.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new Range(getLowerLimit(), getUpperLimit());
  }
  
  /**
   * Return lower limit of this Range
   */
  public int getLowerLimit()
  {
    return _lowerLimit;
  }
  
  /**
   * Return upper limit of this Range
   */
  public int getUpperLimit()
  {
    return _upperLimit;
  }
  
  /**
   * Return true if passed integer value falls within the range specified by this Range object.
   * If value equals lower or upper limit, a value of true is returned.
   */
  public boolean inRange(int value)
  {
    return (value >= _lowerLimit && value <= _upperLimit);
  }
  
  
  /**
   * Return String representation of this Range object.
   */
  public String toString()
  {
    return "[" + _lowerLimit + "," + _upperLimit + "]";
  }

  
  
  /**
   * Combine two logical ranges of integer values and return the resulting array.
   * The two ranges need not be passed in any particular order -- the function will sort
   * them accordingly.  Nor do the ranges have to abutt, as the following examples will illustrate:
   * <pre>
   *        a = [0,5] [100, 105] [120,150]
   *        b = [2,7]
   *        result = [0,7] [100,105], [120,150]
   *        
   *        a = [0,5] [10,20]
   *        b = [30,35]
   *        result = [0,5] [10,20] [30,35]
   *        
   *        a = [5,10] [20, 30]
   *        b = [10,20] [30,35]
   *        result = [5,35]
   * </pre>
   * 
   * @param a - one range to combine
   * @param b - the other range to combine
   * @return - Return a Range array.
   */
  public static Range[] addRanges(Range[] a, Range[] b)
  {
    int alength = (a == null ? 0 : a.length);
    int blength = (b == null ? 0 : b.length);
    
    // If one or both array are empty
    if (alength == 0 && blength == 0)
      return null;
    else if (blength == 0)
    {
      // Only the array is copied, so the returned array shares its Range objects with the input.
      Range[] r = new Range[alength];
      System.arraycopy(a, 0, r, 0, alength);
      return r;
    }
    else if (alength == 0)
    {
      Range[] r = new Range[blength];
      System.arraycopy(b, 0, r, 0, blength);
      return r;
    }
    
    // Sort the ranges
    
    int totalLength = alength + blength;
    Range[] sorted = new Range[totalLength];
    
    System.arraycopy(a, 0, sorted, 0, alength);
    System.arraycopy(b, 0, sorted, alength, blength);
    
    int length = sorted.length;
    // The merge loop below assumes ascending lower limits. Ranges with equal lower limits may come
    // out in either order, and the merge handles that.
    Sort.qSort(sorted, length, _getRangeComparator());
    
    // Condense the list (i.e. [0,5] and [5,10] -> [0,10])
    
    int nextLowerLimit = -1;
    int nextUpperLimit = -1;
    Vector r = new Vector();
    
    for (int i = 0; i < length; i++)
    {
      int currentLowerLimit = sorted[i].getLowerLimit();
      int currentUpperLimit = sorted[i].getUpperLimit();
      
      // The first range opens the run.
      if (i == 0)
      {
        nextLowerLimit = currentLowerLimit;
        nextUpperLimit = currentUpperLimit;
      }
      else if (!(nextUpperLimit < currentLowerLimit - 1))
      {
        // The input is sorted only by lower limit, so a later range can sit entirely inside the
        // open run. [0,10] then [2,4] keeps 10 as the upper limit.
        if (nextUpperLimit < currentUpperLimit)
          nextUpperLimit = currentUpperLimit;
      }
      else
      {
        Range rr = new Range(nextLowerLimit, nextUpperLimit);
        r.addElement(rr);
        nextLowerLimit = currentLowerLimit;
        nextUpperLimit = currentUpperLimit;
      }    
    }
    
    // Account for the last entry
    if (length > 0)
    {
      Range rr = new Range(nextLowerLimit, nextUpperLimit);
      r.addElement(rr);
    }
    
    Range[] rangeList = new Range[r.size()];
    r.copyInto(rangeList);
        
    return rangeList;
  }
  
  
  /**
   * Subtract one set of Range objects from another set.
   * For example if a = [0,100] [200, 300] and b = [10,20], then
   * the result of a - b would be [0,9] [21,100] [200,300].  In the case where
   * the array of Range objects for 'b' is empty, then a copy of 'a' is returned. Likewise
   * if 'a' is empty, then 'null' is returned.  In the case where both arrays are empty,
   * then 'null' is returned.
   * <p>
   * The arrays of Range objects need not be ordered ([0,1] [1,2] is an acceptable array), but
   * the individual Range objects cannot overlap a range.  A Range object including [1,10]
   * cannot include [5,25] as well.
   * 
   * @param a - Range array to subtract items from
   * @param b - Range array that specifies which items to subtract
   * @return - Result is a new array of Range objects.
   */
  public static Range[] subtractRanges(Range[] a, Range[] b)
  {
    int alength = (a == null ? 0 : a.length);
    int blength = (b == null ? 0 : b.length);
    
    if (alength == 0 && blength == 0)
      return null;
    
    if (alength == 0)
      return null;
      
    if (blength == 0)
    {
      Range[] r = new Range[alength];
      System.arraycopy(a, 0, r, 0, alength); 
      return r;
    }
    
    Vector hold = new Vector();
    
    for (int i = 0; i < alength; i++)
      hold.addElement(a[i]);
    
    for (int i = 0; i < b.length; i++)
    {
      Range bb = b[i];
      Vector temp = new Vector();
      Enumeration e = hold.elements();
      
      while (e.hasMoreElements())
      {  
        Range aa = (Range)e.nextElement();
      
        int blower = bb.getLowerLimit();
        int bupper = bb.getUpperLimit();
        
        int alower = aa.getLowerLimit();
        int aupper = aa.getUpperLimit();        
    
        // When b covers aa entirely, aa is dropped and nothing is added to temp.
        if (blower <= alower && bupper >= aupper)
          ;
        else if (!(bupper < alower || blower > aupper))
        {
          // When b falls strictly inside aa, aa is split in two. For example, [0,100] minus
          // [10,20] gives [0,9] and [21,100].
          if (blower > alower && bupper < aupper)
          {      
            Range rr = _newRange(alower, blower - 1);
            Range rrr = _newRange(bupper + 1, aupper);
                    
            temp.addElement(rr);
            temp.addElement(rrr);          
          }
          else if (blower > alower && bupper >= aupper)
          {
            Range rr = _newRange(alower, blower - 1);
            temp.addElement(rr);
          }
          else if (blower <= alower && bupper < aupper)
          {            
            Range rr = _newRange(bupper + 1, aupper);
            temp.addElement(rr);
          }            
        }
        else
        {
          // A range with no overlap is carried over as the same object, not a copy.
          temp.addElement(aa);
        }        
      }
      
      // Each range in b is applied to the survivors of the previous subtraction, so the result of
      // a - b1 - b2 is built up step by step.
      hold = temp; 
    }
    
     Range[] result = new Range[hold.size()];
     hold.copyInto(result);
     return result;
  }
  
  
   
   /**
    * Return true if integer value is contained within one or more Range objects
    */
   public static boolean rangesContain(Range[] a, int value)
   {
     if (a == null)
       return false;
     
     for (int i = 0; i < a.length; i++)
       if (a[i].inRange(value))
         return true;
     
     return false;
   }

  
  
   /**
    * Returns true if the item Range objects in 'a' contain all of the integer
    * values specified in the Range objects specified by 'b'.
    */
   public static boolean rangesContain(Range[] a, Range[] b)
   {
      if (b == null || b.length == 0)
      {
        return true;
      }
      else if (a == null || a.length == 0)
      {
        return false;
      }
          
      // Every value of b is in a exactly when nothing is left after b - a. A null result only
      // arises here if b is empty, and that case already returned above.
      Range[] r = subtractRanges(b, a);
      
      return (r == null || r.length == 0);
   }
  
  

    /**
     * The limits are swapped when given in the wrong order, so this never throws. The subtract
     * cases only pass ordered limits.
     */
    private static Range _newRange(int lower, int upper)
    {
      Range r;
      
      if (lower <= upper)
        r = new Range(lower, upper);
      else
        r = new Range(upper, lower);
        
      return r;
    }


    /**
     * The comparator is created lazily and shared by all callers. This is not synchronized, so two
     * threads may each create one, which is harmless because it is stateless.
     */
    private static Comparator _getRangeComparator()
    {
      if (_rangeComparator == null)
        _rangeComparator = new RangeComparator();
        
      return _rangeComparator; 
    }
  
  
    private static class RangeComparator implements Comparator
    {
       /**
        * Only lower limits are compared, so ranges that start at the same value count as equal
        * whatever their upper limits.
        */
       public int compare(Object a, Object b)
       {
         Range aa = (Range)a;
         Range bb = (Range)b;
         
         if (aa.getLowerLimit() < bb.getLowerLimit())
           return -1;
         else if (aa.getLowerLimit() > bb.getLowerLimit())
           return 1;
         else
           return 0;
       }
    }

  private int _upperLimit;
  private int _lowerLimit;   
  private static RangeComparator _rangeComparator;
}
