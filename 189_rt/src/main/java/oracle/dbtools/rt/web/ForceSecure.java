/*
 * Decides per request whether to present it as HTTPS, and when it should, wraps it so that scheme,
 * port, secure flag and request URL all report HTTPS. Settings come from the "defaults"
 * configuration through a listener that setup registers and teardown removes. The listener writes
 * forceHttps and the header name/value pair, which apply reads on every request. One shared
 * instance is used: forceHttps is volatile, while the header pair is written and read under the
 * instance lock so that both halves are seen together.
 */
package oracle.dbtools.rt.web;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Wraps requests so that they are treated as HTTPS requests, either for all
 * requests or for requests carrying a configured header value.
 */
class ForceSecure {

	protected ForceSecure() {}
	
	/**
	 * Returns the original request when HTTPS is not required, so callers can always use the
	 * result in place of the argument.
	 */
	final HttpServletRequest apply(HttpServletRequest req) {
		if (requiresHttps(req)) {
			URI httpsRequestUri = httpsRequestUri(req);
			HttpServletRequest httpsRequest = new ForceHttpsRequest(httpsRequestUri, req);
			return httpsRequest;
		}
		return req;
	}
	
	void setup(ConfigurationsProvider provider) {
		provider.addListener("defaults", LISTENER);
	}
	
	void teardown(ConfigurationsProvider provider) {
		forceHttps = false;
		provider.removeListener(LISTENER);
	}
	
	/**
	 * Forcing takes precedence over the header check. Otherwise both a name and an expected value
	 * must be set, and the request's header, after trimming, must equal the expected value
	 * exactly; an absent or empty header never matches.
	 */
	private boolean requiresHttps(HttpServletRequest req) {
		if (forceHttps) {
			return true;
		}
		String headerName;
		String expectedValue;
		// Both fields are copied under the same lock, so a concurrent configuration change cannot
		// pair a new name with an old value.
		synchronized (this) {
			headerName = httpsHeaderName;
			expectedValue = httpsHeaderValue;
		}
		if (NullOrEmpty.nullOrEmpty(headerName) || NullOrEmpty.nullOrEmpty(expectedValue)) {
			return false;
		}
		
		String actualValue = req.getHeader(headerName);
		if (!NullOrEmpty.nullOrEmpty(actualValue)) {
			//trim might be questionable, need to be careful as to not cause an innocent request to be forcibly https.
			return expectedValue.equals(actualValue.trim());
		}
		return false;
	}
	
	static ForceSecure instance() {
		return INSTANCE;
	}
	
	private static URI httpsRequestUri(HttpServletRequest req) {
		try {
			URI requestUri = new URI(HTTPS_SCHEME, null, req.getServerName(), -1, URLEncoding.decode(req.getRequestURI()), null, null);
			return requestUri;
		}
		catch (URISyntaxException e) {
			throw URIs.illegalUri(e);
		}
	}
	
	/**
	 * Splits at the first colon and trims both parts, so "X-Proto: https" gives (X-Proto, https).
	 * Null or empty text, no colon, or a colon as the last character all yield the (null, null)
	 * pair, which turns the check off. "X-Proto:  " yields an empty value, which requiresHttps
	 * also treats as no check.
	 */
	private static Pair<String, String> parseHttpsHeaderCheck(String text) {
		Pair<String, String> result = NO_HTTPS_HEADER_CHECK;
		if (!NullOrEmpty.nullOrEmpty(text)) {
			int colon = text.indexOf(":");
			if (colon != -1 && colon < text.length() - 1) {
				String name = text.substring(0, colon).trim();
				String value = text.substring(colon + 1).trim();
				return Pair.pair(name, value);
			}
		}
		return result;
	}
	
	private volatile boolean forceHttps = false;
	
	private String httpsHeaderName = null;
	
	private String httpsHeaderValue = null;
	
	private final ConfigurationEventListener LISTENER = new ConfigurationChanged();
	
	private final class ConfigurationChanged implements ConfigurationEventListener {
		
		@Override
		public void configurationChanged(String name, Configuration newConf) {
			// A missing setting counts as "false".
			forceHttps = PrimitiveTypes.valueOf(newConf.get("security.forceHTTPS", "false"), Boolean.class);
			if (forceHttps) {
				LOG.info("All requests are being treated as HTTPS requests");
			}
			
			Pair<String, String> httpsHeaderCheck = parseHttpsHeaderCheck(newConf.get("security.httpsHeaderCheck"));
			synchronized (ForceSecure.this) {
				httpsHeaderName = httpsHeaderCheck.first();
				httpsHeaderValue = httpsHeaderCheck.second();
			}
			// When both settings are present, requiresHttps returns on forceHttps before it reads
			// the header pair, so the header check is never reached.
			if (!NullOrEmpty.nullOrEmpty(httpsHeaderName)) {
				if (forceHttps) {
					LOG.warning("security.forceHTTPS is enabled, and security.httpsHeaderCheck is also enabled, this is not permitted. " +
							"security.httpsHeaderCheck value will  be ignored, please fix your configuration.");
				}
				else {
					LOG.info("Requests containing the header: <" + httpsHeaderName + ": " + httpsHeaderValue + "> will be treated as HTTPS requests");
				}
			}
		}
		
		@Override
		public void configurationRemoved(String name) {
		}
	}
	
	/**
	 * Overrides only scheme, port, secure flag and request URL; getRequestURI and everything else
	 * still come from the wrapped request. Equality and hash code delegate to the wrapped request,
	 * so two wrappers of the same request are equal.
	 */
	private static class ForceHttpsRequest extends HttpServletRequestWrapper {
		
		ForceHttpsRequest(URI requestUri, HttpServletRequest request) {
			super(request);
			this.requestUri = requestUri;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ForceHttpsRequest) {
				ForceHttpsRequest other = (ForceHttpsRequest) obj;
				return getRequest().equals(other.getRequest());
			}
			return false;
		}
		
		public StringBuffer getRequestURL() {
			return new StringBuffer(requestUri.toString());
		}
		
		@Override
		public String getScheme() {
			return HTTPS_SCHEME;
		}
		
		@Override
		public int getServerPort() {
			return HTTPS_PORT;
		}
		
		@Override
		public int hashCode() {
			return getRequest().hashCode();
		}
		
		@Override
		public boolean isSecure() {
			return true;
		}
		
		@Override
		public String toString() {
			return getRequest().toString();
		}
		
		private final URI requestUri;
	}
	
	private static final ForceSecure INSTANCE = new ForceSecure();
	
	private static final Log LOG = Log.get(ForceSecure.class);
	
	private static final Pair<String, String> NO_HTTPS_HEADER_CHECK = Pair.pair(null, null);
	
	private static final int HTTPS_PORT = 443;
	
	private static final String HTTPS_SCHEME = "https";
}
