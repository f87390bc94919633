// Stand-in for the cloud SDK (the maker's library, not served): sends a request over HTTP to the
// endpoint set on a client, JSON or raw bytes, signed with the API key of the provider where it has
// one (the program's request signer, oracle.dbtools.oci.OCISignature: request target, x-date and
// host), and reads the JSON answer into the model class; a status over 299 becomes a BmcException
// with the service's code and message.
package com.oracle.bmc.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.http.client.ProxyConfiguration;
import com.oracle.bmc.model.BmcException;

import oracle.dbtools.oci.OCISignature;

public class JsonRestClient {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpClient http;
    private final AbstractAuthenticationDetailsProvider provider;
    private String endpoint;

    public JsonRestClient(AbstractAuthenticationDetailsProvider provider) {
        this(provider, null, null);
    }

    public JsonRestClient(AbstractAuthenticationDetailsProvider provider, Duration connectTimeout, ProxyConfiguration proxy) {
        this.provider = provider;
        HttpClient.Builder b = HttpClient.newBuilder();
        if (connectTimeout != null) {
            b.connectTimeout(connectTimeout);
        }
        if (proxy != null && proxy.getProxy() != null && proxy.getProxy().address() instanceof InetSocketAddress) {
            b.proxy(ProxySelector.of((InetSocketAddress) proxy.getProxy().address()));
        }
        this.http = b.build();
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /** The answer of one call: status, headers (names in lower case) and body. */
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
                throw new BmcException(status, null, "Unreadable answer: " + e.getMessage(), e);
            }
        }

        public <T> T read(com.fasterxml.jackson.core.type.TypeReference<T> type) {
            try {
                return body.length == 0 ? null : MAPPER.readValue(body, type);
            } catch (IOException e) {
                throw new BmcException(status, null, "Unreadable answer: " + e.getMessage(), e);
            }
        }

        public InputStream stream() {
            return new ByteArrayInputStream(body);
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

    /** Headers with a null value are left out. */
    public static Map<String, String> headers(String... pairs) {
        Map<String, String> h = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                h.put(pairs[i], pairs[i + 1]);
            }
        }
        return h;
    }

    /** A call whose body, if any, is sent as JSON. */
    public Answer call(String method, String path, Map<String, Object> query, Object body, Map<String, String> extraHeaders) {
        try {
            byte[] bytes = body == null ? null : MAPPER.writeValueAsBytes(body);
            return send(method, path, query, bytes, "application/json", extraHeaders);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new BmcException(0, null, "Unwritable request: " + e.getMessage(), e);
        }
    }

    /** A call whose body, if any, is sent as it is. */
    public Answer send(String method, String path, Map<String, Object> query, byte[] body, String contentType,
            Map<String, String> extraHeaders) {
        if (endpoint == null) {
            throw new BmcException(0, null, "No endpoint set for " + method + " " + path, null);
        }
        StringBuilder target = new StringBuilder(path);
        String sep = "?";
        for (Map.Entry<String, Object> e : query.entrySet()) {
            target.append(sep).append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            sep = "&";
        }
        URI uri = URI.create(endpoint.replaceAll("/+$", "") + target);
        try {
            HttpRequest.Builder rb = HttpRequest.newBuilder(uri).header("Accept", "application/json");
            extraHeaders.forEach(rb::header);
            if (body != null) {
                rb.header("Content-Type", contentType == null ? "application/octet-stream" : contentType)
                        .method(method, HttpRequest.BodyPublishers.ofByteArray(body));
            } else {
                rb.method(method, HttpRequest.BodyPublishers.noBody());
            }
            sign(rb, method, uri);
            HttpResponse<byte[]> r = http.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
            Map<String, String> headers = new HashMap<>();
            r.headers().map().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? null : v.get(0)));
            // No retry is made here: a failed call throws at once, while the SDK's clients may
            // retry under their retry configuration.
            if (r.statusCode() > 299) {
                String code = null;
                String message = new String(r.body(), StandardCharsets.UTF_8);
                try {
                    JsonNode error = MAPPER.readTree(r.body());
                    if (error != null && error.hasNonNull("message")) {
                        code = error.path("code").asText(null);
                        message = error.get("message").asText();
                    }
                } catch (IOException notJson) {
                    // the answer's text is the message
                }
                throw new BmcException(r.statusCode(), code, method + " " + path + " failed with status "
                        + r.statusCode() + (message.isEmpty() ? "" : ": " + message), null);
            }
            return new Answer(r.statusCode(), headers, r.body());
        } catch (IOException e) {
            throw new BmcException(0, null, method + " " + uri + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BmcException(0, null, method + " " + uri + " interrupted", e);
        }
    }

    /**
     * Signs the request with the provider's API key (request target, x-date, host); a provider
     * without a key sends its key id alone.
     */
    private void sign(HttpRequest.Builder rb, String method, URI uri) throws IOException {
        // Only x-date, host and the request target are signed, so a body goes out unsigned,
        // whereas the SDK's signer also covers content-length, content-type and x-content-sha256
        // on requests with a body.
        if (provider instanceof AuthenticationDetailsProvider) {
            AuthenticationDetailsProvider p = (AuthenticationDetailsProvider) provider;
            try (InputStream key = p.getPrivateKey()) {
                if (key != null) {
                    String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
                    String host = uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
                    String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                    String signing = "(request-target): " + method.toLowerCase() + " " + target + "\nx-date: " + date
                            + "\nhost: " + host;
                    String authorization = new OCISignature.Builder().tenancyId(p.getTenantId()).authUserId(p.getUserId())
                            .keyFingerprint(p.getFingerprint()).keyString(new String(key.readAllBytes(), StandardCharsets.US_ASCII))
                            .build().ociAuthHeader(signing, "x-date host");
                    rb.header("x-date", date).header("Authorization", authorization);
                    return;
                }
            } catch (GeneralSecurityException e) {
                throw new IOException("The request cannot be signed: " + e.getLocalizedMessage(), e);
            }
        }
        // A provider without a private key sends an unsigned request that carries only opc-key-id,
        // where the SDK's clients sign the request instead.
        if (provider != null && provider.getKeyId() != null) {
            rb.header("opc-key-id", provider.getKeyId());
        }
    }
}
