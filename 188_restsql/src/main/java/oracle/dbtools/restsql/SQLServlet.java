/*
 * Serves POST requests on /_/sql over secure transport. It turns a JSON or raw SQL text body into
 * a Script, runs it, and writes the results as JSON. The restEnabledSql.active setting, read once
 * at construction, gates every request in service before any handler runs. doPost checks the
 * request and its content type. executePOST then picks a JSONRecognizer or TextRecognizer by
 * content-type prefix, validateScript rejects JSON-looking statements in text bodies, and a
 * SQLExecutor runs the script through a JSONSQLWriter. Failures surface as BadRequestException or
 * ServiceUnavailableException carrying the translatable messages defined at the end.
 */
package oracle.dbtools.restsql;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.input.TextRecognizer;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.util.VersionUtil;

@Provides
@Dispatches(@PathTemplate(value = "/_/sql", transport = TransportPolicy.SECURE))
@Accepts({"application/sql","application/json"})
public class SQLServlet extends HttpServlet {

	private static final long serialVersionUID = -3850591690081091221L;
	// Matched as a prefix of the request content type, so a value with parameters such as
	// application/sql; charset=UTF-8 is also accepted.
	private static final String POST_REQUEST_CONTENT_TYPE_SQL = "application/sql";
    
	// Supplies configuration and the logger, and is handed to every recognizer, writer and
	// executor this servlet creates.
	private final SQLDependencies sqlDeps;

    private final boolean active;

    @Inject
    SQLServlet(SQLDependencies sqlDeps) {
       this.sqlDeps = sqlDeps;
       // Read once when the servlet is built. A missing restEnabledSql.active entry defaults to
       // "false", so the service stays disabled unless it is switched on, and later configuration
       // changes are not seen by this instance.
       active = PrimitiveTypes.valueOf(sqlDeps.conf.get("restEnabledSql.active", "false"), Boolean.class);
    }
    
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // for SQL we need to see rest enabled SQL feature on before servicing us 
        if (!active) {
            sqlDeps.log.warning("restsql service not active");
           // Thrown before super.service dispatches, so every HTTP method, not just POST, gets
           // this error while the feature is off.
           throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_SERVICE_DISABLED));
        }
        super.service(req, resp);
    }

    
    // Only POST is implemented here; other methods reach the HttpServlet defaults. This handler
    // also requires the ResourceModules privilege.
    @RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Runs first so the content type is known to be non-null before the startsWith checks
        // below use it.
        validateRequest(req);
        resp.getWriter();
        // Prefix test: application/json;charset=UTF-8 passes, while text/plain is logged and
        // rejected as a bad request.
        if (!req.getContentType().startsWith(ContentTypes.JSON.mediaType()) &&
			!req.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
                                sqlDeps.log.warning("restsql POST requested with wrong content type "+req.getContentType());
                                throw new BadRequestException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED));
        }

        sqlDeps.log.fine("restsql POST requested with contentType="+req.getContentType());
        executePOST(req,resp);
    }


    private void executePOST(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException{
        Script script = null;
        InputRecognizer inputRecognizer = null;
        try {
            // pick up JSON object
            if (httpRequest.getContentType().startsWith(ContentTypes.JSON.mediaType())) {
                // JSON input 
                inputRecognizer = new JSONRecognizer(httpRequest.getReader(), sqlDeps, httpRequest, false);

            } else if (!httpRequest.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
                sqlDeps.log.warning("restsql POST requested with wrong content type "+httpRequest.getContentType());
                // Raised inside the try, so the catch below wraps it in a BadRequestException; the
                // doPost check normally stops such types earlier.
                throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED));
            } else {
                // raw sql text
                inputRecognizer = new TextRecognizer(httpRequest.getReader(), sqlDeps);
            }
            // Parsing happens here. Any Throwable from a recognizer constructor or from getScript
            // is reported as a bad request, with the original as its cause.
            script = inputRecognizer.getScript();
        } catch (Throwable t) {
            // failure parsing input...
            throw new BadRequestException(t, Reason.reason(REQUEST, BAD_REQUEST));
        }
        // further input validation
        validateScript(httpRequest, script);
        // Ok so far so good. Transform that stuff to SQL and execute it.
        httpResponse.setContentType(ContentTypes.JSON.mediaType());
        
        // The writer shapes its output by the response format that the parsed script itself asks
        // for.
        SQLResponseWriter writer = new JSONSQLWriter(httpRequest, httpResponse, sqlDeps, script.getResponseFormat());

        SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
        sqlDeps.log.finest("restsql attempt to execute script");
        // Runs the script and streams its results through the writer into the response.
        sqlExecutor.executeScript(script, writer, httpRequest, httpResponse);
        sqlDeps.log.finest("restsql script executed");
        
    }
    
        
    /**
     * Request validation
     * @param req    */
    private void validateRequest(HttpServletRequest req) throws BadRequestException  {
        // is it a valid request?
        // some preliminary basic sanity checks
        if (req == null) throw new BadRequestException(Reason.reason(REQUEST, BAD_REQUEST));
        // A request without a body reader is rejected, and an IOException while getting the reader
        // becomes a bad request carrying that exception.
        try {
            if (req.getReader() == null) throw new BadRequestException(Reason.reason(REQUEST, BAD_REQUEST));
        } catch (IOException ioe) {
                throw new BadRequestException(ioe, Reason.reason(REQUEST, BAD_REQUEST));
        }
        if (req.getContentType() == null) {
                throw new BadRequestException( Reason.reason(REQUEST, BAD_REQUEST));
        }
        if (req.getContentLength() == 0) {
        }
    }

    /**
     * Script validation
     *
     * There may be more than one SQL request in the script.
     * You can only see the body type stuff at process and request level. Therefore this validation code has to be here.
     * 
     * @param req
     * @param script 
     */
    private void validateScript(HttpServletRequest req, Script script) {
        if (req.getContentType().startsWith(ContentTypes.JSON.mediaType())) {
        }
        if (req.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
            // Only text bodies are checked. A statement whose trimmed text starts with "{", such
            // as "  { statementText ... }", means JSON was sent as application/sql, so the whole
            // request is refused.
            for (SQLProcess process : script) {
                // check for JSONs inputs in text request
                for (SQLRequest request : process) {
                    for (String sql : request.getSQLs()) {
                        if (sql.trim().startsWith("{")) {
                            throw new BadRequestException(Reason.reason(REQUEST, BAD_REQUEST));
                        }
                    }
                }
            }
        }
         
    }
    
    public final static TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED = new TranslatableMessage("ContentTypeNotAccepted");
    private final static TranslatableMessage BAD_REQUEST = new TranslatableMessage("BadRequest");
    // Resolved from the SQLMessages bundle under DisabledServletNotAvailable, filled with the
    // configuration key, the word "defaults" and the product name from VersionUtil.
    private final static TranslatableMessage ERROR_SERVICE_DISABLED = new TranslatableMessage(SQLMessages.class, "DisabledServletNotAvailable", "", new Object[] { "restEnabledSql.active", "defaults",
            VersionUtil.getVersion().getProductName()} );
    
    // Subject used for every Reason built in this servlet.
    private static final String REQUEST = "request";

   

}
