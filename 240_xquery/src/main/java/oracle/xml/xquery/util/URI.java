package oracle.xml.xquery.util;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.URIToken;

/**
 * Represents a simple URI abstraction,
 * giving you Jet tokens for uris and namespaces,
 * as well as the plain string form (uri()).
 */
public class URI {

  /**
   * A URI string with a URI token and an unprefixed namespace token, both built once in the
   * constructor.
   */
  protected final String uri;
  protected final URIToken uriToken;
  protected final NamespaceToken nsToken;

  /**
   * Constructs a URI
   * @param uri the uri
   */
  public URI(String uri) {
    this.uri = uri;
    uriToken = BasicTokenFactory.INSTANCE.createURI(uri);
    // The namespace token is created without a prefix.
    nsToken = BasicTokenFactory.INSTANCE.createNamespace(null, uri);
  }

  /**
   * The URI as a plain string, without any jet tokens.
   * @return the URI string
   */
  public String uri() {
    return uri;
  }

  /**
   * Gets the jet URI token.
   * @return A jet URIToken
   */
  public URIToken uriToken() {
    return uriToken;
  }

  /**
   * Creates a qname in this namespace with the specified local name.
   * @return a well formed QName in this namespace.
   */
  public QNameToken createQName(String localName) {
    return BasicTokenFactory.INSTANCE.createQName(localName, nsToken.getURI(), nsToken.getPrefix());
  }

  /**
   * Creates a java QName in this namespace with the specified local name.
   * @return a well formed java QName in this namespace.
   */
  public QName createJavaQName(String localName) {
    // The empty prefix is required because QName rejects a null prefix.
    return new QName(uri, localName, "");
  }

}
