package oracle.dbtools.apex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.apex.hooks.ProcessorRegistry;
import oracle.dbtools.apex.security.Security;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.http.dispatch.PriorityDispatchScore;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.listener.icap.InfectedFileException;
import oracle.dbtools.listener.icap.UnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.logging.Log;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Stored procedure serlvet.
 * 
 * ModApex serlvet handles all requests for stored procedures. It takes the parameters passed along and executes
 * the procedure on the injected PL/SQL connection.
 * 
 * Requests are GET, HEAD, POST or OPTIONS requests. GET requests have no body, just parameters where POST requests can have a body and parameters.
 * If a POST request has multi part data then the files are loaded before the procedure is executed.
 * 
 *
 */
@Provides(DispatchableServlet.class)
@Priority(2147483647)
public class ModApex extends HttpServlet implements DispatchableServlet
{
	private final Log log;
    private final HttpRequests requests;
    private final Connection conn;
    
    private static final long serialVersionUID = 5890874979645864673L;

    private static final int UNDECLARED_PROCEDURE = 201;
    private static final int INCORRECT_ARGUMENTS = 306;

    /**
     * Constructor.
     */
    @Inject ModApex(Log log, HttpRequests requests, @Named("plsql") Connection conn) {
    	this.log = log;
    	this.requests = requests;
    	this.conn = conn;
    }
	
    private static final class PLSQLDispatchScore
    extends PriorityDispatchScore 
    implements CrossOriginSharingConstraints {
    	public PLSQLDispatchScore() {
    		super(DispatchableResourceType.USER_ENABLED_RESOURCE, 0);
    	}
    	
    	@Override
		public Iterable<String> allowedOrigins() {
			return Iterables.empty();
		}
    	
    	@Override
    	public CrossOriginSharingPolicy policy() {
    		return CrossOriginSharingPolicy.DENY;
    	}
    	
    	@Override
    	public String toString() {
    		StringBuilder builder = new StringBuilder();
    		builder.append("PLSQLDispatchScore");
    		return builder.toString();
    	}
    }
    
	@Override
	public DispatchScore canDispatch(final ServletRequest request) {
		if (PLSQLRequests.matches(request)) {
			return new PLSQLDispatchScore();
		}
		return DispatchScore.CANNOT_DISPATCH;
	}
	
	public void service(final DispatchScore score, final ServletRequest request, final ServletResponse response) throws ServletException, IOException {
		validateCorsPolicy(score, request);
		
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		resp = new DefaultServletResponseWrapper(log, resp);
		
		String method = req.getMethod();
		if ("GET".equalsIgnoreCase(method)) {
			doGet(req, resp);
		}
		else if ("POST".equalsIgnoreCase(method)) {
			doPost(req, resp);
		}
		else if ("HEAD".equalsIgnoreCase(method)) {
			doGet(req, resp);
		}
		else if ("OPTIONS".equalsIgnoreCase(method)) {
			handleOptions(req, resp);
		}
		else {
			throw new MethodNotAllowedException("GET", "HEAD", "OPTIONS", "POST");
		}
	}
	
    /**
     * Handles the HTTP GET requests. Read-only calls can be executed by the HTTP GET method. This is the primary method used to implement or call 
     * read-only dynamic pages. 
     * 
     * @param req - the HTTP request for the dynamic page.
     * @param resp - the HTTP servlet response to write to.
     * 
     * @throws IOException - any I/O exceptions that may occur.
     * @throws ServletException - any servlet exceptions that may occur. 
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    	req = initCtx(req, resp);
    	ctx(req).getOWA().init(req);
    	try {
    		if (validateRequest(ctx(req))) {
    			if (ProcessorRegistry.preProcess(ctx(req)) != IProcessor.STATUS.HANDLED) {
    				handleRequest(req, resp);
    			}
    		}
    	}
    	finally {
    		close(ctx(req));
    	}
    }

    /**
     * Handles the HTTP POST requests. Generally used by a client user to write data. Sent in the request body rather than as header variables to the query
     * string.
     * 
     * @param req - the HTTP request for the dynamic page.
     * @param resp - the HTTP servlet response to write to.
     * 
     * @throws IOException - any I/O exceptions that may occur.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
    	req = initCtx(req, resp);
    	ModApexContext ctx = ctx(req);
    	ctx(req).getOWA().init(req);
    	try {
	        if (ProcessorRegistry.preProcess(ctx(req)) != IProcessor.STATUS.HANDLED) {
		        try {
		            if (ServletFileUpload.isMultipartContent(req)) {
		                // if it is multipart then we make use of the FileUpload class.
		                FileUpload uploader = new FileUpload(ctx);
		                
		                try { 
		                	uploader.loadFiles(); 
		                }
		                catch (FileUploadException e) {
		                    // error loading files.
		                	ctx.handleError(e);
		                }
		            }
		            
		            // validate the request for execution and if fine then proceed by handling the request.
		            // otherwise an exception is thrown inside the function.
	                if (validateRequest(ctx)) {
	                    handleRequest(req, resp);
	                }
		        }
		        catch (InfectedFileException e) {
		        	throw new BadRequestException(e, Reason.reason("body", new TranslatableMessage(ApexMessages.class, "ModApex.0", "File Infected.")));
		        }
		        catch (UnavailableException e) {
		        	throw new ServiceUnavailableException(e);
		        }
	        }
    	} catch (UnavailableException e) {
    		throw new ServiceUnavailableException(e);
    	}
        finally {
    		close(ctx);
        }
    }
    
    private void close(ModApexContext ctx) {
		if (! ctx.isClosed() ) {
			Closeables.close(ctx);
		}
		ctx = null;
    }
    
    private ModApexContext ctx(HttpServletRequest req) {
    	return (ModApexContext) req.getAttribute(CTX);
    }
    
    private void handleOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	req = initCtx(req, resp);
    	ctx(req).getOWA().init(req);
    	try {
    		if (validateRequest(ctx(req))) {
    			resp.setHeader(HttpHeader.ALLOW.text(), Iterables.join(Iterables.iterable("GET", "HEAD", "OPTIONS", "POST"), ", "));
    			resp.setContentLength(0);
    		}
    	}
    	finally {
    		close(ctx(req));
    	}    	
    }
    
    /**
     * Executes the procedure of the request and writes the results to the response.
     * 
     * @param req - the HTTP request.
     * @param resp - the HTTP response to write the results to.
     * 
     * @throws IOException - any I/O errors.
     */
    @SuppressWarnings("deprecation")
    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        boolean isHead = "HEAD".equalsIgnoreCase(req.getMethod());
        ModApexContext ctx = ctx(req);
    	ctx.startTimer("handleRequest");
    	
        OWAResults results = null;

    	// Added code to track authentication of user here
    	if(req.getHeader("HTTP_OAM_REMOTE_USER")!=null){
    		String tenant = req.getHeader("HTTP_OAM_REMOTE_USER");
    		String host = req.getHeader("Host");
    		if( tenant.indexOf(".")>0 ) {
    			tenant = tenant.substring(0, tenant.indexOf("."));
    			if (host == null || host.indexOf("-"+tenant +".")==-1){
    				log.severe("\n\n **** USER NOT AUTHENTICATED TO THE CORRECT DOMAIN\n\n");
    				log.severe("USER:" + req.getHeader("HTTP_OAM_REMOTE_USER"));
    				log.severe("HOST:" + req.getHeader("Host"));
    			}
    		}
    	}

    	
    	try {
            if (COMPRESS && req.getHeader("Accept-Encoding") != null && req.getHeader("Accept-Encoding").indexOf("gzip") > -1) {
            	ctx.setZip(true);
            }
            
            // only execute if the connection is still open and if we can execute with the context.
	        if (!ctx.isClosed() && ctx.getOWA().execute(req)) {
                try {
                    // results are the raw bytes out of the execution step.
                	results = ctx.getOWA().getPage();
                } catch (SQLException e) {
                    // things still work if we don't have results.
                    DbLimits.checkForDbLimitExceeded(e);
                    
                    log.severe(e);
                }
            } else {
                if (ctx.getOWA().getErrCode() == UNDECLARED_PROCEDURE) {
                    throw new ProcedureNotFoundException(ctx.getProcedureName());
                } else if (ctx.getOWA().getErrCode() == INCORRECT_ARGUMENTS) {
                    throw new BadRequestException(Reason.reason("procedure", new TranslatableMessage(ApexMessages.class, "ModApex.1", "Wrong number or types of arguments in call")));
                }
            }
            
            if (ctx.isDebug())
            {
            	ctx.debug("\nGot results length: " + ((results == null) ? "NULL" : results.getLength()) + "\n");
            }
            
            if (results != null || ctx.getOWA().isFileDownload()) {
                // process the headers in the results. this headers is a set of arguments.
                HeaderUtils.processHeaders(results, ctx); 
                
                if (ProcessorRegistry.postProcess(ctx, results) != IProcessor.STATUS.HANDLED) {
                	if (! ctx.isClosed() ) {
	                	if (! isHead) {
	                		ctx.write(results);
	                	}
                	}
                }
        	}
    	}
    	finally {
    		Closeables.close(results);
    	}
    }

    //avoid requests use directly from now on.
    private HttpServletRequest initCtx(HttpServletRequest req, HttpServletResponse resp) {
        try {
            ModApexContext ctx = new ModApexContext(log, getServletContext(), req, resp, conn);
            return requests.modify(req).addAttribute(CTX, ctx).build();
        } catch (UnsupportedEncodingException e) {
        	throw new InternalServerException(e);
        } catch (IOException e) {
        	throw new InternalServerException(e);
        }
    }
    
    private void validateCorsPolicy(final DispatchScore score, final ServletRequest request) {
    	if (request instanceof HttpServletRequest) {
    		HttpServletRequest req = (HttpServletRequest) request;
    		if (score instanceof CrossOriginSharingConstraints) {
    			try {
	    			CrossOriginRequests.validateRequest((CrossOriginSharingConstraints)score, req);
    			}
    			catch (ForbiddenException e) {
    				throw new PLSQLGatewayDoesNotSupportCORSException(request, e);
    			}
    		}
    	}
    }
    
    /**
     * Returns true if the request is valid.
     * <P>
     * The request could be invalid because the context of the request isn't authorized to call the procedure.
     * <P>
     * If the request is found to be invalid it will dispose of the request as follows
     * <ul>
     * <li>If access not allowed throw a 403 (Forbidden).</li> 
     * <li>If procedure is not found throw a 404 (Not found)</li>
     * <li>Otherwise throw a 500 (Internal server error)</li>
     * </ul>
     * 
     * @param ctx - the context.
     * 
     * @return true if the request is valid, otherwise an exception is thrown. 
     * @throws IOException - any I/O exceptions raised.
     */
    private boolean validateRequest(ModApexContext ctx) throws IOException
    {
        Security sec = new Security(ctx);
        
        // returns true if the request is allowed.
        // it might not be allowed if:
        // a) it is explicitly on the black list.
        // b) the procedure does not exist.
        if (sec.isValidRequest())
        {
            return true;
        }
        else
        {
            int errCode;
            
            if (sec.getErrorCode() == UNDECLARED_PROCEDURE || sec.getErrorCode() == 404)
            {
                // procedure could not be found.
                // set error code to 404.
                errCode = 404;
            }
            else if (sec.getErrorCode() == 403)
            {
                // procedure execute permission is denied.
                // set error code to 403.
                errCode = 403;
            } else
            {
            	errCode = 500;
            }
            
            ctx.debug("\nProcedure DENIED with Error code: " + sec.getErrorCode());
            
            // call the report procedure errors handlers to display the correct messages
            ctx.handleError(errCode, "Requested url " + ctx.getHttpServletRequest().getRequestURL().toString() + ((errCode == 404) ? " is not found.":"is not allowed."));
            
            switch (errCode) {
            	case 403 : {
            		throw new ProcedureForbiddenException(sec.getProcedureName());
            	}
            	case 404 : {
            		throw new ProcedureNotFoundException(sec.getProcedureName());
            	}
            	default : {
            		throw new InternalServerException();
            	}
            }
        }
    } 
    
    private static boolean COMPRESS = false;
    
    private static class DefaultServletResponseWrapper extends HttpServletResponseWrapper {
    	
    	private static final String IGNORE_HEADER = "X-ORACLE-IGNORE";
    	private final Log log;
    	
    	public DefaultServletResponseWrapper(final Log log, final HttpServletResponse response) {
    		super(response);
    		this.log = log;
    	}
    	
    	@Override
    	public void addHeader(final String name, String value) {
    		if (! IGNORE_HEADER.equalsIgnoreCase(name)) {

    			if (HttpHeader.CONTENT_DISPOSITION.matches(name)) {
					final CharSequence normalized = ContentDisposition.normalize(value);
					log.fine("Normalized Content-Disposition from: " + value + " to : " + normalized);
    				value = normalized.toString();
    			}
    			
    			super.addHeader(name, value);
    		}
    	}
    	
    	
    	@Override
		public void flushBuffer() throws IOException {
			super.flushBuffer();
		}
    	
    	@Override
    	@Deprecated
    	public void sendError(int sc) throws IOException {
    		throw new IllegalStateException("Raise ServletResponseException instead");
    	}
    	
    	@Deprecated
    	public void sendError(int sc, String msg) throws IOException {
    		throw new IllegalStateException("Raise ServletResponseException instead");
    	}
    	
    	@Override
    	public void setStatus(int sc) {
    		super.setStatus(sc);
    	}
    	
    	@Deprecated
    	public void setStatus(int sc, String sm) {
    		throw new IllegalStateException("Raise ServletResponseException if reporting an error or setStatus(int) otherwise");
    	}
    	
    }
	
	public static final String CTX = "apex.ctx";
}
