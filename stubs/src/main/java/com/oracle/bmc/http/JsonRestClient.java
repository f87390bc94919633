// Stand-in for the cloud SDK (the maker's library, not served): sends a request as JSON over HTTP to
// the endpoint set on a client and reads the JSON answer into the model class; a status over 299
// becomes a BmcException with the service's message.
package com.oracle.bmc.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.BmcException;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;

public class JsonRestClient {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpClient http = HttpClient.newHttpClient();
    private final AbstractAuthenticationDetailsProvider provider;
    private String endpoint;

    public JsonRestClient(AbstractAuthenticationDetailsProvider provider) {
        this.provider = provider;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /** The answer of one call: status, headers and body. */
    public static final class Answer {
        public final int status;
        public final Map<String, String> headers;
        public final byte[] body;

        Answer(int status, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public <T> T read(Class<T> type) {
            try {
                return body.length == 0 ? null : MAPPER.readValue(body, type);
            } catch (IOException e) {
                throw new BmcException(status, "Unreadable answer: " + e.getMessage(), e);
            }
        }

        public <T> T read(com.fasterxml.jackson.core.type.TypeReference<T> type) {
            try {
                return body.length == 0 ? null : MAPPER.readValue(body, type);
            } catch (IOException e) {
                throw new BmcException(status, "Unreadable answer: " + e.getMessage(), e);
            }
        }

        public InputStream stream() {
            return new java.io.ByteArrayInputStream(body);
        }
    }

    /** Query parameters with a null value are left out. */
    public static Map<String, Object> query(Object... pairs) {
        Map<String, Object> q = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                q.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return q;
    }

    public Answer call(String method, String path, Map<String, Object> query, Object body, Map<String, String> extraHeaders) {
        if (endpoint == null) {
            throw new BmcException(0, "No endpoint set for " + method + " " + path, null);
        }
        StringBuilder url = new StringBuilder(endpoint.replaceAll("/+$", "")).append(path);
        String sep = "?";
        for (Map.Entry<String, Object> e : query.entrySet()) {
            url.append(sep).append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            sep = "&";
        }
        try {
            HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(url.toString()))
                    .header("Accept", "application/json");
            if (provider != null && provider.getKeyId() != null) {
                rb.header("opc-key-id", provider.getKeyId());
            }
            extraHeaders.forEach(rb::header);
            if (body != null) {
                rb.header("Content-Type", "application/json")
                        .method(method, HttpRequest.BodyPublishers.ofByteArray(MAPPER.writeValueAsBytes(body)));
            } else {
                rb.method(method, HttpRequest.BodyPublishers.noBody());
            }
            HttpResponse<byte[]> r = http.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
            Map<String, String> headers = new HashMap<>();
            r.headers().map().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? null : v.get(0)));
            if (r.statusCode() > 299) {
                throw new BmcException(r.statusCode(), method + " " + path + " failed with status " + r.statusCode()
                        + ": " + new String(r.body(), StandardCharsets.UTF_8), null);
            }
            return new Answer(r.statusCode(), headers, r.body());
        } catch (IOException e) {
            throw new BmcException(0, method + " " + url + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BmcException(0, method + " " + url + " interrupted", e);
        }
    }
}
