/*
 * Derives a modified copy of an existing request. Each setter changes a RequestState snapshot
 * taken from that request and then calls modified(). The BuilderBase build step produces a
 * MutatedHttpRequest over the resulting state, using the hooks existingState, newState and
 * newInstance. The principals factory is chosen once from the existing request, so principals
 * created by principal(user, roles) follow that request's role mappings and identity domain. Body
 * changes go through FormBody, which keeps the parsed form parameters consistent with the new
 * body.
 */
package oracle.dbtools.http.servlet;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.builder.BuilderBase;
import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.entities.EntityHeader;

/**
 * Builds "new" {@link HttpServletRequest} instances from existing
 * instances.
 */
public class HttpServletRequestBuilder 
    extends BuilderBase<HttpServletRequest, RequestState> {

  /**
   * Chosen from the existing request at construction and reused by every principal(user, roles)
   * call on this builder.
   */
  private final RoleBasedPrincipals principals;

  private HttpServletRequestBuilder(final HttpServletRequest existing) {
    super(existing);
    this.principals = HttpServletRequestPrincipal.principals(existing);
  }

  /**
   * The state's attributes are cast to AssociativeArrays.Builder before adding, so they must hold
   * a builder at this point for the call to succeed.
   */
  public HttpServletRequestBuilder addAttribute(final String name, final Object value) {
    ((AssociativeArrays.Builder)state().attributes).add(name, value);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder addCookie(final String name, final String value) {
    state().addCookie(name, value);
    modified();
    return this;
  }
  
  /**
   * Each pair goes through addCookie, which marks the builder modified; an empty map leaves the
   * builder unmarked.
   */
  public HttpServletRequestBuilder addCookies(final Map<String, String> cookies) {
    for (final Map.Entry<String, String> cookie : cookies.entrySet()) {
      addCookie(cookie.getKey(), cookie.getValue());
    }
    
    return this;
  }
  
  public HttpServletRequestBuilder addHeaders(final String... headerValuePairs) {
    state().addHeaders(headerValuePairs);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder addParameter(final String name, final String value) {
    state().addParameter(name, value);
    modified();
    return this;
  }
  
  /**
   * Example: user "u" and password "p" become the text "u:p", which Base64-encodes to "dTpw", so
   * the header value is "Basic dTpw".
   */
  public HttpServletRequestBuilder basicAuth(final String user, final String password) {
    // The capacity is exactly the length of "user:password"; a null user or password throws here.
    final StringBuilder credentials = new StringBuilder(user.length()+password.length()+1);
    credentials.append(user);
    credentials.append(':');
    credentials.append(password);
    
    final byte[] bytes = Text.getBytes(credentials.toString());
    final String encoded = Base64.byteArrayToBase64(bytes);
    final StringBuilder auth = new StringBuilder();
    auth.append("Basic ");
    auth.append(encoded);
    
    return addHeaders(HttpHeader.AUTHORIZATION.text(), auth.toString());
  }
  
  public HttpServletRequestBuilder body(final InputStream body) {
    // Content-Length is dropped because the old length no longer describes the new stream.
    state().removeHeaders(HttpHeader.CONTENT_LENGTH);
    EntityHeader mediaType = state().headers().header(HttpHeader.CONTENT_TYPE);
    String contentType = null;
    if (mediaType != null) {
        contentType  = mediaType.value();
    }

    // The body is parsed using the method and Content-Type header already in the state. For a form
    // POST to be parsed, method(...) and the content type must therefore be set before body(...)
    // is called.
    state().formBody = FormBody.formBody(state().method, contentType, ServletInStream.servletStream(body));

    modified();
    
    return this;
  }
  
  public HttpServletRequestBuilder contentType(String type) {
	  state().contentType(type);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder contextPath(final String contextPath) {
    state().uri.contextPath(contextPath);
    modified();
    return this;
  }

  public HttpServletRequestBuilder host(final String host) {
    state().uri.host(host);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder method(final String method) {
    state().method(method);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder path(final String rawPath) {
    state().uri.path(rawPath);
    modified();
    return this;
  }

  public HttpServletRequestBuilder pathInfo(final String pathInfo) {
    state().uri.pathInfo(pathInfo);
    modified();
    return this;
  }

  public HttpServletRequestBuilder principal(final RoleBasedPrincipal principal) {
    state().principal = principal;
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder principal(final String user, final String... roles) {
    // Builds the principal with the factory picked for the original request, with the given roles
    // added to the user.
    return principal(this.principals.builder(user)
                                    .add(roles)
                                    .build());
  }
  
  public HttpServletRequestBuilder removeAttribute(final String name) {
    state().attributes.remove(name);
    modified();
    return this;
  }
  
  /**
   * Uses an empty stream, so any form parameters derived from the old body are not carried into
   * the new form body.
   */
  public HttpServletRequestBuilder removeBody() {
    return body(StreamCopy.emptyStream());
  }
  
  public HttpServletRequestBuilder removeHeaders(final CharSequence... names) {
    state().removeHeaders(names);
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder removeParameter(final String name) {
    state().removeParameter(name);
    modified();
    return this;
  }
  
  /**
   * A null principal is stored in the state rather than a removal flag.
   */
  public HttpServletRequestBuilder removePrincipal() {
    state().principal = null;
    modified();
    return this;
  }
  
  public HttpServletRequestBuilder scheme(final String scheme) {
    state().uri.scheme(scheme);
    modified();
    return this;
  }

  public HttpServletRequestBuilder setParameter(final String name, final String value) {
    state().setParameter(name, value);
    modified();
    return this;
  }

  
  /**
   * Snapshots the incoming request into a RequestState that the setters then edit.
   */
  @Override
  protected RequestState existingState(final HttpServletRequest instance) {
    return new RequestState(instance);
  }
  
  /**
   * The version argument is not used; the new request is built from the state alone.
   */
  @Override
  protected HttpServletRequest newInstance(RequestState state, final Version version) {
    return new MutatedHttpRequest(state);
  }
  
  /**
   * Copies an existing state, so a built request and later edits do not share one RequestState.
   */
  @Override
  protected RequestState newState(final RequestState existing) {
    return new RequestState(existing);
  }
  
  /**
   * The only way to create a builder, because the constructor is private.
   */
  public static HttpServletRequestBuilder builder(final HttpServletRequest existing) {
    return new HttpServletRequestBuilder(existing);
  }
}
