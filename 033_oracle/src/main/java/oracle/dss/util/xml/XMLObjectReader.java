package oracle.dss.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.dss.util.persistence.ObjectScope;
import oracle.dss.util.resource.UtilBundle;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Delegates to the reader (Reader or InputStream) or xml
 * (String) passed in and uses this to parse the XML and
 * build an ObjectNode or ContainerNode from its root element.
 */

@Concealed
public class  XMLObjectReader extends Reader
{
  /**
   * The parsed DOM document.
   */
  private XMLDocument m_doc;

  /**
   * The active DTD.
   */
  private DTD m_dtd;

  /**
   * The source reader.
   */
  private Reader m_reader;

  /**
   * Whether the parser should validate against the DTD or not.
   */
  private boolean m_isValidate = false;

  /**
   * The source XML string.
   */
  private String m_xml;

  /**
   * The XML parser.
   */
  private DOMParser m_parser;

  /**
   * The class wide thread local used to store a per thread unique DOMParser instance.
   */
  @CodeSharingSafe("StaticField")
  public static ThreadLocal s_tls;

  protected ResourceBundle m_Resources = null;

  /**
   * Resolves every external entity to empty content.
   */
  private static final EntityResolver s_noExternalEntities = new EntityResolver()
  {
    // Returning an empty source instead of null stops the parser from opening the system id
    // itself, so external entities and DTD subsets expand to nothing.
    public InputSource resolveEntity(String publicId, String systemId)
    {
      return new InputSource(new StringReader(""));
    }
  };

  /**
   * This constructor used to create instance for reading
   * object.
   *
   * @param xml source String.
   *
   * @see #setValidationMode
   * @see #setDTD
   */
  public XMLObjectReader(String xml)
  {
    super();

    m_xml = xml;
    initialize();
  }

  /**
   * This constructor used to create instance for reading
   * object.
   *
   * @param reader source reader.
   *
   * @see #setValidationMode
   * @see #setDTD
   */
  public XMLObjectReader(Reader reader)
  {
    super();

    m_reader = reader;
    initialize();
  }

  /**
   * This constructor used to create instance for reading
   * object.
   *
   * @param inputStream source inputstream object
   *
   * @see #setValidationMode
   * @see #setDTD
   */
  public XMLObjectReader(InputStream inputStream)
  {
    super();

    try
    {
      // Use UTF-8 to handle all characters.
      m_reader = new InputStreamReader(inputStream,"UTF8");
    }
    catch(Exception e)
    {
      m_reader = new InputStreamReader(inputStream);
    }

    initialize();
  }

  /**
   * Initialize common variables
   */
  private void initialize()
  {
    // A DOMParser stored in s_tls for the current thread is reused. Any other value, or no value,
    // results in a new parser being created below.
    if (s_tls != null)
    {
      Object _obj = s_tls.get();
      try
      {
        if (_obj != null && _obj instanceof DOMParser)
          m_parser = (DOMParser)_obj;
      }
      catch (Exception ex)
      {
        m_parser = null;
      }
    }

    // If there is no parser, create a parser
    if (m_parser == null)
    {
      // Only a newly created parser gets these settings. A reused parser keeps whatever settings
      // it already had.
      m_parser = new DOMParser();
      m_parser.setPreserveWhitespace(false);
      m_parser.showWarnings(false);
    }

    // External entities and external DTD subsets are not loaded
    m_parser.setEntityResolver(s_noExternalEntities);

    if (m_Resources == null)
    {
      try
      {
        m_Resources = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle");
      }
      catch(MissingResourceException mre)
      {
        // A missing bundle is not fatal. m_Resources stays null and is passed as null to
        // UtilBundle when messages are looked up.
        mre.printStackTrace();
        m_Resources = null;
      }
    }

  }

  /**
   * Set the boolean to validate against the DTD.
   *
   * @param validate true to use validating parser.
   */
  public void setValidationMode(boolean validate)
  {
    m_isValidate = validate;
  }

  /**
   * Set the dtd being used to validate the parser output.
   *
   * @param dtdName name of the file which contains the DTD.
   * @param componentName name of the component DTD.
   */
  public void setDTD(String dtdName, String componentName) throws BIIOException, BIParseException, BISAXException
  {
    InputStream _in = null;

    try
    {
      // The DTD name is resolved relative to this class's package unless it starts with "/".
      _in = getClass().getResourceAsStream(dtdName);
      if( _in == null)
        throw new BIIOException(UtilBundle.getResourceString("DTD cannot be found", m_Resources), null);

      synchronized(this)
      {
        // The DTD file is parsed without validation, which leaves the shared parser in
        // non-validating mode until the next read call resets it.
        m_parser.setValidationMode(false);

        m_parser.setAttribute("oracle.xml.parser.XMLParser.ContentModelDeterministic", false);
        m_parser.parseDTD(_in,componentName);
        m_dtd = m_parser.getDoctype();
      }
    }

    catch(IOException ioe)
    {
      throw new BIIOException(ioe.getLocalizedMessage(), null);
    }
    catch(XMLParseException xpe)
    {
      // Only the first message of a parse error, index 0, is copied into the wrapped exception.
      throw new BIParseException(xpe.getMessage(0),
                                     xpe.getPublicId(),
                                     xpe.getSystemId(),
                                     xpe.getLineNumber(0),
                                     xpe.getColumnNumber(0),
                                     xpe.getMessageType(0),
                                     null);
    }

    catch(SAXException se)
    {
      throw new BISAXException(se.getLocalizedMessage(), null);
    }
    finally
    {
      try
      {
        // The stream is closed even if DTD parsing fails, and an error during close is only
        // printed so that it cannot hide the earlier exception.
        if (_in != null)
         _in.close();
      }
      catch(IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Reads an object node.
   *
   * @exception BIIOException IOException error.
   * @exception BIParseException Parsing error.
   * @exception BISAXException SAX Parsing error.
   */
  public ObjectNode readObjectNode() throws BIIOException, BIParseException, BISAXException
  {
    return readObjectNode(null);
  }

  /**
   * Reads an object node.
   *
   * @exception BIIOException IOException error.
   * @exception BIParseException Parsing error.
   * @exception BISAXException SAX Parsing error.
   */
  @Concealed
  public ObjectNode readObjectNode(CharacterMap map) throws BIIOException, BIParseException, BISAXException
  {
    if(m_xml != null)
    {
      // String input is wrapped in a new StringReader on every call, so the String constructor can
      // be read repeatedly. A Reader or InputStream source is consumed and then closed by the
      // first successful read.
      m_reader = new StringReader(convertCharacters(m_xml, map));
    }

    try
    {
      synchronized(this)
      {
        // Validation mode is reset before every parse because the parser may be shared through
        // s_tls, and setDTD turns it off.
        m_parser.setValidationMode(m_isValidate);
        // The stored DTD is applied only in validating mode. A DTD set while validation is off has
        // no effect on parsing.
        if(m_isValidate && m_dtd != null)
          m_parser.setDoctype(m_dtd);
        m_parser.parse(m_reader);
        m_doc = m_parser.getDocument();
      }

      // Removing the root element detaches it from the document, so the node built here does not
      // keep m_doc as its owner.
      Element elem = (Element)m_doc.removeChild(m_doc.getDocumentElement());

      ObjectNode node = new ObjectNode(new ObjectScope(), elem);
      // The source reader is closed only after the node is built; when an exception is thrown, it
      // stays open.
      close();

      return node;
    }
    catch(IOException ioe)
    {
      throw new BIIOException(ioe.getLocalizedMessage(), null);
    }
    catch(XMLParseException xpe)
    {
      throw new BIParseException(xpe.getLocalizedMessage(), xpe.getPublicId(), xpe.getSystemId(),
                                  xpe.getLineNumber(), xpe.getColumnNumber(), xpe.getMessageType(0), null);
    }
    catch(SAXException se)
    {
      throw new BISAXException(se.getLocalizedMessage(), null);
    }
  }


  /**
   * Reads a container node.
   *
   * @exception BIIOException IOException error.
   * @exception BIParseException Parsing error.
   * @exception BISAXException SAX Parsing error.
   */
  public ContainerNode readContainerNode() throws BIIOException, BIParseException, BISAXException
  {
    return readContainerNode(null);
  }

  /**
   * Reads a container node.
   *
   * @exception BIIOException IOException error.
   * @exception BIParseException Parsing error.
   * @exception BISAXException SAX Parsing error.
   */
  @Concealed
  public ContainerNode readContainerNode(CharacterMap map) throws BIIOException, BIParseException, BISAXException
  {
    if(m_xml != null)
    {
      m_reader = new StringReader(convertCharacters(m_xml, map));
    }

    try
    {
      synchronized(this)
      {
        m_parser.setValidationMode(m_isValidate);
        if(m_isValidate && m_dtd != null)
          m_parser.setDoctype(m_dtd);
        m_parser.parse(m_reader);
      }

      // Unlike readObjectNode, this getDocument call runs outside the synchronized block, so a
      // setDTD call on the same instance can run between parse and getDocument.
      m_doc = m_parser.getDocument();

      Element elem = (Element)m_doc.removeChild(m_doc.getDocumentElement());
      ContainerNode node = new ContainerNode(new ObjectScope(), elem);
      close();

      return node;
    }
    catch(IOException ioe)
    {
      throw new BIIOException(ioe.getLocalizedMessage(), null);
    }
    catch(XMLParseException xpe)
    {
      throw new BIParseException(xpe.getLocalizedMessage(), xpe.getPublicId(), xpe.getSystemId(),
                                  xpe.getLineNumber(), xpe.getColumnNumber(), xpe.getMessageType(0), null);
    }
    catch(SAXException se)
    {
      throw new BISAXException(se.getLocalizedMessage(), null);
    }
  }

  @Override
  @Concealed
  public int read(char[] cbuf, int off, int len) throws IOException
  {
    // The source reader is read directly, so for String input m_reader is null until one of the
    // read methods has created it.
    return m_reader.read(cbuf,off,len);
  }

  @Override
  @Concealed
  public void close() throws IOException
  {
    if(m_reader != null)
      m_reader.close();
  }

  /**
   * Replaces the characters in String {@link String#replace} using the CharacterMap.
   *
   * @param xml String representation containing the characters to replace.
   * @param map CharacterMap containing characters to replace and their corresponding replacement.
   * @return the String containing the replacement
   */
  private String convertCharacters(String xml, CharacterMap map)
  {
    if(map != null)
    {
      Vector _maps = map.getMappings();
      if(_maps != null)
      {
        // Mappings are applied from last to first, and each one runs on the output of the one
        // after it, so reordering the vector can change the result.
        for(int j = _maps.size() - 1; j > -1; j--)
        {
          Object _elem = _maps.elementAt(j);
          if(_elem instanceof CharacterMap.CharHolder)
          {
            CharacterMap.CharHolder _holder = (CharacterMap.CharHolder)_maps.elementAt(j);
            // Each CharHolder maps its value character back to its key character throughout the
            // whole string.
            xml = xml.replace(_holder.getValue(), _holder.getKey());
          }
          else if(_elem instanceof CharacterMap.StringHolder)
          {
            CharacterMap.StringHolder _holder = (CharacterMap.StringHolder)_maps.elementAt(j);
            // Each StringHolder replaces its value text with its key text, the same direction as
            // the CharHolder branch; replace() takes the search text third and the replacement
            // fourth.
            xml = replace(xml, 0, _holder.getValue(), _holder.getKey());
          }
        }
      }
      return xml;
    }
    else
      return xml;
  }

  /**
   * Replaces every occurrence of a substring, starting at the given index.
   *
   * @param xml String containing the text to replace.
   * @param index position to start searching from.
   * @param key substring to replace.
   * @param value replacement for each occurrence of key.
   * @return the String containing the replacement
   */
  private String replace(String xml, int index, String key, String value)
  {
    int _index = xml.indexOf(key, index);
    if(_index > -1)
    {
      StringBuilder _buf = new StringBuilder(xml.length());
      int _start = 0;
      while(_index > -1)
      {
        _buf.append(xml, _start, _index).append(value);
        // continue after the replaced text so the inserted value is not scanned again
        _start = _index + key.length();
        _index = xml.indexOf(key, _start);
      }
      _buf.append(xml, _start, xml.length());
      return _buf.toString();
    }
    return xml;
  }
}
