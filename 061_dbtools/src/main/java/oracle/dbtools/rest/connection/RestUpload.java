/*
 * Serializes REST modules to XML and privileges to JSON, sends them to the server over the shared
 * RestConnection, and reports each outcome in a Swing dialog. Each public static entry point
 * creates a fresh RestUpload. That instance sends a PUT to the object's stored URL when it has
 * one, and otherwise a POST to a fixed collection path. Both requests go through upload, whose
 * response handler records the ETag and Location headers on the instance or builds an error text.
 * On success the server's entity tag, and after a POST the new URL, are written back onto the
 * model object, so a later upload targets the existing resource. Error text lives in one static
 * field that is shared by every instance and cleared at the start of each single-object upload.
 */
package oracle.dbtools.rest.connection;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.http.SessionException;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.utils.RestCache;
import oracle.dbtools.rest.utils.RestJSONUtil;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.utils.RestXMLUtil;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * The utility class that takes Java Objects populated with REST data,
 * converts them into XML or JSON and uploads them to the server.
 */

public class RestUpload
{
    /**
     * Media type for module XML bodies, used by both module paths; privilege bodies are sent as
     * application/json instead.
     */
    private final static ContentType    XML_CONTENT_TYPE    = ContentType.parse("application/vnd.oracle.apex+xml; charset=UTF-8");
    /**
     * Static, so one message is shared by all instances. The single-object upload methods null it
     * before each attempt, and the response handler sets it for any status other than 200 or 201.
     * The private upload methods then prepend a generic line, giving text such as "upload
     * failed...\n409 Conflict", which is read back through getErrorMessage.
     */
    private static String               _errMsg;

    /**
     * ETag from the last successful response on this instance; upload resets it to null first, so
     * it stays null when the server sends none.
     */
    private String                      _entityTag;
    /**
     * Location header from the last 200 or 201 response, or null when that header was absent; the
     * POST paths copy it into the model as its URL.
     */
    private String                      _location;


    /**
     * The static upload methods create one instance per object uploaded, so the per-instance
     * fields never carry values from one object to the next.
     */
    public RestUpload()
    {

    }

    //
    // Module Upload APIs
    //

    public static boolean uploadModule(List<RestModule> modules)
    {
        // Modules are uploaded in list order and sending stops at the first failure, so later
        // modules are never sent. An empty list returns false because uploaded is never set. Each
        // upload shows its own success or error dialog.
        if(modules != null)
        {
            boolean uploaded = false;

            for(RestModule module : modules)
            {
                uploaded = uploadModule(module);

                if(!uploaded)
                {
                    break;
                }
            }

            return uploaded;
        }

        return false;
    }

    /**
     * Applies when verifyOverride is set and the module has no entity tag yet but the cache
     * already holds a module of the same name; the user is then asked before overwriting. On
     * confirmation, the cached URL and entity tag are copied onto the module so the upload becomes
     * a PUT to the existing resource. On refusal nothing is sent and false is returned.
     */
    public static boolean uploadModule(final RestModule module, boolean verifyOverride)
    {
        if(module != null)
        {
            if(verifyOverride)
            {
                if(RestUtils.emptyValue(module.getEntityTag()) &&
                    RestCache.getInstance().containsModule(module.getName()))
                {
                    StringBuilder queryString = new StringBuilder();

                    queryString.append(RestArb.format("OBJECT_EXIST_UPDATE",RestArb.getString("LABEL_MODULE_LC"),module.getName()));
                    queryString.append(System.getProperty("line.separator"));
                    queryString.append(RestArb.getString("QUESTION_CONTINUE"));

                    if(MessageDialog.confirm(null,queryString.toString(),RestArb.getString("REST_ADMIN_TITLE"),null))
                    {
                        // Relies on the cache still holding the name that containsModule just
                        // reported, because the returned entry is dereferenced immediately.
                        RestModule restModule = RestCache.getInstance().getModule(module.getName());

                        module.setURL(restModule.getURL());
                        module.setEntityTag(restModule.getEntityTag());
                    }
                    else
                    {
                        return false;
                    }
                }
            }

            return uploadModule(module);
        }
        else
        {
            return false;
        }
    }

    /**
     * Sends a PUT when the module has a non-empty URL and a POST otherwise. On success it stores
     * the returned ETag on the module, logs a warning when none came back, and shows an
     * information dialog. On failure it shows the accumulated error text, or a generic upload
     * error when that text is empty.
     */
    public static boolean uploadModule(final RestModule module)
    {
        if(module != null)
        {
            // Must be cleared before the attempt, because the private upload methods prepend to
            // whatever text is already stored here.
            _errMsg = null;

            boolean        uploaded = false;
            RestUpload restUpload = new RestUpload();

            if((module.getURL() != null) && (!module.getURL().isEmpty()))
            {
                uploaded = restUpload.uploadExistingModule(module);
            }
            else
            {
                uploaded = restUpload.uploadNewModule(module);
            }

            if(uploaded)
            {
                if(restUpload.getEntityTag() != null)
                {
                    module.setEntityTag(restUpload.getEntityTag());
                }
                else
                {
                    Logger.getLogger(RestUpload.class.getName()).log(Level.WARNING,"Entity Tag is Missing.");
                }

                // Dialogs go through runOnEDT, so when this runs off the event thread they may
                // appear after the method has already returned.
                runOnEDT(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageDialog.information(null,
                                RestArb.format("REST_STATUS",RestArb.getString("LABEL_MODULE"),module.getName(),RestArb.getString("UPLOADED")),
                                RestArb.getString("REST_ADMIN_TITLE"),null);
                    }
                });
            }
            else
            {
                // Declared final so the anonymous Runnable below can capture it.
                final String msg;

                if(RestUtils.emptyValue(restUpload.getErrorMessage()))
                {
                    msg = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName());
                }
                else
                {
                    msg = restUpload.getErrorMessage();
                }

                runOnEDT(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageDialog.error(null,msg,RestArb.getString("REST_ADMIN_TITLE"),null);
                    }
                });
            }

            return uploaded;
        }

        return false;
    }

    /**
     * Converts the module to XML and POSTs it to the module collection; on success the Location
     * header becomes the module's URL. Exceptions from the conversion or the request are shown and
     * logged here and leave the result false, so the caller also reports a failure. When the
     * connection is not open, the connection's own error text is shown under the upload message
     * instead.
     */
    private boolean uploadNewModule(RestModule module)
    {
        boolean uploaded = false;

        if((module != null) && RestConnection.getInstance().isConnectionOpen())
        {
            StringEntity entity = null;
            try
            {
                String xml = RestXMLUtil.resourceModuletoXML(module);

                // The third argument false builds a non-chunked entity.
                entity = new StringEntity(xml,XML_CONTENT_TYPE,false);

                HttpPost request = RestConnection.getInstance().getConnection().createPost("/rt/modules/");
                request.setEntity(entity);

                uploaded = upload(request);

                if(uploaded)
                {
                    // When the server sent no Location header this sets the URL to null, so the
                    // next upload of this module is again a POST.
                    module.setURL(_location);
                }
                else
                {
                    String errMsg = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName());

                    // Prepends the generic line to any status text the response handler stored;
                    // when there is none, the generic line alone is kept.
                    _errMsg = (_errMsg == null) ? errMsg : errMsg + "\n" + _errMsg;
                }
            }
            catch(Exception e)
            {
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()), e);

                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()) +
                        "\n" + e.getMessage());
            }
            finally
            {
                // Releases the request body; any failure here is swallowed so it cannot replace
                // the result already computed.
                if(entity != null)
                {
                    try
                    {
                        EntityUtils.consume(entity);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            StringBuilder queryString = new StringBuilder();

            queryString.append(RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()));
            queryString.append(System.getProperty("line.separator"));
            queryString.append(RestConnection.getInstance().getConnectionError());

            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),queryString.toString());
        }

        return uploaded;
    }

    /**
     * Follows the same flow as uploadNewModule but sends a PUT to the module's stored URL and
     * leaves that URL unchanged. A stored URL that is not a valid URI makes the URI constructor
     * throw, and that is reported through the catch block like any other failure.
     */
    private boolean uploadExistingModule(RestModule module)
    {
        boolean uploaded = false;

        if(RestConnection.getInstance().isConnectionOpen())
        {
            StringEntity entity = null;

            try
            {
                String xml = RestXMLUtil.resourceModuletoXML(module);

                entity = new StringEntity(xml,XML_CONTENT_TYPE,false);

                HttpPut request = RestConnection.getInstance().getConnection().createPut(new URI(module.getURL()));
                request.setEntity(entity);

                uploaded = upload(request);

                if(!uploaded)
                {
                    String errMsg = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName());

                    _errMsg = (_errMsg == null) ? errMsg : errMsg + "\n" + _errMsg;
                }
            }
            catch(Exception e)
            {
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()), e);

                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()) +
                        "\n" + e.getMessage());
            }
            finally
            {
                if(entity != null)
                {
                    try
                    {
                        EntityUtils.consume(entity);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            StringBuilder queryString = new StringBuilder();

            queryString.append(RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_MODULE"),module.getName()));
            queryString.append(System.getProperty("line.separator"));
            queryString.append(RestConnection.getInstance().getConnectionError());

            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),queryString.toString());
        }

        return uploaded;
    }

    //
    // Privilege Upload APIs
    //

    public static boolean uploadPrivilege(List<RestPrivilege> privileges)
    {
        // Applies the same rule as the module list: stop at the first failure, and return false
        // for an empty list.
        if(privileges != null)
        {
            boolean uploaded = false;

            for(RestPrivilege privilege : privileges)
            {
                uploaded = uploadPrivilege(privilege);

                if(!uploaded)
                {
                    break;
                }
            }

            return uploaded;
        }

        return false;
    }

    /**
     * Mirrors the module override check using the privilege cache. Confirming copies the cached
     * URL and entity tag so a PUT replaces the existing privilege. Declining returns false without
     * sending anything.
     */
    public static boolean uploadPrivilege(final RestPrivilege privilege, boolean verifyOverride)
    {
        if(privilege != null)
        {
            if(verifyOverride)
            {
                if(RestUtils.emptyValue(privilege.getEntityTag()) &&
                   RestCache.getInstance().containsPrivilege(privilege.getName()))
                {
                    StringBuilder queryString = new StringBuilder();

                    queryString.append(RestArb.format("OBJECT_EXIST_UPDATE",RestArb.getString("LABEL_PRIVILEGE_LC"),privilege.getName()));
                    queryString.append(System.getProperty("line.separator"));
                    queryString.append(RestArb.getString("QUESTION_CONTINUE"));

                    if(MessageDialog.confirm(null,queryString.toString(),RestArb.getString("REST_ADMIN_TITLE"),null))
                    {
                        RestPrivilege restPriv = RestCache.getInstance().getPrivilege(privilege.getName());

                        privilege.setURL(restPriv.getURL());
                        privilege.setEntityTag(restPriv.getEntityTag());
                    }
                    else
                    {
                        return false;
                    }
                }
            }

            return uploadPrivilege(privilege);
        }

        return false;
    }

    /**
     * Follows the same PUT or POST choice and dialog reporting as the single-module upload. One
     * difference: a successful response without an ETag is not logged, and the privilege keeps its
     * previous tag.
     */
    public static boolean uploadPrivilege(final RestPrivilege privilege)
    {
        if(privilege != null)
        {
            _errMsg = null;

            boolean        uploaded = false;
            RestUpload restUpload = new RestUpload();

            if((privilege.getURL() != null) && (!privilege.getURL().isEmpty()))
            {
                uploaded = restUpload.uploadExistingPrivilege(privilege);
            }
            else
            {
                uploaded = restUpload.uploadNewPrivilege(privilege);
            }

            if(uploaded)
            {
                if(restUpload.getEntityTag() != null)
                {
                    privilege.setEntityTag(restUpload.getEntityTag());
                }

                runOnEDT(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageDialog.information(null,
                                RestArb.format("REST_STATUS",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName(),RestArb.getString("UPLOADED")),
                                RestArb.getString("REST_ADMIN_TITLE"),null);
                    }
                });
            }
            else
            {
                final String msg;

                if(RestUtils.emptyValue(restUpload.getErrorMessage()))
                {
                    msg = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName());
                }
                else
                {
                    msg = restUpload.getErrorMessage();
                }

                runOnEDT(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageDialog.error(null,msg,RestArb.getString("REST_ADMIN_TITLE"),null);
                    }
                });
            }

            return uploaded;
        }

        return false;
    }

    /**
     * Serializes the privilege to JSON and POSTs it to the OAuth2 scopes collection; on success
     * the Location header becomes the privilege's URL. Exceptions and a closed connection are
     * reported here in the same way as for modules.
     */
    private boolean uploadNewPrivilege(RestPrivilege privilege)
    {
        boolean uploaded = false;

        if((privilege != null) && RestConnection.getInstance().isConnectionOpen())
        {
            StringEntity entity = null;
            try
            {
                String json = RestJSONUtil.restPrivilegetoJSON(privilege);

                entity = new StringEntity(json,ContentType.APPLICATION_JSON,false);

                HttpPost request = RestConnection.getInstance().getConnection().createPost("/oauth2/scopes/");
                request.setEntity(entity);

                uploaded = upload(request);

                if(uploaded)
                {
                    privilege.setURL(_location);
                }
                else
                {
                    String str = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName());

                    _errMsg = (_errMsg == null) ? str : str + "\n" + _errMsg;
                }
            }
            catch(Exception e)
            {
                String str = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName());

                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),str, e);

                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName()) +
                        "\n" + e.getMessage());
            }
            finally
            {
                if(entity != null)
                {
                    try
                    {
                        EntityUtils.consume(entity);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            StringBuilder queryString = new StringBuilder();

            queryString.append(RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName()));
            queryString.append(System.getProperty("line.separator"));
            queryString.append(RestConnection.getInstance().getConnectionError());

            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),queryString.toString());
        }

        return uploaded;
    }

    /**
     * Sends the privilege JSON as a PUT to the privilege's stored URL. An invalid URI or a request
     * failure is shown and logged in the catch block, and the method then returns false.
     */
    private boolean uploadExistingPrivilege(RestPrivilege privilege)
    {
        boolean uploaded = false;

        if((privilege != null) && RestConnection.getInstance().isConnectionOpen())
        {
            StringEntity entity = null;

            try
            {
                String json = RestJSONUtil.restPrivilegetoJSON(privilege);

                entity = new StringEntity(json,ContentType.APPLICATION_JSON,false);

                HttpPut request = RestConnection.getInstance().getConnection().createPut(new URI(privilege.getURL()));
                request.setEntity(entity);

                uploaded = upload(request);

                if(!uploaded)
                {
                    String str = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName());

                    _errMsg = (_errMsg == null) ? str : str + "\n" + _errMsg;
                }
            }
            catch(Exception e)
            {
                String str = RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName());

                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),str, e);

                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                        RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName()) +
                        "\n" + e.getMessage());
            }
            finally
            {
                if(entity != null)
                {
                    try
                    {
                        EntityUtils.consume(entity);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            StringBuilder queryString = new StringBuilder();

            queryString.append(RestArb.format("ERROR_UPLOAD",RestArb.getString("LABEL_PRIVILEGE"),privilege.getName()));
            queryString.append(System.getProperty("line.separator"));
            queryString.append(RestConnection.getInstance().getConnectionError());

            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),queryString.toString());
        }

        return uploaded;
    }
    
    //
    // Common APIs
    //

    private boolean upload(HttpUriRequest request) throws SessionException
    {
        // Cleared first so a response without an ETag leaves it null rather than keeping an
        // earlier value.
        _entityTag = null;

        // Sends the JVM default locale as Locale.toString renders it, for example "en_US" with an
        // underscore.
        request.addHeader("Accept-Language",Locale.getDefault().toString());

        return RestConnection.getInstance().getConnection().executeRequest(request,new HttpClientResponseHandler<Boolean>()
        {
            @Override
            public Boolean handleResponse(final ClassicHttpResponse response)
            {
                // Only 200 and 201 count as success; for example, 204 or 409 falls through to the
                // error branch.
                final int status = response.getCode();

                // 200 OK or 201 Created
                if((status == 200) || (status == 201))
                {
                    Header header = response.getFirstHeader("ETag");

                    if(header != null)
                    {
                        _entityTag = header.getValue();
                    }

                    header = response.getFirstHeader("Location");

                    if(header != null)
                    {
                        _location = header.getValue();
                    }
                    else
                    {
                        // Set explicitly to null so a Location from an earlier response on this
                        // instance is never reused.
                        _location = null;
                    }

                    return new Boolean(true);
                }

                // When an Error-Reason header has a non-empty value, it is translated through
                // getErrorReasonDetails and appended on its own line. Otherwise the message is
                // only the formatted status and reason phrase, for example "409" and "Conflict".
                String errorDetails = "";

                Header errorReason = response.getFirstHeader("Error-Reason");

                if(errorReason != null)
                {
                    String reason = errorReason.getValue();

                    if(!RestUtils.emptyValue(reason))
                    {
                        reason = RestConnection.getInstance().getErrorReasonDetails(reason);

                        if(!RestUtils.emptyValue(reason))
                        {
                            errorDetails = "\n" + reason;
                        }
                    }
                }

                String errMsg = RestArb.format("RESPONSE_STATUS",
                                             Integer.toString(status),
                                             response.getReasonPhrase())
                                             + errorDetails;

                // Writes the shared static field, which the calling private method then prefixes
                // with its generic upload line.
                setErrorMessage(errMsg);

                // The logger is named after the anonymous handler class, not RestUpload, because
                // this refers to the handler here.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,errMsg);

                return new Boolean(false);
            }
        });
    }

    private void setErrorMessage(String msg)
    {
        _errMsg = msg;
    }

    /**
     * Returns the shared static message, or "" when none is set, so callers can test it with
     * emptyValue instead of checking for null.
     */
    public String getErrorMessage()
    {
        if(_errMsg != null)
        {
            return _errMsg;
        }

        return "";
    }

    /**
     * Null until a 200 or 201 response that carries an ETag header.
     */
    private String getEntityTag()
    {
        return _entityTag;
    }

    /**
     * Runs the task at once when already on the Swing event thread; otherwise it queues the task
     * with invokeLater and returns without waiting.
     */
    private static void runOnEDT(Runnable runnable)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
