// Stand-in for the cloud SDK (the maker's library, not served): the builder of a service client. The
// client talks to the endpoint set on the builder, else to the one the setting oci.endpoint names
// ("{service}" and "{region}" in it stand for the service's name and the region); with neither, its
// calls fail, for the stand-in knows no address of the cloud.
package com.oracle.bmc.common;

import java.util.ArrayList;
import java.util.List;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.client.HttpClientBuilder;
import com.oracle.bmc.http.client.StandardClientProperties;

@SuppressWarnings("rawtypes")
public abstract class RegionalClientBuilder<B extends RegionalClientBuilder, C> {
    private final String service;
    private String region;
    private String endpoint;
    private final List<ClientConfigurator> configurators = new ArrayList<>();

    protected RegionalClientBuilder(String service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    public B region(String regionId) {
        this.region = regionId;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B endpoint(String endpoint) {
        this.endpoint = endpoint;
        return (B) this;
    }

    /** Replaces the configurators set before. */
    @SuppressWarnings("unchecked")
    public B clientConfigurator(ClientConfigurator configurator) {
        configurators.clear();
        configurators.add(configurator);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B additionalClientConfigurator(ClientConfigurator configurator) {
        configurators.add(configurator);
        return (B) this;
    }

    public C build(AbstractAuthenticationDetailsProvider provider) {
        HttpClientBuilder http = new HttpClientBuilder();
        for (ClientConfigurator configurator : configurators) {
            configurator.customizeClient(http);
        }
        JsonRestClient rest = new JsonRestClient(provider, http.get(StandardClientProperties.CONNECT_TIMEOUT),
                http.get(StandardClientProperties.PROXY));
        String url = endpoint;
        if (url == null) {
            String setting = System.getProperty("oci.endpoint");
            if (setting != null) {
                url = setting.replace("{service}", service).replace("{region}", region == null ? "" : region);
            }
        }
        rest.setEndpoint(url);
        return create(rest);
    }

    /** The client over the REST client built. */
    protected abstract C create(JsonRestClient rest);

}
