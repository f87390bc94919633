package oracle.dbtools.conf.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import oracle.dbtools.common.http.client.WebClient;
import oracle.dbtools.common.http.client.WebClients;
import oracle.dbtools.common.http.client.WebRequest;
import oracle.dbtools.common.http.client.WebResponse;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A configuration backed by a remote server.
 */
public class RemoteConfiguration implements Configuration {

    private final Configuration conf;
    private final WebClient client;
    private final Hyperlink searchLink;

    /**
     * Load a configuration from a remote endpoint.
     *
     * @param log log used to report failures to reach the configuration server.
     * @param configurationUri address of the central configuration server.
     * @param wallet password wallet used to authenticate with the configuration
     * server.
     * @param endpointProperties properties passed to the remote endpoint
     * configuration, or used on their own if the server could not be reached
     * @throws IOException if input/output error occurs
     */
    public RemoteConfiguration(Log log, URI configurationUri, Wallet wallet, Map<String, String> endpointProperties) throws IOException {
        URI base = configurationUri.resolve("/");
        WebClient client = WebClients.client(base, wallet);
        WebRequest.Builder request = client.request(configurationUri);
        Configuration conf;
        Hyperlink searchLink = null;
        WebResponse response = request.call();
        if (200 == response.status()) {
            // The response stream is closed even if reading the endpoint throws.
            try (InputStream httpStream = response.body()) {
                RemoteConfigurationReader reader = new RemoteConfigurationReader();
                RemoteConfigurationEndpoint endpoint = reader.readCentralEndpoint(httpStream);
                conf = endpoint.conf(endpointProperties);
                searchLink = endpoint.searchLink();
            }
        } else {
            switch (response.status()) {
                // Both 401 and 403 are logged as authentication failures, naming the server
                // address.
                case 401:
                case 403:
                    log.severe("Failed to authenticate with configuration server: " + configurationUri.toASCIIString());
                    break;
                default:
                    log.severe("Failed to connect with configuration server, got HTTP status code: " + response.status());
                    break;
            }
            // Any non-200 status falls back to the given properties alone instead of throwing, and
            // searchLink stays null.
            conf = new ConfigurationMap(endpointProperties);
        }
        this.conf = conf;
        this.searchLink = searchLink;
        this.client = client;
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public String get(String name, String defaultValue) {
        return conf.get(name, defaultValue);
    }

    @Override
    public String getPassword(String name) {
        return conf.getPassword(name);
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    public WebRequest mapHost(String queryHost) {
        // The link is null when the server answered with a non-200 status or the endpoint gave no
        // search link, so callers must handle a null result.
        if (null != searchLink) {
            Hyperlink concrete = searchLink.encode("host", queryHost);
            WebRequest.Builder request = client.request(concrete);
            return request.build();
        }
        return null;
    }

    Hyperlink searchLink() {
        return searchLink;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code follow the wrapped configuration only; the client and search link
        // are ignored.
        if (!(obj instanceof RemoteConfiguration)) {
            return false;
        }
        return conf.equals(((RemoteConfiguration) obj).conf);
    }

    @Override
    public int hashCode() {
        return conf.hashCode();
    }

}
