package oracle.bali.share.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * StringKey is used as a key when accessing HashMap objects.  
 * It contains a String as the key.
 */
public final class StringKey implements Serializable
{
  /**
   * @param  s1  string
   */
  public StringKey(final String s1)
  {
    _string = s1;
    // The hash is computed once here. A null string throws NullPointerException at this line.
    _hashCode = s1.hashCode();
  }


  /**
   * Return the string enclosed by this StringKey
   */
  public String getString()
  {
    return _string;
  }


  /**
   * @param  obj  object to compare with
   * @return  true if equal
   */
  public boolean equals(Object obj)
  {
    // If they're the same object, they are equal
    
    if (obj == this)
      return true;
      
    // Compare the enclosed string with the other key or string
    
    String s1 = null;
    
    if (obj instanceof StringKey)
      s1 = ((StringKey)obj)._string;
    else if (obj instanceof String)
      s1 = (String)obj;
    
    // Equality also holds against a plain String, but String.equals never returns true for a
    // StringKey, so equals is not symmetric when the two types are mixed as map keys.
    if (s1 != null)
      return s1 == _string || s1.equals(_string);
    else
      return false;
  }


  /**
   * @return  int
   */
  public int hashCode()
  {
    return _hashCode;
  }


  /**
   * @return a String representation of this StringKey
   */
  public String toString()
  {
    final String string = super.toString() + "[string=" + _string + "]";
    return string;
  }

  // The hashCode is transient, so recompute it after reading from stream
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    
    // The hash is rebuilt here because the transient field comes back as 0 after deserialization.
    _hashCode = _string.hashCode();
  }


  //
  // Instance data
  //
  private static final long serialVersionUID = -107372807614684670L; 
  private String _string;
  private transient int _hashCode;
}
