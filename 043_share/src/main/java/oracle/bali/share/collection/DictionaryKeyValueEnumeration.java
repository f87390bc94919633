package oracle.bali.share.collection;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the keys and values of a Dictionary alternately: each key
 * is followed by its value.
 */
public class DictionaryKeyValueEnumeration implements Enumeration
{
  private Dictionary _dictionary;
  
  private Enumeration _keys;
  
  /** key whose value is returned next, or null */
  private Object _currKey;

  public DictionaryKeyValueEnumeration( Dictionary dict)
  {
    super();
    _dictionary = dict;
    if (dict != null)
    {
      _keys = dict.keys();
    }
  }

  public boolean hasMoreElements()
  {
    // A pending key means its value has not been returned yet, so there is always one more
    // element.
    if (_currKey != null)
    {
      return true;
    }
        
    if (_keys != null)
    {
      return _keys.hasMoreElements();
    }
    return false;
  }

  public Object nextElement()
  {
    if (_currKey != null)
    {
      // The value is looked up when requested, so it reflects the dictionary at that moment, not
      // when the key was returned.
      Object obj = _dictionary.get( _currKey);
      _currKey = null;
      return obj;
    }
    
    if (_keys != null)
    {
      // A null key from the enumeration would leave no pending key, so its value would be skipped.
      _currKey = _keys.nextElement();
      return _currKey;
    }
    
    throw new NoSuchElementException();
  }
}
