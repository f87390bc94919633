/*
 * Downloads REST administration data (modules, privileges and roles) through the shared
 * RestConnection singleton and hands the results to RestUtils. The static entry points build a
 * throwaway instance and delegate to private methods. Module and privilege lists are fetched in
 * two phases: a JSON index yields resource URLs, and each URL is then fetched on its own, modules
 * parsed from XML through RestXMLResponseHandler and privileges from JSON through JSONNodeHandler.
 * Each request checks that the connection is open first, and errors are shown in a dialog, logged
 * as warnings and turned into null rather than thrown, so callers must expect null results.
 */
package oracle.dbtools.rest.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.utils.JSONNodeHandler;
import oracle.dbtools.raptor.utils.JSONUtils;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.utils.RestJSONUtil;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.utils.RestXMLUtil;

/**
 * Instances hold no state of their own; everything goes through RestConnection.getInstance(), so
 * the connection must be opened before any method here can return data.
 */
public class RestDownload
{
	// Privileges with this name are skipped when listing privileges
	private static final String FILTER_PRIVILEGE = "oracle.dbtools.sqldev";
    /**
     * Public so callers can use downloadModules and downloadPrivileges directly; the static
     * helpers create a new instance per call.
     */
    public RestDownload() {
    }
    
    /**
     * Returns true only when all three downloads and both RestUtils load calls finish without an
     * exception escaping; a closed connection gives false after showing a dialog.
     */
    public static boolean downloadRestAdmin(){
        RestDownload down = new RestDownload();
        return down.downloadAdmin();
    }
    
    /**
     * Re-fetches the module from the URL stored on it and returns a new RestModule from the server
     * rather than updating the argument; null when the module or its URL is null, or when the
     * download fails.
     */
    public static RestModule downloadModule(RestModule module){
        if(module != null && module.getURL() != null){
            RestDownload down = new RestDownload();
            return down.downloadModule(module.getURL());
        } else {
            return null;
        }
    }
    
    /**
     * Same pattern as downloadModule(RestModule): the stored URL is fetched again and a fresh
     * RestPrivilege or null is returned.
     */
    public static RestPrivilege downloadPrivilege(RestPrivilege privilege){
        if(privilege != null && privilege.getURL() != null){
            RestDownload down = new RestDownload();
            return down.downloadPrivilege(privilege.getURL());
        } else {
            return null;
        }
    }
    
    /**
     * All three lists are fetched before anything is loaded, so RestUtils receives modules,
     * privileges and roles from one pass. The download methods catch their own errors and return
     * null, so a failed download usually reaches loadAdmin or loadRoles as a null list instead of
     * landing in this catch block.
     */
    private boolean downloadAdmin(){
        
        if (RestConnection.getInstance().isConnectionOpen()){
            try
            {
                List<RestModule> modules = downloadModules();
                List<RestPrivilege> privileges = downloadPrivileges();
                List<String> roles = downloadRoles();
                RestUtils.loadAdmin(modules, privileges);
                RestUtils.loadRoles(roles);
                
            }
            catch (Exception e)
            {
                // The log message is the top stack frame of the exception, with the full exception
                // attached.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return false;
            }
            return true;
        } else {
            // Joins the localized error text and the connection's own error with the platform line
            // separator.
            String msg = RestArb.getString("ERROR_RETRIEVE_REST").concat(System.getProperty("line.separator")).concat(RestConnection.getInstance().getConnectionError());
            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                     msg);
            return false;
        }
        
    }

    /**
     * The index of module URLs is fetched first, then each module by its URL. Modules that come
     * back null are dropped, so with 3 URLs and one failed fetch the result holds 2 modules; null
     * is returned only when the index fetch failed or listed no URLs.
     */
    public List<RestModule> downloadModules() {
        List<String> urls = downloadModulesURL();
        if(urls != null && !urls.isEmpty()) {
            List<RestModule> modules = new ArrayList<RestModule>();
            for (String url : urls) {
                RestModule module = downloadModule(url);
                if (module != null) {
                    modules.add(module);
                }
            }
            return modules;
        } else {
            return null;
        }
    }

    /**
     * Same two-phase flow as downloadModules: failed privileges are skipped, and null means the
     * scope index was empty or could not be read.
     */
    public List<RestPrivilege> downloadPrivileges() {
        List<String> urls = downloadPrivilegesURL();
        if(urls != null && !urls.isEmpty()) {
            List<RestPrivilege> privileges = new ArrayList<RestPrivilege>();
            for(String url : urls) {
                RestPrivilege privilege = downloadPrivilege(url);
                if (privilege != null) {
                    privileges.add(privilege);
                }
            }
            return privileges;
        } else {
            return null;
        }
    }

   /**
    * Issues a query on the relative path /rt/modules/ and expects a JSON object whose "items"
    * array holds objects with a "uri" object carrying "$ref". Returns null when the connection is
    * closed or either catch block fires.
    */
   private List<String> downloadModulesURL()
    {
        if (RestConnection.getInstance().isConnectionOpen()){
            List<String> urls = null;
            try
            {
                urls = RestConnection.getInstance().getConnection().executeQuery("/rt/modules/",
                    new JSONNodeHandler<List<String>>() {
                        protected List<String> build(JSONNode node) throws IOException{
                            JSONObject json = (JSONObject)node;
                            List<String> urls = new ArrayList<String>();
                            try {
                                // Any missing or mistyped element throws into the catch below, so
                                // one malformed item discards the whole URL list, not just that
                                // entry.
                                for (Object item : ((JSONArray)JSONUtils.getValue(json, "items")).values()) {
                                    JSONObject member = (JSONObject) item;
                                    JSONObject jsonuri = (JSONObject)JSONUtils.getValue(member, "uri");
                                    checkJSONElement(jsonuri, "uri");
                                    String value = (String)JSONUtils.getValue(jsonuri, "$ref");
                                    checkJSONElement(value, "$ref");
                                    // The title is passed to checkJSONElement but never stored;
                                    // only the "$ref" value goes into the result.
                                    String title = (String)JSONUtils.getValue(member, "title");
                                    checkJSONElement(title, "title");
                                    urls.add(value);
                                }
                            } catch (Exception e) {
                                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                                         RestArb.getString("ERROR_RETRIEVE_REST"),
                                                         e);
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                                // Returning null from the handler drops any URLs collected before
                                // the failing item.
                                return null; 
                            }
                            return urls;
                        }
                    });
            }
            catch (Exception e)
            {
                // Reached by exceptions from the request itself; errors inside build are already
                // caught there and never arrive here.
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                         RestArb.getString("ERROR_RETRIEVE_REST"),
                                         e);
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return null; 
            }
            return urls;
        } else {
            return null;
        }
    }
    
    /**
     * Fetches one module by its absolute URI and parses the XML body using the response's
     * character set. The URL and the response's entity tag are stored on the module so it can
     * later be re-fetched through downloadModule(RestModule).
     */
    private RestModule downloadModule(String url) { 
        if(url == null) {
            return null;
        }
        if (RestConnection.getInstance().isConnectionOpen()) {
            RestModule module = null;
            try {
                                                                 // new URI(url) can throw for a malformed string;
                                                                 // that is caught by the outer catch, leaving module
                                                                 // null.
                                                                 module = RestConnection.getInstance().getConnection().executeQuery(new URI(url),
                    new RestXMLResponseHandler<RestModule>() {
                        protected RestModule load(InputStream input) throws IOException{
                            RestModule module = null;
                            try {
                                // If getModule throws, module stays null and the catch below falls
                                // through to return it.
                                module = RestXMLUtil.getModule(input, getCharacterSetName());
                                if(module != null) {
                                    module.setURL(url);
                                    module.setEntityTag(getEntityTag());
                                }
                            } catch (Exception e) {
                                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_MODULE")),
                                                         e);
                                
                                // Unlike the dialog, the log line also carries the URL and the
                                // exception message, separated by "\n".
                                String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_MODULE")) + "\n" + url
                                    + "\n" + e.getLocalizedMessage();
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
                            }
                            return module;
                        }
                        
                    });
            }
            catch (Exception e)
            {
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_MODULE")),
                                         e);
                // The same message format as the inner catch, so a log line reads the same whether
                // the request or the parsing failed.
                String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_MODULE")) + "\n" + url
                    + "\n" + e.getLocalizedMessage();
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
            }
            return module;
        } else {
            // A closed connection shows a dialog here, whereas the URL index methods return null
            // silently in that case.
            String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_MODULE")).
                concat(System.getProperty("line.separator")).concat(RestConnection.getInstance().getConnectionError());
            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), msg);

            return null;
        }
    }

    /**
     * Issues a query on /oauth2/scopes/ and collects each item's "uri"."$ref", reading the same
     * item layout as the module index but validating "name" instead of "title".
     */
    private List<String> downloadPrivilegesURL() {        
        if (RestConnection.getInstance().isConnectionOpen()){
            List<String> urls = null;
            try
            {
                urls = RestConnection.getInstance().getConnection().executeQuery("/oauth2/scopes/",
                    new JSONNodeHandler<List<String>>() {
                        protected List<String> build(JSONNode node) throws IOException{
                            JSONObject json = (JSONObject)node;
                            List<String> urls = new ArrayList<String>();
                            try {
                                for (Object item : ((JSONArray)JSONUtils.getValue(json, "items")).values()) {
                                    JSONObject member = (JSONObject) item;
                                    JSONObject jsonuri = (JSONObject)JSONUtils.getValue(member, "uri");
                                    checkJSONElement(jsonuri, "uri");
                                    String value = (String)JSONUtils.getValue(jsonuri, "$ref");
                                    checkJSONElement(value, "$ref");
                                    String name = (String)JSONUtils.getValue(member, "name");
                                    checkJSONElement(name, "name");
									// The comparison ignores case, so a scope named
									// "Oracle.DBTools.SQLDev" is left out just like
									// "oracle.dbtools.sqldev".
									if(!(name.equalsIgnoreCase(FILTER_PRIVILEGE))){ 
										urls.add(value);
									}
                                }
                            } catch (Exception e) {
                                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                                         RestArb.getString("ERROR_RETRIEVE_REST"),
                                                         e);
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                                // As in the module index, one bad item discards every URL gathered
                                // so far.
                                return null; 
                            }
                            return urls;
                        }
                        
                    });
            }
            catch (Exception e)
            {
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                         RestArb.getString("ERROR_RETRIEVE_REST"),
                                         e);
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return null; 
            }
            return urls;
        } else {
            return null;
        }
    }
    
    /**
     * An empty URL, as judged by RestUtils.emptyValue, is rejected here with the same warning as a
     * null one, before any connection check.
     */
    private RestPrivilege downloadPrivilege(String url) {
        if(url == null || RestUtils.emptyValue(url)) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Privilege URL is null");
            return null;
        }
        if (RestConnection.getInstance().isConnectionOpen()){
            RestPrivilege privilege = null;
            try
            {
                privilege = RestConnection.getInstance().getConnection().executeQuery(new URI(url),
                    new JSONNodeHandler<RestPrivilege>() {
                        protected RestPrivilege build(JSONNode node) throws IOException{
                            RestPrivilege privilege = null;
                            try {
                            // Any exception from getPrivilege or from the two setters after it is
                            // caught below and makes the handler return null.
                            privilege = RestJSONUtil.getPrivilege((JSONObject)node);
                            privilege.setEntityTag(getEntityTag());
									// Stored alongside the entity tag so
									// downloadPrivilege(RestPrivilege) can fetch this privilege
									// again.
									privilege.setURL(url);
                            } catch (Exception e) {
                                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_PRIVILEGE")),
                                                         e);
                                String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_PRIVILEGE")) + "\n" + url
                                    + "\n" + e.getMessage();
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
                                return null; 
                            }
                            return privilege;
                        }
                        
                    });
            }
            catch (Exception e)
            {
                // Reached by request or URI errors; privilege keeps its initial null, so the
                // method returns null after the dialog and log.
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_PRIVILEGE")),
                                         e);

                String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_PRIVILEGE")) +
                    "\n" + url + "\n" + e.getMessage();
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
            }
            return privilege;
        } else {
            String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_PRIVILEGE")).
                concat(System.getProperty("line.separator")).concat(RestConnection.getInstance().getConnectionError());
            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), msg);

            return null;
        }
        
    }

    /**
     * Reads role names from /oauth2/roles/ as a plain list of strings from each item's "name".
     * Unlike the URL indexes, the values are not passed through checkJSONElement, and no entries
     * are filtered out.
     */
    private List<String> downloadRoles() {
        if (RestConnection.getInstance().isConnectionOpen()) {
            List<String> roles = null;
            try
            {
                roles = RestConnection.getInstance().getConnection().executeQuery("/oauth2/roles/",
                    new JSONNodeHandler<List<String>>() {
                        // This build declares no IOException, unlike the other handlers; all its
                        // failures are caught inside and turned into null.
                        protected List<String> build(JSONNode node){
                            List<String> roles = null;
                            try {
                                JSONObject json = (JSONObject)node;
                                roles = new ArrayList<String>();
                                // A missing "items" array or a non-object item throws into the
                                // catch, so the whole role list becomes null.
                                for (Object item : ((JSONArray)JSONUtils.getValue(json, "items")).values()) {
                                    JSONObject member = (JSONObject) item;
                                    roles.add((String)JSONUtils.getValue(member, "name"));
                                }
                            } catch (Exception e) {
                                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_ROLE")),
                                                         e);
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                                return null; 
                            }
                            return roles;
                        }
                        
                    });
            }
            catch (Exception e)
            {
                // Request failures show a role-specific message, while the URL index methods use
                // the generic ERROR_RETRIEVE_REST text.
                RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                         RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_ROLE")),
                                         e);
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return null; 
            }
            return roles;
        } else {
            // As in downloadModule and downloadPrivilege, a closed connection produces a dialog
            // combining the localized text and the connection error.
            String msg = RestArb.format("ERROR_RETRIEVE", RestArb.getString("LABEL_ROLE")).concat(System.getProperty("line.separator")).
                concat(RestConnection.getInstance().getConnectionError());
            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"), 
                                     msg);
            return null;
        }
        
    }
    
}
