/*
 * Runs the command-line program with -mcp on its own thread, feeds it newline-delimited JSON-RPC
 * requests through a pipe, and collects each line it writes into a queue. Every test calls start,
 * which sends initialize and checks the answer. The test then sends notifications and tools/call
 * requests and checks the text content of the answers. The answer method matches answers to
 * requests by id, buffering lines that arrive out of order in early. Closing the client pipe ends
 * the server's input, after which the tests join the thread; some also check its exit code, which
 * is kept in code.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The MCP server of -mcp: an MCP client's messages over the start's input, its answers over the
 * output (JSON-RPC, a message a line).
 */
class McpServerTest {

    private final ObjectMapper json = new ObjectMapper();
    /**
     * The output stream in start fills this queue on the server thread, and the test thread takes
     * from it. The blocking queue passes lines safely between the two threads.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Each parsed answer stays here even after it has been returned, so asking for the same id
     * twice works, as the schema test does with answer(2).
     */
    private final List<JsonNode> early = new ArrayList<>();

    /** The answer to the request of the id (answers may come in another order). */
    private JsonNode answer(int id) throws Exception {
        // The loop first scans the buffered answers; if none matches, it waits for the next line,
        // parses and stores it, and scans again.
        while (true) {
            for (JsonNode n : early) {
                // A message without an id reads as -1, so a notification never matches any request
                // id, since the ids used here start at 1.
                if (n.path("id").asInt(-1) == id) {
                    return n;
                }
            }
            // poll returns null after 60 seconds without a line, and the next assertion then
            // fails, naming the request that got no answer.
            String line = lines.poll(60, TimeUnit.SECONDS);
            assertNotNull(line, "no answer to request " + id);
            early.add(json.readTree(line));
        }
    }

    /**
     * The exit code is held in a one-element array so the server thread's lambda can assign it. It
     * stays -1 until run returns.
     */
    private final int[] code = { -1 };

    /** The server started with the arguments, its input the client's end; initialized. */
    private Thread start(PipedOutputStream client, String... args) throws Exception {
        // The server reads whatever the client end writes, through a pipe buffer of 1 << 16 =
        // 65536 bytes.
        PipedInputStream in = new PipedInputStream(client, 1 << 16);
        // Bytes are held until a newline, so a multi-byte UTF-8 character is decoded whole. Only
        // write(int) is overridden; OutputStream's array writes fall back to it one byte at a
        // time.
        OutputStream out = new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            // The method is synchronized so that bytes from concurrent writers cannot interleave
            // inside one buffered line.
            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    lines.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        };
        // run's return value is stored as the exit code when the server ends.
        Thread server = new Thread(() -> code[0] = new SqlCli(out).run(args, in));
        server.start();
        // start waits for the answer to this initialize and checks the server name, so every test
        // begins with an initialized server.
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"protocolVersion\":\"2024-11-05\","
                + "\"capabilities\":{},\"clientInfo\":{\"name\":\"test-client\",\"version\":\"1.0\"}}}");
        assertEquals("sqlcl-mcp-server", answer(1).path("result").path("serverInfo").path("name").asText());
        return server;
    }

    @Test
    void answersInitializeToolsListAndToolsCall() throws Exception {
        PipedOutputStream client = new PipedOutputStream();
        // "/nolog" starts the server without a connection.
        Thread server = start(client, "-mcp", "/nolog");
        send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/list\"}");
        List<String> tools = new ArrayList<>();
        answer(2).path("result").path("tools").forEach(t -> tools.add(t.path("name").asText()));
        // containsAll allows the server to offer more tools than the ones listed.
        assertTrue(tools.containsAll(List.of("list-connections", "connect", "disconnect", "run-sqlcl", "run-sql",
                "schema-information", "run-sql-async")), tools.toString());
        // run-sql before a connection: the tool's own answer, before its audit log (which needs the connection)
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sql\",\"arguments\":"
                + "{\"sql\":\"select 1 from dual\",\"model\":\"m\"}}}");
        // Id 4 is sent before id 3; answer matches by id, so this order does not matter.
        assertEquals("Not connected.", answer(4).path("result").path("content").get(0).path("text").asText());
        // the commands run in a copy of the server's context: it connects to the emulator, shows the user and queries it
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sqlcl\",\"arguments\":"
                + "{\"sqlcl\":\"connect scott/tiger@jdbc:emulator\\nshow user\\nselect 6*7 as answer from sysibm.sysdummy1;\",\"model\":\"m\"}}}");
        JsonNode result = answer(3).path("result");
        assertFalse(result.path("isError").asBoolean(), result.toString());
        // The query's column header is quoted and its value is 6*7 = 42 on the next line.
        assertTrue(result.path("content").get(0).path("text").asText().contains("\"ANSWER\"\n42"), result.toString());
        assertTrue(result.path("content").get(0).path("text").asText().contains("USER is \"APP\""), result.toString()); // a command's own output
        // Closing the pipe ends the server's input; an exit code of 0 shows that the run ended
        // normally.
        client.close();
        server.join(60_000);
        assertEquals(0, code[0]);
    }

    /** run-sql on the start's emulator connection first writes the audit log (a table made by a block), then answers the rows */
    @Test
    void runSqlOnTheEmulatorWritesTheAuditLog() throws Exception {
        PipedOutputStream client = new PipedOutputStream();
        // This time the server starts already connected to the emulator URL.
        Thread server = start(client, "-mcp", "scott/tiger@jdbc:emulator");
        send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        // Each call queries log rows for its own model name. The assertion below finds the
        // statement of this very call, so its log row must already be written when the query reads
        // the table.
        for (int id = 2; id <= 3; id++) { // the second call finds the log table made (ORA-00955, handled by the block)
            send(client, "{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"method\":\"tools/call\",\"params\":{\"name\":\"run-sql\","
                    + "\"arguments\":{\"sql\":\"select model, end_point_name, log_message from dbtools$mcp_log where model = 'model-" + id
                    + "'\",\"model\":\"model-" + id + "\"}}}");
            JsonNode result = answer(id).path("result");
            assertFalse(result.path("isError").asBoolean(), result.toString());
            // Only one content item comes back.
            assertEquals(1, result.path("content").size(), result.toString());
            // the logged statement (a CLOB) is shown as its text
            assertTrue(result.path("content").get(0).path("text").asText().contains("\"model-" + id + "\",\"run-sql\",\"select /* LLM in use is model-"
                    + id + " */ model"), result.toString());
        }
        client.close();
        server.join(60_000);
        assertEquals(0, code[0]);
    }

    /** run-sql's DDL answers its feedback; schema-information then lists the table's columns in their order (LISTAGG .. WITHIN GROUP) */
    @Test
    void schemaInformationListsTheTablesColumns() throws Exception {
        PipedOutputStream client = new PipedOutputStream();
        Thread server = start(client, "-mcp", "scott/tiger@jdbc:emulator");
        send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        // This call passes no model argument.
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sql\",\"arguments\":{\"sql\":"
                + "\"create table mcp_info (c1 int, c2 varchar2(9), c3 int, c4 int, c5 int, c6 int, c7 int, c8 int, c9 int, c10 date)\"}}}");
        // answer(2) is called twice; the second call finds the answer already buffered in early.
        assertTrue(answer(2).path("result").path("content").get(0).path("text").asText().contains("Table created."), answer(2).toString());
        // the model's comment after the first word: CREATE /* .. */ OR REPLACE VIEW is the emulator's too
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sql\",\"arguments\":{\"sql\":"
                + "\"create or replace view mcp_info_v as select c1 from mcp_info\"}}}");
        assertTrue(answer(3).path("result").path("content").get(0).path("text").asText().contains("View created."), answer(3).toString());
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"tools/call\",\"params\":{\"name\":\"schema-information\",\"arguments\":{}}}");
        JsonNode result = answer(4).path("result");
        assertFalse(result.path("isError").asBoolean(), result.toString());
        // The column list is in the second content item (index 1), in column order, with each type
        // as the server reports it.
        assertTrue(result.path("content").get(1).path("text").asText().contains("\"MCP_INFO\",\"C1 INTEGER, C2 VARCHAR, C3 INTEGER, C4 INTEGER, "
                + "C5 INTEGER, C6 INTEGER, C7 INTEGER, C8 INTEGER, C9 INTEGER, C10 DATE\""), result.toString());
        client.close();
        server.join(60_000);
    }

    /** after disconnect a statement of run-sqlcl is not logged in (SP2-0640), as after DISCONNECT; it answered an NPE's text */
    @Test
    void aStatementAfterDisconnectIsNotConnected() throws Exception {
        PipedOutputStream client = new PipedOutputStream();
        Thread server = start(client, "-mcp", "scott/tiger@jdbc:emulator");
        send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        // Disconnect is sent first, so the run-sqlcl call that follows has no connection.
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/call\",\"params\":{\"name\":\"disconnect\",\"arguments\":{\"model\":\"m\"}}}");
        assertEquals("Disconnected.", answer(2).path("result").path("content").get(0).path("text").asText());
        send(client, "{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sqlcl\",\"arguments\":"
                + "{\"sqlcl\":\"select 1 from dual;\",\"model\":\"m\"}}}");
        assertTrue(answer(3).path("result").path("content").get(0).path("text").asText().contains("SP2-0640: Not connected"), answer(3).toString());
        client.close();
        server.join(60_000);
    }

    /** run-sql-async's cancel of a running job answers the cancel's message; it answered an error (a NullPointerException's text) */
    @Test
    void cancellingARunningJobAnswersItsMessage() throws Exception {
        PipedOutputStream client = new PipedOutputStream();
        Thread server = start(client, "-mcp", "scott/tiger@jdbc:emulator");
        send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        // The template takes the request id, the async command, and either the task text or a job
        // id.
        String call = "{\"jsonrpc\":\"2.0\",\"id\":%d,\"method\":\"tools/call\",\"params\":{\"name\":\"run-sql-async\",\"arguments\":"
                + "{\"command\":\"%s\",\"task\":\"%s\",\"model\":\"m\"}}}";
        // The submitted job sleeps for 5 seconds, so it is still running when the cancel arrives.
        send(client, String.format(call, 2, "submit", "host sleep 5"));
        // All non-digit characters are stripped from the submit answer, which assumes the only
        // digits in it are the job's id.
        String id = answer(2).path("result").path("content").get(0).path("text").asText().replaceAll("\\D", "");
        send(client, String.format(call, 3, "cancel", id));
        JsonNode result = answer(3).path("result");
        assertFalse(result.path("isError").asBoolean(), result.toString());
        assertEquals("The job is cancelled.", result.path("content").get(0).path("text").asText());
        client.close();
        server.join(60_000);
    }

    /**
     * a new user's session: started without a connection (not logged in: SP2-0640), list-connections, connect to a saved
     * one, a failing and a good run-sql, disconnect
     */
    @Test
    void connectsToASavedConnectionAndRunsSql(@TempDir Path home) throws Exception {
        // user.home is pointed at a temporary directory so the connection is saved into a fresh
        // home. The old value is restored in finally, even if the test fails.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // nanoTime makes the saved connection's name unique for each run.
        String name = "mcp" + System.nanoTime();
        try {
            // A separate silent run with /nolog saves the named connection and its password before
            // the server starts; its output is discarded.
            new SqlCli(new ByteArrayOutputStream()).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(
                    ("conn -save " + name + " -savepwd scott/tiger@jdbc:emulator\n").getBytes(StandardCharsets.UTF_8)));
            PipedOutputStream client = new PipedOutputStream();
            // No connection arguments are given, so the first call finds no connection.
            Thread server = start(client, "-mcp");
            send(client, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
            // The calls are made in this order, and each depends on the state left by the one
            // before: not connected, listed, connected, a failing query, a good query,
            // disconnected.
            String[] calls = { "\"run-sqlcl\",\"arguments\":{\"sqlcl\":\"show user\",\"model\":\"m\"}",
                    "\"list-connections\",\"arguments\":{\"model\":\"m\"}",
                    "\"connect\",\"arguments\":{\"connection_name\":\"" + name + "\",\"model\":\"m\"}",
                    "\"run-sql\",\"arguments\":{\"sql\":\"select * from no_such_table\",\"model\":\"m\"}",
                    "\"run-sql\",\"arguments\":{\"sql\":\"select 6*7 as answer from dual\",\"model\":\"m\"}",
                    "\"disconnect\",\"arguments\":{\"model\":\"m\"}" };
            // expected[i] must appear in the answer to calls[i], which is sent with id i + 2
            // because id 1 was used by initialize.
            String[] expected = { "SP2-0640: Not connected", name, "Successfully connected to: **" + name + "**", "ORA-00942", "\"ANSWER\"\n42", "Disconnected." };
            for (int i = 0; i < calls.length; i++) {
                send(client, "{\"jsonrpc\":\"2.0\",\"id\":" + (i + 2) + ",\"method\":\"tools/call\",\"params\":{\"name\":" + calls[i] + "}}");
                JsonNode result = answer(i + 2).path("result");
                assertFalse(result.path("isError").asBoolean(), result.toString());
                assertTrue(result.path("content").get(0).path("text").asText().contains(expected[i]), result.toString());
            }
            client.close();
            server.join(60_000);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /**
     * Each message is one line. The flush pushes it through the pipe so the server can read it at
     * once.
     */
    private static void send(OutputStream client, String message) throws IOException {
        client.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        client.flush();
    }
}
