/*
 * Captures a request body and, when the request is a form POST, its decoded form parameters,
 * without losing the body for later readers. The constructor reads the whole stream into text,
 * parses it with the shared FormData parser, and substitutes a fresh stream over the same text.
 * Both parameters() and body() therefore remain usable afterwards. The request-based factory
 * reuses a FormBody already held by a HasFormBody request instead of reading that request's stream
 * a second time.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpMethod;

/**
 * Represents the body of a form, and effectively captures information about the Content-Type. 
 * 
 *
 */
class FormBody {
  private boolean isForm;
  private final ServletInputStream body;
  private final ImmutableMultiMap<String, String> parameters;
  
  private FormBody(final String method, 
                   final String contentType,
                   ServletInputStream body) {
    try {
      ImmutableMultiMap<String, String> parameters = Immutables.multiMaps().empty();
      boolean isForm = false;
      
      // Parsing happens only when the method matches POST and the content type matches form data.
      // In every other case the parameters stay empty and the caller's stream is kept untouched.
      if (HttpMethod.POST.equals(method)) {
        final ContentType requestContentType = ContentType.contentType(contentType);
        
        if (requestContentType != null && 
            requestContentType.matches(ContentTypes.FORM_DATA)) {
          isForm = true;
        }
      }
      
      if (isForm) {
        // Reading the text consumes the original stream, which is why it is replaced below by a
        // stream over the same text.
        final String text = StreamCopy.string(body);
        
        // Decoding is on, so for example the body "a=1&b=x%20y" yields a mapped to "1" and b
        // mapped to "x y".
        parameters = FORM_DATA.parse(true, text);
        body = ServletInStream.servletStream(StreamCopy.toInputStream(text));
      }
      
      this.isForm = isForm;
      this.body = body;
      this.parameters = parameters;
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  private FormBody(final HttpServletRequest request) {
    this(request.getMethod(), 
         request.getContentType(), 
         body(request));
  }
  
  ServletInputStream body() {
    return this.body;
  }
  
  ImmutableMultiMap<String, String> parameters() {
    return this.parameters;
  }
  
  static FormBody formBody(final String method, final String contentType, final ServletInputStream body) {
    return new FormBody(method, contentType, body);
  }
  
  static FormBody formBody(final HttpServletRequest request) {
    // Reuses the request's own form body, whose stream may already have been replaced by a
    // re-readable copy.
    if (request instanceof HasFormBody) {
      return ((HasFormBody)request).formBody();
    } else {
      return new FormBody(request);
    }
  }

  private static ServletInputStream body(final HttpServletRequest request) {
    try {
      return request.getInputStream();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static final FormData FORM_DATA = new FormData();

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("FormBody [isForm=");
    builder.append(isForm);
    builder.append(", parameters=");
    builder.append(parameters);
    builder.append(", body=");
    builder.append(body);
    builder.append("]");
    return builder.toString();
  }
}
