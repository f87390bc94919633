/*
 * Takes one HTTP request through the request lifecycle. The request must already carry the
 * application scope. service checks the trailing slash on the context path and calls
 * requestStartup on each RequestLifecycle. It then builds a request scope that extends the
 * application scope and runs the Filters chain, whose last step is FilteredServlet handing the
 * request to Dispatcher. Closing the request scope and calling teardown sit in nested finally
 * blocks, so both run even when filtering throws, and the scope is closed before teardown.
 */
package oracle.dbtools.http.entrypoint;

import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.app.RequestLifecycle;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.timing.ExecutionTimerReport;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.LogTimerReport;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.filters.Filters;
import oracle.dbtools.http.forwarding.TrailingSlashes;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.LocalePreference;

/**
 * The servlet entry point. 
 */
@Provides
public class EntryPoint {
	
	private final TrailingSlashes trailingSlashes;
	
	private final ServletRequests requests;
	
	@Inject
	EntryPoint(TrailingSlashes trailingSlashes, ServletRequests requests) {
		this.trailingSlashes = trailingSlashes;
		this.requests = requests;
	}
	
	/**
	 * The request scope is created and closed inside the startup and teardown calls, so lifecycle
	 * objects see the whole life of the request scope.
	 */
	public void service(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		trailingSlashes.checkTrailingSlashOnContextPath(request);
		Services applicationScope = requests.services(request);
		requestStartup(applicationScope);
		try {
			HttpServletRequest bootstrapped = bootstrapRequest(request, applicationScope);
			Services bootstrappedScope = requests.services(bootstrapped);
			try {
				// Filters comes from the bootstrapped scope, so any filter that asks for Log,
				// Locale or timers gets the values bound to this request.
				Filters filters = bootstrappedScope.acquire(Filters.class);
				filters.filter(new FilteredServlet(config, requests), bootstrapped, response);
			} finally {
				bootstrappedScope.close();
			}
		} finally {
			requestTeardown(applicationScope);
		}
	}

	/**
	 * Builds the request-scoped services and attaches them to the request
	 */
	private HttpServletRequest bootstrapRequest(HttpServletRequest request, Services applicationScope) {
		// Builds the request scope. Log and RequestLog are bound to one RequestLog instance tagged
		// with the request's ECID, and timing reports pass through a LogTimerReport into that same
		// log. The Locale binding is the first entry of the request's locale preference.
		ExecutionTimers timers = applicationScope.acquire(ExecutionTimers.class);
		Iterable<LogSink> sinks = applicationScope.acquireAll(LogSink.class, DependencyConstraints.ANY_CONSTRAINTS);
		LocalePreferences prefs = applicationScope.acquire(LocalePreferences.class);
		Services.Builder bootstrapScope = applicationScope.extend();
		ECIDs ecids = applicationScope.acquire(ECIDs.class);
		// The ECID is added to the request first and then read back from the new request; the
		// RequestLog itself is built with the original request.
		HttpServletRequest withEcid = ecids.addEcid(request);
		ECID ecid = ecids.ecid(withEcid);
		RequestLog requestLog = new RequestLog(request, ecid, sinks);
		ExecutionTimerReport delegate = new LogTimerReport(requestLog);
		RequestExecutionTimerReport requestTimerReport = new RequestExecutionTimerReport(delegate);
		bootstrapScope.set(Log.class, requestLog, DependencyConstraints.NO_CONSTRAINTS);
		bootstrapScope.set(RequestLog.class, requestLog, DependencyConstraints.NO_CONSTRAINTS);
		bootstrapScope.set(ExecutionTimerReport.class, requestTimerReport, DependencyConstraints.NO_CONSTRAINTS);
		// A copy of the application timers that reports to this request's report, so timings are
		// written into the request log.
		ExecutionTimers requestTimers = timers.modify().report(requestTimerReport).build();
		bootstrapScope.set(ExecutionTimers.class, requestTimers, DependencyConstraints.NO_CONSTRAINTS);
		LocalePreference localePreference = prefs.preference(request);
		Locale preferred = localePreference.firstPreference();
		bootstrapScope.set(Locale.class, preferred, DependencyConstraints.NO_CONSTRAINTS);
		bootstrapScope.set(LocalePreference.class, localePreference, DependencyConstraints.NO_CONSTRAINTS);
		Services bootstrappedScope = bootstrapScope.build();
		// The returned request is the ECID-carrying one with the new scope attached, so later
		// requests.services calls on it resolve these bindings.
		return requests.services(withEcid, bootstrappedScope);
	}
	
	/**
	 * requestStartup and requestTeardown run the same acquireAll query on the application scope,
	 * so both visit the same kind of lifecycle objects.
	 */
	private void requestStartup(Services applicationScope) {
		for (RequestLifecycle perRequest : applicationScope.acquireAll(RequestLifecycle.class, DependencyConstraints.NO_CONSTRAINTS, true)) {
			perRequest.requestStartup();
		}
	}
	
	private void requestTeardown(Services applicationScope) {
		for (RequestLifecycle perRequest : applicationScope.acquireAll(RequestLifecycle.class, DependencyConstraints.NO_CONSTRAINTS, true)) {
			perRequest.requestTeardown();
		}
	}
	
	/**
	 * Last link of the filter chain. init and destroy do nothing, and service looks up Dispatcher
	 * in the scope of the request the filters pass on, which may differ from the request that
	 * entered the chain.
	 */
	private static final class FilteredServlet implements Servlet {
		
		private final ServletConfig config;
		
		private final ServletRequests requests;
		
		FilteredServlet(ServletConfig config, ServletRequests requests) {
			this.config = config;
			this.requests = requests;
		}
		
		@Override
		public void destroy() {
		}
		
		@Override
		public ServletConfig getServletConfig() {
			return config;
		}
		
		@Override
		public String getServletInfo() {
			return getClass().getName();
		}
		
		@Override
		public void init(ServletConfig config) throws ServletException {
		}
		
		@Override
		public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
			// Assumes the filters pass on HTTP request and response objects; anything else fails
			// this cast.
			HttpServletRequest filteredRequest = (HttpServletRequest) req;
			HttpServletResponse filteredResponse = (HttpServletResponse) res;
			Services requestScope = requests.services(filteredRequest);
			Dispatcher dispatcher = requestScope.acquire(Dispatcher.class);
			dispatcher.dispatch(getServletConfig(), filteredRequest, filteredResponse);   
		}
		
	}
}
