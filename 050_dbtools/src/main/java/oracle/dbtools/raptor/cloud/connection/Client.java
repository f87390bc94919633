package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;

/**
 * Sends the HTTP requests of the connections of one type, and has the engine that authenticates
 * them.
 */
public abstract class Client {
  private final CConnectionType m_type;

  protected Client(final CConnectionType type) {
    m_type = type;
  }

  public CConnectionType getConnectionType() {
    return m_type;
  }

  public abstract AuthenticationEngine getAuthenticationEngine();

  public abstract HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException;

  public abstract <T> T executeRequest(HttpUriRequest request, ResponseHandler<? extends T> handler)
      throws ClientProtocolException, IOException;

  /** A reader of the response's body in the charset its content type names (UTF-8 where none). */
  public static Reader createReader(final HttpResponse response) throws IOException {
    HttpEntity entity = response.getEntity();
    if (entity == null) {
      return new StringReader("");
    }
    Charset charset = ContentType.getOrDefault(entity).getCharset();
    return new InputStreamReader(entity.getContent(), charset != null ? charset : StandardCharsets.UTF_8);
  }
}
