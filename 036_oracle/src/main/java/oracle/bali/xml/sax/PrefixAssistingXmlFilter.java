package oracle.bali.xml.sax;

import java.util.Enumeration;

import oracle.bali.xml.grammar.QualifiedName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This subtype of the XMLFilterImpl helps with the logic to generate
 * proper qualified names, when you have a set of namespace prefixes.
 * It is requested that if you overload methods from this parent
 * class ("super" refers to this class; "parent" to its implementation)
 * that you call "super" first, to set up all the variables, and
 * then pass processing onto a subtype.
 */
public abstract class PrefixAssistingXmlFilter extends XMLFilterImpl
{
  /**
   * Basic constructor, see XMLFilterImpl for details
   */
  protected PrefixAssistingXmlFilter(XMLReader base)
  {
    super(base);
  }

  /**
   * Basic constructor, see XMLFilterImpl for details
   */
  protected PrefixAssistingXmlFilter()
  {
  }


  /**
   * Overloaded method from the parent. (See class description for details)
   */
  public void startDocument
    (
    ) throws SAXException
  {
    // The event is forwarded first, then the mappings left from an earlier document are cleared,
    // so one filter can be reused for several parses.
    super.startDocument();
    _nsSupport.reset();
  }

  /**
   * Overloaded method from the parent. (See class description for details)
   */
  public void endElement
    ( String uri
    , String localName
    , String qName
    ) throws SAXException
  {
    // Pops before forwarding. Each pop must match the pushContext done by startElement or
    // startElementHelper, or later prefix lookups see the wrong scope.
    _nsSupport.popContext();
    super.endElement(uri, localName, qName);
  }

  /**
   * Overloaded method from the parent. (See class description for details)
   */
  public void startElement
    ( String uri
    , String localName
    , String qName
    , Attributes atts
    ) throws SAXException
  {
    // Forwards first, then pushes a context that this element's endElement will pop, unless
    // startPrefixMapping already pushed it for this element's declarations.
    super.startElement(uri, localName, qName, atts);
    // save off the old set of prefix mappings
    if (!_contextPushed)
      _nsSupport.pushContext();
    _contextPushed = false;
  }

  /**
   * Overloaded method from the parent. (See class description for details)
   */
  public void startPrefixMapping
    ( String prefix
    , String uri
    ) throws SAXException
  {
    super.startPrefixMapping(prefix, uri);
    // The first mapping for an element pushes that element's context, so the prefix is recorded
    // there.
    if (!_contextPushed)
    {
      _nsSupport.pushContext();
      _contextPushed = true;
    }
    _nsSupport.declarePrefix(prefix, uri);
  }

  /**
   * Overloaded method from the parent. (See class description for details)
   */
  public void setFeature
    ( String name
    , boolean state
    ) throws SAXNotRecognizedException
           , SAXNotSupportedException
  {
    // The flag below changes only if the parent accepts the feature. A thrown exception leaves it
    // as it was.
    super.setFeature(name, state);

    if ("http://xml.org/sax/features/namespace-prefixes".equals(name))
    {
      _passXmlnsAttributes = state;
    }
  }



  /**
   * Add an attribute to an Attributes list. The caller passes the
   * namespace and local name; the proper namespace prefix for the
   * qName is looked up from the current prefix mappings.
   * @param attrs Non-null AttributesImpl
   * @param qualifiedName Non-null QualifiedName
   * @param type Non-null type (usually "CDATA")
   * @param value Non-null contents
   * @exception IllegalArgumentException if the namespace has no prefix
   *            mapped here
   */
  protected void addAttribute
    ( AttributesImpl attrs
    , QualifiedName qualifiedName
    , String type
    , String value
    )
  {
    String uri = qualifiedName.getNamespace();
    String localName = qualifiedName.getName();

    String qName;
    // A null namespace means an unqualified attribute: the qName is the bare local name and the
    // uri becomes "", as SAX expects.
    if (uri == null)
    {
      qName = localName;
      uri = "";
    }
    else
    {
      String prefix = _nsSupport.getPrefix(uri);
      // NamespaceSupport.getPrefix never returns the empty default prefix, so a namespace bound
      // only as the default one also ends up here.
      if (prefix == null)
      {
        throw new IllegalArgumentException("Can't add attribute " + localName +
                                           " with NS " + uri +
                                           " because the namespace has no prefix here!");
      }

      // Exact capacity, e.g. prefix "xs", ':' and local name "element" give 2 + 1 + 7 = 10
      // characters.
      int qNameSize = prefix.length() + 1 + localName.length();
      StringBuffer qNameBuffer = new StringBuffer(qNameSize);
      qNameBuffer.append(prefix);
      qNameBuffer.append(':');
      qNameBuffer.append(localName);
      qName = qNameBuffer.toString();
    }

    attrs.addAttribute(uri, localName, qName, type, value);
  }


  /**
   * Helper method when submitting an element to a SAX handler.
   * If the element's namespace has no prefix in the current mappings,
   * it is declared as the default namespace.
   * @param qualifiedName Non-null QualifiedName
   */
  protected void startElementHelper(QualifiedName qualifiedName)
    throws SAXException
  {
    // Shared empty list, never modified by this class.
    startElementHelper(qualifiedName, _EMPTY_ATTRIBUTES);
  }


  /**
   * Helper method when submitting an element to a SAX handler.
   * If the element's namespace has no prefix in the current mappings,
   * it is declared as the default namespace.
   * @param qualifiedName Non-null QualifiedName
   * @param attrs Non-null Attributes
   */
  protected void startElementHelper(QualifiedName qualifiedName, Attributes attrs)
    throws SAXException
  {
    String uri = qualifiedName.getNamespace();
    String localName = qualifiedName.getName();

    // save off the old set of prefix mappings
    _nsSupport.pushContext();
    _contextPushed = true;

    // make sure we have some prefix mapping:
    String qName = _getElementQName(uri, localName);
    // When no mapping exists, the uri is declared as the default namespace. It goes through
    // this.startPrefixMapping, so the event is forwarded and the declaration lands in the context
    // just pushed.
    if (qName == null)
    {
      startPrefixMapping("", uri);
      qName = localName;
    }

    // Calls super.startElement directly, skipping this class's startElement, so no second
    // pushContext happens.
    super.startElement(uri, localName, qName, attrs);
    _contextPushed = false;
  }

  /**
   * Helper method. Dispatch the event to the SAX handler
   * @param qualifiedName non-null qualified name
   * @exception SAXException passed on
   */
  protected void endElementHelper(QualifiedName qualifiedName)
    throws SAXException
  {
    // release the prefix mappings declared in this context
    Enumeration declaredPrefixes = _nsSupport.getDeclaredPrefixes();

    // calculate the qName by the prefix mapping, then actually end the element
    String uri = qualifiedName.getNamespace();
    String localName = qualifiedName.getName();
    // Resolved before endElement pops the context, so the element's own mappings still apply.
    String qName = _getElementQName(uri, localName);

    // Goes through this.endElement, which pops the context pushed by startElementHelper and then
    // forwards the event.
    this.endElement(uri, localName, qName);

    // Only prefixes declared in the innermost context are ended, i.e. those introduced for this
    // element.
    while (declaredPrefixes.hasMoreElements())
    {
      String curPrefix = (String) declaredPrefixes.nextElement();

      endPrefixMapping(curPrefix);
    }
  }


  /**
   * Given a namespace URI and local name, get the qName that
   * should be passed to a SAX XMLFilter. Simply returns null
   * when the element is unknown (no prefixes known)
   * @param uri Possibly-null URI. Empty string means no namespace
   * @param localName Non-null local name
   * @return Possibly-nulled QName
   */
  private String _getElementQName(String uri, String localName)
  {
    // The default namespace is checked first, so an element in it gets an unprefixed name even
    // when a prefix also maps to that uri, e.g. "name" rather than "p:name".
    String currentDefaultNamespace = _nsSupport.getURI("");
    if ((currentDefaultNamespace != null) &&
        (currentDefaultNamespace.equals(uri)))
    {
      return localName;
    }
    
    String prefix = _nsSupport.getPrefix(uri);
    if (prefix != null)
    {
      return prefix + ":" + localName;
    }

    // Null tells startElementHelper it must declare a mapping before starting the element.
    return null;
  }

  /**
   * One namespace stack per filter; pushes and pops must stay balanced across elements.
   */
  private final NamespaceSupport _nsSupport = new NamespaceSupport();

  // True when the context for the element about to start has already been pushed.
  private boolean _contextPushed = false;

  private boolean _passXmlnsAttributes = false;
  
  private static final Attributes _EMPTY_ATTRIBUTES = new AttributesImpl();
}
