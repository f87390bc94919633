/*
 * Splits an HTTP response by status code so subclasses only supply the outcome for each case.
 * handleResponse is final: a 200 goes to handleSuccess, and a 500 goes to report500Error, which
 * always throws the exception built by createInternalServerError. Every other status goes to
 * handleError.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;

import oracle.dbtools.common.util.StreamCopy;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public abstract class CloudHander<T> implements ResponseHandler<T> {
  @Override
  public final T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
    T result = null;
    switch (response.getStatusLine().getStatusCode()) {
    case HttpStatus.SC_OK:
      result = handleSuccess(response);
      break;
    // report500Error always throws, so the fall-through into the default case is never reached for
    // a 500.
    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
      report500Error(response);      
    default:
      result = handleError(response);
    }
    return result;
  }
  
  protected final void report500Error(HttpResponse response) throws IOException {
    StatusLine status = response.getStatusLine();
    // The content type comes from the response entity; with no entity or no Content-Type, null is
    // passed on.
    Header header = response.getEntity() != null ? response.getEntity().getContentType() : null;
    // A response without a body or a Content-Type gives an empty page and a null content type.
    throw createInternalServerError(status.toString(), StreamCopy.string(Client.createReader(response)), header != null ? header.getValue() : null);
  }

  /**
   * Called only for status 200; returns the parsed result.
   */
  protected abstract T handleSuccess(HttpResponse response) throws ClientProtocolException, IOException;

  /**
   * Builds, but does not throw, the exception used for 500 responses and for any status a subclass
   * reports this way.
   */
  protected abstract IOException createInternalServerError(final String statusMessage, final String errorPageHTML, final String contentType);
  
  /**
   * Called for every status other than 200 and 500.
   */
  protected abstract T handleError(HttpResponse response) throws ClientProtocolException, IOException;
}
