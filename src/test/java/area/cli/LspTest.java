/*
 * Drives the language server in process: each test joins a scripted series of JSON-RPC messages
 * into one byte stream with frame, runs LSP.run over it until the exit message, and searches the
 * collected output for expected fragments. Messages are handled in the order they are joined, so
 * later requests see the state that earlier ones left, such as open documents and an established
 * connection. Tests that need a table first create it over a JDBC connection to the emulator URL
 * and ignore the error if it already exists. The last test instead starts the server as a separate
 * JVM to check that exit ends it.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import oracle.dbtools.lsp.LSP;

/**
 * The language server (062) reads JSON-RPC messages framed by Content-Length headers and answers
 * initialize with its capabilities, and didOpen with the document's syntax diagnostics; a CONNECT
 * command's code lens opens the connection that completion reads the table names from.
 */
class LspTest {

    /**
     * Content-Length counts UTF-8 bytes, not chars, so a message with non-ASCII text is still
     * framed right. For example, "{}" becomes "Content-Length: 2" followed by CRLF CRLF and then
     * "{}". The blank line ends the header block.
     */
    private static String frame(String json) {
        return "Content-Length: " + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json;
    }

    @Test
    void initializeAndDiagnosticsOfAnOpenedDocument() throws Exception {
        // The URI keeps its JSON quotes so it can be spliced into the messages and also matched in
        // the output, where the server writes "uri": followed by the quoted value.
        String uri = "\"file:///tmp/lsp/bad.sql\"";
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"initialized\",\"params\":{}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"select * from dual;\\nselect from where;\\n\"}}}")
                // a document whose first statement does not read at all: its error is reported too
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didChange\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"version\":2},\"contentChanges\":[{\"text\":\"select from;\\n\"}]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didClose\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"shutdown\"}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole input is already in memory, so run returns once it has handled the exit
        // message.
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String text = out.toString(StandardCharsets.UTF_8);
        // The answers are framed the same way as the requests, so the output starts with a header
        // and not with JSON.
        assertTrue(text.startsWith("Content-Length: "), text);
        assertTrue(text.contains("\"id\":1,\"result\":{\"capabilities\""), text);
        assertTrue(text.contains("\"method\":\"textDocument/publishDiagnostics\""), text);
        assertTrue(text.contains("\"uri\": " + uri), text);
        assertTrue(text.contains("\"range\": { \"start\": { \"line\": 1,"), text);
        // the message counts lines from one, as the editor shows them (the range from zero)
        assertTrue(text.contains("\"message\": \"Syntax error at line 2: select from where;"), text);
        assertTrue(text.contains("\"range\": { \"start\": { \"line\": 0, \"character\": 7 }"), text);
        // Shutdown is answered with a null result for its id.
        assertTrue(text.contains("\"id\":2,\"result\":null"), text);
    }

    @Test
    void aTextOfCommentsAloneClearsTheDiagnostics() throws Exception {
        String uri = "\"file:///tmp/lsp/empty.sql\"";
        // The open publishes an error for "select from;", and the change to a text holding only a
        // comment must then publish an empty list. No request follows the change, so the clearing
        // notification is the last output.
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"select from;\\n\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didChange\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"version\":2},\"contentChanges\":[{\"text\":\"-- nothing yet\\n\"}]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String text = out.toString(StandardCharsets.UTF_8);
        // the parse of no tokens never finished: the first text's error stayed shown
        assertTrue(text.endsWith("\"diagnostics\": []}}"), text);
    }

    @Test
    void connectLensThenCompletionOffersTables() throws Exception {
        // The table must exist before the server starts so that completion has a name to offer; a
        // SQLException here is swallowed because the table may already exist.
        try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement st = c.createStatement()) {
            st.execute("create table lspfruit (name varchar(20))");
        } catch (java.sql.SQLException e) {
            // left by an earlier run
        }
        String uri = "\"file:///tmp/lsp/conn.sql\"";
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"connect scott/tiger@\\\"jdbc:emulator\\\"\\nselect * from LSPF\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"arbori.oneLinerCommand\","
                        + "\"arguments\":[\"`oracle.dbtools.lsp.commands.sql.EstablishConnection` `[0,6)`\"]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"textDocument/completion\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + "},\"position\":{\"line\":1,\"character\":18}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didClose\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String text = out.toString(StandardCharsets.UTF_8);
        // one lens for the command (not one for each symbol of its node)
        assertEquals(2, text.split("\"title\": \"Establish Connection\"", -1).length, text);
        assertTrue(text.contains("\"id\":3,\"result\":\"OK\""), text);
        // The table was created as lspfruit, yet the offered label is upper case and matches the
        // prefix "LSPF"; it must be the first item.
        assertTrue(text.contains("\"id\":4,\"result\":{\"isIncomplete\":false,\"items\":[{\"label\":\"LSPFRUIT\"}"), text);
    }

    @Test
    void anEditThatDropsTheConnectDropsItsLens() throws Exception {
        String uri = "\"file:///tmp/lsp/edit.sql\"";
        // The first codeLens request sees the text with the connect line. The second comes after a
        // full-text change that removes it and must answer an empty array.
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"connect scott/tiger@\\\"jdbc:emulator\\\"\\nselect * from dual;\\n\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didChange\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"version\":2},\"contentChanges\":[{\"text\":\"select * from dual;\\n\"}]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didClose\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String text = out.toString(StandardCharsets.UTF_8);
        // The split count proves that a lens appeared only once, in the answer to request 2.
        assertEquals(2, text.split("\"title\": \"Establish Connection\"", -1).length, text);
        // the new text has no CONNECT: it answered the lens of the text before the edit
        assertTrue(text.contains("\"id\":3,\"result\":[]"), text);
    }

    @Test
    void queryRowsAsCsvQuoteAValueWithAComma() throws Exception {
        // The renderer is used directly on a ResultSet, without the protocol. The output has a
        // header line, then each row followed by a newline, and a value containing a comma is
        // wrapped in double quotes.
        try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement st = c.createStatement();
                java.sql.ResultSet rs = st.executeQuery("select 'plum, red' as name from dual")) {
            // it wrote plum, red: two columns in a one-column row
            assertEquals("NAME\n\"plum, red\"\n", new oracle.dbtools.lsp.LanguageServer(new LSP()).getRenderer().render(rs));
        }
    }

    @Test
    void completionOnTheEmptyLastLineOffersNames() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement st = c.createStatement()) {
            st.execute("create table lspfruit (name varchar(20))");
        } catch (java.sql.SQLException e) {
            // left by an earlier run
        }
        String uri = "\"file:///tmp/lsp/last.sql\"";
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"connect scott/tiger@\\\"jdbc:emulator\\\"\\nselect * from\\n\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"arbori.oneLinerCommand\","
                        + "\"arguments\":[\"`oracle.dbtools.lsp.commands.sql.EstablishConnection` `[0,6)`\"]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"textDocument/completion\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + "},\"position\":{\"line\":2,\"character\":0}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String text = out.toString(StandardCharsets.UTF_8);
        // it answered "String index out of range": the line's start is the text's end
        assertTrue(text.contains("\"id\":3,\"result\":{\"isIncomplete\":false,\"items\":[{\"label\":"), text);
    }

    @Test
    void hoverNamesTheTableAStatementReads() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement st = c.createStatement()) {
            st.execute("create table lsphover (name varchar(20))");
        } catch (java.sql.SQLException e) {
            // left by an earlier run
        }
        // The text below is a Java string holding JSON-escaped content, and it is used both for
        // the open and for the change.
        String uri = "\"file:///tmp/lsp/hover.sql\"";
        // the emulator's sessions are APP's: definition looks the name up under the connect's user
        String text = "connect app/tiger@\\\"jdbc:emulator\\\"\\nselect name from lsphover";
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"" + text + "\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"arbori.oneLinerCommand\","
                        + "\"arguments\":[\"`oracle.dbtools.lsp.commands.sql.EstablishConnection` `[0,6)`\"]}}")
                // the text parsed while the document has its connection (an edit) records the names it reads
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didChange\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + ",\"version\":2},\"contentChanges\":[{\"text\":\"" + text + "\"}]}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"textDocument/documentSymbol\",\"params\":{\"textDocument\":{\"uri\":" + uri + "}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"textDocument/hover\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + "},\"position\":{\"line\":1,\"character\":18}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"textDocument/definition\",\"params\":{\"textDocument\":{\"uri\":" + uri
                        + "},\"position\":{\"line\":1,\"character\":18}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LSP().run(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)), out);
        String answer = out.toString(StandardCharsets.UTF_8);
        // it answered null: nothing recorded the names
        assertTrue(answer.contains("\"id\":4,\"result\":{\"contents\":\"LSPHOVER   TABLE?\"}"), answer);
        // the table's DDL (GET_DDL's CLOB: the emulator's text was refused as one) in a new document beside it
        assertTrue(answer.contains("CREATE TABLE \\\"APP\\\".\\\"LSPHOVER\\\"") && answer.contains("\"id\":5,\"result\":{ \"uri\": \"file:///tmp/lsp/LSPHOVER.sql\""), answer);
    }

    @Test
    void theServerStartedAsAProgramEndsOnExit() throws Exception {
        // The same kind of exchange as the in-process tests, sent over a real process's standard
        // input.
        String in = frame("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"file:///tmp/lsp/a.sql\""
                        + ",\"languageId\":\"sql\",\"version\":1,\"text\":\"select * from dual;\\n\"}}}")
                + frame("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"shutdown\"}") + frame("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
        // The child JVM is found under java.home and gets this run's classpath, with LSP's class
        // as its main class. Its stderr is discarded so that nothing needs to read it.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                System.getProperty("java.class.path"), LSP.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // the input stays open: the exit message alone ends the server
            p.getOutputStream().write(in.getBytes(StandardCharsets.UTF_8));
            p.getOutputStream().flush();
            // waitFor returns false if the process is still alive after 60 seconds, which fails
            // the test with the message shown.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the server still runs after exit");
            // Stdout is read only after the process has ended, so readAllBytes gets everything and
            // returns at end of stream.
            assertTrue(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"id\":2,\"result\":null"));
        } finally {
            // This runs in finally so that a server that never ends does not outlive the test.
            p.destroyForcibly();
        }
    }
}
