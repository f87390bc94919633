package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.jupiter.api.Test;

import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.oci.OCISignature;

/** The cloud REST client signs a request with the user's key: the signature checks with the public key. */
class OciSigningTest {

    @Test
    void aPostIsSignedOverItsTargetDateHostAndBody() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        OCIRESTClient client = new OCIRESTClient.Builder().tenancyId("ocid1.tenancy.t").authUserId("ocid1.user.u")
                .keyFingerprint("aa:bb").privateKeyString(pem).build();
        String body = "{\"statementText\":\"select 1 from dual\"}";
        HttpUriRequest request = client.getHttpRequestBuilder(new OCIRequest.Builder().method("post").host("db.example")
                .target("/ords/hr/_/sql").body(body).contentType("application/json").build()).build();
        String auth = request.getFirstHeader("Authorization").getValue();
        assertTrue(auth.startsWith("Signature version=\"1\",keyId=\"ocid1.tenancy.t/ocid1.user.u/aa:bb\",algorithm=\"rsa-sha256\","
                + "headers=\"(request-target) date host x-content-sha256 content-type content-length\""), auth);
        long length = ((HttpEntityEnclosingRequest) request).getEntity().getContentLength();
        String signed = "(request-target): post /ords/hr/_/sql\ndate: " + request.getFirstHeader("date").getValue()
                + "\nhost: db.example\nx-content-sha256: " + OCISignature.sha256Digest(body)
                + "\ncontent-type: application/json\ncontent-length: " + length;
        Matcher m = Pattern.compile("signature=\"([^\"]+)\"").matcher(auth);
        assertTrue(m.find(), auth);
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(keys.getPublic());
        rsa.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(rsa.verify(Base64.getDecoder().decode(m.group(1))));
    }

    /** The file name a response is saved under is the target's last segment, also when its query holds a slash. */
    @Test
    void theFinalPathOfATargetWithASlashInItsQuery() {
        OCIRequest request = new OCIRequest.Builder().method("get").host("objectstorage.example")
                .target("/n/ns/b/bucket/o?prefix=data/2024").build();
        assertEquals("o", request.getFinalPath());
    }
}
