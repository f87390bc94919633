/*
 * Fetches OCI Vault secret bundles by ID and returns them either as a TextSecret of UTF-8-decoded
 * characters or as a BinarySecret of raw bytes. Both methods reject a null or blank ID, send the
 * same bundle request through executeRequest, base64-decode the content and then zero their
 * intermediate buffers.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.secrets.SecretsClient;
import com.oracle.bmc.secrets.model.Base64SecretBundleContentDetails;
import com.oracle.bmc.secrets.model.SecretBundle;
import com.oracle.bmc.secrets.requests.GetSecretBundleRequest;
import com.oracle.bmc.secrets.responses.GetSecretBundleResponse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import oracle.dbtools.core.secrets.BinarySecret;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Client for fetching secrets from the OCI Vault secrets service
 */
public final class OCISecretsClient extends OCIClient {

    public static final class Builder extends OCIClient.Builder<Builder, OCISecretsClient> {


        @Override
        public OCISecretsClient build() {
            return new OCISecretsClient(this);
        }

        private Builder(AuthenticationProvider provider) {
            super(provider);
        }
    }

    public static Builder builder(AuthenticationProvider provider) {
        return new Builder(provider);
    }

    /**
     * The service client is created once in the constructor and reused by both methods.
     */
    private final SecretsClient secretsClient;

    private OCISecretsClient(final Builder builder) {
        super(builder);
        secretsClient = createClient(SecretsClient.builder());
    }

    /**
     * Given a secretId, fetches the associated secret and remaps it as a TextSecret
     *
     * @param secretId a secretID
     * @return a TextSecret that holds onto the char[] value of the secret
     */
    public TextSecret getSecret(
            final String secretId) {
        // Rejected before any network call, so a blank ID never reaches the service.
        if (secretId == null || secretId.isBlank()) {
            throw new IllegalArgumentException("secretId cannot be null or blank");
        }
        GetSecretBundleResponse secretResponse = executeRequest(() ->
                secretsClient.getSecretBundle(
                        GetSecretBundleRequest.builder()
                                .secretId(secretId)
                                .build()));
        SecretBundle secretBundle = secretResponse.getSecretBundle();
        // Assumes base64 bundle content; any other content type fails the cast with
        // ClassCastException.
        String enc = ((Base64SecretBundleContentDetails) secretBundle.getSecretBundleContent()).getContent();
        byte[] decoded = Base64.getDecoder().decode(enc);

        // The decoded bytes are turned into characters as UTF-8, and the buffer's backing array
        // can be larger than the text it holds.
        CharBuffer decodedChars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(decoded));

        char[] plainText;

        // Only the position-to-limit range is copied, so spare capacity in the backing array never
        // ends up in the secret.
        if (decodedChars.hasArray()) {
            // copy the decoded range out of the backing array
            plainText = Arrays.copyOfRange(
                    decodedChars.array(), decodedChars.position(), decodedChars.limit());
        } else {
            // Fallback: read without touching position/limit
            CharBuffer view = decodedChars.asReadOnlyBuffer();
            plainText = new char[view.remaining()];
            view.get(plainText);
        }

        // The finally block runs after Secrets.of returns. It zeroes the raw bytes and the
        // decoder's backing chars, while plainText itself is handed to Secrets.of and not cleared
        // here.
        try {
            return Secrets.instance().of(plainText, true);
        } finally {
            // Scrub the raw decoded bytes
            Arrays.fill(decoded, (byte) 0);
            // scrub backing array if present
            if (decodedChars.hasArray()) {
                TextSecret.erase(decodedChars.array());
            }
            // clear only resets position and limit; the contents were already erased above when a
            // backing array existed.
            decodedChars.clear();
        }
    }

    public BinarySecret getBinarySecret(String secretId) {
        if (secretId == null || secretId.isBlank()) {
            throw new IllegalArgumentException("secretId cannot be null or blank");
        }
        GetSecretBundleResponse secretResponse = executeRequest(() ->
                secretsClient.getSecretBundle(
                        GetSecretBundleRequest.builder()
                                .secretId(secretId)
                                .build()));
        SecretBundle secretBundle = secretResponse.getSecretBundle();
        String enc = ((Base64SecretBundleContentDetails) secretBundle.getSecretBundleContent()).getContent();
        byte[] decoded = Base64.getDecoder().decode(enc);
        // The decoded array is passed to Secrets.of and then zeroed in finally, whether or not
        // that call succeeds.
        try {
            BinarySecret bin = Secrets.instance().of(decoded, true);
            return bin;
        }
        finally {
            Arrays.fill(decoded, (byte) 0);
        }
    }
}
