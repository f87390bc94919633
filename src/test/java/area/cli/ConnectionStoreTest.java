package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The connection store: CONNECT -SAVE with -SAVEPWD stores the connection, CONNMGR LIST and SHOW
 * list and describe it, CONNECT -NAME connects with the saved user and password, CONNMGR DELETE
 * removes it; CONNMGR TEST connects and reads the banner; a name that isn't stored is reported.
 */
class ConnectionStoreTest {

    private static String run(String in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void savedConnectionsAreListedShownUsedAndDeleted(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        String name = "store" + System.nanoTime();
        try {
            String saved = run("conn -save " + name + " -savepwd scott/tiger@jdbc:emulator\nconnmgr list\nconnmgr show " + name + "\n");
            // the saved connection's details, its place in the tree, then SHOW's details
            assertTrue(saved.matches("(?s)Name: " + name + "\nConnect String: jdbc:emulator\nUser: scott\nPassword: \\*+\n.*"), saved);
            assertTrue(saved.contains("\u2514\u2500\u2500 \u001B[0;33m" + name), saved);
            assertTrue(saved.lastIndexOf("Name: " + name) > saved.indexOf(name + "\u001B[0m"), saved);

            String used = run("conn -name " + name + "\nselect 6*7 as answer from sysibm.sysdummy1;\nconn -name nosuch" + name
                    + "\ndisconnect\nconnmgr test " + name + "\nconnmgr delete -conn " + name + "\nconnmgr show " + name + "\n");
            assertTrue(used.matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*"), used);
            assertTrue(used.contains("Unknown connection nosuch" + name), used);
            // TEST reads the version view's banner
            assertTrue(used.contains("Apache Derby") && used.contains("Connection succeeded."), used);
            assertTrue(used.contains("Connection " + name + " deleted."), used);
            assertTrue(used.contains("Unknown connection " + name), used);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** CONNECT -NAME of a connection saved without its password asks for it (the user's default taken, then the password). */
    @Test
    void aConnectionSavedWithoutItsPasswordAsksForIt(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("conn -save nopw scott/tiger@jdbc:emulator\ndisconnect\nconn -name nopw\n\ntiger\n"
                    + "select 6*7 as answer from sysibm.sysdummy1;\n");
            assertTrue(out.contains("Password: not saved"), out);
            // the two answers went to the prompts, not to the command line
            assertTrue(out.matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*") && !out.contains("SP2-0734"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** A name with a control character inside is refused (the name check let every character through). */
    @Test
    void aNameWithAControlCharacterIsRefused(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("conn -save a\u0085b -savepwd scott/tiger@jdbc:emulator\nconnmgr list\n");
            assertTrue(out.contains("Invalid connection name: a\u0085b") && !out.contains("Name: a"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void anExportedArchiveIsImportedWithItsKey(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        String name = "arch" + System.nanoTime();
        Path zip = home.resolve("conns.zip");
        try {
            String out = run("conn -save " + name + " -savepwd scott/tiger@jdbc:emulator\ndisconnect\nsecret set k" + name
                    + " s3cret\nconnmgr export -key k" + name + " " + name + " " + zip + "\nconnmgr delete -conn " + name
                    + "\nconnmgr import -key k" + name + " " + zip + "\nconn -name " + name
                    + "\nselect 6*7 as answer from sysibm.sysdummy1;\nconnmgr import -key k" + name + " nosuch.zip\n");
            assertTrue(out.contains(name + ": imported"), out);
            assertTrue(out.matches("(?s).*ANSWER\\s*\n-+\\s*\n +42\\s*\n.*"), out);
            assertTrue(out.contains("File not found: nosuch.zip"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** HELP SECRET shows the command's and its parameters' texts (they were in the messages' bundle, which HELP doesn't read). */
    @Test
    void helpSecretShowsItsTexts() {
        String out = run("help secret\nhelp secret set\n").replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
        assertTrue(out.contains("SECRET\n\nStores secret values, such as the keys of connection archives"), out);
        assertTrue(out.contains("  <secret_value>\n      the secret's value\n"), out);
    }
}
