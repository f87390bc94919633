/*
 * Parses a central server's answer into a RemoteConfigurationEndpoint: each field under settings
 * becomes a string setting, kept in document order, and the search link is taken from links.
 */
package oracle.dbtools.conf.remote;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.hyperlinks.Hyperlink;

/**
 * Reads the JSON document of a central configuration server:
 * {@code {"settings": {"name": "value", ...}, "links": [{"rel": "search", "href": "...{host}...", "method": "GET"}]}}.
 */
final class RemoteConfigurationReader {
	RemoteConfigurationEndpoint readCentralEndpoint(final InputStream in) throws IOException {
		final JsonNode doc = new ObjectMapper().readTree(in);
		final Map<String, String> settings = new LinkedHashMap<>();
		// path gives a missing node when settings is absent, so the loop then adds nothing instead
		// of failing.
		final JsonNode values = doc.path("settings");
		for (final Iterator<Map.Entry<String, JsonNode>> fields = values.fields(); fields.hasNext();) {
			final Map.Entry<String, JsonNode> field = fields.next();
			settings.put(field.getKey(), field.getValue().asText());
		}
		Hyperlink search = null;
		// When several links have rel search, the last one wins; a missing method becomes null,
		// and without any search link the endpoint's link is null.
		for (final JsonNode link : doc.path("links")) {
			if ("search".equals(link.path("rel").asText())) {
				search = new Hyperlink(link.path("href").asText(), link.path("method").asText(null));
			}
		}
		return new RemoteConfigurationEndpoint(settings, search);
	}
}
