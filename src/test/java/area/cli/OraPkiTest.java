package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
