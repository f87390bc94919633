package oracle.dbtools.conf.remote;

import java.util.Map;

import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * What a central configuration server answers: the global settings, and the link to search it for
 * the settings of a host.
 */
final class RemoteConfigurationEndpoint {
	RemoteConfigurationEndpoint(final Map<String, String> settings, final Hyperlink searchLink) {
		this.settings = settings;
		this.searchLink = searchLink;
	}

	/**
	 * @return the settings, with the endpoint properties given on top
	 */
	Configuration conf(final Map<String, String> endpointProperties) {
		return ConfigurationMap.builder().add(settings).add(endpointProperties).build();
	}

	Hyperlink searchLink() {
		return searchLink;
	}

	private final Hyperlink searchLink;
	private final Map<String, String> settings;
}
