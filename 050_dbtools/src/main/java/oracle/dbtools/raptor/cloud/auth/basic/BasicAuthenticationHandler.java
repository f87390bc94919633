/*
 * Turns the token endpoint's HTTP responses into an Authentication object or an authentication
 * failure. CloudHander sends a 200 response to handleSuccess, which calls parseAuthentication.
 * That method walks the JSONReader event stream of one flat JSON object and passes each property
 * through readProperty into Authentication.putValue. Any other status except 500 reaches
 * handleError: a 400 body is scanned by parseErrorString for its error_description. A per-instance
 * log buffer collects a masked copy of the parsed document; startLog must run before log, and
 * closeLog after it, which parseAuthentication ensures with a finally block.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Iterator;

import oracle.dbtools.common.util.Pair;
import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;
import oracle.dbtools.raptor.cloud.connection.Client;
import oracle.dbtools.raptor.cloud.connection.CloudHander;
import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONReader;
import oracle.dbtools.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

public class BasicAuthenticationHandler extends CloudHander<Authentication> {
  
  //Server response property names
  private static final String RESPONSE_ERROR_DESCRIPTION = "error_description";
  /**
   * Read by parseErrorString to log the error code, and by readProperty, where such a property
   * aborts even a 200 response.
   */
  private static final String RESPONSE_ERROR = "error";
  
  //Error Message templates:
  //Expected token {expected JSON event type}, encountered {actual JSON event}
  private static final String MESSAGE = "Expected token {0}, encountered {1}";
  /**
   * Used when only the offending event type is known, as in parseAuthentication and readProperty.
   */
  private static final String MESSAGE2 = "Unexpected token {0} encountered";

  /**
   * Extends AuthenticationFailedException, so a malformed token document reaches callers as an
   * authentication failure rather than as a separate error type.
   */
  private static class JSONFormatException extends AuthenticationFailedException {
    private static final long serialVersionUID = 1L;

    JSONFormatException(JSONEvent.Type expected, JSONEvent encountered) {
      super(MessageFormat.format(MESSAGE, expected, encountered));
    }

    JSONFormatException(JSONEvent.Type encountered) {
      super(MessageFormat.format(MESSAGE2, encountered));
    }

    JSONFormatException(String oracleMessage) {
      super(oracleMessage);
    }
  }

  @Override
  protected Authentication handleSuccess(HttpResponse response) throws ClientProtocolException,
                                                                 IOException {
    // Reached only for status 200, because CloudHander.handleResponse dispatches every other
    // status elsewhere.
    return parseAuthentication(response);
  }

  @Override
  protected IOException createInternalServerError(String statusLine, String responseBody, String contentType) {
    // CloudHander throws this for a 500 response, carrying the status line, the body text and the
    // content type.
    return new AuthenticationFailedException(statusLine, responseBody, contentType);
  }

  @Override
  protected Authentication handleError(HttpResponse response) throws ClientProtocolException,
                                                                   IOException {
    StatusLine status = response.getStatusLine();
    // Only a 400 gets its body examined; every other status reaching here goes straight to the
    // IOException below.
    switch (status.getStatusCode()) {
    case HttpStatus.SC_BAD_REQUEST:
      //http response with status 400, e.g.
      //{"error":"invalid_request","error_description":"Missing grant type"}
      //{"error":"invalid_request","error_description":"Missing username"}
      String oracleError = parseErrorString(response);
      // If the body has no string error_description, control leaves the switch and the status line
      // becomes the IOException message.
      if (oracleError != null) {
        throw new AuthenticationFailedException(oracleError);
      }
    }
    throw new IOException(status.toString());
  }
  
  /*
   * @param response
   *   a server response whose body is a JSON document
   * @return
   *   the descriptive error message, e.g., "Invalid username/password"
   */
  private static String parseErrorString(HttpResponse response) {
    // Both stay null when the body lacks the property or is not a JSON object; only the
    // description is returned.
    String errorID = null;
    String errorString = null;
    
    Reader reader = null;
    // A read failure ends the scan quietly, keeping whatever values were already collected.
    try {
      reader = Client.createReader(response);
      Iterator<JSONEvent> iter = JSONReader.read(reader);
      boolean objectStarted = false;
      // Scans just the top-level object: the first START_OBJECT opens it, and a nested object or
      // any event other than a property name ends the scan.
      evloop: while (iter.hasNext()) {
        JSONEvent nextEvent = iter.next();
        switch (nextEvent.type()) {
        case START_OBJECT:
          if (objectStarted) {
            //expecting end_object event or another propertyName, not a new object
            break evloop;
          }
          objectStarted = true;
          continue evloop;
        case PROPERTY_NAME:
          if (objectStarted) {
            String propertyName = nextEvent.propertyName();
            // The value event is taken immediately after its name; non-string values are skipped
            // without being recorded.
            JSONEvent valEvent = iter.next(); 
            switch (valEvent.type()) {
            case STRING_VALUE:
              String str = valEvent.stringValue();
              // A repeated name overwrites the earlier value, so the last occurrence wins.
              if (RESPONSE_ERROR.equals(propertyName)) {
                errorID = str;
              } else if (RESPONSE_ERROR_DESCRIPTION.equals(propertyName)) {
                errorString = str;
              }
            default:
              continue evloop;
            }
          }
        // END_OBJECT, array events and a property name seen before the object opened all stop the
        // scan.
        default:
          break evloop;
        }
      }
    } catch (IOException ioe) {}
    finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ioe1) {}
      }
    }
    // An absent value prints as "null", e.g. "invalid_request: null".
    Logger.warn(BasicAuthenticationHandler.class, MessageFormat.format("{0}: {1}", errorID, errorString));
    // A null result makes handleError fall back to an IOException with the status line.
    return errorString;
  }

  private Authentication parseAuthentication(HttpResponse response) throws IOException {
    /* http response with status 200, Content-Type json, e.g.
    {
      "access_token":"...",
      "token_type":"Bearer",
      "expires_in":3600
    }
    */
    Authentication authentication = new Authentication();
    
    Reader reader = null;
    try {
      // The log buffer must exist before the first log call; the finally block below flushes and
      // clears it even when parsing throws.
      startLog();
      log("JSON document:");
      reader = Client.createReader(response);
      Iterator<JSONEvent> iter = JSONReader.read(reader);
      JSONEvent nextEvent;
      boolean objectStarted = false;
      // Accepts exactly one flat object: a second START_OBJECT, an END_OBJECT before any start, or
      // a property name outside the object all throw JSONFormatException.
      while (iter.hasNext()) {
        nextEvent = iter.next();
        switch (nextEvent.type()) {
        case START_OBJECT:
          if (objectStarted) {
            throw new JSONFormatException(nextEvent.type());
          }
          objectStarted = true;
          log("{\n");
          continue;
        case END_OBJECT:
          if (!objectStarted) {
            throw new JSONFormatException(nextEvent.type());
          }
          log("\n}");
          // Returns at the first END_OBJECT, so any events after it are never read.
          return authentication;
        case PROPERTY_NAME:
          if (objectStarted) {
            Pair<String, String> pair = readProperty(iter, nextEvent);
            authentication.putValue(pair.first(), pair.second());
            continue;
          }
        default:
          throw new JSONFormatException(nextEvent.type());
        }
      }
    }
    finally {
      closeLog();
      if (reader != null) {
        reader.close();
      }
    }
    // Reached only when events run out before an END_OBJECT, returning whatever properties were
    // stored so far.
    return authentication;
  }
  
  /**
   * Reads the value event that must follow a property name and turns it into text; arrays and
   * nested objects fall to the default case and throw.
   */
  private Pair<String, String> readProperty(Iterator<JSONEvent> iter, JSONEvent propertyEvent) throws CloudProtocolException {
    String propertyName = propertyEvent.propertyName();
    JSONEvent event = iter.next();
    String propValue;
    switch (event.type()) {
    case NULL_VALUE:
      propValue = null;
      break;
    case STRING_VALUE:
      propValue = event.stringValue();
      break;
    case NUMERIC_VALUE:
      // A number such as "expires_in":3600 is stored as the text of the parsed number's toString.
      propValue = event.numberValue().toString();
      break;
    case BOOLEAN_VALUE:
      propValue = Boolean.toString(event.booleanValue());
      break;
    default:
      throw new JSONFormatException(event.type());
    }
    // Checked after the value is converted, so "error":null raises a failure whose message is
    // null.
    if (RESPONSE_ERROR.equals(propertyName)) {
      //an 'error' property carries the failure detail
      throw new AuthenticationFailedException(propValue);
    }
    // Values of names ending in "_token" are masked, e.g. access_token logs as ********, while
    // token_type logs its value.
    log("\n  <" + propertyName + "=" + (propertyName.endsWith("_token") ? "********" : propValue) + ">");
    return Pair.pair(propertyName, propValue);
  }
  
  /* Used by startLog() and closeLog() methods to hold a log message */
  private StringBuilder m_builder;

  /**
   * Replaces any earlier buffer, so each parse logs only its own document.
   */
  private void startLog() {
    m_builder = new StringBuilder();
  }
  
  /**
   * Calls made while no buffer exists are dropped.
   */
  private void log(final String s) {
    StringBuilder b = m_builder;
    if (b != null) {
      b.append(s);
    }
  }
  
  private void closeLog() {
    // Expects startLog to have run first, since it dereferences the buffer; the text is logged at
    // fine level under AuthenticationEngine.
    Logger.fine(AuthenticationEngine.class, m_builder.toString());
    m_builder = null;
  }

}
