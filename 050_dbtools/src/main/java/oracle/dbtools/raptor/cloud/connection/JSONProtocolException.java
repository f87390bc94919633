/*
 * Wraps JSON handling failures in a CloudProtocolException, either from a server error page or
 * from a localized message about an unexpected or missing JSON element.
 */
package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;

class JSONProtocolException extends CloudProtocolException {
  private static final long serialVersionUID = 1L;

  /**
   * Raised for non-200 responses, keeping the status line, the body text and its content type.
   */
  JSONProtocolException(final String statusMessage, final String errorPageHTML, final String contentType) {
    super(statusMessage, errorPageHTML, contentType);
  }

  JSONProtocolException(final String expected, final String encountered) {
    // The expected and encountered tokens fill the MESSAGE_INVALID_JSON resource text.
    super(CloudBrowserResources.format("MESSAGE_INVALID_JSON", expected, encountered));
  }
  
  JSONProtocolException(final String elementName) {
    // The missing element's name fills the MESSAGE_MISSING_JSON_ELEMENT resource text.
    super(CloudBrowserResources.format("MESSAGE_MISSING_JSON_ELEMENT", elementName));
  }
}
