package area.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The network and cloud commands (019/069: OCI, OBJECTSTORAGE, CS, SET CLOUDSTORAGE, DBCC),
 * registered through NetCommands, against a server of the test's own standing for the identity and
 * object storage services (the setting oci.endpoint points the cloud SDK's clients at it).
 */
class OciCommandsTest {
    private HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private Path config;
    private volatile boolean pagedCompartments;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("oci.endpoint", "http://127.0.0.1:" + server.getAddress().getPort());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        Path key = dir.resolve("key.pem");
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        config = dir.resolve("config");
        Files.writeString(config, "[DEFAULT]\nuser=ocid1.user.oc1..alice\nfingerprint=aa:bb\ntenancy=ocid1.tenancy.oc1..acme\n"
                + "region=us-testing-1\nkey_file=" + key + "\n\n[OTHER]\nuser=ocid1.user.oc1..bob\nfingerprint=cc:dd\n"
                + "tenancy=ocid1.tenancy.oc1..acme\nregion=eu-testing-2\nkey_file=" + key + "\n");
    }

    @AfterEach
    void stop() {
        server.stop(0);
        System.clearProperty("oci.endpoint");
        System.clearProperty("OCI_SQLCL_CONFIG_FILE");
    }

    /** The identity service's region and compartment listings, and objects put and got. */
    private void serve(HttpExchange x) throws IOException {
        authorizations.add(String.valueOf(x.getRequestHeaders().getFirst("Authorization")));
        String path = x.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        if (path.equals("/20160918/tenancies/ocid1.tenancy.oc1..acme/regionSubscriptions")) {
            answer = ("[{\"regionName\":\"us-testing-1\",\"isHomeRegion\":true},"
                    + "{\"regionName\":\"eu-testing-2\",\"isHomeRegion\":false}]").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/20160918/compartments") && x.getRequestURI().getQuery().endsWith("&page=2")) {
            answer = "[{\"id\":\"ocid1.compartment.oc1..qa\",\"name\":\"qa\"}]".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/20160918/compartments")) {
            if (pagedCompartments) {
                x.getResponseHeaders().add("opc-next-page", "2");
            }
            answer = x.getRequestURI().getQuery().equals("compartmentId=ocid1.tenancy.oc1..acme")
                    ? "[{\"id\":\"ocid1.compartment.oc1..dev\",\"name\":\"dev\"}]".getBytes(StandardCharsets.UTF_8) : new byte[0];
        } else if (path.startsWith("/n/ns/b/bkt/o/") && x.getRequestMethod().equals("PUT")) {
            objects.put(path, x.getRequestBody().readAllBytes());
            x.getResponseHeaders().add("etag", "etag-1");
            answer = new byte[0];
        } else if (objects.containsKey(path)) {
            answer = objects.get(path);
        } else {
            status = 404;
            answer = "{\"code\":\"ObjectNotFound\",\"message\":\"No such object\"}".getBytes(StandardCharsets.UTF_8);
        }
        x.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        x.getResponseBody().write(answer);
        x.close();
    }

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void ociProfilesRegionsAndCompartments() {
        String out = run("oci profile OTHER " + config + "\noci profile\noci region list\noci region us-testing-1\n"
                + "oci region nowhere-1\noci compartments list\noci nosuch thing\nhelp oci\n", "-s", "/nolog");
        assertTrue(out.startsWith("Region set to: eu-testing-2\nCloud storage OCI profile set to OTHER.\n"), out);
        assertTrue(out.contains("OCI profiles:\n\t DEFAULT\n\t*OTHER\n"), out);
        assertTrue(out.contains("us-testing-1\t(HOME REGION)\neu-testing-2\n"), out);
        assertTrue(out.contains("Region set to: us-testing-1\nThe tenancy is not subscribed to region nowhere-1"), out);
        assertTrue(out.contains("\ndev\n"), out);
        // a word that is no subcommand: the command's help
        assertTrue(out.contains("\nOCI\nWorks with the Oracle Cloud Infrastructure profile"), out);
        assertTrue(out.contains("OCI COMPARTMENTS LIST "), out);
        // the requests were signed with the profile's key
        assertTrue(authorizations.get(0).startsWith("Signature version=\"1\",keyId=\"ocid1.tenancy.oc1..acme/ocid1.user.oc1..bob/cc:dd\""),
                authorizations.toString());
    }

    @Test
    void aContinuedOciLineKeepsItsWordsApart() {
        String out = run("oci profile -\nOTHER " + config + "\n", "-s", "/nolog");
        assertTrue(out.startsWith("Region set to: eu-testing-2\nCloud storage OCI profile set to OTHER.\n"), out);
    }

    @Test
    void objectStoragePutsAndGetsAnObject(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("data.txt");
        Files.writeString(file, "one,two\n");
        Path copy = dir.resolve("copy.txt");
        String out = run("oci profile DEFAULT " + config + "\nobjectstorage set NAMESPACE ns\n"
                + "objectstorage object put -bucket-name bkt -file " + file + "\n"
                + "obs object get -bn bkt -on data.txt -f " + copy + "\n"
                + "obs object get -bn bkt -on gone.txt -f " + copy + "\n"
                + "objectstorage object put -bogus\nobjectstorage object get -bn bkt -on data.txt\nhelp objectstorage object\n", "-s", "/nolog");
        assertArrayEquals("one,two\n".getBytes(StandardCharsets.UTF_8), objects.get("/n/ns/b/bkt/o/data.txt"));
        assertTrue(out.contains("File " + file + " uploaded as object data.txt (entity tag etag-1).\nStatus code: 200\n"), out);
        assertEquals("one,two\n", Files.readString(copy));
        assertTrue(out.contains("Object data.txt downloaded to " + copy + ".\n"), out);
        assertTrue(out.contains("Object gone.txt could not be downloaded to " + copy + "."), out);
        assertTrue(out.contains("No such object"), out);
        assertTrue(out.contains("syntax error at \"-bogus\""), out);
        assertTrue(out.contains("missing required option: FILE"), out);
        assertTrue(out.contains("Works with an object of a bucket."), out);
    }

    @Test
    void cloudStorageSettingsAndCredentials() {
        String out = run("cs https://objectstorage.us-testing-1.oraclecloud.com/n/ns/b/bkt/o/\nset cs dbms_cloud\ncs oci\n"
                + "oci profile DEFAULT " + config + "\ncs show\nset cs clear profile\ncs put nosuchfile.txt\ncs\ndbcc\ndbcc nosuch\n"
                + "help set cloudstorage\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("URL as specified: https://objectstorage.us-testing-1.oraclecloud.com/n/ns/b/bkt/o/\n"), out);
        assertTrue(out.contains("A value is missing after dbms_cloud."), out);
        // CS OCI without a profile set (OCI's own hint for "oci oci" took any command ending in the word oci)
        assertTrue(out.contains("A value is missing after oci."), out);
        assertTrue(out.contains("OCI Profile: DEFAULT\nTransfer method: oci\n"), out);
        assertTrue(out.contains("Cloud storage OCI profile cleared."), out);
        assertTrue(out.contains("nosuchfile.txt is not a file"), out);
        assertTrue(out.contains("CS | CLOUDSTORAGE | CLOUD_STORAGE\n"), out);
        assertTrue(out.contains("The credentials cannot be listed: "), out);
        assertTrue(out.contains("Unexpected: nosuch\nDBCC | DBCCRED | DBC_CRED\n"), out);
        assertTrue(out.contains("SET CLOUDSTORAGE | CS | CLOUD_STORAGE\nSets what CS, LOAD and data pump"), out);
    }

    /** SET CS OCI without a value takes the profile an earlier SET CS OCI gave (only OCI PROFILE's was looked at: a value was missing) */
    @Test
    void setCsOciWithoutAValueTakesTheCloudStorageProfile() {
        String out = run("oci profile DEFAULT " + config + "\noci clear\nset cs oci DEFAULT\nset cs oci\n", "-s", "/nolog");
        assertTrue(out.endsWith("Cloud storage OCI profile set to DEFAULT.\nCloud storage transfer method set to oci.\n"), out);
    }

    /** CONNECT -OCI: the Database Tools connection and its password secret are fetched, then the database is reached. */
    @Test
    void ociConnectorFetchesTheConnectionAndItsSecret() {
        objects.put("/20201005/databaseToolsConnections/ocid1.databasetoolsconnection.oc1..abc", ("{\"type\":\"ORACLE_DATABASE\","
                + "\"connectionString\":\"dbhost.example:1521/svc\",\"userName\":\"scott\","
                + "\"userPassword\":{\"valueType\":\"SECRETID\",\"secretId\":\"ocid1.vaultsecret.oc1..pw\"}}").getBytes(StandardCharsets.UTF_8));
        objects.put("/20190301/secretbundles/ocid1.vaultsecret.oc1..pw",
                "{\"secretBundleContent\":{\"contentType\":\"BASE64\",\"content\":\"dGlnZXI=\"}}".getBytes(StandardCharsets.UTF_8));
        String out = run("conn -oci ocid1.databasetoolsconnection.oc1..abc\noci profile DEFAULT " + config
                + "\nconn -oci ocid1.databasetoolsconnection.oc1..abc\nconn -oci ocid1.databasetoolsconnection.oc1..gone\n"
                + "conn -oci mydb\n", "-s", "/nolog");
        assertTrue(out.startsWith("No OCI profile is set: use OCI PROFILE name."), out);
        // the connection's database is not there: the JDBC URL built from its connect string is reported
        assertTrue(out.contains("jdbc:oracle:thin:@dbhost.example:1521/svc"), out);
        assertTrue(out.contains("status 404: No such object\nCheck that the OCID is right and that the profile may read it."), out);
        assertTrue(out.contains("OCI connection specification must start with 'ocid1.'"), out);
    }

    /** A compartment listing the service gives in two pages is listed whole. */
    @Test
    void compartmentsOfEveryPageAreListed() {
        pagedCompartments = true;
        String out = run("oci profile DEFAULT " + config + "\noci compartments list\n", "-s", "/nolog");
        assertTrue(out.contains("dev\nqa\n"), out);
    }

    /** A failed CONNECT -OCI ends its message's line: what comes next starts a line of its own. */
    @Test
    void aFailedOciConnectEndsItsLine() {
        String out = run("oci profile DEFAULT " + config + "\nconn -oci ocid1.databasetoolsconnection.oc1..gone\nprompt next\n", "-s", "/nolog");
        assertTrue(out.contains("the profile may read it.\nnext\n"), out);
    }

    /** The identity service's refusal (a tenancy it does not know) is reported, not only logged. */
    @Test
    void aRefusedRegionListSaysWhy(@TempDir Path dir) throws IOException {
        Path other = dir.resolve("other");
        Files.writeString(other, Files.readString(config).replace("oc1..acme", "oc1..other"));
        String out = run("oci profile DEFAULT " + other + "\noci region list\n", "-s", "/nolog");
        assertTrue(out.contains("status 404: No such object"), out);
    }
}
