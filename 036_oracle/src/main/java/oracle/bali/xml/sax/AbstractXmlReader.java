package oracle.bali.xml.sax;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a convenience class for creating XmlReaders. Abstract methods
 * are provided for all the standard SAX XmlReader methods. The default
 * implementations of the setters and getters for the XmlReader's
 * handlers (entityResolver, dtdHandler, contentHandler, errorHandler)
 * are also provided.
 */
public abstract class AbstractXmlReader implements XMLReader
{
  /** don't let anyone instantiate this raw
   */
  protected AbstractXmlReader()
  {
  }

  /**
   * Actually parse the document. This method is blocking, and may take any
   * amount of time to complete.
   */
  public abstract void parse
    ( InputSource source
    ) throws IOException, SAXException
  ;

  /**
   * Return the current value of a feature.
   * @see org.xml.sax.XMLReader#getFeature
   */
  public abstract boolean getFeature
    ( String name
    ) throws SAXNotRecognizedException, SAXNotSupportedException
  ;

  /**
   * Set the value of a feature.
   * @see org.xml.sax.XMLReader#setFeature
   */
  public abstract void setFeature
    ( String name
    , boolean value
    ) throws SAXNotRecognizedException, SAXNotSupportedException
  ;

  /**
   * Look up the value of a property.
   * @see org.xml.sax.XMLReader#getProperty
   */
  public abstract Object getProperty
    ( String name
    ) throws SAXNotRecognizedException, SAXNotSupportedException
  ;

  /**
   * Set the value of a property.
   * @see org.xml.sax.XMLReader#setProperty
   */
  public abstract void setProperty
    ( String name
    , Object value
    ) throws SAXNotRecognizedException, SAXNotSupportedException
  ;

  /**
   * Allow an application to register an entity resolver.
   * If this resolver is null, a null handler will be set instead.
   * @see org.xml.sax.XMLReader#setEntityResolver
   */
  public void setEntityResolver
    ( EntityResolver resolver
    )
  {
    // A null resolver is replaced by the shared no-op handler, so parse implementations can call
    // the resolver without a null check and getEntityResolver never returns null.
    _entityResolver = (resolver != null)
                       ? resolver
                       : _DEFAULT_HANDLER;
  }

  /**
   * Return the current entity resolver.
   * @see org.xml.sax.XMLReader#getEntityResolver
   */
  public EntityResolver getEntityResolver()
  {
    return _entityResolver;
  }

  /**
   * Allow an application to register a DTD event handler.
   * If this DTDHandler is null, a null DTDHandler will be registered in
   * its place.
   * @see org.xml.sax.XMLReader#setDTDHandler 
   */
  public void setDTDHandler
    ( DTDHandler handler
    )
  {
    // Same null substitution as for the entity resolver; getDTDHandler never returns null.
    _dtdHandler = (handler != null)
                   ? handler
                   : _DEFAULT_HANDLER;
  }

  /**
   * Return the current DTD handler.
   * @see org.xml.sax.XMLReader#getDTDHandler
   */
  public DTDHandler getDTDHandler()
  {
    return _dtdHandler;
  }

  /**
   * Allow an application to register a content event handler.
   * If this handler is null, a null handler will be registered in its place.
   * @see org.xml.sax.XMLReader#setContentHandler 
   */
  public void setContentHandler
    ( ContentHandler handler
    )
  {
    // A null handler is swapped for the no-op handler, so content events fired during parse are
    // dropped rather than causing a NullPointerException.
    _contentHandler = ((handler != null)
                         ? handler
                         : _DEFAULT_HANDLER);
  }

  /**
   * Return the current content handler.
   * @see org.xml.sax.XMLReader#getContentHandler
   */
  public ContentHandler getContentHandler()
  {
    return _contentHandler;
  }

  /**
   * Allow an application to register an error event handler.
   * If this handler is null, a null handler will be registered in its place.
   * @see org.xml.sax.XMLReader#setErrorHandler 
   */
  public void setErrorHandler
    ( ErrorHandler handler
    )
  {
    // A null handler is swapped for the no-op handler, so reported errors are ignored rather than
    // dereferencing null.
    _errorHandler = ((handler != null)
                       ? handler
                       : _DEFAULT_HANDLER);
  }

  /**
   * Return the current error handler.
   * @see org.xml.sax.XMLReader#getErrorHandler()
   */
  public ErrorHandler getErrorHandler()
  {
    return _errorHandler;
  }

  /**
   * Parse an XML document from a system identifier (URI).
   * @see org.xml.sax.XMLReader#parse(String)
   */
  public void parse(String systemId) throws IOException, SAXException
  {
    // Only wraps the system identifier; all reading is done by the abstract parse(InputSource),
    // and a null systemId is passed through as is.
    parse(new InputSource(systemId));
  }


  // our NULL handler, which handles every type of handler:
  private static final DefaultHandler _DEFAULT_HANDLER = new DefaultHandler();
  /**
   * All four handlers start as the shared no-op handler, so the getters return non-null values
   * even before any setter runs. The one static instance serves every reader.
   */
  private EntityResolver _entityResolver = _DEFAULT_HANDLER;
  private DTDHandler _dtdHandler = _DEFAULT_HANDLER;
  private ContentHandler _contentHandler = _DEFAULT_HANDLER;
  private ErrorHandler _errorHandler = _DEFAULT_HANDLER;
}
