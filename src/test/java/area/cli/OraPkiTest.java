package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * ORAPKI (008 OraPKICommand): parsed on the command parser, whose chooseOne groups refuse options
 * that exclude each other, then run by the wallet tool in a JVM of its own (the stand-in tool over
 * the stand-in wallet).
 */
class OraPkiTest {

    @Test
    void orapkiCreatesAndDisplaysAWallet(@TempDir Path dir) {
        String w = dir.toString();
        // the tool runs in the working folder (PUSHD sets it; an earlier command may have changed user.dir)
        String in = "pushd " + w + "\norapki wallet create -wallet " + w + " -pwd Welcome1 -auto_login -auto_login_local\n"
                + "orapki wallet create -wallet " + w + " -pwd Welcome1\n"
                + "orapki wallet display -wallet " + w + " -pwd Welcome1\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("options that exclude each other: AUTO_LOGIN, AUTO_LOGIN_LOCAL"), text);
        assertTrue(text.contains("Wallet created in " + w + "."), text);
        assertTrue(Files.exists(dir.resolve("ewallet.p12")), text);
        assertTrue(text.contains("Trusted Certificates:"), text);
    }

    /** WALLET ADD -from_uri reads a certificate chain over TLS only: another address is refused in words. */
    @Test
    void addFromAnAddressThatIsNotHttpsIsRefused(@TempDir Path dir) {
        String in = "orapki wallet add -wallet " + dir + " -pwd Welcome1 -from_uri http://localhost/\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Reading the certificate chain of http://localhost/"), text);
        assertTrue(text.contains("ORAPKI WALLET ADD -from_uri failed: -from_uri needs an https:// address"), text);
    }

    /**
     * WALLET ADD -from_uri adds a server's chain as trusted only where the JDK's trust store trusts it: a
     * self-signed server's is refused (not added) until the trust store holds its certificate.
     */
    @Test
    void addFromAnAddressAddsOnlyATrustedChain(@TempDir Path dir) throws Exception {
        Path store = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1").redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread answers = new Thread(() -> { // each request answered with an empty page
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                    } catch (java.io.IOException e) {
                        // a handshake the client refused, or the server closed
                    }
                }
            });
            answers.setDaemon(true);
            answers.start();
            String w = Files.createDirectories(dir.resolve("wallet")).toString();
            String cd = "pushd " + w + "\n"; // the command's own process runs in the working folder
            String add = "orapki wallet add -wallet " + w + " -pwd Welcome1 -from_uri https://127.0.0.1:" + server.getLocalPort() + "/\n";
            String in = cd + "orapki wallet create -wallet " + w + " -pwd Welcome1\n" + add + "orapki wallet display -wallet " + w + " -pwd Welcome1\n";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            String text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.contains("ORAPKI WALLET ADD -from_uri failed: "), text);
            assertFalse(text.contains("CN=localhost"), text);

            System.setProperty("javax.net.ssl.trustStore", store.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            try {
                out.reset();
                new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream((cd + add).getBytes(StandardCharsets.UTF_8)));
                text = out.toString(StandardCharsets.UTF_8);
                assertTrue(text.contains("1 of 1 certificate(s) added to the wallet " + w + "."), text);
            } finally {
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStorePassword");
                System.clearProperty("javax.net.ssl.trustStoreType");
            }
        }
    }
}
