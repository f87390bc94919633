/*
 * Chooses and runs the handler for one HTTP request. choose gathers candidates, scores them with
 * DispatchableChooser, and throws for a wrong method or for no match; dispatch then turns the
 * winner into a DispatchableServlet and drives its lifecycle. Candidates come from two places:
 * annotated servlet metadata, which is not instantiated, and DispatchableServlet classes, which
 * are instantiated through the request-scoped Factory. The request must already carry a service
 * scope that ServletRequests can read, because each Factory lookup goes through it.
 */
package oracle.dbtools.http.entrypoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.DependencyInjectionException;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.DispatchableServlets;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletAdaptor;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;

@Provides
public class Dispatcher {

	private final Log log; 
	
	/**
	 * Supplies the request builder and dispatch hooks, and is handed to every
	 * DispatchableServletAdaptor this class creates.
	 */
	private final DispatchableServletDependencies deps;
	
	private final ServletRequests servletRequests;
	
	private final DispatchableServlets servlets;
	
	@Inject
	public Dispatcher(Log log, DispatchableServlets servlets, DispatchableServletDependencies deps) {
		this.log = log;
		this.deps = deps;
		this.servlets = servlets;
		// Built from the same HttpRequests as deps, and used only to read the service scope
		// attached to a request.
		this.servletRequests = new ServletRequests(deps.requests());
	}
	
	/**
	 * A method mismatch is checked before the match test, so a resource that exists but rejects
	 * the method gives MethodNotAllowedException rather than DispatcherNotFoundException.
	 */
	public ChosenDispatcher<ServletRequest> choose(HttpServletRequest request) {
		Iterable<Dispatchable<ServletRequest>> metadata = servletMetaData(request);
		DispatchableChooser<ServletRequest> chooser = new DispatchableChooser<>(log, metadata);
		ChosenDispatcher<ServletRequest> chosen = chooser.choose(request);
		DispatchScore score = chosen.score();
		// OPTIONS requests skip the method check and go straight to the isMatch test below.
		if (!HttpMethod.OPTIONS.equals(request.getMethod()) && score instanceof AllowedMethodsScore) {
			AllowedMethodsScore incorrectMethodScore = (AllowedMethodsScore) score;
			// An AllowedMethodsScore with a null or empty list carries no method information, so
			// it falls through to the isMatch test.
			if (!NullOrEmpty.nullOrEmpty(incorrectMethodScore.allowedMethods())) {
				log.fine("Attempted to invoke resource with incorrect HTTP method, allowed methods:" + incorrectMethodScore.allowedMethods());
				throw new MethodNotAllowedException(incorrectMethodScore.allowedMethods());
			}
		}
		if (!score.isMatch()) {
			log.fine("Could not find any dispatcher to handle request:\n" + request);
			throw new DispatcherNotFoundException(metadata);
		}
		return chosen;
	}
	
	public void dispatch(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			ChosenDispatcher<ServletRequest> chosen = choose(request);
			DispatchScore score = chosen.score();
			// This is a second Factory lookup; servletMetaData made its own lookup while choosing.
			Factory factory = factory(request);
			Dispatchable<ServletRequest> dispatcher = chosen.dispatcher();
			DispatchHooks hooks = deps.hooks();
			DispatchableServlet servlet = adapt(dispatcher, factory);
			// adapt returns null when the factory yields no instance or when it logged an
			// IllegalArgumentException.
			if (servlet == null) {
				throw new InternalServerException();
			}
			servlet.init(config);
			HttpRequests requests = deps.requests();
			// Later code reads the chosen score from this request attribute; the hooks and the
			// error handler both receive this request, not the original.
			HttpServletRequest withScore = requests.modify(request).addAttribute("oracle.dbtools.http.servlet.dispatch.score", score).build();
			try {
				// A null from the before hooks means the servlet is never serviced, although
				// destroy still runs.
				HttpServletRequest preprocessed = hooks.before(servlet, withScore, response);
				if (preprocessed != null) {
					servlet.service(score, preprocessed, response);
				}
			} catch (ServletResponseException e) {
				// Only error status codes are offered to a servlet that implements
				// ErrorResponseHandler; if it returns false, or the code is not an error, the
				// exception propagates.
				boolean handled = false;
				if (servlet instanceof ErrorResponseHandler) {
					ErrorResponseHandler errorHandler = (ErrorResponseHandler) servlet;
					int statusCode = e.statusCode();
					if (HttpStatusCode.isError(statusCode)) {
						handled = errorHandler.onError(withScore, response, statusCode, e);
					}
				}
				if (!handled) {
					throw e;
				}
			} finally {
				// Each dispatch works on an instance created for this call, so destroying it here,
				// even after an exception, ends its lifecycle.
				servlet.destroy();
			}
		} catch (Throwable t) {
			if (t instanceof ServletException) {
				throw (ServletException) t;
			} else if (t instanceof IOException) {
				throw (IOException) t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else {
				throw (Error) t;
			}
		}
	}
	/**
	 * A DispatchableServlet is returned unchanged. Any other candidate is cast to DispatchMetaData
	 * and used as a key into annotatedServlets; the class found is instantiated through the
	 * factory and wrapped in an adaptor.
	 */
	private DispatchableServlet adapt(Dispatchable<ServletRequest> chosen, Factory factory) {
		if (chosen instanceof DispatchableServlet) {
			return (DispatchableServlet) chosen;
		}
		try {
			DispatchMetaData metadata = (DispatchMetaData) chosen;
			Class<?> provider = servlets.annotatedServlets().get(metadata);
			Servlet servlet = (Servlet) factory.newInstance(provider);
			if (servlet == null) {
				return null;
			}
			return new DispatchableServletAdaptor(metadata, servlet, deps);
		} catch (IllegalArgumentException e) {
			log.severe(e);
		}
		return null;
	}
	
	private Factory factory(HttpServletRequest request) {
		Services requestScope = servletRequests.services(request);
		Factory factory = requestScope.acquire(Factory.class);
		return factory;
	}
	
	/**
	 * Annotated entries go in as metadata only. Each DispatchableServlet class is instantiated,
	 * and a class whose dependencies fail to resolve, or whose instance is null, is left out and
	 * so never competes.
	 */
	private Iterable<Dispatchable<ServletRequest>> servletMetaData(HttpServletRequest request) {
		Factory factory = factory(request);
		List<Dispatchable<ServletRequest>> all = new ArrayList<>();
		for (Dispatchable<ServletRequest> metadata : servlets.annotatedServlets().keySet()) {
			all.add(metadata); // we are not resolving providers of annotations
		}
		for (Class<? extends DispatchableServlet> dispatchable : servlets.dispatchableServlets()) {
			try {
				DispatchableServlet servlet = (DispatchableServlet) factory.newInstance(dispatchable);
				if (servlet != null) {
					all.add(servlet); // we are resolving providers of dispatchable servlets
				}
			} catch (DependencyInjectionException e) {
				log.finest("Ignoring: " + dispatchable.getCanonicalName() + " due to unavailable dependency: " + e.getMessage());
				log.finest(e);
			}
		}
		return all;
	}
}
