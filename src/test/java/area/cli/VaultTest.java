/*
 * Runs the command line's SqlCli class as a separate JVM whose environment holds the vault address
 * and token, feeds it commands on standard input and reads its merged output. An in-process
 * HttpServer on a free local port plays the vault. It answers only requests that carry the
 * expected token header and whose URI is a key of a fixed map; anything else gets 404 with an
 * empty JSON object. Each test starts its own server and stops it in a finally block.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * VAULT through the command line's start (a program of its own: the vault's address and token come
 * from its environment), against a vault answering on this machine.
 */
class VaultTest {

    @Test
    void theVaultListsItsConnectionsAndConnectOpensOne() throws Exception {
        // Listing walks the vault's folders: the root gives prod/, that folder gives hr, and
        // together they print as the tab-indented entry prod/hr.
        String out = runWithVault("vault list\nconnect prod/hr\nselect 'vault' || 'ed' as word from dual;\nexit\n");
        assertTrue(out.contains("\tprod/hr\n"), out);
        // Connecting reads user, password and JDBC URL from the secret, and the echoed connect
        // string masks the password as xxxx.
        assertTrue(out.contains("Connecting to: scott/xxxx@jdbc:emulator"), out);
        // The (?s) flag lets .* cross line ends, so the heading WORD, its dashes and the
        // concatenated 'vaulted' are matched across lines.
        assertTrue(out.matches("(?s).*WORD\\s*\\n-+\\s*\\nvaulted.*"), out);
    }

    /** VAULT STORE's default key is service/user with an all-uppercase user lowercased (REGEXP_LIKE's [[:upper:]]). */
    @Test
    void vaultStoreKeysTheConnectionByServiceAndLowercasedUser() throws Exception {
        String out = runWithVault("connect prod/hr\nvault store\nexit\n");
        // The write's path is expected in the output, and the map answers that exact path with
        // 200.
        assertTrue(out.contains("/v1/database-connections/orcl/app\n"), out);
    }

    /** A write the vault refuses (a key it does not take) is reported as failed, not as stored. */
    @Test
    void vaultStoreReportsAWriteTheVaultRefuses() throws Exception {
        // refused/key is not a key of the map, so the server answers 404 and the CLI must report
        // the failure.
        String out = runWithVault("connect prod/hr\nvault store refused/key\nexit\n");
        assertTrue(out.contains("Storing connection to vault FAILED:"), out);
    }

    private static String runWithVault(String input) throws Exception {
        // Keys are compared with the whole request URI, query string included, so ?list=true must
        // match exactly.
        Map<String, String> answers = Map.of(
                "/v1/sys/health", "{\"sealed\":false}",
                "/v1/database-connections/?list=true", "{\"data\":{\"keys\":[\"prod/\"]}}",
                "/v1/database-connections/prod/?list=true", "{\"data\":{\"keys\":[\"hr\"]}}",
                "/v1/database-connections/prod/hr",
                "{\"data\":{\"user\":\"scott\",\"password\":\"tiger\",\"jdbc.url\":\"jdbc:emulator\"}}",
                // the vault takes VAULT STORE's write of the session's key
                "/v1/database-connections/orcl/app", "{}");
        // Port 0 lets the system choose a free port, which is passed on through VAULT_ADDR.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A missing or different token header gives null, which becomes a 404 like an unknown
            // path.
            String answer = "t0ken".equals(exchange.getRequestHeaders().getFirst("X-Vault-Token"))
                    ? answers.get(exchange.getRequestURI().toString()) : null;
            byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The child uses the same JDK and class path as the tests, so it finds SqlCli and the
            // emulator driver.
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), "oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli", "-s", "/nolog");
            pb.environment().put("VAULT_ADDR", "http://localhost:" + server.getAddress().getPort());
            pb.environment().put("VAULT_TOKEN", "t0ken");
            // Merging standard error into the output puts error messages where the assertions
            // look.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // Closing the stream gives the child end of input after the commands, so it cannot
            // wait for more.
            try (OutputStream in = p.getOutputStream()) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
            // Reading to the end blocks until the child closes its output; waitFor then confirms
            // it ended within 60 s.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
            return out;
        } finally {
            server.stop(0);
        }
    }
}
