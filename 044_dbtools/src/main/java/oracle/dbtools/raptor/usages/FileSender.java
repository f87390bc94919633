/*
 * Uploads usage files as text/xml HTTP POST bodies to each upload server, using one UsageClient
 * per call that is closed when the call ends. The server list comes from ServerLocations on first
 * use and is kept in the singleton; a server that fails any post is removed from it. logToServer
 * returns true when at least one server accepted every file, and false for null or empty input;
 * exceptions are logged, not thrown.
 */
package oracle.dbtools.raptor.usages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.util.Logger;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.FileEntity;

/**
 * Sends server requests to registered servers.
 *
 */
class FileSender
{
  private static final FileSender _instance = new FileSender();
  private List<ServerLocation> _uploadServers;

  private FileSender()
  {
  }

  /**
   * Obtains the (singleton) instance of this client.
   * 
   * @return the instance
   */
  public static FileSender getInstance()
  {
    return _instance;
  }

  /**
   * Logs the XML usage collections files to the remote servers.
   * 
   * @param files
   */
  boolean logToServer(File... files)
  {
    boolean sent = false;
    if (files != null && files.length > 0)
    {
    try (UsageClient client = UsageClient.createClient())
    {
      ContentType contentType = ContentType.create("text/xml", "UTF-8");
      // All entities are built first so each server is sent the same set of files.
      FileEntity[] fileEntities = new FileEntity[files.length];
      for (int i = 0; i < files.length; i++)
      {
        fileEntities[i] = new FileEntity(files[i], contentType);
      }

        for (Iterator<ServerLocation> locationIter = getUsageServers(client).iterator(); locationIter.hasNext();)
        {
          ServerLocation location = locationIter.next();
          boolean delivered = true;
          for (FileEntity entity : fileEntities)
          {
            // Stops at the first failed file for a server: with files a, b, c and server S
            // rejecting b, a was already sent, c is not sent to S, S is dropped and the loop moves
            // on to the next server.
            if (!sendEntity(entity, client, location))
            {
              // Remove the failing server from the list and go on with the next server.
              locationIter.remove();
              delivered = false;
              break;
            }
          }
          if (delivered)
          {
            sent = true;
          }
        }
    } catch (IOException ioe)
    {
      Logger.severe(FileSender.class, ioe);
    } catch (Exception e)
    {
      Logger.severe(FileSender.class, e);
    }
    }
    return sent;
  }

  private static boolean sendEntity(FileEntity fileEntity, UsageClient client, ServerLocation location) throws ClientProtocolException,IOException {
    final HttpPost post = new HttpPost(location.getUrl());
    post.setEntity(fileEntity);
    try (CloseableHttpResponse response = client.executeRequest(post))
    {
      final int code = response.getCode();
      final String message = MessageFormat.format("Log to {0} : {1} {2}", location.getUrl(), code, response.getReasonPhrase());
      switch (code)
      {
      // Only status 200 counts as delivered; any other code, other 2xx codes included, is logged
      // together with the response body when there is one.
      case 200:
        Logger.info(FileSender.class, message);
        return true;
      default:
        Logger.severe(FileSender.class, message);
        if (response.getEntity() != null)
        {
          try
          {
            Logger.severe(FileSender.class, EntityUtils.toString(response.getEntity()));
          } catch (ParseException | IOException e)
          {
            Logger.severe(FileSender.class, e);
          }
        }
        return false;
      }
    }
  }

  private List<ServerLocation> getUsageServers(UsageClient httpClient)
  {
    // An empty list also triggers a refetch, so after every server has been removed the next call
    // asks the master server again.
    if (_uploadServers == null || _uploadServers.size() == 0)
    {
      _uploadServers = new ArrayList<ServerLocation>(ServerLocations.getServers(httpClient));
    }
    return _uploadServers;
  }
}
