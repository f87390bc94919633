/*
 * Accepts a PUT of a zip archive on the same URI as GetConfigurations and applies it as the new
 * set of configurations. A ZipConfigurations subclass parses the whole body and is handed to
 * ConfigurationsProvider.update. A rejected update becomes a bad request, and success answers with
 * no content.
 */
package oracle.dbtools.rt.config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.HttpResources;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestHandler;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.WebException;

@Service(provides = RequestDispatcher.class)
public class PutConfigurations extends RequestHandler {
	public PutConfigurations() {
		super(HttpMethod.PUT, SECURE_RESOURCE_TEMPLATE, URI_TEMPLATE, false);
	}

	@Override
	protected HttpResource dispatch(final RequestEntity request)
			throws IOException {
		// Checks the request against the zip content type before any body is read.
		Requests.acceptable(request, ContentTypes.ZIP);
		
		InputStream body = null;
		ZipConfigurations zip = null;
		try {
			body = request.body();
			
			zip = new ZipConfigurations(body) {
				@Override
				protected boolean handleNonConfigurationFile(String name, InputStream content) {
					boolean handled = false;
					if (isUrlMapping(name)) {
						urlMapping(content);
						handled = true;
					}
					return handled;
				}
			};
			try {
				ConfigurationsProvider.INSTANCE.update(zip);
			} catch (IllegalArgumentException e) {
				throw WebException.badRequest(Reason.reason("defaults",
					new TranslatableMessage(e.getMessage())));
			}
			
			return HttpResources.noContent();
		} finally {
			// zip is still null if the constructor threw, so the archive and the raw body are both
			// listed for closing.
			Closeables.close(new Closeable[] { zip, body });
		}
	}
	
	private void urlMapping(@SuppressWarnings("unused") InputStream content) {
		// URL mappings in the archive are currently not applied.
	}

	private boolean isUrlMapping(String name) {
		return "url-mapping.xml".equals(name);
	}
	
	public final static URITemplate URI_TEMPLATE = GetConfigurations.URI_TEMPLATE;
}
