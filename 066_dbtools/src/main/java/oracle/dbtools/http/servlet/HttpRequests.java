package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Services to support HTTP request/response implementations. 
 * 
 *
 */
@Provides
public class HttpRequests {
  /**
   * Constructs a new instance. 
   */
	@Inject
  public HttpRequests() {
  }

  /**
   * Builds a GET with an empty body; headerPairs are name-value pairs passed to the synthetic
   * request as given.
   */
  public HttpServletRequest get(final URI base, final String path, final String... headerPairs) {
    return request("GET", base, path, StreamCopy.emptyStream(), headerPairs);
  }

	/**
   * Returns <code>true</code> if the provided request is a reading operation.
   * @param request The request to be tested. 
   */
  public boolean isRead(final HttpServletRequest request) {
    final String method = request.getMethod();
    
    // The non-standard ETAG method counts as a read, in addition to every method HttpMethod.isRead
    // accepts.
    return HttpMethod.isRead(method) || 
           "ETAG".equalsIgnoreCase(method);
  }

  /**
   * Returns a synthetic request.
   * 
   * @param method The request method. See {@link #get(URI, String, String...)} and 
   *        {@link HttpMethod}.
   * @param base The base {@link URI} for the request. The input URI can
   *        contain a base path. For example, 
   *        <code>http://example.com:8888/control/metadata</code>.
   * @param path The path to the request. For example, <code>/repositories/1</code>.
   * @param reqBody The request body text.
   * @param headerPairs The name-value pairs for the initial headers of the request.
   */
  public HttpServletRequest request(final String method, 
                                    final URI base, 
                                    final String path, 
                                    final String reqBody,
                                    final String... headerPairs) {
    try {
      // Failure to turn the body text into a stream is reported as unrecoverable instead of as a
      // checked exception.
      return request(method, base, path, StreamCopy.toInputStream(reqBody), headerPairs);
    } catch (final IOException e) {
      throw UnrecoverableException.unrecoverable(e);
    }
  }
  
  /**
   * Returns a synthetic request.
   * 
   * @param method The request method. See {@link #get(URI, String, String...)} and 
   *        {@link HttpMethod}.
   * @param base The base {@link URI} for the request. The input URI can
   *        contain a base path. For example, 
   *        <code>http://example.com:8888/control/metadata</code>.
   * @param path The path to the request. For example, <code>/repositories/1</code>.
   * @param reqBody The request body stream.
   * @param headerPairs The name-value pairs for the initial headers of the request.
   */
  public HttpServletRequest request(final String method, 
                                    final URI base, 
                                    final String path, 
                                    final InputStream reqBody,
                                    final String... headerPairs) {
    // Each call creates a new request; nothing is shared between calls.
    final SyntheticRequest request = new SyntheticRequest(method,
                                                          base,
                                                          path,
                                                          reqBody,
                                                          headerPairs);
    return request;
  }

  public HttpServletRequestBuilder modify(final ServletRequest request) {
    // Only HTTP requests are accepted; any other ServletRequest fails the cast with a
    // ClassCastException.
    return modify((HttpServletRequest)request);
  }

  public HttpServletRequestBuilder modify(final HttpServletRequest request) {
    return HttpServletRequestBuilder.builder(request);
  }

  public HttpServletRequest addTrailingSlash(final HttpServletRequest request) {
    // pathInfo must not be null. A request already ending in '/' is returned itself; otherwise a
    // modified copy is built, e.g. "/repositories/1" becomes "/repositories/1/".
    final String pathInfo = request.getPathInfo();
    
    if (pathInfo.endsWith("/")) {
      return request;
    } else {
      return modify(request).pathInfo(pathInfo+"/").build();
    }
  }
}
