/*
 * Chains two enumerations so that every element of the primary comes out before any element of the
 * secondary. The static factory wraps only when both inputs are non-null, and each instance keeps
 * a one-way flag that is cleared once the primary runs dry.
 */
package oracle.bali.share.collection;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Compounds two Enumeration's into one.
 */
public class CompoundEnumeration implements Enumeration
{
  /**
   * Static factory that conditionally instantiates a CompoundEnumeration
   * based on the input Enumeration's.
   */
  public static Enumeration createEnumeration( Enumeration primEnum, 
                                               Enumeration secEnum )
  {
    // If both are null, this returns null.
    if ( primEnum == null )
    {
      return secEnum;
    }
    else
    if ( secEnum == null )
    {
      return primEnum;
    }
    else
    {
      return new CompoundEnumeration( primEnum, secEnum );
    }
  }

  public CompoundEnumeration(Enumeration primEnum, Enumeration secEnum)
  {
    if (primEnum == null || secEnum == null)
    {
      throw new IllegalArgumentException("enumeration can't be null");
    }
    
    _primEnum = primEnum;
    _secEnum = secEnum;
    _onPrimary = true;
  }

  public boolean hasMoreElements()
  {
    if (_onPrimary)
    {
      if (_primEnum.hasMoreElements())
      {
        return true;
      }
      else
      {
        // The flag is never set back, so an exhausted primary is not asked again, even if it would
        // later report more elements.
        _onPrimary = false;
      }
    }
    return _secEnum.hasMoreElements();
  }
  
  public Object nextElement()
  {
    if (_onPrimary)
    {
      if (_primEnum.hasMoreElements())
      {
        return _primEnum.nextElement();
      }
      else
      {
        _onPrimary = false;
      }
    }
    // The secondary is checked first so that an exhausted enumeration throws
    // NoSuchElementException itself.
    if (!_secEnum.hasMoreElements())
    {
      throw new NoSuchElementException();
    }
    return _secEnum.nextElement();
  }

  private Enumeration _primEnum;
  private Enumeration _secEnum;
  private boolean _onPrimary;
}
