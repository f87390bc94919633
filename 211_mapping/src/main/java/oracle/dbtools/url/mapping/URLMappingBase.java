/*
 * Base for URL mappings that hold one required RequestMapper, and whose ordering comes from
 * URLMapping.COMPARATOR, which compares only the mappers. doFilter builds a service scope holding
 * the mapper, this mapping and whatever a subclass adds through addServices. It attaches that
 * scope to the request, lets modify adjust the request, then hands it to the mapper's doFilter.
 * The scope is closed when that call returns or throws. By default resolve and refresh return this
 * mapping unchanged; subclasses override them and must supply modify().
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletRequests;

public abstract class URLMappingBase
		implements URLMapping {
	
	@Override
	public URLMapping refresh() {
		// The default mapping has no configuration to reload, so the same instance stays in use.
		return this;
	}
	
	/**
	 * Constructor
	 * 
	 * @param mapper
	 *            a URL mapping for the HTTP (or other) resource, must not be
	 *            <code>null</code>
	 */
	protected URLMappingBase(final RequestMapper mapper) {
		Objects.requireNonNull(mapper);
		this.mapper = mapper;
	}
	
	/**
	 * @see oracle.dbtools.url.mapping.URLMapping#compareTo(oracle.dbtools.url.mapping.URLMapping)
	 */
	@Override
	public final int compareTo(final URLMapping other) {
		// Two mappings with equal mappers compare as 0 whatever else their subclasses hold.
		final int diff = URLMapping.COMPARATOR.compare(this, other);
		return diff;
	}
	
	@Override
	public final void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) 
			throws IOException,ServletException {	
		// The new scope is built from the request's current services through extend(), not from
		// scratch.
		final Services existing = SERVLET_REQUESTS.services(request);
		final Services.Builder services = existing.extend();
		// A TargetNotAvailableException raised inside this try is rethrown as
		// ServiceUnavailableException with the same reasons.
		try {
			// Both entries are registered under their interface types, so code further down the
			// chain can look them up.
			services.add(RequestMapper.class, this.mapper, DependencyConstraints.NO_CONSTRAINTS);
			services.add(URLMapping.class, this, DependencyConstraints.NO_CONSTRAINTS);
			// The subclass hook runs after the two standard entries and before build, so anything
			// it adds is part of the scope.
			addServices(request, services);
			final Services urlMappedScope = services.build("URL Mapped Scope");
			try {
				// The scope is attached before modify runs, so the subclass sees the request
				// carrying it.
				final HttpServletRequest withUrlMappedScope = SERVLET_REQUESTS.services(request, urlMappedScope);
				final ServletRequest modified = modify(withUrlMappedScope);
				this.mapper.doFilter(modified, response, chain);
			} finally {
				// Closing in finally releases the scope even when the chain throws.
				Closeables.close(urlMappedScope);
			}
		} catch (final TargetNotAvailableException e) {
			// The target has been identified, but is not available.
			throw new ServiceUnavailableException(e, e.reasons());
		}
	}
	
	/**
	 * Adds nothing by default.
	 */
	protected void addServices(final ServletRequest request, final Services.Builder services) {
		
	}
	
	/**
	 * Returns the request unchanged by default.
	 */
	protected ServletRequest modify(final ServletRequest request) {
		return request;
	}
	
	@Override
	public final RequestMapper mapper() {
		return this.mapper;
	}
	
	@Override
	public abstract URLMapping.Builder modify();
	
	@Override
	public URLMapping resolve(final ServletRequest request) throws IncorrectURLMappingException, TargetNotAvailableException {
		// The base never returns null and never throws, so every request it is given resolves to
		// this mapping.
		return this;
	}
	
	@Override
	public String toString() {
		return "URLMapping [" + "mapper=" + this.mapper + "]";
	}
	
	/**
	 * A builder supporting the building of immutable URL mappings.
	 */
	public static abstract class BuilderBase
			implements URLMapping.Builder {
		
		@Override
		public URLMapping.Builder mapper(final RequestMapper mapper) {
			this.mapper = mapper;
			return this;
		}
		
		/**
		 * @return the request mapper set on the builder
		 */
		protected RequestMapper mapper() {
			return this.mapper;
		}
		
		private RequestMapper mapper;
		
	}
	
	private final RequestMapper mapper;
	
	/**
	 * One static helper, shared by all instances, reads a request's services and attaches new
	 * ones.
	 */
	private static final ServletRequests SERVLET_REQUESTS = new ServletRequests(new HttpRequests());

}
