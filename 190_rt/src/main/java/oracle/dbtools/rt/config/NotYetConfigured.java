/*
 * Renders the HTML setup page shown while the server has no configuration beyond the defaults.
 * Like FirstTimeConfiguration, activate refuses activation once
 * FirstTimeConfiguration.isConfigured reports a configuration. A GET on CONFIGURE_PATH needs no
 * security. It fills template variables from the request and environment and renders them with the
 * caller's locale preference.
 */
package oracle.dbtools.rt.config;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.apex.Version;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.service.NotAvailableException;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.locale.LocalePreference;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestHandler;
import oracle.dbtools.rt.web.TemplateResourceGenerator;

@Service
public class NotYetConfigured extends RequestHandler implements RequestDispatcher {
	public NotYetConfigured() {
		super(HttpMethod.GET, NO_SECURITY, URI_TEMPLATE, false);
	}
	
	@SuppressWarnings("unused")
	protected void activate(ServiceProperties properties) {
		if (FirstTimeConfiguration.isConfigured()) {
			throw new NotAvailableException(FirstTimeConfiguration.class);
		}
	}
	
	@Override
	protected HttpResource dispatch(final RequestEntity request) throws IOException {
		// Starts from any variables decoded from the path, then adds base, version and the
		// absolute configuration folder path for the template to show.
		Map<String,String> properties = URI_TEMPLATE.decode(request.path());
		properties.put("base", request.base());
		properties.put("version", Version.INSTANCE.getVersion());
		properties.put("configFolder", ConfigurationFolder.INSTANCE.getFolder().getAbsolutePath());
		
		LocalePreference localePreference = LocalePreference.preference(request);
		return TEMPLATE.generate(localePreference, properties);
	}
	
	private static final TemplateResourceGenerator TEMPLATE =
			TemplateResourceGenerator.templateFromUrl(ContentTypes.HTML, "not-yet-configured.html");	
	/**
	 * Also the redirect target used by FirstTimeConfiguration, whose IGNORE list holds
	 * URI_TEMPLATE so that this page is not redirected itself.
	 */
	static final String CONFIGURE_PATH = "not-yet-configured";
	static final URITemplate URI_TEMPLATE = new URITemplate(CONFIGURE_PATH);
}
