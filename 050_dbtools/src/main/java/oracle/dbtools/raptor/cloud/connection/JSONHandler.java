/*
 * Turns a 200 response with a JSON body into a value produced by the subclass's build method.
 * handleSuccess checks that the Content-Type is JSON, chooses a charset and hands build an event
 * iterator from JSONReader, then closes the reader. Every non-200 status is reported through
 * report500Error, so it always raises a JSONProtocolException carrying the status line and the
 * body. The remaining helpers let build implementations raise format and missing-element errors.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;

import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONReader;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * A client-side response handler for dealing with JSON document response.
 */
public abstract class JSONHandler<V> extends CloudHander<V> {

  @Override
  protected V handleSuccess(HttpResponse response) throws ClientProtocolException, IOException {
    Header contentTypeHeader = response.getFirstHeader(HttpHeaders.CONTENT_TYPE);
    // A 200 response without a Content-Type is rejected before its body is read.
    if (contentTypeHeader == null) {
      throw new IOException("Missing Content-Type");
    } else {
      ContentType contentType = ContentType.contentType(contentTypeHeader.getValue());

      // Any non-JSON type, e.g. text/html, is rejected before its body is read.
      if (!contentType.matches(ContentTypes.JSON)) {
        throw new IOException("Unexpected Content-Type: " + contentType);
      }

      String charsetValue = contentType.parameter("charset");
      HttpEntity entity = response.getEntity();
      Reader reader = null;
      try {
        // The response body is decoded using the "charset" parameter of the Content-Type,
        // falling back to UTF-8 when none is given.
        Charset charset = null;
        if (charsetValue != null) {
          try {
            charset = Charset.forName(charsetValue);
          } catch (UnsupportedCharsetException uce) {
            Logger.warn(JSONHandler.class, "Unsupported charset: " + charsetValue);
            // An unknown name such as "charset=foo" falls back to the platform default rather than
            // to UTF-8.
            charset = Charset.defaultCharset();
          }
        }
        if (charset == null) {
          try {
            charset = Charset.forName("UTF-8");
          } catch (UnsupportedCharsetException uce) {
            // UTF-8 is guaranteed to exist!
            Logger.warn(JSONHandler.class, "Unsupported charset: UTF-8!");
            charset = Charset.defaultCharset();
          }
        }
        reader = new BufferedReader(new InputStreamReader(entity.getContent(), charset));
        // The reader is closed in the finally block as soon as build returns, so build must
        // consume all the events it needs first.
        return build(JSONReader.read(reader));
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
    }
  }
  
  @Override
  protected IOException createInternalServerError(String statusMessage, String errorPageHTML, String contentType) {
    // Non-200 failures become JSONProtocolException, keeping the status line, the body text and
    // the content type.
    return new JSONProtocolException(statusMessage, errorPageHTML, contentType);
  }

  @Override
  protected V handleError(HttpResponse response) throws ClientProtocolException, IOException {
    //report the error.
    report500Error(response);
    return null;
  }

  /**
   * Receives the JSON event stream of a successful response and returns the parsed result.
   */
  protected abstract V build(Iterator<JSONEvent> iter) throws IOException ;
  
  /**
   * Reports a structural mismatch, e.g. an expected object start that met a string instead.
   */
  protected final void throwJSONFormatException(String expected, String encountered) throws JSONProtocolException {
    throw new JSONProtocolException(expected, encountered);
  }
  
  protected void checkJSONElement(Object object, String msg) 
    throws JSONProtocolException {
    // Null marks a missing JSON element, and msg names that element in the error text.
    if (object == null) {
      throw new JSONProtocolException(msg);
    }
  }
}
