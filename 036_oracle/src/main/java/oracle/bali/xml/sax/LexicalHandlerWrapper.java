package oracle.bali.xml.sax;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * A simple forwarding of the LexicalHandler interface. Every call is
 * passed on to the parent handler; subclasses override only the calls
 * they wish to intercept.
 */
public class LexicalHandlerWrapper implements LexicalHandler
{
  /**
   * Default (and only) constructor. A null parent is replaced by the
   * default lexical handler.
   */
  public LexicalHandlerWrapper(LexicalHandler parent)
  {
    // A null parent becomes the shared ignore-everything handler, so each forwarding method below
    // can call _parent without a check and events are then silently dropped.
    _parent = (parent != null)
                     ? parent
                     : DefaultLexicalHandler.getDefaultLexicalHandler();
  }

  /**
   * Handle the start of a DTD declaration event.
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
    // Passes the arguments unchanged. An override that skips the super call stops the event from
    // reaching the parent.
    _parent.startDTD(name, publicId, systemId);
  }


  /**
   * Handle the end of a DTD declaration event.
   * 
   * @exception SAXException Exceptions may be generated, as documented
   */
  public void endDTD() throws SAXException
  {
    _parent.endDTD();
  }


  /**
   * Handle a start of an entity reference event.
   * 
   * @param name The name of the entity.
   * @exception SAXException Implementers may raise exceptions
   */
  public void startEntity (String name) throws SAXException
  {
    _parent.startEntity(name);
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
    _parent.endEntity(name);
  }


  /**
   * Report the start of a CDATA section.
   * 
   * @exception SAXException The application may raise this as appropriate.
   * @see #endCDATA
   */
  public void startCDATA() throws SAXException
  {
    _parent.startCDATA();
  }


  /**
   * Report the end of a CDATA section.
   * 
   * @exception SAXException The application may raise this as appropriate.
   * @see #startCDATA
   */
  public void endCDATA() throws SAXException
  {
    _parent.endCDATA();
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
    // The array and range are forwarded as is, not copied, so the parent sees the same buffer as
    // the caller.
    _parent.comment(ch, start, length);
  }


  /**
   * Final: the parent is fixed for the wrapper's lifetime.
   */
  private final LexicalHandler _parent;
}
