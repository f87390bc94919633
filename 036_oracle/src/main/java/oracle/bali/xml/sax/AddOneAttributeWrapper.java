/*
 * Presents a parent SAX attribute list with one extra attribute in front. Index 0 answers from the
 * stored fields, and every other index n is forwarded to the parent as n - 1. Name lookups check
 * the extra attribute first, by namespace and local name or by qualified name, and otherwise fall
 * back to the parent, shifting any index found there up by one. The parent is held rather than
 * copied, so later changes to it show through.
 */
package oracle.bali.xml.sax;

import org.xml.sax.Attributes;

/**
 * This implements a parent attributes list plus one more attribute, which
 * is placed at index 0. This will help when implementing an XMLFilter
 * where you want to add an attribute
 */
public class AddOneAttributeWrapper implements Attributes
{
  public AddOneAttributeWrapper(Attributes parent,
                                String uri,
                                String localName,
                                String qName,
                                String type,
                                String value)
  {
    _parent = parent;
    _uri = uri;
    _localName = localName;
    _qName = qName;
    _type = type;
    _value = value;
  }

  public int getLength()
  {
    // The extra attribute is counted, so a parent of 3 attributes gives a length of 4.
    return _parent.getLength() + 1;
  }

  public String getURI(int index)
  {
    if (index == 0)
      return _uri;
    
    // Index 5 here reads the parent's index 4; any index other than 0 is left for the parent to
    // range-check after the shift.
    return _parent.getURI(index - 1);
  }

  public String getLocalName(int index)
  {
    if (index == 0)
      return _localName;
    
    return _parent.getLocalName(index - 1);
  }

  public String getQName(int index)
  {
    if (index == 0)
      return _qName;
    
    return _parent.getQName(index - 1);
  }

  public String getType(int index)
  {
    if (index == 0)
      return _type;

    return _parent.getType(index - 1);
  }

  public String getValue(int index)
  {
    if (index == 0)
      return _value;

    return _parent.getValue(index - 1);
  }

  public int getIndex(String uri, String localName)
  {
    // Both the namespace and the local name must match, and a null only matches a null.
    if (_eq(uri, _uri) && 
        _eq(localName, _localName))
    {
      return 0;
    }

    return _convertIndex(_parent.getIndex(uri, localName));
  }

  public int getIndex(String qName)
  {
    if (_eq(qName, _qName))
    {
      return 0;
    }

    return _convertIndex(_parent.getIndex(qName));
  }

  private int _convertIndex(int ret)
  {
    // A negative result means not found and is passed through unchanged; a parent index of 2
    // becomes 3.
    return (ret < 0) ? ret : ret + 1;
  }

  public String getType(String uri, String localName)
  {
    if (_eq(uri, _uri) && 
        _eq(localName, _localName))
    {
      return _type;
    }

    return _parent.getType(uri, localName);
  }

  public String getType(String qName)
  {
    if (_eq(qName, _qName))
    {
      return _type;
    }

    return _parent.getType(qName);
  }

  public String getValue(String uri, String localName)
  {
    if (_eq(uri, _uri) && 
        _eq(localName, _localName))
    {
      return _value;
    }

    return _parent.getValue(uri, localName);
  }

  public String getValue(String qName)
  {
    if (_eq(qName, _qName))
    {
      return _value;
    }

    return _parent.getValue(qName);
  }

  private boolean _eq(Object a, Object b)
  {
    // Two nulls count as equal; a null and a non-null value never do.
    if (a == null)
    {
      return (b == null);
    }
    else if (b == null)
    {
      return false;
    }

    return (a.equals(b));
  }

  private int _getNewAttrIndex()
  {
    return _parent.getLength();
  }

  private boolean _isNewAttr(int index)
  {
    return (index == _getNewAttrIndex());
  }

  private final Attributes _parent;
  private final String _uri;
  private final String _localName;
  private final String _qName;
  private final String _type;
  private final String _value;
}
