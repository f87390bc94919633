/*
 * Turns SAX ContentHandler and LexicalHandler callbacks into token events on an AdvTokenHandler:
 * document begin and end, elements with their namespace declarations and attributes, text,
 * comments and processing instructions. Character data collects in a TextAggregator and is flushed
 * before each element, comment, processing instruction and document event, so adjacent chunks
 * become one text event. When namespace inheritance is on, a DomInheritedNamespaceManager tracks
 * scopes: startPrefixMapping may open a scope before its element arrives, and startElement either
 * names that scope or pushes its own. Two flags reject a second startDocument, an element before
 * startDocument, stray text before the first element and a document without elements.
 * validateXMLReader checks that a reader is namespace-aware.
 */
package oracle.xml.xquery.adapter.sax;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.SAXParser;
import oracle.xml.xquery.adapter.dom.DomInheritedNamespaceManager;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.util.StringTools;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * SAX adapter that forwards parse events to an AdvTokenHandler.
 * Values of attributes named 'id' in the XML namespace are normalized
 * unless their SAX type is ID.
 * Note that a base token factory is used to generate QNameTokens
 * etc.  These tokens are assumed to be valid outside of any
 * compilation context.
 */
public final class SAXAdaptor implements ContentHandler, LexicalHandler {

    public static final String SAX_FEATURE_NAMESPACES =
                                    "http://xml.org/sax/features/namespaces";
    public static final String PROPERTY_LEXICAL_HANDLER =
                                    "http://xml.org/sax/properties/lexical-handler";

    private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    AdvSource.AdvTokenHandler   handler;
    TextAggregator              builder;

    boolean                     preserveSignifigantWS;
    boolean                     preserveInsignifigantWS;
    boolean                     preserveComments;

    boolean                     inheritNamespaces;

    DomInheritedNamespaceManager nsMgr;

    /**
     * nsBuffer holds the namespace tokens to emit for the current element. attrNameBuffer and
     * attrIndexes run in parallel: position i holds an attribute's QName and its index in the SAX
     * Attributes, so its type and value can still be read after the namespaces are emitted.
     */
    TokenBuffer                 nsBuffer;
    TokenBuffer                 attrNameBuffer;
    List<Integer>               attrIndexes;

    /**
     * True when startPrefixMapping has already pushed a scope that the next startElement must
     * adopt instead of pushing another.
     */
    boolean                     pushedScopeForNextElement;

    Locator                     locator;
    String                      uri;

    boolean                     receivedElement, receivedDocument;

    public SAXAdaptor(AdvSource.AdvTokenHandler handler,
                      String uri,
                      boolean preserveSignifigantWS,
                      boolean preserveInsignifigantWS,
                      boolean preserveComments,
                      boolean inheritNamespaces) {
        this.handler = handler;
        this.builder = new TextAggregator();
        this.preserveSignifigantWS = preserveSignifigantWS;
        this.preserveInsignifigantWS = preserveInsignifigantWS;
        this.preserveComments = preserveComments;
        this.inheritNamespaces = inheritNamespaces;
        // The manager exists only when inheritance is on; every use of nsMgr is guarded by the
        // same flag.
        if (inheritNamespaces) {
            nsMgr = new DomInheritedNamespaceManager();
            nsMgr.init();
        }
        this.nsBuffer = new TokenBuffer();
        this.attrNameBuffer = new TokenBuffer();
        this.attrIndexes = new ArrayList<Integer>();
        this.pushedScopeForNextElement = false;
        this.locator = null;
        this.uri = uri;
        this.receivedElement = false;
        this.receivedDocument = false;
    }

    /**
     * The URI falls back to the locator's system id when none was given. The same token serves as
     * both URI arguments of beginDocument.
     */
    public void startDocument() throws SAXException {
        if (receivedDocument) {
            throw new SAXException(XQueryDynamicException.PARSE_ERROR.create());
        }
        receivedDocument = true;
        flushText();
        String u = uri;
        if ((u == null) && (locator != null)) {
            u = locator.getSystemId();
        }
        try {
          URIToken uri = ParserFactory.createDocumentURIToken(u);
          handler.beginDocument(uri, uri);
        } catch (XQueryException xqe) {
            throw new SAXException(xqe);
        }
    }

    /**
     * Rejects a document that ended without any element.
     */
    public void endDocument() throws SAXException {
        if (!receivedElement) {
            throw new SAXException(XQueryDynamicException.PARSE_ERROR.create());
        }
        flushText();
        try {
          handler.endDocument();
        } catch (XQueryException xqe) {
            throw new SAXException(xqe);
        }
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts) throws SAXException {
        // An element arriving before startDocument is a parse error.
        receivedElement = true;
        if (!receivedDocument) {
            throw new SAXException(XQueryDynamicException.PARSE_ERROR.create());
        }
        flushText();

        // The prefix comes from the raw qualified name; the namespace URI and local name come
        // straight from SAX.
        String prefix = CompilerTools.extractPrefixFromQname(qName);

        QNameToken qNameTok = TF.createQName(localName, namespaceURI, prefix);
        // If startPrefixMapping already pushed a scope, that scope only receives the element's
        // name. Otherwise one is pushed here, so each element has exactly one scope for endElement
        // to pop.
        if (inheritNamespaces) {
            if (pushedScopeForNextElement) {
                nsMgr.setCurrentElementName(qNameTok);
            } else {
                nsMgr.pushContext(qNameTok);
            }
        }
        pushedScopeForNextElement = false;
        try {
          handler.beginElement(qNameTok);
        } catch (XQueryException xqe) {
          throw new SAXException(xqe);
        }

        // These buffers are reused for every element, so they are cleared before collecting.
        attrNameBuffer.clear();
        attrIndexes.clear();
        nsBuffer.clear();

        // Walk atts and extract as needed.
        for (int i=0; i<atts.getLength(); i++) {
            // A prefixed declaration such as xmlns:a becomes a namespace with prefix a, taken from
            // the local name. A bare xmlns becomes the default namespace with a null prefix. All
            // other attributes are queued for output after the namespaces.
            if ("xmlns".equals(
                CompilerTools.extractPrefixFromQname(atts.getQName(i)))) {
                addNs(TF.createNamespace(atts.getLocalName(i), atts.getValue(i)));
            }
            else if ("xmlns".equals(atts.getQName(i))) {
                addNs(TF.createNamespace(null, atts.getValue(i)));
            } else {
                QNameToken attName = TF.createQName(atts.getLocalName(i),
                                                    atts.getURI(i),
                                                    CompilerTools.extractPrefixFromQname(atts.getQName(i)));
                if (inheritNamespaces) {
                    nsMgr.addAttributeName(attName);
                }
                attrNameBuffer.add(attName);
                attrIndexes.add(i);
            }
        }

        // With inheritance on, the manager writes the element's full namespace set into nsBuffer,
        // drawing on the declarations from startPrefixMapping, the xmlns attributes and the
        // attribute names. Without it, nsBuffer holds just the xmlns attributes.
        if (inheritNamespaces) {
          nsMgr.computeNamespaces(nsBuffer);
        }

        // Namespaces are emitted after beginElement and before any attribute.
        for (int i=0; i<nsBuffer.size(); i++) {
          try {
            handler.namespace((NamespaceToken) nsBuffer.get(i));
          } catch (XQueryException xqe) {
            throw new SAXException(xqe);
          }
        }
        for (int i=0; i<attrIndexes.size(); i++) {
          StringToken type;
          String defValue;
          int index = attrIndexes.get(i);
          // The SAX type string becomes the attribute's type token. When the reader gives no type,
          // the type stays null and the value is left as is.
          String normVal = atts.getType(index);
          type = null;
          defValue = atts.getValue(index);
          QNameToken attName = (QNameToken) attrNameBuffer.get(i);
          if (normVal != null) {
            type = TF.createString(normVal);
            // An xml:id value is normalized unless the reader already typed it as ID.
            if ("id".equals(attName.getName()) &&
                ("http://www.w3.org/XML/1998/namespace".equals(attName.getURI())) &&
                (!"ID".equals(normVal))) {
              defValue = XMLBeansUtil.normalizeXmlIdValue(defValue);
            }
          }
          UntypedAtomicToken attVal = TF.createUntypedAtomic(defValue);
          try {
            handler.attribute(attName, type, attVal);
          } catch (XQueryException xqe) {
            throw new SAXException(xqe);
          }
        }
      }

    /**
     * With inheritance on, declarations go through the manager, which later copies them into
     * nsBuffer; otherwise they go into nsBuffer directly.
     */
    private void addNs(NamespaceToken namespaceToken) {
        if (inheritNamespaces) {
            nsMgr.addNamespace(namespaceToken);
        } else {
            nsBuffer.add(namespaceToken);
        }
    }

    /**
     * The pop balances the push or adoption done in startElement.
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        flushText();
        handler.endElement();
        if (inheritNamespaces) {
            nsMgr.popContext();
        }
    }

    /**
     * Before the first element, whitespace-only text is ignored and any other text is a parse
     * error. After it, all text is buffered, including text after the root element ends, because
     * receivedElement never resets.
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        if (!receivedElement) {
            if (StringTools.onlyWhites(new String(ch, start, length))) {
                return;
            }
            throw new SAXException(XQueryDynamicException.PARSE_ERROR.create());
        }
        builder.add(ch, start, length);
    }

    /**
     * Ignorable whitespace is buffered only when insignificant whitespace is preserved. It then
     * merges with neighbouring text and still goes through the whitespace check in flushText.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
      if (preserveInsignifigantWS) {
          builder.add(ch, start, length);
      }
    }

    public void processingInstruction(String target, String data)
        throws SAXException {
        flushText();
        handler.processingInstruction(TF.createQName(target), TF.createString(data));
    }

    public void setDocumentLocator(Locator locator) {
          this.locator = locator;
    }

    /**
     * Only the first mapping before an element pushes a scope; later mappings for the same element
     * add to it. Nothing is done without inheritance, because declarations then come from xmlns
     * attributes, and endPrefixMapping needs no work since endElement pops the scope.
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        if (inheritNamespaces) {
            if (!pushedScopeForNextElement) {
                nsMgr.pushContext(null);
                pushedScopeForNextElement = true;
            }
            nsMgr.addNamespace(TF.createNamespace(prefix, uri));
        }
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * flush returns null when nothing is buffered. Whitespace-only text is emitted only when
     * significant whitespace is preserved, so by default a newline and indent between elements is
     * dropped.
     */
    private void flushText() throws SAXException {
        char[] text = builder.flush();
        if (text != null) {
            if (preserveSignifigantWS ||
                !StringTools.onlyWhites(text, 0, text.length)) {
                handler.text(text);
            }
        }
    }

    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Comments are discarded unless preserved. Buffered text is flushed first so that it keeps its
     * place before the comment.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
        if (preserveComments) {
            flushText();
            handler.comment(TF.createString(ch, start, length));
        }
    }

    public void startCDATA() throws SAXException {
    }

    public void endCDATA() throws SAXException {
    }

    public void startDTD(String name, String publicId, String systemId)
        throws SAXException {
    }

    public void endDTD() throws SAXException {
    }

    public void startEntity(String name) throws SAXException {
    }

    public void endEntity(String name) throws SAXException {
    }


    /**
     * Oracle's SAXParser is accepted at once. Any other reader must report the namespaces feature
     * as on, and a reader that does not recognize or support that query is rejected with the same
     * error.
     */
    public static void validateXMLReader(XMLReader r) throws XQueryException {
      try {
        // The Oracle XML SAX implementation is accepted without checking
        if (r instanceof SAXParser) 
          return;
        if (!r.getFeature(SAX_FEATURE_NAMESPACES)) {
          throw XQuerySystemException.SAX_BINDING_MUST_SUPPORT_NS.create();
        }
      } catch (SAXNotRecognizedException e) {
        throw XQuerySystemException.SAX_BINDING_MUST_SUPPORT_NS.create(e);
      } catch (SAXNotSupportedException e) {
        throw XQuerySystemException.SAX_BINDING_MUST_SUPPORT_NS.create(e);
      }
    }
}
