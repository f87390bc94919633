package oracle.xml.xquery.util;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;

public final class Namespace {

  public final static String XML_NS_PREFIX = "xml";
  public final static String XML_NS_URI = "http://www.w3.org/XML/1998/namespace";
  public final static String XMLNS_ATTRIBUTE = "xmlns";
  public final static String XMLNS_ATTRIBUTE_NS_URI = "http://www.w3.org/2000/xmlns/";
  public final static String XML_SCHEMA_NS_PREFIX = "xs";
  public final static String XML_SCHEMA_NS_URI = "http://www.w3.org/2001/XMLSchema";
  public final static String XML_SCHEMA_INSTANCE_NS_PREFIX = "xsi";
  public final static String XML_SCHEMA_INSTANCE_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * Static finals initialize in textual order. ORA_ERR must stay above BEA_ERR, XDK_XQUERY above
   * ORA_FN to ORA_SER, and COLLATION above COLLATION_ORACLE, or their uri reads would hit a null
   * field.
   */
  public static final Namespace XML_NS = new Namespace("xml", XML_NS_URI);
  public static final Namespace XMLNS_NS = new Namespace("xmlns", XMLNS_ATTRIBUTE_NS_URI);
  public static final Namespace SCHEMA_NS = new Namespace(XML_SCHEMA_NS_PREFIX, XML_SCHEMA_NS_URI);
  public static final Namespace XSI_NS = new Namespace(XML_SCHEMA_INSTANCE_NS_PREFIX, XML_SCHEMA_INSTANCE_NS_URI);
  public static final Namespace FN = new Namespace("fn", "http://www.w3.org/2005/xpath-functions");
  public static final Namespace LOCAL = new Namespace("local", "http://www.w3.org/2005/xquery-local-functions");
  public static final Namespace XQX = new Namespace("xqx", "http://www.w3.org/2005/XQueryX");
  public static final Namespace XQSX = new Namespace("xqsx", "http://www.w3.org/2008/xquery-sx-10");
  public static final Namespace FN_BEA = new Namespace("fn-bea", "http://www.bea.com/xquery/xquery-functions");
  public static final Namespace ERR = new Namespace("err", "http://www.w3.org/2005/xqt-errors");
  public static final Namespace ORA_ERR = new Namespace("ora-err", "http://xmlns.oracle.com/xdk/xquery/error");
  /**
   * Shares ORA_ERR's URI under a different prefix, so both prefixes name the same error namespace.
   */
  public static final Namespace BEA_ERR = new Namespace("bea-err", ORA_ERR.uri());
  public static final Namespace ORA_EXTENSION = new Namespace("ora-ext", "http://xmlns.oracle.com/xdk/xquery/extension");
  /**
   * A null prefix is stored as "", so prefix() returns "" and prefixToken is the shared
   * EMPTY_STRING.
   */
  public static final Namespace OP = new Namespace(null, "http://www.w3.org/2005/xpath-operators");
  public static final Namespace OP_ORA = new Namespace(null, "http://xmlns.oracle.com/xdk/xquery/operator");
  // the DT_ORA_INTERNAL namespace is used for qualifying xquery types
  // (like our updating types)
  // that are not defined in any specification
  // it must not be used for data types that are defined in any specification!
  public static final Namespace DT_ORA_INTERNAL = new Namespace(null, "http://xmlns.oracle.com/xdk/xquery/datatypes/internal");
  public static final Namespace XQUF = new Namespace("upd", "http://www.w3.org/2007/xquery-update-10");
  public static final Namespace XQ = new Namespace("xq", "http://www.w3.org/TR/xquery/");
  public static final Namespace XDK_XQUERY = new Namespace(null, "http://xmlns.oracle.com/xdk/xquery");
  /**
   * Derived URI: the XDK_XQUERY URI plus "/function"; the siblings below follow the same pattern.
   */
  public static final Namespace ORA_FN = new Namespace("ora-fn", XDK_XQUERY.uri + "/function");
  public static final Namespace ORA_VAR = new Namespace("ora-var", XDK_XQUERY.uri + "/variable");
  public static final Namespace ORA_XML = new Namespace("ora-xml", XDK_XQUERY.uri + "/xml");
  public static final Namespace ORA_JAVA = new Namespace("ora-java", XDK_XQUERY.uri + "/java");
  public static final Namespace ORA_SER = new Namespace(null, XDK_XQUERY.uri + "/serialization");
  public static final Namespace COLLATION = new Namespace(null, XDK_XQUERY.uri + "/collation");
  public static final Namespace COLLATION_ORACLE = new Namespace(null, COLLATION.uri + "/oracle");
  /**
   * WSDL_1 and WSDL_2 share the prefix "wsdl" and differ only by URI.
   */
  public static final Namespace WSDL_1 = new Namespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
  public static final Namespace WSDL_2 = new Namespace("wsdl", "http://www.w3.org/ns/wsdl");

  private final String prefix;
  private final String uri;
  private final StringToken prefixToken;
  private final NamespaceToken namespaceToken;

  public Namespace(String prefix, String uri) {
    // From here on the stored prefix is never null.
    this.prefix = (prefix != null ? prefix : "");
    this.uri = uri;
    this.prefixToken = !this.prefix.isEmpty() ? BasicTokenFactory.INSTANCE.createString(
        this.prefix) : BasicTokenFactory.EMPTY_STRING;
    // The token is built from the prefix as passed, possibly null, not from the normalized field.
    this.namespaceToken = BasicTokenFactory.INSTANCE.createNamespace(prefix, uri);
  }

  /**
   * The prefix, or empty string.
   * @return the prfix represented by this namespace.
   */
  public String prefix() {
    return prefix;
  }

  /**
   * The URI.
   * @return the URI represented by this namespace.
   */
  public String uri() {
    return uri;
  }

  /**
   * The URI the java way.
   * @return the java.net.URI associated with this namespace object.
   */
  public java.net.URI javaURI() {
    // URI.create throws IllegalArgumentException if the string is not valid URI syntax.
    return java.net.URI.create(uri());
  }

  /**
   * Gets the jet prefix token.
   * @return the StringToken for the prefix associated witht his namespace object.
   */
  public StringToken prefixToken() {
    return prefixToken;
  }

  /**
   * Gets the jet namespace token.
   * @return the NamespaceToken associated with this namespace object.
   */
  public NamespaceToken namespaceToken() {
    return namespaceToken;
  }

  /**
   * Creates a qname in this namespace with the provided local name.
   * @param localName the local part
   * @return the fully qualified QName.
   */
  public QNameToken createQName(String localName) {
    // URI and prefix come from the namespace token, whereas createJavaQName uses the normalized
    // string fields.
    return BasicTokenFactory.INSTANCE.createQName(localName, namespaceToken.getURI(), namespaceToken.getPrefix());
  }

  /**
   * Creates a java QName in this namespace with the provided local name.
   * @param localName the local part
   * @return the fully qualified, standard java QName.
   */
  public QName createJavaQName(String localName) {
    // QName rejects a null prefix; the normalized field is never null.
    return new QName(uri, localName, prefix);
  }
}
