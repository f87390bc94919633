package oracle.dbtools.raptor.usages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NoRouteToHostException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.util.Logger;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.xml.sax.SAXException;

/**
 * Responsible for determining the collection of server locations to register with
 * for getting and putting logs.  Currently, it does the following:
 *
 * <ol>
 * <li>
 * Reads the server descriptor from a known server (the 'master' server), and reads the usage
 * tracking server locations from that file.
 * </li>
 * </ol>
 *
 */
final class ServerLocations
{

  /** Cached value of the master server URL. */
  static String _masterServerURL;

  /**
   * Returns the ServerLocations for this client to use, as read from the master server.
   * 
   * @param httpClient the HTTP client to use to ask the server for locations
   * @return collection of available servers.
   */
  static Set<ServerLocation> getServers(final UsageClient httpClient)
  {
    final HashSet<ServerLocation> result = new HashSet<ServerLocation>();
    // Always contact the 'master' update server for the list of other available servers.
    try
    {
      HttpGet request = new HttpGet(getMasterUsageServerURL());

      // Create a custom response handler
      HttpClientResponseHandler<List<ServerLocation>> responseHandler = new HttpClientResponseHandler<List<ServerLocation>>()
      {
        @Override
        public List<ServerLocation> handleResponse(final ClassicHttpResponse response) throws IOException
        {
          HttpEntity entity = response.getEntity();

          if (response.getCode() >= 300)
          {
            throw new HttpResponseException(response.getCode(), response.getReasonPhrase());
          }

          if (entity == null)
          {
            throw new ClientProtocolException("Response contains no content");
          }
          ContentType contentType = ContentType.parse(entity.getContentType());
          Charset charset = contentType.getCharset();
          if (charset == null)
            charset = Charset.defaultCharset();
          try (InputStream instream = entity.getContent()) {
            InputStreamReader reader = new InputStreamReader(instream, charset);
            ServerLocationsParser parser = new ServerLocationsParser();
            return parser.parse(reader);
          }
          catch (ParserConfigurationException e) {
            throw new IOException(e);
          } catch (SAXException e) {
            throw new IOException(e);
          }
        }
      };
      List<ServerLocation> servers = httpClient.executeRequest(request, responseHandler);
      for (ServerLocation sl : servers)
      {
        result.add(sl);
      }
    } catch (NoRouteToHostException e)
    {
      final String message =
          "Failed to upload usage logs to server." + " Possible cause: proxy may not be configured correctly.";
      Logger.severe(ServerLocations.class, message, e);
    } catch (Exception x)
    {
      final String message = "Failed to upload usage logs to server.";
      Logger.severe(ServerLocations.class, message, x);
    }

    return Collections.unmodifiableSet(result);
  }

  /**
   * Returns the master server URL -- the one we use to ask for servers to use for posting de-identified
   * usage logs.  The default can be overridden by setting the system property
   * {@code ide.update.usage.servers} to something else.
   * 
   * @return the server URL.
   */
  static String getMasterUsageServerURL()
  {
    if (_masterServerURL == null)
    {
      String override = System.getProperty("ide.update.usage.servers");
      if (override == null || override.trim().length() == 0)
        override = "http://usage-servers.example/usage.xml";
      _masterServerURL = override;
    }
    return _masterServerURL;
  }
}
