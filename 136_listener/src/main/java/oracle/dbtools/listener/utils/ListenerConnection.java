package oracle.dbtools.listener.utils;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import oracle.dbtools.http.CloudProtocolException;
import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.auth.AuthenticationFailedException;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.xml.ListenerImportAdmin;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.listener.ListenerConnectionType;
import oracle.dbtools.raptor.cloud.controls.CloudConnectionSelector;
import oracle.dbtools.raptor.utils.JSONNodeHandler;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;

/**
 * ListenerConnection class.
 * 
 * Provides the interface between the listener UI and its connections.
 * 
 */
public class ListenerConnection {

  // Singleton ...
  private static ListenerConnection _instance = null;

  private SessionManager _connectionManager = null;
  private Session _connection = null;
  private String _connectionName;
  private String _errMsg;

  /**
   * Lazily creates the single shared instance; synchronized so two threads calling at once cannot
   * each build one.
   */
  public static synchronized ListenerConnection getInstance() {
    if (_instance == null) {
      _instance = new ListenerConnection();
    }
    return _instance;
  }

  /**
   * Opens a ListenerConnection based on user choice.
   * 
   * @return true if the connection is opened, otherwise false.
   */
  public boolean connectToListener() {

    // Clears any message from a previous operation so getErrorMessage reflects only this attempt.
    setErrorMessage(null);

    // The session manager is fetched once and reused for every later connect and disconnect.
    if (_connectionManager == null) {
      _connectionManager = CConnections.getInstance(ListenerConnectionType.getInstance());
    }
    // Select connection
    _connectionName =
        CloudConnectionSelector.getConnection(ListenerArb.getString("LISTENER_CONNECTION_TITLE"), ListenerArb
            .getString("SELECT_CONNECTION"), _connectionName, ListenerConnectionType.getInstance());

    // A null or empty name means the user cancelled the selector; nothing is opened and no error
    // is shown.
    if (_connectionName == null || _connectionName.isEmpty()) {
      return false;
    }
    try {
      // The selected name is kept even when opening fails, so the selector offers it again as the
      // default next time.
      _connection = _connectionManager.getConnection(_connectionName, true);
      if (_connection != null && _connection.isOpen()) {
        return true;
      }
    } catch (Exception e) {
      displayExceptionMessage(ListenerArb.getString("CONNECT_ERROR_TITLE"), ListenerArb.format("CONNECT_FAILED",
          getConnectionName()), e);
      // Logs the top stack frame as the message text, with the full exception attached.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return false;
  }

  /**
   * Closes the connection if it is open.
   */
  public void disconnectFromListener() {
    // Closing goes through the manager by name; the _connection field is left set, so
    // isConnectionOpen then depends on the session reporting itself closed.
    if (isConnectionOpen() && _connectionName != null) {
      _connectionManager.closeConnection(_connectionName);
    }
  }

  /**
   * Retrieve the settings from the open listener and populate them in the import admin information
   * 
   * Retrieves the settings from the listener web service, and load the settings.
   * 
   * @return true if the settings are retrieved, false otherwise.
   */
  public boolean retrieveSettings() {

    setErrorMessage(null);
    if (isConnectionOpen()) {
      try {
        // Used in the List handler below to access the settings set.
        final ListenerImportAdmin imp = ListenerImportAdmin.getInstance();

        // The response handler checks status and content type before load runs, so load only ever
        // sees the zip body.
        if (!_connection.executeQuery("/_/conf", new ListenerZipFileHandler<Boolean>() {

          @Override
          protected Boolean load(InputStream is) throws IOException {

            URL url = null;
            Boolean ret = new Boolean(false);
            ZipInputStream zis = null;
            ListenerZipFileWriter out = null;

            try {
              zis = new ZipInputStream(is);

              // available() on a ZipInputStream is 0 once the stream has hit the end, so an empty
              // body is rejected here before a temp file is created.
              if (zis.available() <= 0) {
                throw new IOException("Error zip file does not contain any content.");
              }

              // The zip is copied to a temp file in the extension's system directory because
              // importAdministration reads from a path, not a stream.
              url =
                  URLFileSystem.createTempFile("retrieve", ".zip", ExtensionRegistry.getExtensionRegistry()
                      .getSystemDirectory("oracle.sqldeveloper.listener"));

              out = new ListenerZipFileWriter();
              try {
                out.writeFile(url.getPath(), zis);
              } finally {
                // Closed here so the file is complete before import reads it; the finally block
                // below closes it again on the error path.
                out.closeFile();
              }
              // The import result is what this handler returns, and it becomes the result of
              // executeQuery.
              ret = imp.importAdministration(url.getPath(), isAdminRole());

            } catch (IOException ex) {
              displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
                  .getString("ERROR_RETRIEVE_SETTINGS"), ex);
              Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
              // The error is shown and logged here and reported as false, so the outer catch does
              // not show a second dialog for the same failure.
              ret = new Boolean(false);
            } finally {
              if (zis != null) {
                zis.close();
              }
              if (out != null) {
                out.closeFile();
              }
              // The temp file is removed whether import succeeded or not; url is null if the
              // failure came before the file was created.
              if (URLFileSystem.exists(url)) {
                URLFileSystem.delete(url);
              }
            }
            return new Boolean(ret.booleanValue());
          }

        })) {
          // False here means the request completed but the zip could not be imported.
          return false;
        }

        return true;
      } catch (Exception e) {
        displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
            .getString("ERROR_RETRIEVE_SETTINGS"), e);
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
    return false;
  }

  /**
   * Retrieve the reports json from the listener and load them into the report data.
   * 
   * Retrieves the report json from the listener and load them into the report data.
   * 
   * @param serverReporting - true for server reporting, false for database reporting.
   * @return true if the settings are retrieved, false otherwise.
   */
 public boolean retrieveReports(final boolean serverReporting) {

    setErrorMessage(null);
    if (isConnectionOpen()) {
      try {
       // The statistics JSON always fills the common report fields; the server-only fields and the
       // follow-up requests depend on serverReporting.
       if (!_connection.executeQuery("/_/statistics/", new JSONNodeHandler<Boolean>() {

          @Override
          protected Boolean build(JSONNode node) throws IOException {
            Boolean reportSet = new Boolean(false);

            try {
              JSONObject json = (JSONObject)node;
              ListenerReportsUtils reportUtils = new ListenerReportsUtils();
              ListenerImportAdmin.getInstance().setReportData(reportUtils.getReportData(json, serverReporting));
              if (serverReporting) {
                // These run nested inside this handler, each with its own request; their results
                // are ignored, so a failed error or log report still lets this method return true.
                retrieveErrorReport();
                retrieveLogReport();
              }
              reportSet = true;
            } catch (Exception ex) {
              displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
                  .getString("ERROR_RETRIEVE_REPORTS"), ex);
              Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
              // The failure is shown inside the handler and returned as false instead of thrown,
              // so the outer catch does not run for it.
              return new Boolean(false);
            }
            return new Boolean(reportSet.booleanValue());
          }
        })) {
        return false;
        }
        return true;
      } catch (Exception e) {
        displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
            .getString("ERROR_RETRIEVE_REPORTS"), e);
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
    return false;
  }
 
 /**
  * Retrieve the error report json from the listener and load them into the report data.
  * 
  * Retrieves the error report json from the listener and load them into the report data.
  * 
  * @return true if the settings are retrieved, false otherwise.
  */
public boolean retrieveErrorReport() {

   if (isConnectionOpen()) {
     try {
      // No error message is reset here, because this method is also called from inside
      // retrieveReports.
      if (!_connection.executeQuery("/_/statistics/errors", new JSONNodeHandler<Boolean>() {

         @Override
         protected Boolean build(JSONNode node) throws IOException {
           Boolean reportSet = new Boolean(false);

          try {
            ListenerReportsUtils reportUtils = new ListenerReportsUtils();
            JSONObject json = (JSONObject) node;
            // A missing "items" array makes getErrorReport throw, and that ends up here as a
            // dialog and a false result.
            ListenerImportAdmin.getInstance().setErrorReport(reportUtils.getErrorReport(json));
            reportSet = true;
          } catch (Exception ex) {
            displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
                .getString("ERROR_RETRIEVE_SETTINGS"), ex);
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            return new Boolean(false);
          }
          return new Boolean(reportSet.booleanValue());
        }
      })) {
      return false;
      }
      return true;
    } catch (Exception e) {
      displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
          .getString("ERROR_RETRIEVE_SETTINGS"), e);
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  return false;
}


/**
  * Retrieve the log report json from the listener and load them into the report data.
  * 
  * Retrieves the log report json from the listener and load them into the report data.
  * 
  * @return true if the settings are retrieved, false otherwise.
  */
public boolean retrieveLogReport() {

   if (isConnectionOpen()) {
     try {
      // Same pattern as retrieveErrorReport, using the log endpoint and getLogReport.
      if (!_connection.executeQuery("/_/statistics/log", new JSONNodeHandler<Boolean>() {

         @Override
         protected Boolean build(JSONNode node) throws IOException {
           Boolean reportSet = new Boolean(false);

          try {
            ListenerReportsUtils reportUtils = new ListenerReportsUtils();
            JSONObject json = (JSONObject) node;
            ListenerImportAdmin.getInstance().setLogReport(reportUtils.getLogReport(json));
            reportSet = true;
          } catch (Exception ex) {
            displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
                .getString("ERROR_RETRIEVE_SETTINGS"), ex);
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            return new Boolean(false);
          }
          return new Boolean(reportSet.booleanValue());
        }
      })) {
      return false;
      }
      return true;
    } catch (Exception e) {
      displayExceptionMessage(ListenerArb.getString("ADMIN_SETTINGS_TITLE"), ListenerArb
          .getString("ERROR_RETRIEVE_SETTINGS"), e);
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  return false;
}


  /**
   * Upload the settings in the url to the open listener.
   * 
   * Upload the settings in the specified url file to the open listener.
   * 
   * @param url - URL of the file containing the settings.
   * @return true if the settings are successfully uploaded, false otherwise.
   */
  public boolean uploadSettings(URL url) {
    setErrorMessage(null);
    Boolean result = new Boolean(false);

    // A null or missing file returns false without any dialog or error message.
    if (url != null && URLFileSystem.exists(url)) {

      InputStreamEntity entity = null;
      FileInputStream fis = null;
      try {
        // Uses _connection without a null check; if nothing is connected, the exception is caught
        // below and shown as an upload failure.
        HttpPut put = _connection.createPut("/_/conf");

        fis = new FileInputStream(url.getPath());

        // A length of -1 means the length is unknown, so the body is streamed instead of sent with
        // a fixed Content-Length.
        entity = new InputStreamEntity(fis, -1, ContentType.create("application/zip"));
        put.setEntity(entity);

        result = _connection.executeRequest(put, new HttpClientResponseHandler<Boolean>() {

          @Override
          public Boolean handleResponse(ClassicHttpResponse rsp) {

            Boolean result = new Boolean(false);
            final int status = rsp.getCode();
            // 200 and 204 both count as success; any other status becomes a false result, with the
            // status code and reason phrase kept as the error message.
            if (status == 200 || status == 204) {
              result = true;
            } else {
              StringBuilder sb =
                  new StringBuilder(ListenerArb.format("RESPONSE_STATUS", Integer.toString(status), rsp
                      .getReasonPhrase()));
              setErrorMessage(sb.toString());
              result = new Boolean(false);
            }
            return new Boolean(result.booleanValue());
          }
        });
      } catch (Exception e) {
        displayExceptionMessage(ListenerArb.getString("ADMIN_UPLOAD_TITLE"), ListenerArb
            .getString("UPLOAD_FAILED"), e);
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            // ignored
          }
        }
        if (entity != null) {
          try {
            // Consumed after the stream is already closed, so any failure here is ignored.
            EntityUtils.consume(entity);
          } catch (Exception e) {
            // ignored
          }
        }
      }
    }
    return result.booleanValue();
  }

  /**
   * Answer if the connection is open.
   * 
   * @return true if the connection is open, false otherwise.
   */
  public boolean isConnectionOpen() {
    if (_connection != null && _connection.isOpen()) {
      return true;
    }
    return false;
  }

  /**
   * Return the name of the opened connection.
   * 
   * @return connection name.
   */
  public String getConnectionName() {
    return _connectionName;
  }

  /**
   * Set the error message.
   * 
   * Used to hold error status when user canceled an operation.
   * 
   * @param msg - Error Message.
   */
  private void setErrorMessage(String msg) {
    _errMsg = msg;
  }

  /**
   * Get the error message as set by the setErrorMessage
   * 
   * Used to define error status of when user canceled an operation.
   * 
   * @return String containing the error message set.
   */
  public String getErrorMessage() {
    // Never returns null; "no error" is the empty string.
    if (_errMsg != null) {
      return _errMsg;
    } else {
      return "";
    }
  }

  public URI getURI() {
    if (_connection != null)
      return _connection.getRoot();
    return null;
  }

  /**
   * Returns true if the user has sufficient privileges to access the DBA settings.
   * 
   * @return always true.
   */
  public boolean isAdminRole() {
    // Always grants the admin role, so importAdministration is always called with true.
    return true;
  }

  /**
   * The dialog must be shown on the Swing event thread: it runs directly when already on that
   * thread, and is queued otherwise.
   */
  public void displayExceptionMessage(String title, String msg, Throwable ex) {

    /* Launch the message box. It resides in the EDT (Event Dispatching thread) */
    Runnable r = new ExceptionDialogRunnable(title, msg, ex);
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      try {
        SwingUtilities.invokeLater(r);
      } catch (Exception tmp) {
        // If we get an exception, just don't display the error.
      }
    }
  }

  private class ExceptionDialogRunnable implements Runnable {

    Throwable m_ex;
    String m_msg;
    String m_title;

    /** Construct a runnable */
    public ExceptionDialogRunnable(String title, String msg, Throwable ex) {
      m_title = title;
      m_msg = msg;
      m_ex = ex;
      // A SessionException with a cause is unwrapped so the dialog shows the underlying reason
      // instead of the wrapper's text.
      if (m_ex instanceof SessionException && m_ex.getCause() != null) {
        m_ex = m_ex.getCause();
      }
    }

    public void run() {
      Frame parent = IdeUtil.getMainWindow();
      String msg;
      if (m_ex instanceof AuthenticationFailedException) {
        // This cast assumes AuthenticationFailedException is a CloudProtocolException, which the
        // getAdditionalDetails call depends on.
        CloudProtocolException ex2 = (CloudProtocolException)m_ex;
        Throwable cause = ex2.getCause();
        String s = "";
        // Detail text is chosen in this order: additional details, then the exception's own
        // message, then the cause's message.
        if (ex2.getAdditionalDetails() != null) {
          s = ex2.getAdditionalDetails();
        } else {
          if (ex2.getLocalizedMessage() != null) {
            s = ex2.getLocalizedMessage();
          } else {
            if (cause != null)
              s = cause.getLocalizedMessage();
          }
        }

        if (m_msg != null) {
          // The caller's message and the detail text are joined with the platform line separator,
          // so they appear on two lines.
          msg = m_msg.concat(System.getProperty("line.separator")).concat(s);
        } else {
          msg = s;
        }
        // Authentication failures always use this title instead of the one the caller passed.
        m_title = CloudBrowserResources.getString("AUTHORIZATION_FAILURE_TITLE");
      } else {
        if (m_msg != null)
          msg = m_msg.concat(System.getProperty("line.separator")).concat(
              m_ex.getLocalizedMessage() != null ? m_ex.getLocalizedMessage() : m_ex.toString());
        else
          msg = m_ex.getLocalizedMessage();
      }
      MessageDialog.error(parent, msg, m_title, null);
    }
  }

}
