/*
 * Serves POST requests on /_/sql/export, running a script and streaming its results back as a
 * downloadable file in a format the request chooses. The same restEnabledSql.active setting gates
 * every request in service. The script comes as JSON, either from the body or from the form
 * parameter data, or as raw SQL text. getFormatter reads the export options from the first request
 * of the first process, looks up a formatter in FormatRegistry, binds it to the response output
 * and validates it. executePOST then sets the download headers and runs a SQLExecutor whose
 * ExportSQLWriter feeds results to that formatter, so the formatter must be ready before execution
 * starts.
 */
package oracle.dbtools.restsql.export;

import java.io.IOException;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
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
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ExportDetails;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.SQLMessages;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.input.TextRecognizer;
import oracle.dbtools.restsql.response.ExportSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.util.StringUtil;
import oracle.dbtools.restsql.util.VersionUtil;

@Provides
@Dispatches(@PathTemplate(value = "/_/sql/export", transport = TransportPolicy.SECURE))
@Accepts({"application/x-www-form-urlencoded"})
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.Authenticated")
public class SQLExportServlet extends HttpServlet {

	private static final long serialVersionUID = -3850591690081091221L;
	// Form posts carry the JSON script in the data parameter rather than in the body.
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    
	private final SQLDependencies sqlDeps;

    private final boolean active;

    @Inject
    SQLExportServlet(SQLDependencies sqlDeps) {
       this.sqlDeps = sqlDeps;
       // Uses the same restEnabledSql.active key and "false" default as the /_/sql servlet, so
       // both endpoints are switched on and off together.
       active = (Boolean) PrimitiveTypes.valueOf(sqlDeps.conf.get("restEnabledSql.active", "false"), Boolean.class);
    }
    
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // for SQL we need to see rest enabled SQL feature on before servicing us 
        if (!active) {
            sqlDeps.log.warning("rest sql export service not active");
           // Thrown before dispatch, so all HTTP methods are refused while the feature is
           // disabled.
           throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_SERVICE_DISABLED));
        }
        super.service(req, resp);
    }

    
    // Handles POST only. Besides the class-wide Authenticated privilege, this method needs
    // ResourceModules.
    @RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.getWriter();
        // Accepts three content-type prefixes: JSON, application/sql and form-urlencoded. Anything
        // else is logged and rejected as a bad request.
        if (!req.getContentType().startsWith(ContentTypes.JSON.mediaType()) &&
			!req.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL) &&
            !req.getContentType().startsWith(FORM_CONTENT_TYPE)) {
                                sqlDeps.log.warning("rest sql export POST requested with wrong content type "+req.getContentType());
                                throw new BadRequestException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED));
        }

        sqlDeps.log.finest("restsql POST requested with contentType="+req.getContentType());
        executePOST(req,resp);
    }


    private void executePOST(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException{
        Script script = null;
        InputRecognizer inputRecognizer = null;
        
        try {
            // pick up JSON object
            if (httpRequest.getContentType().startsWith(ContentTypes.JSON.mediaType()) ||
                httpRequest.getContentType().startsWith(FORM_CONTENT_TYPE)
                              ) {
                // JSON input 
                // from form or raw REST service
                inputRecognizer = new JSONRecognizer(httpRequest.getContentType().startsWith(FORM_CONTENT_TYPE) ? StringUtil.toBufferedReader(httpRequest.getParameter("data")) : httpRequest.getReader(), sqlDeps, httpRequest, true);
            } else if (!httpRequest.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
                sqlDeps.log.warning("rest sql export POST requested with wrong content type "+httpRequest.getContentType());
                // Raised inside the try, so the catch below turns it into a BadRequestException.
                throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED));
            } else {
                // raw sql text
                inputRecognizer = new TextRecognizer(httpRequest.getReader(), sqlDeps);
            }
            // Any failure while building the recognizer or parsing the script is reported as a bad
            // request, with the original as its cause.
            script = inputRecognizer.getScript();
        } catch (Throwable t) {
            // failure parsing input...
            throw new BadRequestException(t, Reason.reason(REQUEST, BAD_REQUEST));
        }
        
        // Built before any header is set or any SQL runs, so an unknown format or invalid options
        // fail the request without executing the script.
        IResultFormatter formatter = getFormatter(script, httpResponse);
        
        // Ok so far so good. Transform that stuff to SQL and execute it.
        httpResponse.setContentType(ContentTypes.JSON.mediaType());
        // The download name takes the formatter's extension; if getExt returns csv, the header
        // names export.csv.
        httpResponse.setHeader("Content-Disposition","attachment; filename=export."+formatter.getExt());
        // Results go through the configured formatter instead of a JSON writer, so the body is the
        // exported file.
        SQLResponseWriter writer = new ExportSQLWriter(formatter,  httpResponse, sqlDeps);

        SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
        sqlDeps.log.finest("restsql attempt to execute script");
        sqlExecutor.executeScript(script, writer, httpRequest, httpResponse);
        sqlDeps.log.finest("restsql script executed");
    }
    
    private IResultFormatter getFormatter(Script script, HttpServletResponse resp) throws ServletException, IOException {
        // Export options come only from the first request of the first process; an empty script
        // is rejected as a bad request here.
        ExportDetails exportDetails;
        try {
            // The casts reach the first SQLRequest, and export details in any later request or
            // process are ignored. An empty first process also raises NoSuchElementException.
            exportDetails = ((SQLRequest)((SQLProcess) script.iterator().next()).iterator().next()).getExportDetails();
        } catch (NoSuchElementException e) {
            throw new BadRequestException(e, Reason.reason(REQUEST, BAD_REQUEST));
        }
        ResultsFormatter formatter = null;
        try {
            // Looked up by format name. Any exception from the registry, or from the cast to
            // ResultsFormatter, becomes a ServletException naming the format.
            formatter = (ResultsFormatter)FormatRegistry.getFormatter(exportDetails.format());
        } catch (Exception e) {
            throw new ServletException("formatter not found for "+exportDetails.format());
        }
        // startExport is called before the options below are copied from the export details.
        formatter.startExport();
        formatter.isHeader(exportDetails.header());
        formatter.setDelimiter(exportDetails.delimiter());
        formatter.setEnclosureLeft(exportDetails.leftEnclosure());
        formatter.setEnclosureRight(exportDetails.rightEnclosure());
        formatter.isSeparateDataFile(exportDetails.separateDataFile());
        formatter.setEncode(exportDetails.encoding());
        formatter.isDeployCloud(exportDetails.isDeployCloud());
        formatter.setLineTerminator(exportDetails.lineTerminator());
        // The formatter writes straight to the response output stream.
        formatter.setOutputStream(resp.getOutputStream());
        formatter.setTableName(exportDetails.tableName());
        // Query, data-name and commit settings are applied only when the chosen formatter reports
        // support for them.
        if (formatter.isQuerySupported()) {
            formatter.setQueryName(exportDetails.queryName());
            formatter.isQuerySaved(exportDetails.isQuerySaved());
        }
        if (formatter.isDataNameSupported()) {
            formatter.setDataName(exportDetails.dataName());
        }
        if (formatter.isCommitSupported()) {
            formatter.isCommit(exportDetails.isInsertCommit());
            // Commit interval in rows, taken from the row interval in the export details.
            formatter.setCommitRows(exportDetails.rowInterval().intValue());
        }
        // For uncompressed exports the formatter also gets the response writer, and the output
        // stream is set again.
        if (!exportDetails.isCompressed()) {
            formatter.setOutWriter(resp.getWriter());
            formatter.setOutputStream(resp.getOutputStream());
        }

        // a non-zero result means the options were rejected
        int formatterAction = formatter.validateOptions();     
        // Raised after the formatter is configured but before executePOST sets headers or runs
        // SQL.
        if (formatterAction != 0) {
            throw new ServletException("formatter options not valid");
        }
        return formatter;
    }
    
    public final static TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED = new TranslatableMessage("ContentTypeNotAccepted");
    private final static TranslatableMessage BAD_REQUEST = new TranslatableMessage("BadRequest");
    // Subject used for every Reason raised by this servlet.
    private static final String REQUEST = "request";
	private static final String POST_REQUEST_CONTENT_TYPE_SQL = "application/sql";

    // Built from the SQLMessages bundle key DisabledServletNotAvailable, with the configuration
    // key, the word defaults and the product name as arguments.
    private final static TranslatableMessage ERROR_SERVICE_DISABLED = new TranslatableMessage(SQLMessages.class, "DisabledServletNotAvailable", "", new Object[] { "restEnabledSql.active", "defaults",
            VersionUtil.getVersion().getProductName()} );
    

   

}
