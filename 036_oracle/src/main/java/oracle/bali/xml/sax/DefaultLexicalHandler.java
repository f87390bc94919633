package oracle.bali.xml.sax;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * An implementation of the LexicalHandler interface that
 * ignores all calls.
 */
public class DefaultLexicalHandler implements LexicalHandler
{
  /**
   * Constructor, the only one available to subtypes
   */
  protected DefaultLexicalHandler()
  {
  }

  /**
   * Get the default lexical handler
   * @return Non-null LexicalHandler
   */
  public static LexicalHandler getDefaultLexicalHandler()
  {
    // Lazily created and not synchronized, so concurrent first calls may build more than one
    // instance. Each behaves the same because every callback here is empty.
    if (_sInstance == null)
      _sInstance = new DefaultLexicalHandler();
    
    // Never null; shared by every caller, including LexicalHandlerWrapper when given a null
    // parent.
    return _sInstance;
  }


  /* ---------- Event callbacks ---------- */

  /**
   * Handle the start of a DTD declaration event.
   * 
   * <p>The public and system identifiers can be null if not provided in
   * the DOCTYPE declaration.</p>
   * 
   * @param name The DTD's name, as specified in
   *                       the DOCTYPE declaration
   * @param publicId The DTD's public identifier, or 
   *                      null if not specified.
   * @param systemId The system identifier for the DTD, or
   *                      null if not specified.
   * @exception SAXException Exceptions may be raised, as documented
   */
  public void startDTD
    ( String name
    , String publicId
    , String systemId
    ) throws SAXException
  {
  }


  /**
   * Handle the end of a DTD declaration event.
   * 
   * @exception SAXException Exceptions may be generated, as documented
   */
  public void endDTD() throws SAXException
  {
  }


  /**
   * Handle a start of an entity reference event.
   * 
   * @param name The name of the entity.
   * @exception SAXException Implementers may raise exceptions
   */
  public void startEntity (String name) throws SAXException
  {
  }


  /**
   * Handle the end of an entity event.
   * 
   * @param name The name of the entity, as passed to the associated start.
   * @exception SAXException Implementers should throw exceptions when appropriate.
   * @see #startEntity
   */
  public void endEntity (String name) throws SAXException
  {
  }


  /**
   * Report the start of a CDATA section.
   * 
   * @exception SAXException The application may raise this as appropriate.
   * @see #endCDATA
   */
  public void startCDATA() throws SAXException
  {
  }


  /**
   * Report the end of a CDATA section.
   * 
   * @exception SAXException The application may raise this as appropriate.
   * @see #startCDATA
   */
  public void endCDATA() throws SAXException
  {
  }


  /**
   * Report an XML comment anywhere in the document.
   * 
   * @param ch An array holding the characters in the comment.
   * @param start The starting position in the array.
   * @param length The number of characters to use from the array.
   * @exception SAXException The application may raise this as appropriate.
   */
  public void comment
    ( char ch[]
    , int start
    , int length
    ) throws SAXException
  {
  }

  /**
   * The lexical handler property name, used for both setting
   * and getting property values from XmlReader objects
   */
  public static final String LEXICAL_HANDLER_PROPERTY =
    "http://xml.org/sax/properties/lexical-handler";


  /**
   * Filled on the first call to getDefaultLexicalHandler and never reset.
   */
  private static LexicalHandler _sInstance;
}
