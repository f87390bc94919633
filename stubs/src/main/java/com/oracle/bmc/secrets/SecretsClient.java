// Stand-in for the cloud SDK (the maker's library, not served): the vault secrets service client; its
// calls go as JSON over HTTP to the client's endpoint (see RegionalClientBuilder), under the service's
// paths (/20190301/...).
package com.oracle.bmc.secrets;

import java.util.Map;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.secrets.model.SecretBundle;
import com.oracle.bmc.secrets.requests.GetSecretBundleRequest;
import com.oracle.bmc.secrets.responses.GetSecretBundleResponse;

public class SecretsClient extends BaseSyncClient {
    private static final String V = "/20190301";

    private SecretsClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, SecretsClient> {
        private Builder() {
            super("secrets");
        }

        @Override
        protected SecretsClient create(JsonRestClient rest) {
            return new SecretsClient(rest);
        }
    }

    public GetSecretBundleResponse getSecretBundle(GetSecretBundleRequest request) {
        Answer a = rest.call("GET", V + "/secretbundles/" + request.getSecretId(), Map.of(), null, Map.of());
        return new GetSecretBundleResponse(a.status, a.headers, a.read(SecretBundle.class));
    }
}
