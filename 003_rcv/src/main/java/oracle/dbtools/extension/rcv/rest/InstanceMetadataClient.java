/*
 * Fetches the instance's metadata document with a single GET to the fixed metadata URL, carrying a
 * bearer Authorization header, and returns the whole response with the body read as a string. One
 * static HttpClient is built once and reused for every call.
 */
package oracle.dbtools.extension.rcv.rest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class InstanceMetadataClient {
    private static final String url = "http://169.254.169.254/opc/v2/instance/";
    private static final String bearerToken = "Oracle";
    /**
     * The 30-second timeout covers only opening the connection; no request timeout is set, so a
     * host that accepts but answers slowly blocks send without limit.
     */
    private static HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    public static HttpResponse<String> getInstanceMetadataResponse() throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).header("Authorization", "Bearer " + bearerToken).build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        return response;
    }
}
