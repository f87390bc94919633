/*
 * Holds one authenticated session against a cloud service and runs HTTP requests through a shared
 * Client. Paths are resolved against the service root, and each request is signed with a bearer
 * token taken from the current Authentication. Responses first pass through
 * ResponseHandlerWrapper, which turns a 401 into an AuthenticationFailedException. executeImpl
 * catches that, asks the client's AuthenticationEngine to reauthenticate, and retries once with
 * the new token. The connection starts closed: open must run before any public execute method, and
 * close discards the token.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.concurrent.locks.ReentrantLock;

import javax.ide.net.URIFactory;

import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

public class CConnection {
  private static final String AUTH_HEADER = "Authorization";
  private static final String PATH_SEPARATOR = "/";
  
  /**
   * Passed to the authentication engine when a 401 forces reauthentication.
   */
  private CConnectionInfo m_info;
  private URI m_root;
 
  private static final class ExpiredTokenException extends AuthenticationFailedException {
    ExpiredTokenException() {
      super("Expired authentication token");
    }
  }
  
  /**
   * Intercepts 401 responses before the caller's handler sees them, so every handler only deals
   * with authorized responses.
   */
  private static class ResponseHandlerWrapper<V> implements ResponseHandler<V> {
    private final ResponseHandler<V> m_handler;

    ResponseHandlerWrapper(final ResponseHandler<V> handler) {
      m_handler = handler;
    }

    @Override
    public V handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
      StatusLine status = response.getStatusLine();
      int code = status.getStatusCode();
      Logger.info(CConnection.class, "HTTP Response code: " + code);

      switch (code) {
      case HttpStatus.SC_UNAUTHORIZED:
        Header contentType = response.getFirstHeader(HttpHeaders.CONTENT_TYPE);
        if (contentType != null) {
        }
        // The 401 body is read in full and written to standard output before the failure is
        // raised.
        Reader contentBody = Client.createReader(response);
        String content = StreamCopy.string(contentBody);
        System.out.println(content);
        // Built from the status line, so executeImpl can read code 401 back from the exception.
        throw new AuthenticationFailedException(status);
      default:
        // Every other status, including other errors, goes to the wrapped handler unchanged.
        return m_handler.handleResponse(response);
      }
    }
  }
  
  private enum State {
    OPEN,
    CLOSED
  }

  /**
   * Starts CLOSED, so the package-level open call is required before any request is accepted.
   */
  private transient State m_state = State.CLOSED;
  private Authentication m_auth;
  /**
   * Guards the state changes in open and close; the state is checked before the lock is taken.
   */
  private transient ReentrantLock m_lock;
  private URI m_baseURI;
  private Client m_client;

  /**
   * @param info
   *          not null. the details of the connection
   */
  CConnection(final CConnectionInfo info, final Client client, final Authentication auth) {
    m_info = info;
    m_root = info.getServerRoot();
    m_auth = auth;
    m_client = client;
    m_lock = new ReentrantLock();
    // Service root used to resolve relative paths; the server root above is only reported by
    // getRoot.
    m_baseURI = info.getServiceRoot();
  }
  

  /**
   * @return the serverURI
   */
  public URI getRoot() {
    return m_root;
  }
  
  public URI getDefaultServiceURI() {
    return m_baseURI;
  }

  /**
   * @return true if this connection is open.
   */
  public boolean isOpen() {
    return m_state == State.OPEN;
  }

  /**
   * @throws CConnectionException
   *           if this connection cannot be created.
   */
  void open() throws CConnectionException {
    if (m_state != State.OPEN) {
      m_lock.lock();
      try {
        // nothing else to do here
        m_state = State.OPEN;
      }
      finally {
        m_lock.unlock();
      }
    }
  }

  /**
   * Close this connection. If this connection is already closed, then invoking this method has no
   * effect.
   */
  void close() {
    if (isOpen()) {
      m_lock.lock();
      try {
        // Drops the token, so a closed connection keeps no credentials.
        m_auth = null;
        m_state = State.CLOSED;
      }
      finally {
        m_lock.unlock();
      }
    }
  }

  /**
   * 
   * @param request
   *          the request to sign.
   * @param info
   *          the authentication credentials
   */
  private static void signRequest(final HttpRequest request, final Authentication info) {
    /* 
     * To authenticate a request, provide the access token in a standard HTTP Authorization header.  
     * Specify the header as follows: 
     * * Authorization: Bearer <token>
     */
    request.removeHeaders(AUTH_HEADER);
    // The old Authorization header is removed first so that re-signing for the retry leaves
    // exactly one header.
    String token = info.getToken();
    request.addHeader(new BasicHeader(AUTH_HEADER, "Bearer " + token));
  }
  
  /** 
   * The supplied ResponseHandler will process an HTTP response to obtain the operation result or 
   * throw an exception if the operation was unsuccessful.
   * @param path
   *          not null. the URI of the service query, relative to the service root,
   *          e.g., people, containers/cust1/containerfile
   * @param responseHandler
   *          not null. the response processor
   * @return the processing result.
   */
  public <V> V executeQuery(final String path, final ResponseHandler<V> responseHandler) throws CConnectionException {
    // Relative paths are resolved by getURI under the service root.
    if (!isOpen()) {
      throw new CConnectionException("connection closed");
    }
    return executeQueryImpl(path, responseHandler);
  }
  
  public <V> V executeQuery(final URI uri, final ResponseHandler<V> responseHandler) throws CConnectionException {
    //execute query/get request
    if (!isOpen()) {
      throw new CConnectionException("connection closed");
    }
    // An absolute URI is sent as given, with no resolution against the service root.
    return executeImpl(responseHandler, new HttpGet(uri));
  }
  
  private <V> V executeQueryImpl(final String path, final ResponseHandler<V> handler) throws CConnectionException {
    return executeImpl(handler, new HttpGet(getURI(path)));
  }
  
  private <V> V executeImpl(final ResponseHandler<V> responseHandler, final HttpUriRequest httpReq) throws CConnectionException {
    // Signed with the current token; the token may be replaced below if the server answers 401.
    signRequest(httpReq, m_auth);
    V result;
    try {
      try {
        Logger.info(CConnection.class, "HTTP Request: " + httpReq.getMethod() + "; URI: " + httpReq.getURI());
        result = m_client.executeRequest(httpReq, new ResponseHandlerWrapper<V>(responseHandler));
        return result;
      } catch (AuthenticationFailedException afe) {
        // Only a 401 triggers reauthentication; any other failure is rethrown and wrapped below as
        // CConnectionException.
        switch (afe.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_UNAUTHORIZED:
          AuthenticationEngine eng = m_client.getAuthenticationEngine();
          try {
            // A null result means no new credentials are available, and the method returns null
            // without retrying.
            Authentication auth = eng.reauthenticate(m_auth, m_info);
            if (auth != null) {
              m_auth = auth;
              signRequest(httpReq, m_auth);
              // Retried once; a second 401 raises another AuthenticationFailedException, which the
              // catch below handles.
              result = m_client.executeRequest(httpReq, new ResponseHandlerWrapper<V>(responseHandler));
            } else {
              return null;
            }
          } catch (AuthenticationFailedException afe1) {
            // A failure that wraps an I/O or protocol error is unwrapped so that the underlying
            // cause is what gets reported.
            Throwable t = afe1.getCause();
            if (t instanceof IOException) {
              throw (IOException)t;
            } else if (t instanceof ClientProtocolException) {
              throw (ClientProtocolException)t;
            } else {
              throw afe1;
            }
          }
          break;
          default:
            throw afe;
        }
      }
    }
    catch (ClientProtocolException cpe) {
      // Protocol and I/O failures, including authentication failures, are logged as warnings and
      // surface to callers only as CConnectionException.
      Logger.warn(CConnection.class, cpe);
      throw new CConnectionException(cpe);
    }
    catch (IOException ioe) {
      Logger.warn(CConnection.class, ioe);
      throw new CConnectionException(ioe);
    }
    // Reached only after a successful retry.
    return result;
  }
  
  public <V> V executeRequest(final HttpUriRequest httpReq, final ResponseHandler<V> responseHandler) throws CConnectionException {
    if (!isOpen()) {
      throw new CConnectionException("connection closed");
    }
    return executeImpl(responseHandler, httpReq);
  }

  public HttpPost createPost(final String path) {
    URI uri = getURI(path);    
    return createPost(uri);
  }

  public HttpPost createPost(final URI uri) {
    return new HttpPost(uri);
  }

  public HttpPut createPut(final URI uri) {
    return new HttpPut(uri);
  }
  
  public HttpPut createPut(final String path) {
    URI uri = getURI(path);    
    return createPut(uri);
  }

  private URI getURI(final String path) {
    String fixedPath = path;
    // A leading slash is stripped so "/people" and "people" yield the same URI under the service
    // root.
    if (fixedPath.startsWith(PATH_SEPARATOR)) {
      fixedPath = fixedPath.substring(1);
    }
    return URIFactory.newURI(m_baseURI, fixedPath);    
  }
}
