package oracle.bali.xml.sax;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.Locator;

/**
 * Locator for events generated from a DOM Document instead of parsed text, so only the DOCTYPE
 * identifiers are known.
 */
class DummyLocator implements Locator
{
  /** Construct a doc locator from a DOM object
   * @param doc Non-null doc
   */
  public DummyLocator(Document doc)
  {
    DocumentType docType = doc.getDoctype();
    // A document without a DOCTYPE gives null for both identifiers.
    if (docType != null)
    {
      _publicID = docType.getPublicId();
      _systemID = docType.getSystemId();
    }
    else
    {
      _publicID = null;
      _systemID = null;
    }
  }
    
  /** Return the public identifier of the document's DOCTYPE.
   * 
   * @return A string containing the public identifier, or
   *         null if none is available.
   * @see #getSystemId
   */
  public String getPublicId()
  {
    return _publicID;
  }

  /** Return the system identifier of the document's DOCTYPE.
   * 
   * @return A string containing the system identifier, or null
   *         if none is available.
   * @see #getPublicId
   */
  public String getSystemId()
  {
    return _systemID;
  }

  public int getLineNumber()
  {
    // -1 is the SAX Locator value for "not available"; a DOM tree carries no source positions.
    return -1;
  }

  public int getColumnNumber()
  {
    return -1;
  }

  private final String _publicID;
  private final String _systemID;
}
