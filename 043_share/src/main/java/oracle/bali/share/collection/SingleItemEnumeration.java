package oracle.bali.share.collection;

import java.util.Enumeration;

/**
 * An Enumeration that will enumerate that specified object one time only
 */
public class SingleItemEnumeration implements Enumeration
{
  /**
   * Construct an enumeration with a single object
   */
  public SingleItemEnumeration(Object obj)
  {
    if (obj == null)
      throw new IllegalArgumentException();
      
    _item = obj;
  }
  
  
  /**
   * Test if the enumeration has more objects (will only return true the first time)
   */
  public boolean hasMoreElements()
  {
    // The constructor rejects null, so null is free to mean that the one item has been used.
    return (_item != null);
  }
  
  
  /**
   * Return the object passed to the constructor
   */
  public Object nextElement()
  {
    Object obj = _item;
    // Calls after the first return null; no NoSuchElementException is thrown.
    _item = null;
    return obj;
  }
  
  
  private Object _item;
}
