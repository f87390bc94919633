/*
 * Drives SqlCli in the same JVM with a byte array as standard input and output captured in another
 * byte array. The tests cover SET and SHOW CLOUDCONFIG, connecting through a wallet zip that holds
 * only a tnsnames.ora, saving and reconnecting a named connection, the -cloudconfig start option
 * and importing a connections JSON file. Each test builds its wallet in a fresh temp folder. The
 * second test redirects user.home and sets oracle.jdbc.thin.url, both JVM-wide, and restores them
 * in finally.
 */
package area.cloudcfg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * SET CLOUDCONFIG WALLET through the start: a wallet archive with service names is taken and SHOW
 * CLOUDCONFIG reports it; a file that is not there is reported and leaves no cloud config.
 */
class CloudConfigTest {

    /**
     * JUnit injects a new folder for each test method, so the wallets of the two tests never meet.
     */
    @TempDir
    Path dir;

    /**
     * Each call builds a new SqlCli, so no session state carries between calls; only files written
     * under user.home do.
     */
    private String run(String stdin) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "/nolog"}, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void setCloudConfigWalletTakesTheArchiveAndShowReportsIt() throws Exception {
        Path zip = dir.resolve("wallet.zip");
        // Try-with-resources closes the zip stream before the file stream, so the archive's
        // directory is written before the file is closed.
        try (OutputStream os = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(os)) {
            z.putNextEntry(new ZipEntry("tnsnames.ora"));
            z.write("db_high = (description=(address=(protocol=tcps)(port=1522)(host=localhost))(connect_data=(service_name=db_high)))\n"
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        // none.zip is never created, so its SET must fail, and SET ... OFF must then leave no
        // cloud config for the second SHOW.
        String out = run("set cloudconfig wallet " + zip + "\nset cloudconfig proxy myproxy:80\nshow cloudconfig\n"
                + "set cloudconfig wallet " + dir.resolve("none.zip") + "\nset cloudconfig wallet off\nshow cloudconfig\n");
        assertTrue(out.contains("Cloud config: " + zip), out);
        assertTrue(out.contains("Cloud config proxy: https://myproxy:80"), out);
        assertTrue(out.contains("The cloud config " + dir.resolve("none.zip") + " can not be read"), out);
        assertTrue(out.contains("No cloud config set"), out);
    }

    @Test
    void connectReadsTheWalletsServiceNamesAndTheStoreSavesAndImportsCloudConnections() throws Exception {
        Path zip = dir.resolve("wallet.zip");
        try (OutputStream os = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(os)) {
            z.putNextEntry(new ZipEntry("tnsnames.ora"));
            z.write("db_low = (description=(address=(protocol=tcps)(port=1522)(host=localhost))(connect_data=(service_name=db_low)))\n"
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        String userHome = System.getProperty("user.home");
        // The connection store lives under user.home, so pointing it at the temp folder keeps
        // saved connections out of the real home and lets later calls find cloud1.
        System.setProperty("user.home", dir.toString());
        // no network driver here: the setting hands the wallet's thin URL to this machine's database
        System.setProperty("oracle.jdbc.thin.url", "jdbc:emulator");
        try {
            // -save and -savepwd store the connection under the name cloud1 together with its
            // password.
            String out = run("set cloudconfig wallet " + zip + "\nconn -save cloud1 -savepwd scott/tiger@db_low\n"
                    + "select 6*7 as answer from sysibm.sysdummy1;\nconnmgr show cloud1\n");
            // The regex wants the heading, a dash line and 42 right-aligned, so the query really
            // ran.
            assertTrue(out.matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*"), out);
            assertTrue(out.contains("Name: cloud1\nConnect String: db_low"), out);
            // the store keeps the wallet's files with the connection, and connects through them
            assertTrue(out.matches("(?s).*TNSNAMES.ORA: [^\n]*connections[^\n]*tnsnames.ora\n.*"), out);
            // the command line's -cloudconfig goes to the start's CONNECT
            ByteArrayOutputStream started = new ByteArrayOutputStream();
            // Here the connect string is a start argument instead of /nolog, and -cloudconfig
            // supplies the wallet for that connect.
            new SqlCli(started).run(new String[] {"-s", "-cloudconfig", zip.toString(), "scott/tiger@db_low"},
                    new ByteArrayInputStream("select 6*7 as answer from sysibm.sysdummy1;\n".getBytes(StandardCharsets.UTF_8)));
            assertTrue(started.toString(StandardCharsets.UTF_8).matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*"), started.toString(StandardCharsets.UTF_8));
            // A new SqlCli finds cloud1 only through what the store wrote under the redirected
            // home.
            String named = run("conn -name cloud1\nselect 6*7 as answer from sysibm.sysdummy1;\n");
            assertTrue(named.matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*"), named);
            // a cloud connection of an older tool's connections file is imported with its wallet
            Path json = dir.resolve("connections.json");
            // The wallet is given as a file URI from toUri, the form this JSON field holds.
            Files.writeString(json, "{\"connections\":[{\"name\":\"cloud2\",\"type\":\"jdbc\",\"info\":{\"subtype\":\"oraJDBC\","
                    + "\"OracleConnectionType\":\"CLOUD\",\"customUrl\":\"db_low\",\"user\":\"scott\",\"sqldev.cloud.configfile\":\""
                    + zip.toUri() + "\"}}]}");
            String imported = run("connmgr import " + json + "\nconnmgr show cloud2\n");
            assertTrue(imported.contains("cloud2: imported"), imported);
            // The imported connection's descriptor is read from the wallet's tnsnames.ora for
            // db_low.
            assertTrue(imported.matches("(?s).*Name: cloud2\n.*TNS Descriptor: db_low = .*"), imported);
        } finally {
            System.clearProperty("oracle.jdbc.thin.url");
            System.setProperty("user.home", userHome);
        }
    }
}
