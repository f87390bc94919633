/*
 * A servlet that handles every request by preparing it and handing it to a freshly created
 * EntryPointServlet. Each call is timed, defaults the character encoding, and wraps the request to
 * normalize it and possibly force HTTPS. It also wraps the response so Location headers resolve
 * against that final request, and sets the diagnostic context. Any throwable from dispatch is
 * rendered as an error page on the same response, and a URIs.IllegalURIException is reported as a
 * bad request.
 */
package oracle.dbtools.rt.web;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.diagnostics.Diagnostics;
import oracle.dbtools.common.logging.LegacyLoggingAdaptor;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.timing.ExecutionTimersProvider;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoints;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.entrypoint.EntryPointServlet;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ErrorPageRenderer;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.NormalizedHttpServletRequest;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.rt.ResourceTemplateMessages;

/**
 * Implements the base servlet for dispatching all requests of the HTTP endpoint.
 */
public class HttpEndpointBase extends HttpServlet {
	
	public HttpEndpointBase() {
		super();
		conf = GlobalConfiguration.globalConfiguration();
		timers = new ExecutionTimersProvider();
	}
  
  
	@Override
	public void destroy() {
	  super.destroy();
	}
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse servletResponse) throws ServletException, IOException {
		// The timer starts before any wrapping, and the finally block stops it, so the time spent
		// rendering an error page is counted as well.
		ExecutionTiming timer = timers.timer(TimingPoints.request(request)).start();
		try {

			// Set only when the client sent no encoding. It has to happen before parameters or the
			// body are read, because the servlet API ignores a change made after that.
			if(request.getCharacterEncoding()==null){
				request.setCharacterEncoding(Text.defaultEncoding());
			}

			// Order matters: ForceSecure wraps the normalized request, and the response wrapper
			// keeps that final request, so resolved Location headers use the HTTPS view whenever
			// it applies.
			request = new NormalizedHttpServletRequest(request);
			request = ForceSecure.instance().apply(request);
			servletResponse = AbsoluteLocationHeader.apply(request, servletResponse);


			diagnostics().diagnosticContext(request, true);
			
			try {
				dispatchableServices(request, servletResponse);
			}
			catch (Throwable e) {
				Throwable t = e;
				// This exception is replaced by a BadRequestException carrying a "url" reason, so
				// the error page reports a bad request. Every other throwable is rendered as it
				// is.
				if (t instanceof URIs.IllegalURIException) {
					t = new BadRequestException(t, new oracle.dbtools.http.errors.Reason[] {
							oracle.dbtools.http.errors.Reason.reason("url",
									new TranslatableMessage(ResourceTemplateMessages.class, "HttpEndpointBase.1", "", new Object[0])) });
				}

				HasServletResponse renderer = new ErrorPageRenderer(log, conf, "", t);
				renderer.service(request, servletResponse);
			}
		}
		finally {
			timer.stop();
		}


	}


	private final Diagnostics diagnostics() {
		return ServiceLocator.acquire(Diagnostics.class);
	}
	
	private void dispatchableServices(HttpServletRequest request, HttpServletResponse response) throws ServletException,
		IOException {

		// A new EntryPointServlet is created and initialised with this servlet's config for each
		// request; nothing is kept between calls.
		Servlet servlet = new EntryPointServlet();
		servlet.init(getServletConfig());
		servlet.service(request, response);
	}
	
	private static final Log LOG = Log.get(HttpEndpointBase.class);
	
	private final ExecutionTimersProvider timers;

	private final Configuration conf;

	private final oracle.dbtools.plugin.api.logging.Log log = new LegacyLoggingAdaptor(LOG);
	
	private static final long serialVersionUID = 1L;
}
