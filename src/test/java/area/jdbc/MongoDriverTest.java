/*
 * Tests the MongoDB JDBC driver, found by its jdbc:mongodb URL and also run from the SqlCli
 * command line, against Server, a small wire-protocol server on the loopback address. Each test
 * starts a Server, connects to its port, runs shell-style statements such as
 * db.emp.find().limit(5) and checks the rows. Server answers every request from one fixed set of
 * two documents and records each decoded command in commands, so a test can later check what the
 * driver sent, such as a limit, a batchSize or a killCursors. Server's accept thread and
 * per-socket threads run alongside the test, so commands is read under the server's lock, which
 * answer also holds, and each test closes the listening socket in a finally block.
 */
package area.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonObjectId;
import org.bson.BsonString;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** The MongoDB JDBC driver (206) found by its URL, and from the command line, reading collections of a small wire-protocol server of the test's own. */
class MongoDriverTest {

    /** Answers the handshake, listCollections, collStats and find over 127.0.0.1 with one collection "emp" of two documents. */
    static final class Server implements Runnable {
        /**
         * Bound to a chosen or free port on the loopback address; closing it makes accept throw,
         * which ends run's loop, and this is how the tests stop the server.
         */
        final ServerSocket socket;
        /**
         * Every decoded command in arrival order, appended by answer under the server's lock;
         * tests read it inside synchronized (server) so they do not race the serving threads.
         */
        final List<BsonDocument> commands = new ArrayList<>();
        /**
         * The names listCollections returns; a test may replace the list before connecting, as the
         * table-pattern test does.
         */
        List<String> collections = List.of("emp");
        /**
         * Set to a nonzero value such as 42 before the find, and the reply tells the driver that
         * more batches remain on the server.
         */
        long cursorId = 0; // the find's cursor: 0 when its first batch is all

        Server() throws Exception {
            // Port 0 lets the operating system pick a free port, which tests read back through
            // socket.getLocalPort().
            this(0);
        }

        Server(int port) throws Exception {
            socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this, "mongo-wire");
            // A daemon thread, so a server that is still listening does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            // Each accepted socket gets its own daemon thread, so more than one client connection
            // can be answered at once.
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }

        void serve(Socket s) {
            // Handles one message per pass until readFully hits end of stream or any other
            // exception ends the thread; try-with-resources then closes the socket and its
            // streams.
            try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                DataInputStream din = new DataInputStream(in);
                while (true) {
                    // The 16-byte little-endian header: message length, request id, responseTo,
                    // then opCode.
                    byte[] head = new byte[16];
                    din.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    // The two relative reads leave the position at 8, so opCode is read absolutely
                    // at offset 12, skipping responseTo; a 100-byte message, for example, leaves
                    // an 84-byte body.
                    int len = h.getInt(), id = h.getInt(), opCode = h.getInt(8 + 4);
                    byte[] body = new byte[len - 16];
                    din.readFully(body);
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    // A legacy query body holds flags, a zero-terminated collection name, skip and
                    // return counts, then the command document, and its reply uses opCode 1.
                    if (opCode == 2004) { // legacy query: the first handshake
                        b.getInt();
                        // Skips the collection name's bytes up to and including its terminating
                        // zero byte.
                        while (b.get() != 0) {
                        }
                        b.getInt();
                        b.getInt();
                        out.write(reply(id, 1, answer(doc(b))));
                    } else { // OP_MSG: flags, then a kind 0 section
                        // The flag bits, then the one-byte section kind; the kind 0 section's
                        // document follows directly.
                        b.getInt();
                        b.get();
                        out.write(reply(id, 2013, answer(doc(b))));
                    }
                    out.flush();
                }
            } catch (Exception e) {
                // the client closed
            }
        }

        /**
         * Reads the BSON document at the buffer's position: its first int32 is its total length,
         * read without moving, then that many bytes, length included, are consumed and decoded.
         */
        static BsonDocument doc(ByteBuffer b) {
            int n = b.getInt(b.position());
            byte[] d = new byte[n];
            b.get(d);
            return new RawBsonDocument(d).decode(new BsonDocumentCodec());
        }

        /**
         * The first key names the command and picks the reply; any other command, such as
         * killCursors, gets just {ok: 1}.
         */
        synchronized BsonDocument answer(BsonDocument cmd) {
            commands.add(cmd);
            String name = cmd.getFirstKey();
            BsonDocument r = new BsonDocument("ok", new BsonInt32(1));
            // The handshake reply claims a writable primary with wire versions 0 to 17, so the
            // driver can use the server as a single node.
            if (name.equalsIgnoreCase("hello") || name.equalsIgnoreCase("isMaster")) {
                r.append("isWritablePrimary", new org.bson.BsonBoolean(true)).append("ismaster", new org.bson.BsonBoolean(true))
                        .append("maxWireVersion", new BsonInt32(17)).append("minWireVersion", new BsonInt32(0))
                        .append("maxBsonObjectSize", new BsonInt32(16777216)).append("maxMessageSizeBytes", new BsonInt32(48000000));
            } else if (name.equals("listCollections")) {
                // One document per name in collections, all in a first batch whose cursor id is 0.
                r.append("cursor", cursor("test.$cmd.listCollections", collections.stream()
                        .map(c -> new BsonDocument("name", new BsonString(c)).append("type", new BsonString("collection"))).toArray(BsonDocument[]::new)));
            } else if (name.equals("collStats")) {
                // The count is always 2, matching the fixed documents, and the fields' order, ok
                // then ns then count, is what the stats test compares as JSON text.
                r.append("ns", new BsonString("test." + cmd.getString("collStats").getValue())).append("count", new BsonInt32(2));
            } else if (name.equals("find")) {
                BsonDocument filter = cmd.getDocument("filter", new BsonDocument());
                List<BsonDocument> rows = new ArrayList<>();
                // Each row is an id digit, ename and deptno; the digit follows 23 zeros to make a
                // 24-hex-digit ObjectId, so BLAKE's id ends in 2.
                for (String[] e : new String[][] {{"1", "KING", "10"}, {"2", "BLAKE", "30"}}) {
                    BsonDocument d = new BsonDocument("_id", new BsonObjectId(new ObjectId("00000000000000000000000" + e[0])))
                            .append("ename", new BsonString(e[1])).append("deptno", new BsonInt32(Integer.parseInt(e[2])));
                    // A document passes when each filter entry equals its field, so an empty
                    // filter keeps both; a filter on the _id ending in 2 keeps BLAKE only. limit
                    // and batchSize are not applied here, only recorded in commands.
                    if (filter.entrySet().stream().allMatch(f -> f.getValue().equals(d.get(f.getKey())))) {
                        rows.add(d);
                    }
                }
                r.append("cursor", cursor("test." + cmd.getString("find").getValue(), rows.toArray(new BsonDocument[0])));
                // Replaces the id 0 that cursor sets with cursorId, so a test can make the driver
                // see an open cursor.
                r.getDocument("cursor").put("id", new BsonInt64(cursorId));
            }
            return r;
        }

        static BsonDocument cursor(String ns, BsonDocument... batch) {
            // A cursor id of 0 tells the driver the first batch is the whole result.
            return new BsonDocument("id", new BsonInt64(0)).append("ns", new BsonString(ns)).append("firstBatch", new BsonArray(List.of(batch)));
        }

        static byte[] reply(int to, int opCode, BsonDocument doc) {
            // The document's encoded bytes, copied out of the raw document's buffer from its
            // position to its limit.
            ByteBuffer d = new RawBsonDocument(doc, new BsonDocumentCodec()).getByteBuffer().asNIO();
            byte[] bytes = new byte[d.remaining()];
            d.get(bytes);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The part between header and document: 20 bytes for opCode 1 (responseFlags, a 64-bit
            // cursorID, startingFrom, numberReturned of 1) or 5 for OP_MSG (flag bits, then
            // section kind 0).
            ByteBuffer pre = ByteBuffer.allocate(opCode == 1 ? 20 : 5).order(ByteOrder.LITTLE_ENDIAN);
            if (opCode == 1) {
                pre.putInt(0).putLong(0).putInt(0).putInt(1);
            } else {
                pre.putInt(0).put((byte) 0);
            }
            body.writeBytes(pre.array());
            body.writeBytes(bytes);
            ByteBuffer m = ByteBuffer.allocate(16 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
            // The length counts the header itself; responseTo carries the request's id so the
            // driver pairs the reply with its request, and to + 1000 serves as a distinct request
            // id for the reply.
            m.putInt(16 + body.size()).putInt(to + 1000).putInt(to).putInt(opCode).put(body.toByteArray());
            return m.array();
        }
    }

    /**
     * Runs each kind of statement on one connection: the collection list, table metadata, a
     * limited find, find as one array, stats, an empty limit and a find by _id.
     */
    @Test
    void collectionsAndDocumentsAreReadThroughJdbc() throws Exception {
        Server server = new Server();
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test");
                Statement st = conn.createStatement()) {
            // The catalog is the database named in the URL's path.
            assertEquals("test", conn.getCatalog());
            try (ResultSet rs = st.executeQuery("db.getCollectionNames()")) {
                assertTrue(rs.next());
                assertEquals("emp", rs.getString(1));
                assertFalse(rs.next());
            }
            // The pattern e% matches emp, the only collection.
            try (ResultSet rs = conn.getMetaData().getTables(null, null, "e%", null)) {
                assertTrue(rs.next());
                assertEquals("emp", rs.getObject("TABLE_NAME"));
                assertEquals("emp", rs.getString(3)); // by its index too (a NullPointerException)
            }
            try (ResultSet rs = st.executeQuery("db.emp.find().limit(5)")) {
                List<String> names = new ArrayList<>();
                while (rs.next()) {
                    names.add(String.valueOf(rs.getObject("ename")));
                }
                // Both documents in the server's order, since limit(5) exceeds the two rows.
                assertEquals(List.of("KING", "BLAKE"), names);
            }
            try (ResultSet rs = st.executeQuery("db.emp.find().toArray()")) {
                assertTrue(rs.next());
                String json = rs.getString(1);
                // toArray() gives one row whose first column is the whole result as one JSON
                // array.
                assertTrue(json.startsWith("[") && json.contains("\"KING\"") && json.contains("\"BLAKE\""), json);
                assertFalse(rs.next());
            }
            try (ResultSet rs = st.executeQuery("db.emp.stats()")) { // the collection's statistics, as one JSON column
                assertEquals("json", rs.getMetaData().getColumnName(1));
                assertTrue(rs.next());
                assertEquals("{\"ok\": 1, \"ns\": \"test.emp\", \"count\": 2}", rs.getString(1));
            }
            // the copy's statement for no rows (the migration's MongoDB copy writes .limit(-2))
            try (ResultSet rs = st.executeQuery("db.emp.find().limit(-2)")) {
                // Server ignores limit and still returns both documents, so the empty result comes
                // from the driver.
                assertFalse(rs.next());
            }
            try (ResultSet rs = st.executeQuery("db.emp.find({ _id: {ObjectId(\"000000000000000000000002\")}})")) {
                assertTrue(rs.next());
                // The _id criteria reach Server's equality filter, which leaves only BLAKE.
                assertEquals("BLAKE", rs.getObject("ename"));
                assertFalse(rs.next());
            }
        } finally {
            server.socket.close();
        }
        // Read under the server's lock, which answer holds while appending.
        synchronized (server) {
            // limit(5) reached the server as the find command's limit field; a missing limit reads
            // as 0 and fails the match.
            assertTrue(server.commands.stream().anyMatch(c -> c.containsKey("find") && c.getInt32("limit", new BsonInt32(0)).getValue() == 5));
        }
        // a URL without a port: MongoDB's default one
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1/test")) {
            assertEquals("test", conn.getCatalog());
        }
    }

    /** A result set closed before its last row closes the server's cursor (it was left open). */
    @Test
    void closingAResultSetEarlyClosesTheServersCursor() throws Exception {
        Server server = new Server();
        // A nonzero cursor id in the find reply leaves the cursor open on the server after the
        // first batch.
        server.cursorId = 42;
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test");
                ResultSet rs = conn.createStatement().executeQuery("db.emp.find()")) {
            assertTrue(rs.next());
            // Closed after one of the two rows, while the cursor is still open.
            rs.close();
            synchronized (server) {
                assertTrue(server.commands.stream().anyMatch(c -> c.containsKey("killCursors")), server.commands::toString);
            }
        } finally {
            server.socket.close();
        }
    }

    /** A table name pattern's % and _ are its only wild cards: a mixed-case name with brackets lists itself (it was read as a regular expression). */
    @Test
    void aTableNamePatternMatchesNamesAsWritten() throws Exception {
        Server server = new Server();
        server.collections = List.of("Emp(Hist)", "Emp1Hist", "emp");
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test")) {
            // Each pair is a pattern and the names expected: Emp(Hist) matches only itself, its
            // brackets literal; Emp_Hist's _ stands for one character, so it matches Emp1Hist but
            // not the nine-character Emp(Hist); Emp% matches both Emp names but not lowercase emp.
            for (String[] c : new String[][] {{"Emp(Hist)", "[Emp(Hist)]"}, {"Emp_Hist", "[Emp1Hist]"}, {"Emp%", "[Emp(Hist), Emp1Hist]"}}) {
                List<String> names = new ArrayList<>();
                try (ResultSet rs = conn.getMetaData().getTables(null, null, c[0], null)) {
                    while (rs.next()) {
                        names.add(String.valueOf(rs.getObject("TABLE_NAME")));
                    }
                }
                // The pattern is the failure message, so a failure names the case that broke.
                assertEquals(c[1], names.toString(), c[0]);
            }
        } finally {
            server.socket.close();
        }
    }

    /** A call chained after a space, as the shell allows, is read: find's criteria ran on past its parenthesis (an ArrayIndexOutOfBoundsException). */
    @Test
    void aLimitChainedAfterASpaceIsSent() throws Exception {
        Server server = new Server();
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test");
                ResultSet rs = conn.createStatement().executeQuery("db.emp.find() .limit(1)")) {
            assertTrue(rs.next());
            // limit(1) leaves only the first document, KING.
            assertEquals("KING", rs.getObject("ename"));
        } finally {
            server.socket.close();
        }
        synchronized (server) {
            // The chained limit reached the server as limit 1.
            assertTrue(server.commands.stream().anyMatch(c -> c.containsKey("find") && c.getInt32("limit", new BsonInt32(0)).getValue() == 1));
        }
    }

    /** A find read as one array keeps its criteria and the fetch size (the whole collection was read again); a row's column is read by its index alone (a NullPointerException). */
    @Test
    void aFindAsOneArrayKeepsItsCriteriaAndAColumnIsReadByIndex() throws Exception {
        Server server = new Server();
        try (Connection conn = DriverManager.getConnection("jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test");
                Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("db.emp.find({ _id: {ObjectId(\"000000000000000000000002\")}}).toArray()")) {
                assertTrue(rs.next());
                String json = rs.getString(1);
                // The criteria keep BLAKE and drop KING in the single array row.
                assertTrue(json.contains("\"BLAKE\"") && !json.contains("\"KING\""), json);
            }
            try (ResultSet rs = st.executeQuery("db.emp.find()")) {
                assertTrue(rs.next());
                // A plain find row's column 1, read by index alone, holds text containing KING.
                assertTrue(rs.getString(1).contains("KING"));
            }
        } finally {
            server.socket.close();
        }
        synchronized (server) {
            // The find carried a batchSize of 10 to the server.
            assertTrue(server.commands.stream().anyMatch(c -> c.containsKey("find") && c.getInt32("batchSize", new BsonInt32(0)).getValue() == 10));
        }
    }

    @Test
    void theCommandLineRunsTheDriversStatements() throws Exception {
        Server server = new Server();
        try {
            // The script connects with the /@ form and an empty user, then runs one find ended by
            // a semicolon.
            String in = "connect /@jdbc:mongodb://127.0.0.1:" + server.socket.getLocalPort() + "/test\ndb.emp.find().limit(5);\n";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The -s and /nolog arguments start the command line with no connection; everything it
            // prints goes to out.
            new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            String text = out.toString(StandardCharsets.UTF_8);
            // Each document is printed as JSON, so both enames appear as JSON fields.
            assertTrue(text.contains("\"ename\": \"KING\"") && text.contains("\"ename\": \"BLAKE\""), text);
        } finally {
            server.socket.close();
        }
    }

    /** Nothing listening where the URL points: the command line says the driver's failure (it printed nothing), and the same statement reads the rows once a server listens there. */
    @Test
    void aStatementWithNothingListeningSaysSoAndRunsOnceTheServerIsUp() throws Exception {
        int port;
        // Binds a free port and releases it at once, so nothing listens there when the CLI
        // connects.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        java.io.PipedOutputStream typed = new java.io.PipedOutputStream();
        // The pipe feeds the CLI's input from this thread, so later statements can be typed after
        // the first output is checked.
        java.io.PipedInputStream in = new java.io.PipedInputStream(typed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // run blocks reading the pipe until exit, so the CLI runs on its own daemon thread.
        Thread cli = new Thread(() -> new SqlCli(out).run(new String[] { "-s", "/nolog" }, in));
        cli.setDaemon(true);
        cli.start();
        typed.write(("set timing on\nconnect /@jdbc:mongodb://127.0.0.1:" + port + "/test\ndb.emp.find().limit(5);\n").getBytes(StandardCharsets.UTF_8));
        typed.flush();
        long end = System.currentTimeMillis() + 60_000; // the driver waits 30 s for a server
        // Polls every 200 ms until the error report appears or 60 s pass, twice the driver's wait.
        while (!out.toString(StandardCharsets.UTF_8).contains("Error report") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // The driver's failure is printed: the connection to the unused port was refused.
        assertTrue(text.contains("Error report") && text.contains("Connection refused"), text);
        // A server on the same port, so the unchanged URL now reaches it.
        Server server = new Server(port);
        try {
            // The same statement again, then exit so the CLI's run returns and join can end early.
            typed.write("db.emp.find().limit(5);\nexit\n".getBytes(StandardCharsets.UTF_8));
            typed.flush();
            // Waits at most 60 s; the assertions below run either way.
            cli.join(60_000);
            text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.contains("\"ename\": \"KING\""), text);
            // under SET TIMING ON the failure's time is shown too, as the rows' (it showed the rows' only)
            assertEquals(2, text.split("Elapsed: ", -1).length - 1, text);
        } finally {
            server.socket.close();
            typed.close();
        }
    }
}
