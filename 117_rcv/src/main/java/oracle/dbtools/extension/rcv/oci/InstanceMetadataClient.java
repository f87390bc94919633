/*
 * Fetches the current host's instance metadata document with the JDK HTTP client and sends the
 * fixed bearer authorization header on every request. The response comes back whatever its status
 * code, and callers such as InstanceMetadata do the parsing.
 */
package oracle.dbtools.extension.rcv.oci;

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
     * All calls share one client; only the connection phase has a 30-second limit, because the
     * request sets no overall timeout.
     */
    private static HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(30))
                .build();
    
    public static HttpResponse<String> getInstanceMetadataResponse() throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Authorization", "Bearer " + bearerToken)
                .build();

        // Blocks until the whole body is read as a string; a connect timeout surfaces as
        // HttpConnectTimeoutException, which OCIUtils.amIInOCI treats as not running on OCI.
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        return response;
    }
}
