/*
 * Turns a token stream from a TokenIterator into XML 1.0 text, building output in a StringBuilder
 * and appending it to a Writer once it nears the configured buffer size or the input ends.
 * serialize drives the work: it reads tokens one by one and keeps the previous token kind and a
 * depth counter. Using those, it closes start tags only once the following token is known, and it
 * decides on indentation. Per-element state is held on parallel stacks for element names,
 * namespace scopes, whitespace preservation and CDATA membership. Every element start pushes onto
 * them and the matching end pops them. The escaping helpers consult a shared character-class table
 * and an optional encoder.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.adapter.beabinxml.util.NamespaceTable;
import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * A serializer for serializing an XML 1.0 document.
 *
 * @see http://www.w3.org/TR/xslt-xquery-serialization/#xml-output 
 */
final class XMLOutputSerializer implements Serializer.MethodSerializer {
  
  
  //
  // Character fields
  //
  
  private static final byte[] CHAR_REF_TEXT = new byte[65536];
  /**
   * Class codes stored in CHAR_REF_TEXT; CHAR_OTHER is the array's default, so any char not set in
   * the static block is written literally unless the encoder rejects it.
   */
  private static final byte CHAR_OTHER = 0;
  private static final byte CHAR_AMPER = 1;
  private static final byte CHAR_LT = 2;
  private static final byte CHAR_GT = 3;
  private static final byte CHAR_REF = 4;
  private static final byte CHAR_BMP = 5;
  
  static {
    // Indexes are char values, so the escaping loops classify a char with a single array lookup,
    // CHAR_REF_TEXT[c], over all 65536 UTF-16 units.
    CHAR_REF_TEXT[38] = CHAR_AMPER;
    CHAR_REF_TEXT[60] = CHAR_LT;
    CHAR_REF_TEXT[62] = CHAR_GT;
    
    // I am note sure whether I have to include the following three characters as well?
    CHAR_REF_TEXT[13] = CHAR_REF;
    CHAR_REF_TEXT[0x85] = CHAR_REF;
    CHAR_REF_TEXT[0x2028] = CHAR_REF;
  
    // Note:
    // (1) For 0x01 -- 0x1f, we only output the character reference for non-whitespaces
    // (2) For 0x7f -- 0x9f, we only output the character reference for non-whitespaces
    for (char c = 0x01; c <= 0x1f; c++) {
      // Whether a control character counts as whitespace is decided by StringTools, and only the
      // non-whitespace ones are forced to a numeric character reference.
      if (!StringTools.isWhitespace(c)) CHAR_REF_TEXT[c] = CHAR_REF;
    }
    for (char c = 0x7f; c <= 0x9f; c++) {
      if (!StringTools.isWhitespace(c)) CHAR_REF_TEXT[c] = CHAR_REF;
    }   
    // High-surrogate units are marked so the escaping loops read a full supplementary code point
    // at that position instead of a lone char.
    for (char c = 0xD800; c <= 0xDBFF; c++) {
      CHAR_REF_TEXT[c] = CHAR_BMP;
    }
  }

  //
  // Constants fields
  //
  private static final String INDENT = StringTools.indent(4);
  /**
   * Delimiters used by writeTextAsCdata, which also emits them in the middle of text to split a
   * literal "]]>".
   */
  private static final String CDATA_START = "<![CDATA[";
  private static final String CDATA_END = "]]>";
  
  /**
   * Together these recognise an xml:space attribute and its "preserve" value while indenting.
   */
  private static final String SPACE = "space";
  private static final String PRESERVE = "preserve";
  
  //
  // other fields
  //
  
  // input and output
  private final TokenIterator input;
  /**
   * Pending output; it is flushed to writer by flushBuffer, then emptied.
   */
  private final StringBuilder buffer;
  private final Writer writer;
  
  private final OXQCSerializationParameters properties;
  /**
   * Null when the output encoding is Unicode; every canEncode and checkEncoding call then treats
   * all text as encodable.
   */
  private final CharsetEncoder encoder;
  
  // indent purpose
  private UnsyncStack<Boolean> preserve;
  
  // cdata purpose
  private UnsyncStack<Boolean> currentIsCdataElement;
  
  // xsi and xmlns
  private UnsyncStack<QNameToken> elementNames;
  /**
   * Receives one scope per open element; the bindings from the element name, namespace tokens and
   * attribute names are added to it and later written as xmlns attributes.
   */
  NamespaceTable namespaceTable;
  
  // check how many top level nodes
  private int rootElementNodeCount;
  
  // record previous tokenKind 
  int previousKind = -1;
  /**
   * Incremented by document and element starts and decremented by their ends; the depth value is
   * what drives indentation and the root-level checks.
   */
  int depth = 0;
  
  /**
   * Normalization form and character map are both optional; a null value skips that processing
   * step in the writers below.
   */
  final Normalizer.Form normalizationForm;
  final Map<Integer, String> characterMap;
  final Set<QName> cdataSectionElements;
  
  /**
   * The constructor opens the input iterator itself, so a caller only has to call next or all, and
   * then close. The preserve stack exists only when indenting and the CDATA stack only when CDATA
   * section elements are configured; the code checks those same conditions before every use of
   * either stack.
   */
  XMLOutputSerializer(final TokenIterator input, final Writer writer, final OXQCSerializationParameters properties)
      throws XQueryException {
    this.input = input;
    this.writer = writer;
    this.properties = properties;
    
    this.elementNames = new UnsyncStack<QNameToken>();
    this.namespaceTable = new NamespaceTable();
    this.namespaceTable.setImplicitUndeclare(true);
    
    final Charset encoding = properties.getEncoding();
    if (properties.encodingIsUnicode()) {
      this.encoder = null;
    } else {
      this.encoder = encoding.newEncoder();
    }
    
    this.rootElementNodeCount = 0;
    
    // The initial FALSE means top-level content is indented unless an xml:space attribute or a
    // type profile changes it.
    if (properties.isIndent()) { 
      this.preserve = new UnsyncStack<Boolean>();
      this.preserve.push(Boolean.FALSE);
    }
    if (properties.getCDATASectionElements() != null) {
      currentIsCdataElement = new UnsyncStack<Boolean>();
    }
    this.buffer = new StringBuilder(properties.getBufferSize());
    
    // open here
    this.input.open();
    
    // fetch some properties 
    this.normalizationForm = properties.getNormalizationForm();
    this.characterMap = properties.getUseCharacterMaps();
    this.cdataSectionElements = properties.getCDATASectionElementsSet();
    
  }

  @Override
  public void all() throws XQueryException, IOException {
    // Runs serialize with suck set to true, which keeps flushing until the input is exhausted
    // rather than returning after the first flush, and then closes the input.
    serialize(true);
    close();
  }

  @Override
  public void close() throws XQueryException {
    this.input.close();
  }

  @Override
  public boolean next() throws XQueryException, IOException {
    // Returns after the first buffer flush, or once the input ends; the result is true only if
    // something was written during this call.
    return serialize(false);
  }

  /**
   * Reads tokens until the input ends and returns whether any output was flushed. With suck false,
   * it stops right after the first flush that is triggered by the buffer threshold, so that the
   * caller can write output incrementally through repeated next calls.
   */
  private boolean serialize(final boolean suck) throws XQueryException, IOException {
    boolean writeOutput = false;
    
    for (;;) {
      Token nextToken = this.input.next();
      if (nextToken == null) break; // End of sequence 
      
      final short nextKind = nextToken.getKind();
      // Under indentation, text consisting only of whitespace between two element boundaries is
      // dropped. Because previousKind is not updated on that continue, a start tag that is still
      // open remains pending.
      if (properties.isIndent() && !preserve.peek()) {
        if (nextKind == 4100) { // text
          nextToken = nextToken.materialize();
          if (StringTools.onlyWhites((TextToken) nextToken)) {
            if (isElement(previousKind)) {
              if (beforeElement()) {
                continue; // skip to read the next token 
              }
            }
          }
        } else {
          // depth has not yet been decremented for the second end tag, so indent(depth - 1) lines
          // it up with its start tag; at depth 3 this gives one INDENT.
          if (previousKind == 8195 && nextKind == 8195) { // end element after end element
            buffer.append('\n');
            indent(depth - 1);
          }
        }
      }
      // A start tag is left without its '>' until the next token is seen; an immediate end element
      // turns it into "/>" instead.
      if (previousKind == 20483) { // begin element
        if (nextKind != 8195) {
          buffer.append(">");
        }
      }
      
      l: switch (nextKind) {
      
      case 20483: // begin element
        final BeginElementToken beginElem = (BeginElementToken) nextToken;
        final XQueryTypeProfile profile = properties.isIndent() ? beginElem.getTypeProfile()
            : null;
        nextToken = beginElem.getQName();
        // The materialized name is pushed so the end tag can write the same prefix and local name
        // after the attributes have been consumed.
        QNameToken eName = (QNameToken) nextToken.materialize();
 
        // save the original name 
        this.elementNames.push(eName);
        
        // add name and uri in namespace table 
        this.namespaceTable.openScope();
        this.addNamespace(eName);
        
        // At depth 1 every element counts as a root. A second root is accepted only when
        // standalone is 3 (no declaration written) and there is no doctype system id; otherwise
        // the serializer throws.
        if (depth == 1) {
          
          ++rootElementNodeCount;
          if (rootElementNodeCount > 1 &&
              (properties.getStandalone() != 3 || properties.getDoctypeSystem() != null))
            throw XQuerySerializationException.BAD_PARAMETERS_FOR_INSTANCE.create();
          
          // The DOCTYPE is emitted before the first top-level start tag and names that element.
          if (properties.getDoctypeSystem() != null) { // print document type declaration
            writeDocTypeDeclaration(eName);
          }
          
        }
        // The CDATA flag is pushed per element from the configured name set, so text is treated as
        // CDATA only while its nearest enclosing element is listed.
        if (cdataSectionElements != null) {
          // use original qname 
          this.currentIsCdataElement.push(cdataSectionElements.contains(eName.asQName()));
        }
        // depth is not yet incremented here, so an element nested under one top-level element, at
        // depth 2, gets one INDENT after the newline.
        if (properties.isIndent() && !preserve.peek() && isElement(previousKind)) {
          buffer.append('\n');
          indent(depth);
        }
        
        // value of the xml:space attribute, if any
        String protectedXmlSp = null;
        
        // note that:
        // (1) input.next(), means the token is next read
        // (2) input.peekNext(), means we read the same/current token 
        buffer.append("<");
        writeQName(eName);
        parse_loop:
        while (true) {
          // Namespace and attribute tokens are peeked and consumed only when they belong to this
          // start tag. The first token of any other kind ends the tag and is left for the outer
          // loop.
          final Token t = this.input.peekNext();
          switch (t.getKind()) {
          case 4098: // namespace
            
            final NamespaceToken nst = (NamespaceToken) t;
            if (nst.hasURI()) {
              this.addNamespace(nst); // now namespace table contains the new mapping
            }
            // A namespace token that has no URI is consumed without adding a binding.
            this.input.next();
            continue parse_loop;
            
          case 20481: // begin attribute
            
            final BeginAttributeToken beginAttr = (BeginAttributeToken) t;
            nextToken = beginAttr.getQName();
            final QNameToken aName = (QNameToken) nextToken.materialize();
            if (aName.hasURI()) {
              this.addNamespace(aName);  // now namespace table contains the new mapping
            }
            this.input.next();
            
            // After the attribute's start token has been consumed, the value is read from the
            // iterator through StringValue.Attribute.
            final String attrValue = StringValue.Attribute.getStringValue(this.input);
            final String aPrefix = aName.getPrefix();
            final String aLocal = aName.getName();
            // The xml:space value is recorded only when indenting, because it is consulted only by
            // updatePreserveStatus.
            if (properties.isIndent() && isXMLSpace(aPrefix, aLocal)) {
              protectedXmlSp = attrValue;
            }
            
            // write attributes 
            writeAttribute(aPrefix, aLocal, attrValue);
            
            continue parse_loop; 
         
           
          default:
          
            if (properties.isIndent()) { 
              updatePreserveStatus(protectedXmlSp, profile);
            }
  
            // Bindings from the current namespace scope are written after the attributes, so every
            // xmlns attribute follows the ordinary attributes in the start tag.
            final List<NamespaceTable.NamespaceBinding> nbList = namespaceTable.getAllCurrentNamespacesList(true);
            
            /* write namespaces attribute */
            if (nbList.size() > 0) { // at least one
              for (final NamespaceTable.NamespaceBinding nb : nbList) {
                writeNamespace(nb.getPrefix(), nb.getURI());
              }
            }
            // Breaking to the outer label skips the end-element case below and still records
            // previousKind and checks the buffer.
            depth++;
            break l;
          }
        }
        
      case 8195: // end element
        // The depth decrement, name pop, preserve pop, CDATA pop and scope close undo the pushes
        // made by the begin-element case.
        depth--;
        final QNameToken endName = elementNames.pop();
        // An empty element is still missing its '>', because the begin-element step deferred it.
        if (previousKind == 20483) { // it must have been an empty element
          buffer.append("/>");
        } else {
          buffer.append("</");
          writeQName(endName);
          buffer.append('>');
        }
        if (properties.isIndent()) {                
          preserve.pop();
        }
        if (cdataSectionElements != null) {
          currentIsCdataElement.pop();
        }
        // Closing the scope drops the bindings that this element added to the namespace table.
        this.namespaceTable.closeScope();
        
        break l;
        
      case 4100: // text
        // Text directly at depth 1 obeys the same rule as a second root element.
        if (depth == 1 && 
          (properties.getStandalone() != 3 || properties.getDoctypeSystem() != null))
          throw XQuerySerializationException.BAD_PARAMETERS_FOR_INSTANCE.create();
        writeTextValue((TextToken) nextToken);
        
        break l;
        
      case 4099: // processing instruction
        final PIToken piToken = (PIToken) nextToken;
        final String target = piToken.getQName().getName();
        final String piValue = piToken.getStringContent().getStringValue();
        // A processing instruction cannot carry character references, so a target or value that
        // the encoding cannot represent throws; the text is otherwise written without escaping.
        checkEncoding(target);
        checkEncoding(piValue);
        buffer.append("<?");
        buffer.append(target);
        buffer.append(' ');
        buffer.append(piValue);
        buffer.append("?>");
        
        break l;
        
      // The document node pushes a FALSE preserve level and a non-CDATA level, which are popped
      // again at end document.
      case 20482: // document
        boolean declWritten = false;
        if (!properties.isOmitXMLDeclaration()) {
          writeDocumentDecl();
          declWritten = true;
        }
        if (properties.isIndent()) {
          preserve.push(Boolean.FALSE);
        }
        if (cdataSectionElements != null) {
          this.currentIsCdataElement.push(Boolean.FALSE);
        }
        depth++;
        previousKind = nextKind;
        // When an XML declaration was written, the buffer check runs; otherwise the loop continues
        // to the next token directly.
        if (declWritten) {
          break l;
        }
        continue;
        
      // End document writes nothing; it only unwinds the state that the document case set up.
      case 8194: // end document
        depth--;
        if (properties.isIndent()) {                
          preserve.pop();
        }
        if (cdataSectionElements != null) {
          currentIsCdataElement.pop();
        }
        previousKind = nextKind;
        continue;
        
      // Comment text is checked for encodability and then written as is, without escaping.
      case 4097: // comment
        buffer.append("<!--");
        final String commentValue = ((CommentToken) nextToken).getStringContent().getStringValue();
        checkEncoding(commentValue);
        buffer.append(commentValue);
        buffer.append("-->");
        
        break l;
        
      default:
      {
        // Simple token kinds write nothing and are skipped; any other unrecognised kind is
        // reported as an error.
        if (Token.Kind.isSimple(nextKind)) {
          continue;
        }
        throw new IllegalStateException("unexpected token kind: " + nextKind);
      }
      } // end switch 

      // for every loop, it needs to remember previous token kind to serialize output under indent case
      previousKind = nextKind;
      
      // check whether to write to underlying writer
      // buffer has less than 1K space
      final int bufSize = properties.getBufferSize();
      // The flush threshold is 1024 characters below the configured size: with a buffer size of
      // 8192, the buffer is flushed once its length goes past 7168.
      if (buffer.length() > bufSize - 1024) { 
        if (buffer.length() > 0) {
          writeOutput = true; 
          flushBuffer();
        }
        
        // note that, we must exit out, otherwise infinite loop
        if (!suck) { 
          // This is the return point for incremental calls; when suck is true, the loop keeps
          // reading after the flush.
          return true;
        }
      }
    } // end while(true) for reading token
    
    // Remaining output is flushed once the input runs out; this also covers input too short to
    // reach the threshold.
    if (buffer.length() > 0) {
      writeOutput = true; // end of sequence
      flushBuffer();
    }
    return writeOutput;
  }

  private void flushBuffer() throws IOException {
    this.writer.append(buffer);
    buffer.delete(0, buffer.length());
  }

  /**
   * Consumes any simple tokens that follow whitespace text and returns true only if the next real
   * token starts or ends an element; that whitespace is then treated as ignorable indentation.
   */
  private boolean beforeElement() throws XQueryException {
    while (this.input.hasNext()) {
      final Token t = this.input.peekNext();
      if (Token.Kind.isSimple(t)) {
        this.input.next(); 
        continue;
      }
      if (isElement(t.getKind())) return true; 
      return false;
    }
    return false;
  }

  /**
   * Pushes a preserve level for the element that was just opened. A mixed-content type other than
   * xs:anyType or xs:untyped forces preservation. Otherwise an xml:space value decides the level,
   * and without one the parent's level is inherited.
   */
  private void updatePreserveStatus(final String xmlSpaceValue, final XQueryTypeProfile profile) {
    // (mixed) content unknown type
    if (profile != null && profile.isMixedContent() && !XMLSchemaType.ANYTYPE.equals(profile.getTypeQName()) &&
        !XMLSchemaType.UNTYPED.equals(profile.getTypeQName())) {
      preserve.push(Boolean.TRUE);
    } else { // xml:space has precedence in determining the behavior
      if (xmlSpaceValue == null) {
        preserve.push(preserve.peek());
      } else {
        // Any value other than "preserve", for example "default", pushes FALSE and turns
        // indentation back on for this subtree.
        preserve.push(PRESERVE.equals(xmlSpaceValue));
      }
    }
  }

  private boolean isXMLSpace(final String prefix, final String localName) {
    return "xml".equals(prefix) && SPACE.equals(localName);
  }

  /**
   * Null prefixes and URIs are stored as "", so a default-namespace or no-namespace binding uses
   * the empty string as its key.
   */
  private void addNamespace(final NamespaceBinding nb) {
    // we can't have null namespace and prefix in namespace table
    String prefix = nb.getPrefix();
    String uri = nb.getURI();
    if (prefix == null) {
      prefix = "";
    }
    if (uri == null) {
      uri = "";
    }       
    this.namespaceTable.addBinding(prefix, uri);
  }

  private void writeNamespace(final String prefix, final String uri) throws IOException, XQueryException {
    buffer.append(" xmlns");
    // An empty prefix produces a default namespace declaration, xmlns="uri".
    if (!"".equals(prefix)) {
      buffer.append(":");
      checkEncoding(prefix); 
      buffer.append(prefix);
    }
    buffer.append("=\"");
    checkEncoding(uri);   
    this.writeAttributeValue(uri);
    buffer.append("\""); // end
  }

  /**
   * Prefix and name must be encodable, since markup names cannot contain character references;
   * only the value is escaped.
   */
  private void writeAttribute(final String prefix, final String name, final String value) throws IOException, XQueryException {
    buffer.append(' ');
    if (prefix != null) {
      checkEncoding(prefix); 
      buffer.append(prefix);
      buffer.append(':');
    }
    checkEncoding(name);
    buffer.append(name);
    buffer.append("=\"");
    writeAttributeValue(value);
    buffer.append("\"");
  }

  /**
   * The declaration names the charset returned by Charset.name(); standalone 1 writes "yes", 3
   * omits the attribute, and every other value writes "no".
   */
  private void writeDocumentDecl() throws IOException {
    buffer.append("<?xml version=\"1.0\"");
    final String encoding = properties.getEncoding().name();
    buffer.append(" encoding=\"");
    buffer.append(encoding);
    buffer.append('"');
    
    // output standalone unless it is omitted
    final int standalone = properties.getStandalone();
    if (standalone != 3) {
      buffer.append(" standalone=\"");
      if (standalone == 1) {
        buffer.append("yes");
      } else {
        buffer.append("no");
      }
      buffer.append("\"");
    }
    buffer.append("?>");
    // The newline is written only when indenting, so the root element starts on its own line.
    if (properties.isIndent()) {                
      buffer.append('\n');
    }
  }

  /**
   * A public id produces PUBLIC "pub" followed by the system literal, while without one the code
   * writes SYSTEM. The caller checks that the system id is non-null.
   */
  private void writeDocTypeDeclaration(final QNameToken eName) throws IOException, XQueryException {
    
    final String system = properties.getDoctypeSystem();
    final String pub = properties.getDoctypePublic();

    // <!DOCTYPE rootName PUBLIC "" "">
    buffer.append("<!DOCTYPE ");
    writeQName(eName);
    if (pub != null) {
      buffer.append(" PUBLIC \"");
      buffer.append(pub); 
      buffer.append("\" ");
    } else {
      buffer.append(" SYSTEM ");
    }
    
    // A system id containing a double quote is wrapped in apostrophes instead, for example 'a"b'.
    String surround = "\"";
    if (system.contains(surround)) {
      surround = "'";
    }
    
    buffer.append(surround);
    buffer.append(system);
    buffer.append(surround);
    buffer.append(">");
    
    if (properties.isIndent()) {                
      buffer.append('\n');
    }

  }

  /**
   * True for begin-element and end-element kinds; the indentation checks use it.
   */
  private boolean isElement(final int kind) {
    return kind == 20483 || kind == 8195;
  }
  
  /**
   * Writes depth - 1 copies of INDENT, so depth 1 writes nothing and depth 3 writes two.
   */
  private void indent(final int depth) throws IOException {
    for (int i = 1; i <= depth - 1; i++) buffer.append(INDENT);    
  }

  /**
   * Used for text that cannot fall back to a character reference; without an encoder every string
   * passes.
   */
  private void checkEncoding(final String s) throws XQueryException {
    if (encoder == null) return; // be treated as encodable
    if (!encoder.canEncode(s)) {
      throw XQuerySerializationException.CAN_NOT_ENCODE.create(properties.getEncoding(), s);
    }
  }
  
  private void writeQName(final QNameToken q) throws IOException, XQueryException {
    final String prefix = q.getPrefix();
    if (prefix != null) {
      checkEncoding(prefix);
      buffer.append(prefix);
      buffer.append(":");
    }
    checkEncoding(q.getName());
    buffer.append(q.getName());
  }

  /**
   * Write a string to buffer set, expanding characters as needed
   * @param s string to buffer
   */
  private void writeTextValue(final CharSequence s) throws IOException, XQueryException {

    // element prefix, local name to check
    if (cdataSectionElements != null && currentIsCdataElement.peek()) {
      // Text inside a listed CDATA element skips both the character map and ordinary escaping.
      writeTextAsCdata(s.toString());
      return;
    } 
    
    // With a character map, normalization is applied inside writeCharacterMapped to the unmapped
    // runs only.
    if (characterMap != null) {
      writeCharacterMapped(s.toString(), false);
      return;
    }
    
    CharSequence processedSeq = s;
    if (normalizationForm != null) {
      processedSeq = Normalizer.normalize(s, normalizationForm);
    }
    writeEscapedTextCharacters(processedSeq);
    
  }
  
  private void writeAttributeValue(final CharSequence s) throws IOException, XQueryException {
    
    if (characterMap != null) {
      writeCharacterMapped(s.toString(), true);
      return;
    }
    
    CharSequence processedSeq = s;
    if (normalizationForm != null) {
      processedSeq = Normalizer.normalize(s, normalizationForm);
    }
    writeEscapedAttributeCharacters(processedSeq);
  
  }
  
  /**
   * Encodable characters are wrapped in CDATA sections and unencodable ones are written as
   * character references between sections. For "a]]>b" the output is
   * <![CDATA[a]]]]><![CDATA[>b]]>, which splits the "]]>" so that it never closes a section early.
   */
  private void writeTextAsCdata(String s) throws IOException {
    if (properties.getNormalizationForm() != null) {
      s = Normalizer.normalize(s, properties.getNormalizationForm());
    }
    int i = 0;
    boolean inCdata = false;
    while (i < s.length()) {
      // Walking by code point keeps surrogate pairs together for the canEncode check and for
      // appending.
      final int ch = s.codePointAt(i);
      i += Character.charCount(ch);
      // cannot encode
      if (!canEncode(ch)) {
        if (inCdata) {
          buffer.append(CDATA_END);
          inCdata = false;
        }
        writeCharRef(ch);
      } else if (i + 1 < s.length() && CDATA_END.equals(s.substring(i - 1, i + 2))) {
        // split "]]>" across two CDATA sections
        i += 2;
        // The split leaves a section open, so a following encodable character continues inside it.
        if (!inCdata) {
          buffer.append(CDATA_START);
        }
        buffer.append("]]");
        buffer.append(CDATA_END);
        buffer.append(CDATA_START);
        buffer.append(">");
        inCdata = true;
      } else {
        if (!inCdata) {
          buffer.append(CDATA_START);
          inCdata = true;
        }
        buffer.append(Character.toChars(ch));
      }
    }
    if (inCdata) {
      buffer.append(CDATA_END);
    }
  }
  
  private void writeCharacterMapped(final String str, final boolean isAttr) throws IOException, XQueryException {     
    int ch;
    int i = 0;
    final StringBuilder sb = new StringBuilder();
    
    while (i < str.length()) {
      ch = str.codePointAt(i);
      i += Character.charCount(ch);
      
      if (characterMap.containsKey(ch)) {
        final String repl = characterMap.get(ch);
        flushBuilder(isAttr, sb);
        buffer.append(repl);
      } else {
        sb.appendCodePoint(ch);
      }
    }
    // The last unmapped run is flushed after the loop ends.
    flushBuilder(isAttr, sb);
  }

  /**
   * Only accumulated unmapped text reaches here, so a replacement string is never normalized or
   * escaped.
   */
  private void flushBuilder(final boolean isAttr, final StringBuilder sb) throws IOException {
    if (sb.length() > 0) {
      String s = sb.toString();
      if (properties.getNormalizationForm() != null) {
        s = Normalizer.normalize(s, properties.getNormalizationForm());
      }
      if (isAttr) {
        writeEscapedAttributeCharacters(s);
      } else {
        writeEscapedTextCharacters(s);
      }
      sb.delete(0, sb.length());
    }
  }
  
  /*
   * '<' will be converted into '&lt;'
   * '>' will be converted into '&gt;'
   * '&' will be converted into '&amp;'
   */
  private void writeEscapedTextCharacters(final CharSequence sequence) throws IOException {

    final int len = sequence.length();
    int ch;
    char c;

    for (int i = 0; i < len; i++) {
      c = sequence.charAt(i);
      switch (CHAR_REF_TEXT[c]) {
      case CHAR_AMPER:
        buffer.append("&amp;");
        continue;
      case CHAR_LT:
        buffer.append("&lt;");
        continue;
      case CHAR_GT:
        buffer.append("&gt;");
        continue;
      case CHAR_REF:
        writeCharRef(c);
        continue;
      case CHAR_BMP:
        // Reads the full supplementary code point starting at the high surrogate; the following
        // i++ skips the low surrogate so it is not emitted twice. Example: U+1F600 is D83D DE00
        // and is written as one code point or as &#128512;.
        ch = Character.codePointAt(sequence, i);
        i++;
        if (!canEncode(ch)) {
          writeCharRef(ch);
        } else {
          buffer.appendCodePoint(ch);
        }
        continue;
      // Only when an encoder exists is an ordinary character tested; a character the charset
      // cannot hold is written as a decimal reference.
      default:
        if (encoder != null && !encoder.canEncode(c)) {
          writeCharRef(c);
        } else {
          buffer.append(c);
        }
        continue;
      }
    }
  }
  
  /**
   * Follows the same table as text escaping, but additionally escapes both quote characters and
   * writes newline and tab as references, so attribute-value normalization by a parser keeps them.
   */
  private void writeEscapedAttributeCharacters(final CharSequence seq) throws IOException {
    final int len = seq.length();
    int ch;
    char c;
    for (int i = 0; i < len; i++) {
      c = seq.charAt(i);
      switch (CHAR_REF_TEXT[c]) {
      case CHAR_AMPER:
        buffer.append("&amp;");
        continue;
      case CHAR_LT:
        buffer.append("&lt;");
        continue;
      case CHAR_GT:
        buffer.append("&gt;");
        continue;
      case CHAR_REF:
        writeCharRef(c);
        continue;
      case CHAR_BMP:
        ch = Character.codePointAt(seq, i);
        i++;
        if (!canEncode(ch)) {
          writeCharRef(ch);
        } else {
          buffer.appendCodePoint(ch);
        }
        continue;
      default:
        // Both quote kinds are escaped, whichever delimiter is in use; the serializer always
        // writes values in double quotes.
        if (c == '\"') { // &quot;
          buffer.append("&quot;");
        } else if (c == '\'') { // &apos;
          buffer.append("&apos;");
        } else if (c == '\n' || c == '\t') {
          writeCharRef(c);
        } else if (!canEncode(c)) {
          writeCharRef(c);
        } else {
          buffer.append(c);
        }
        continue;
      }
    }
  }
  
  /**
   * References are written in decimal; for example 13 becomes &#13;.
   */
  private void writeCharRef(final int ch) throws IOException {
    buffer.append("&#");
    buffer.append(Integer.toString(ch));
    buffer.append(';');
  }
  
  /**
   * The code point is converted to chars first, so a supplementary character is tested as its full
   * surrogate pair.
   */
  private boolean canEncode(final int ch) {
    return encoder == null || encoder.canEncode(CharBuffer.wrap(Character.toChars(ch)));
  }
  
  /**
   * This single-char overload serves BMP characters in the attribute escaping loop.
   */
  private boolean canEncode(final char c) {
    return encoder == null || encoder.canEncode(c);
  }

}
