/*
 * Forwards every Attributes query unchanged to whatever getParent returns at the time of the call.
 * A subtype can therefore switch the underlying list between calls, or override single queries.
 */
package oracle.bali.xml.sax;

import org.xml.sax.Attributes;

public abstract class AttributesProxy implements Attributes
{
  protected AttributesProxy()
  {
  }
  
  /**
   * Get the current parent proxy
   * @return Non-null Attributes 
   */
  protected abstract Attributes getParent();


  /**
   * getParent is called again on every query instead of being cached, so it must return a non-null
   * list whenever any method here runs.
   */
  public int getLength()
  { return getParent().getLength(); }

  public String getURI(int index)
  { return getParent().getURI(index); }

  public String getLocalName(int index)
  { return getParent().getLocalName(index); }

  public String getQName(int index)
  { return getParent().getQName(index); }

  public String getType(int index)
  { return getParent().getType(index); }

  public String getValue(int index)
  { return getParent().getValue(index); }

  public int getIndex(String uri, String localPart)
  { return getParent().getIndex(uri, localPart); }

  public int getIndex(String qName)
  { return getParent().getIndex(qName); }

  public String getType(String uri, String localName)
  { return getParent().getType(uri, localName); }

  public String getType(String qName)
  { return getParent().getType(qName); }

  public String getValue(String uri, String localName)
  { return getParent().getValue(uri, localName); }

  public String getValue(String qName)
  { return getParent().getValue(qName); }
}
