/*
 * Checks a listener HTTP response before passing its body to a subclass's load method. A non-200
 * status, a missing Content-Type or any type other than application/zip raises an IOException.
 * Otherwise the entity content is passed to load, and the stream is closed and the entity consumed
 * whether load returns or throws.
 */
package oracle.dbtools.listener.utils;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.http.SessionException;
import oracle.dbtools.listener.ListenerArb;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Responsible for processing a zip file response and passing its content to load.
 * 
 */
public abstract class ListenerZipFileHandler<V> implements HttpClientResponseHandler<V> {

  public final V handleResponse(ClassicHttpResponse rsp) throws IOException {

    final int status = rsp.getCode();
    if (status != 200) {
      throw new IOException(new SessionException(rsp.getReasonPhrase()));
    }

    Header cth = rsp.getFirstHeader("Content-Type");
    if (cth == null) {
      throw new IOException(ListenerArb.getString("MISSING_CONTENT_TYPE"));
    }

    String ct = cth.getValue();
    // The match is exact, so a header with parameters such as "application/zip; charset=x" is
    // rejected.
    if (!"application/zip".equals(ct)) {
      throw new IOException("Unexpected Content-Type: " + ct);
    }

    HttpEntity entity = null;
    InputStream is = null;
    try {
      entity = rsp.getEntity();
      if (entity == null) {
        throw new IOException("Error obtaining the zip file.  Entity is null");
      }
      is = entity.getContent();
      V o = load(is);
      return o;
    } catch (IOException ex) {
      throw ex;
    } finally {
      if (is != null) {
        is.close();
      }
      if (entity != null) {
        EntityUtils.consume(entity);
      }
    }
  }

  /**
   * Implementations must read all they need before returning, since the stream is closed right
   * afterwards.
   */
  protected abstract V load(InputStream is) throws IOException;

}
