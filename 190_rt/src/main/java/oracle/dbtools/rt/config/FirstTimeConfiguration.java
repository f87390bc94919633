/*
 * Diverts every request to the not-yet-configured page while no configuration other than the
 * defaults exists. isConfigured scans the configuration names from ConfigurationsProvider, and
 * activate uses it to refuse activation once setup is done; NotYetConfigured shares the same
 * check. While active, canDispatch returns no match for ignored paths and answers every other path
 * with a temporary redirect, so dispatch is not reached.
 */
package oracle.dbtools.rt.config;

import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.service.NotAvailableException;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.RedirectException;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;

@Service
public class FirstTimeConfiguration implements RequestDispatcher {
	static boolean isConfigured() {
		Iterator<String> confs = ConfigurationsProvider.INSTANCE.iterator();
		boolean configured = false;
		while (confs.hasNext()) {
			String name = confs.next();
			if (!name.equals("defaults")) {
				configured = true;
				break; // Any configuration other than the defaults counts as configured.
			}
		}
			
		return configured;
	}

	@SuppressWarnings("unused")
	protected void activate(ServiceProperties properties) {
		if (isConfigured()) {
			throw new NotAvailableException(FirstTimeConfiguration.class);
		}
	}

	@Override
	public Score canDispatch(RequestEntity request) {
		String path = request.path();
		// Paths matching IGNORE pass through; without this the redirect target itself would be
		// redirected again in an endless loop.
		for (URITemplate uriTemplate : IGNORE) {
			if (uriTemplate.matches(path)) {
				return RequestDispatcher.NO_MATCH;
			}
		}
		throw RedirectException.temporaryRedirect(NotYetConfigured.CONFIGURE_PATH);
	}

	@Override
	public HttpResource dispatch(Score score, RequestEntity request) throws IOException {
		return null;	// This will never be called.
	}
	
	private static final URITemplate[] IGNORE = {
		NotYetConfigured.URI_TEMPLATE,
	};
}
