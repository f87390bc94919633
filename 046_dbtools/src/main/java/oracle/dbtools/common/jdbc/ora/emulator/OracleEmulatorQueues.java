/*
 * Emulates the DBMS_AQADM and DBMS_AQ routines on JavaDB by storing every queue table, queue,
 * subscriber, agent and message as rows in the DICTIONARY schema. A block either evaluates agent
 * and HEXTORAW expressions through value, or hands a routine and its named arguments to call. call
 * first makes sure the tables exist, then chooses a helper by the routine's last name part. Every
 * queue routine resolves its queue through name and queue into a ten-element row array, whose
 * positions the later helpers read. Every write goes through update, on the caller's connection
 * and so in its transaction.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The queue packages on the emulator, as a block calls them by their arguments' names (the AQ command's, 200
 * aqQueries.xml): DBMS_AQADM's queue tables, queues (sharded and transactional event queues too, each in a queue table
 * of its name), subscribers and agents, and DBMS_AQ's ENQUEUE and DEQUEUE. JavaDB has no queues: they are kept in the
 * dictionary's own tables QUEUE_TABLES, QUEUES, QUEUE_SUBSCRIBERS, AQ_AGENTS and QUEUE_MESSAGES, which its views
 * ALL_QUEUE_TABLES, ALL_QUEUES (and USER_) and DBA_AQ_AGENTS read. A message's payload is kept as text: a RAW's as
 * its hex, a JSON value's as its JSON text. A queue table of multiple consumers gives each subscriber a copy of a
 * message (by its consumer name); a message waits its delay, and once its expiration has passed it moves to its
 * exception queue (the queue table's AQ$_name_E by default). A dequeue waits (FOREVER: until a message comes), browses
 * (it stays) or removes (kept as PROCESSED while the queue's retention is set); each dequeue reads from the first
 * message, and its visibility is the caller's transaction's, as an enqueue's.
 */
final class OracleEmulatorQueues {

    /** A routine of the queue packages (lower case, as the block names it). */
    static final Pattern ROUTINE = Pattern.compile("(?:sys\\.)?dbms_aq(?:adm)?\\.\\w+");

    /** An agent (SYS.AQ$_AGENT(name, address, protocol)) or a RAW from its hex text, as the blocks write them. */
    static final Pattern EXPRESSION = Pattern.compile("(?is)(?:sys\\.)?(aq\\$_agent|hextoraw)\\s*\\((.*)\\)");

    /** The block's value of an expression. */
    interface Values {
        /**
         * Evaluates one argument's text in the calling block; value calls it once for each
         * comma-separated argument.
         */
        Object of(String expression) throws SQLException;
    }

    /**
     * Has a trailing dot so it can be put straight before a table or view name in each statement.
     */
    private static final String SCHEMA = "DICTIONARY.";

    /**
     * The column type for owner, queue, queue table, consumer and agent names.
     */
    private static final String NAME = "VARCHAR(128)";

    /**
     * Runs in this order: the tables come first because the views select from them.
     * QUEUE_MESSAGES.STATE holds 0 for a message ready now, 1 for one enqueued with a delay, 2 for
     * one dequeued and kept for retention, and 3 for one moved to an exception queue. SEQ is an
     * identity, so it grows with each insert and stands in for enqueue order.
     */
    private static final String[] DDL = {
        "CREATE TABLE " + SCHEMA + "QUEUE_TABLES (OWNER " + NAME + " NOT NULL, QUEUE_TABLE " + NAME + " NOT NULL, TYPE VARCHAR(7), "
                + "OBJECT_TYPE VARCHAR(261), SORT_ORDER VARCHAR(22), RECIPIENTS VARCHAR(8), MESSAGE_GROUPING VARCHAR(13), "
                + "COMPATIBLE VARCHAR(6), PRIMARY_INSTANCE INT, SECONDARY_INSTANCE INT, OWNER_INSTANCE INT, USER_COMMENT VARCHAR(2000), "
                + "SECURE VARCHAR(3), PRIMARY KEY (OWNER, QUEUE_TABLE))",
        "CREATE TABLE " + SCHEMA + "QUEUES (OWNER " + NAME + " NOT NULL, NAME " + NAME + " NOT NULL, QUEUE_TABLE " + NAME + " NOT NULL, "
                + "QID INT GENERATED ALWAYS AS IDENTITY, QUEUE_TYPE VARCHAR(20), MAX_RETRIES INT, RETRY_DELAY INT, ENQUEUE_ENABLED VARCHAR(7), "
                + "DEQUEUE_ENABLED VARCHAR(7), RETENTION VARCHAR(40), USER_COMMENT VARCHAR(2000), NETWORK_NAME " + NAME + ", "
                + "SHARDED VARCHAR(5), PRIMARY KEY (OWNER, NAME))",
        "CREATE TABLE " + SCHEMA + "QUEUE_SUBSCRIBERS (OWNER " + NAME + " NOT NULL, QUEUE_NAME " + NAME + " NOT NULL, QUEUE_TABLE " + NAME
                + ", CONSUMER_NAME " + NAME + " NOT NULL, ADDRESS VARCHAR(1024), PROTOCOL INT, TRANSFORMATION VARCHAR(261), "
                + "DELIVERY_MODE VARCHAR(22), QUEUE_TO_QUEUE VARCHAR(5), RULE VARCHAR(4000))",
        "CREATE TABLE " + SCHEMA + "AQ_AGENTS (AGENT_NAME " + NAME + " PRIMARY KEY, HTTP_ENABLED VARCHAR(4), SMTP_ENABLED VARCHAR(4))",
        "CREATE TABLE " + SCHEMA + "QUEUE_MESSAGES (SEQ BIGINT GENERATED ALWAYS AS IDENTITY, OWNER " + NAME + " NOT NULL, Q_NAME " + NAME
                + " NOT NULL, MSGID CHAR(32) NOT NULL, CONSUMER_NAME " + NAME + ", CORRID VARCHAR(128), PRIORITY INT, STATE INT, DELAY INT, "
                + "EXPIRATION INT, ENQ_TIME TIMESTAMP, DEQ_TIME TIMESTAMP, RETRY_COUNT INT, EXCEPTION_QUEUE " + NAME + ", SENDER_NAME "
                + NAME + ", ORIGINAL_MSGID CHAR(32), DELIVERY_MODE INT, USER_DATA CLOB)",
        "CREATE VIEW " + SCHEMA + "ALL_QUEUE_TABLES AS SELECT * FROM " + SCHEMA + "QUEUE_TABLES",
        "CREATE VIEW " + SCHEMA + "USER_QUEUE_TABLES AS SELECT QUEUE_TABLE, TYPE, OBJECT_TYPE, SORT_ORDER, RECIPIENTS, MESSAGE_GROUPING, "
                + "COMPATIBLE, PRIMARY_INSTANCE, SECONDARY_INSTANCE, OWNER_INSTANCE, USER_COMMENT, SECURE FROM " + SCHEMA
                + "QUEUE_TABLES WHERE OWNER = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + "ALL_QUEUES AS SELECT * FROM " + SCHEMA + "QUEUES",
        "CREATE VIEW " + SCHEMA + "USER_QUEUES AS SELECT NAME, QUEUE_TABLE, QID, QUEUE_TYPE, MAX_RETRIES, RETRY_DELAY, ENQUEUE_ENABLED, "
                + "DEQUEUE_ENABLED, RETENTION, USER_COMMENT, NETWORK_NAME, SHARDED FROM " + SCHEMA + "QUEUES WHERE OWNER = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + "DBA_AQ_AGENTS AS SELECT * FROM " + SCHEMA + "AQ_AGENTS",
    };

    /**
     * Supplies the 16 random bytes of each message id, which hex turns into the 32 characters that
     * MSGID CHAR(32) holds.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private OracleEmulatorQueues() {
    }

    /** Makes the queues' tables and views where the database has them not yet. */
    static void create(Connection conn) throws SQLException {
        // The dictionary's own setup runs first. Then make runs the DDL only when the probe finds
        // no DICTIONARY.QUEUE_MESSAGES table, so repeated calls create nothing twice.
        OracleEmulatorDictionary.create(conn);
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'DICTIONARY' AND t.TABLENAME = 'QUEUE_MESSAGES'", (own, st) -> {
                    // Each statement runs in array order on the statement that make supplies.
                    for (String ddl : DDL) {
                        st.executeUpdate(ddl);
                    }
                });
    }

    /** An agent (its name, address and protocol) or a RAW (its hex). */
    static Object value(Matcher expression, Values values) throws SQLException {
        // Each comma-separated argument is evaluated by the block, so an agent's name, address and
        // protocol come back as evaluated values.
        List<Object> args = new ArrayList<Object>();
        for (String arg : OracleEmulatorBlock.split(expression.group(2), ',')) {
            args.add(values.of(arg));
        }
        // HEXTORAW yields the hex of its first argument, or null for a null argument, so
        // HEXTORAW('abc') gives "0ABC". AQ$_AGENT yields the argument list itself, which
        // subscriber reads by position (0 name, 1 address, 2 protocol) and enqueue reads as
        // sender_id.
        return expression.group(1).equalsIgnoreCase("hextoraw") ? args.get(0) == null ? null : hex(args.get(0)) : args;
    }

    /**
     * Runs a routine of the queue packages with its arguments by name (a record's fields as a map, an agent as its
     * list); its OUT arguments' values by name (a record's as a map of its fields).
     */
    static Map<String, Object> call(Connection conn, String routine, Map<String, Object> args) throws SQLException {
        // Runs before any dictionary query, so the first queue call in a database creates the
        // tables it then reads.
        create(conn);
        Map<String, Object> out = new HashMap<String, Object>();
        // Keeps only the text after the last dot, so "sys.dbms_aqadm.create_queue" selects
        // "create_queue". The case labels are lower case, so they match only because ROUTINE
        // accepts lower case alone.
        String name = routine.substring(routine.lastIndexOf('.') + 1);
        // Gives an empty map when queue_properties is absent or not a record, so the props.get
        // calls below return null rather than failing.
        Map<String, Object> props = record(args.get("queue_properties"));
        switch (name) {
        case "create_queue_table":
            // Also creates the table's exception queue AQ$_<table>_E, stopped, inside createTable.
            createTable(conn, args.get("queue_table"), args.get("queue_payload_type"), args.get("sort_list"),
                    args.get("multiple_consumers"), args.get("comment"), args.get("primary_instance"), args.get("secondary_instance"),
                    args.get("secure"));
            break;
        case "alter_queue_table": {
            // Fails with ORA-24002 if the table is missing. Each COALESCE keeps the stored value
            // where its argument is null, so an ALTER that gives only a comment changes only
            // USER_COMMENT.
            String[] table = table(conn, args.get("queue_table"));
            update(conn, "UPDATE " + SCHEMA + "QUEUE_TABLES SET USER_COMMENT = COALESCE(?, USER_COMMENT), PRIMARY_INSTANCE = "
                    + "COALESCE(?, PRIMARY_INSTANCE), SECONDARY_INSTANCE = COALESCE(?, SECONDARY_INSTANCE) WHERE OWNER = ? AND QUEUE_TABLE = ?",
                    args.get("comment"), number(args.get("primary_instance")), number(args.get("secondary_instance")), table[0], table[1]);
            break;
        }
        case "drop_queue_table":
            // Forces only on a Boolean TRUE; null or FALSE leaves the check that no queue other
            // than the exception queue remains.
            dropTable(conn, table(conn, args.get("queue_table")), Boolean.TRUE.equals(args.get("force")));
            break;
        case "create_queue":
            // A queue_type of 1 makes an exception queue and anything else a normal queue; null
            // defaults to 0. The queue table must already exist.
            createQueue(conn, args.get("queue_name"), table(conn, args.get("queue_table")),
                    args.get("queue_type") == null ? 0 : number(args.get("queue_type")),
                    args.get("max_retries"), args.get("retry_delay"), args.get("retention_time"), args.get("comment"), "FALSE");
            break;
        case "create_sharded_queue":
        case "create_transactional_event_queue": { // a queue table of the queue's name, with the queue
            // The queue table takes the queue's own name, and its payload type defaults to JMS,
            // which createTable stores as kind OBJECT with object type JMS. The sort list, type,
            // retry delay and retention come from queue_properties, and max_retries from the
            // arguments.
            createTable(conn, args.get("queue_name"), args.get("queue_payload_type") == null ? "JMS" : args.get("queue_payload_type"),
                    props.get("sort_list"), args.get("multiple_consumers"), args.get("comment"), null, null, Boolean.FALSE);
            createQueue(conn, args.get("queue_name"), table(conn, args.get("queue_name")),
                    props.get("queue_type") == null ? 0 : number(props.get("queue_type")),
                    args.get("max_retries"), props.get("retry_delay"), props.get("retention_time"), args.get("comment"), "TRUE");
            break;
        }
        case "create_exception_queue":
        case "create_eq_exception_queue": {
            // EQ exception queues name their base queue as sharded_queue_name. The exception queue
            // goes into the base queue's owner and queue table (queue[0], queue[2]), as type 1,
            // and copies its SHARDED flag (queue[5]).
            String[] queue = queue(conn, args.containsKey("queue_name") ? args.get("queue_name") : args.get("sharded_queue_name"));
            createQueue(conn, args.get("exception_queue_name"), new String[] { queue[0], queue[2] }, 1, null, null, null, null, queue[5]);
            break;
        }
        case "alter_queue":
        case "alter_sharded_queue":
        case "alter_transactional_event_queue": {
            String[] queue = queue(conn, args.get("queue_name"));
            // containsKey lets an argument given as null still win over queue_properties. The
            // retention is stored as the text of its whole number, so 3600.9 becomes "3600", which
            // dequeued later parses with Integer.parseInt.
            Object delay = args.containsKey("retry_delay") ? args.get("retry_delay") : props.get("retry_delay");
            Object retention = args.containsKey("retention_time") ? args.get("retention_time") : props.get("retention_time");
            update(conn, "UPDATE " + SCHEMA + "QUEUES SET MAX_RETRIES = COALESCE(?, MAX_RETRIES), RETRY_DELAY = COALESCE(?, RETRY_DELAY), "
                    + "RETENTION = COALESCE(?, RETENTION), USER_COMMENT = COALESCE(?, USER_COMMENT) WHERE OWNER = ? AND NAME = ?",
                    number(args.get("max_retries")), number(delay), retention == null ? null : String.valueOf(number(retention)),
                    args.get("comment"), queue[0], queue[1]);
            break;
        }
        case "drop_queue":
            // Without force, dropQueue fails with ORA-24011 while either enqueue or dequeue is
            // still enabled.
            dropQueue(conn, queue(conn, args.get("queue_name")), false);
            break;
        case "drop_sharded_queue":
        case "drop_transactional_event_queue": {
            String[] queue = queue(conn, args.get("queue_name"));
            // Unless forced, the queue must be stopped; it is dropped here, and dropTable then
            // removes what remains, its exception queue included. Where forced, dropTable drops
            // this queue too, without the stop check.
            if (!Boolean.TRUE.equals(args.get("force"))) {
                dropQueue(conn, queue, false); // stopped
            }
            dropTable(conn, new String[] { queue[0], queue[2] }, true);
            break;
        }
        case "start_queue":
        case "stop_queue": { // an exception queue takes no enqueue
            String[] queue = queue(conn, args.get("queue_name"));
            // Each flag changes only where its argument is not a Boolean FALSE. ENQUEUE_ENABLED
            // changes only on a NORMAL_QUEUE. For example, stop_queue(dequeue => FALSE) on a
            // normal queue sets ENQUEUE_ENABLED to NO and leaves DEQUEUE_ENABLED as it was.
            String value = name.equals("start_queue") ? "YES" : "NO";
            update(conn, "UPDATE " + SCHEMA + "QUEUES SET ENQUEUE_ENABLED = CASE WHEN CAST(? AS BOOLEAN) AND QUEUE_TYPE = 'NORMAL_QUEUE' "
                    + "THEN ? ELSE ENQUEUE_ENABLED END, DEQUEUE_ENABLED = CASE WHEN CAST(? AS BOOLEAN) THEN ? ELSE DEQUEUE_ENABLED END WHERE OWNER = ? AND NAME = ?",
                    !Boolean.FALSE.equals(args.get("enqueue")), value, !Boolean.FALSE.equals(args.get("dequeue")), value, queue[0], queue[1]);
            break;
        }
        case "add_subscriber":
        case "alter_subscriber":
        case "remove_subscriber":
            subscriber(conn, name, queue(conn, args.get("queue_name")), args);
            break;
        case "create_aq_agent": {
            // The name is normalized by identifier before both the duplicate check and the insert,
            // so the stored form and the compared form are the same.
            String agent = OracleEmulatorDictionary.identifier(String.valueOf(args.get("agent_name")));
            if (OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "AQ_AGENTS WHERE AGENT_NAME = ?", agent)) {
                throw new SQLException("ORA-24089: AQ agent " + agent + " already exists", "42000", 24089);
            }
            update(conn, "INSERT INTO " + SCHEMA + "AQ_AGENTS VALUES (?, 'NO', 'NO')", agent);
            break;
        }
        case "enqueue":
            // A message id is returned even when one row is inserted for each of several
            // subscribers, since all copies share it.
            out.put("msgid", enqueue(conn, queue(conn, args.get("queue_name")), record(args.get("enqueue_options")),
                    record(args.get("message_properties")), args.get("payload")));
            break;
        case "dequeue":
            // Fills out with message_properties, msgid and payload, or throws when no message
            // comes.
            dequeue(conn, queue(conn, args.get("queue_name")), record(args.get("dequeue_options")), out);
            break;
        default:
            // Any other routine name is reported as an undeclared component, in upper case.
            throw new SQLException("ORA-06550: PLS-00302: component '" + name.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
        }
        return out;
    }

    private static void createTable(Connection conn, Object name, Object payload, Object sortList, Object multiple, Object comment,
            Object primary, Object secondary, Object secure) throws SQLException {
        // The owner defaults to the current schema; the duplicate check is per owner and table
        // name.
        String[] table = name(conn, name);
        if (OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?", table[0], table[1])) {
            throw new SQLException("ORA-24001: cannot create QUEUE_TABLE, " + table[0] + "." + table[1] + " already exists", "42000", 24001);
        }
        // ENQ_TIME is the default. Otherwise the list must be one to three of PRIORITY, ENQ_TIME
        // and COMMIT_TIME, comma separated, in any case; for example "priority, enq_time" becomes
        // "PRIORITY, ENQ_TIME" and passes.
        String sort = sortList == null ? "ENQ_TIME" : String.valueOf(sortList).trim().toUpperCase(Locale.ROOT);
        if (!sort.matches("(PRIORITY|ENQ_TIME|COMMIT_TIME)(\\s*,\\s*(PRIORITY|ENQ_TIME|COMMIT_TIME))*")) {
            throw new SQLException("ORA-24009: invalid value " + sort + ", SORT_LIST should be a list of PRIORITY, ENQ_TIME, COMMIT_TIME",
                    "42000", 24009);
        }
        // RAW and JSON are kept as the TYPE. Any other payload type is stored as OBJECT, with the
        // upper-cased type name in OBJECT_TYPE; for example, sys.aq$_jms_text_message gives OBJECT
        // and SYS.AQ$_JMS_TEXT_MESSAGE.
        String type = String.valueOf(payload).trim().toUpperCase(Locale.ROOT);
        String kind = type.equals("RAW") || type.equals("JSON") ? type : "OBJECT";
        // The values follow the thirteen QUEUE_TABLES columns in order. MESSAGE_GROUPING,
        // COMPATIBLE and OWNER_INSTANCE are fixed, RECIPIENTS becomes MULTIPLE only for a Boolean
        // TRUE, and SECURE is YES only for a Boolean TRUE.
        update(conn, "INSERT INTO " + SCHEMA + "QUEUE_TABLES VALUES (?, ?, ?, ?, ?, ?, 'NONE', '10.0.0', ?, ?, 1, ?, ?)", table[0], table[1],
                kind, kind.equals("OBJECT") ? type : null, sort,
                Boolean.TRUE.equals(multiple) ? "MULTIPLE" : "SINGLE", number(primary), number(secondary), comment,
                Boolean.TRUE.equals(secure) ? "YES" : "NO");
        // the queue table's exception queue
        createQueue(conn, "\"" + table[0] + "\".\"AQ$_" + table[1] + "_E\"", table, 1, 0, 0, 0, "exception queue", "FALSE");
    }

    private static void createQueue(Connection conn, Object name, String[] table, int type, Object retries, Object delay,
            Object retention, Object comment, String sharded) throws SQLException {
        // Queue names are unique per owner across all queue tables, so a second table cannot reuse
        // a name already taken.
        String[] queue = name(conn, name);
        if (OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "QUEUES WHERE OWNER = ? AND NAME = ?", queue[0], queue[1])) {
            throw new SQLException("ORA-24006: cannot create QUEUE, " + queue[0] + "." + queue[1] + " already exists", "42000", 24006);
        }
        // Every new queue starts with enqueue and dequeue both NO, so start_queue must run before
        // any enqueue or dequeue. Null arguments default to 5 retries, a delay of 0 and a
        // retention of "0".
        update(conn, "INSERT INTO " + SCHEMA + "QUEUES (OWNER, NAME, QUEUE_TABLE, QUEUE_TYPE, MAX_RETRIES, RETRY_DELAY, ENQUEUE_ENABLED, "
                + "DEQUEUE_ENABLED, RETENTION, USER_COMMENT, SHARDED) VALUES (?, ?, ?, ?, ?, ?, 'NO', 'NO', ?, ?, ?)", queue[0], queue[1],
                table[1], type == 1 ? "EXCEPTION_QUEUE" : "NORMAL_QUEUE", retries == null ? 5 : number(retries), delay == null ? 0 : number(delay),
                String.valueOf(retention == null ? 0 : number(retention)), comment, sharded);
    }

    /** Drops the queue table: its queues too where forced (each stopped), else where it has none but its exception queue. */
    private static void dropTable(Connection conn, String[] table, boolean force) throws SQLException {
        // The names are gathered first and dropped after the result set is closed, so no delete
        // runs while the cursor over QUEUES is open.
        List<String[]> queues = new ArrayList<String[]>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT NAME, QUEUE_TYPE FROM " + SCHEMA + "QUEUES WHERE OWNER = ? AND QUEUE_TABLE = ?")) {
            ps.setString(1, table[0]);
            ps.setString(2, table[1]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Without force, any queue other than the table's own AQ$_<table>_E stops the
                    // drop with ORA-24005 before anything is deleted. The exception queue is
                    // always dropped together with its table.
                    if (!force && !rs.getString(1).equals("AQ$_" + table[1] + "_E")) {
                        throw new SQLException("ORA-24005: must use DBMS_AQADM.DROP_QUEUE to drop queue " + table[0] + "." + rs.getString(1)
                                + " of queue table " + table[0] + "." + table[1] + " first, or FORCE", "42000", 24005);
                    }
                    queues.add(new String[] { table[0], rs.getString(1) });
                }
            }
        }
        for (String[] queue : queues) {
            // Passes stop=true, which skips the enabled check; that check reads positions 3 and 4,
            // which these two-element arrays lack.
            dropQueue(conn, queue, true);
        }
        // The table's row is deleted last, after all of its queues are gone.
        update(conn, "DELETE FROM " + SCHEMA + "QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?", table[0], table[1]);
    }

    private static void dropQueue(Connection conn, String[] queue, boolean stop) throws SQLException {
        // queue[3] and queue[4] are the enqueue and dequeue flags from queue(), so only arrays
        // built by queue() may be passed with stop=false.
        if (!stop && ("YES".equals(queue[3]) || "YES".equals(queue[4]))) {
            throw new SQLException("ORA-24011: cannot drop QUEUE, " + queue[0] + "." + queue[1] + " should be stopped first", "42000", 24011);
        }
        // A queue's messages and subscribers are deleted before the queue row itself.
        update(conn, "DELETE FROM " + SCHEMA + "QUEUE_MESSAGES WHERE OWNER = ? AND Q_NAME = ?", queue[0], queue[1]);
        update(conn, "DELETE FROM " + SCHEMA + "QUEUE_SUBSCRIBERS WHERE OWNER = ? AND QUEUE_NAME = ?", queue[0], queue[1]);
        update(conn, "DELETE FROM " + SCHEMA + "QUEUES WHERE OWNER = ? AND NAME = ?", queue[0], queue[1]);
    }

    /** ADD_, ALTER_ or REMOVE_SUBSCRIBER of the queue (one of a queue table of multiple consumers). */
    private static void subscriber(Connection conn, String routine, String[] queue, Map<String, Object> args) throws SQLException {
        // The subscriber argument must be an agent list built by value. An empty address counts as
        // null, and the COALESCE comparison below matches a stored null address against "", so
        // either form finds the same subscriber.
        List<?> agent = (List<?>) args.get("subscriber");
        String name = OracleEmulatorDictionary.identifier(String.valueOf(agent.get(0)));
        String address = agent.get(1) == null || String.valueOf(agent.get(1)).isEmpty() ? null : String.valueOf(agent.get(1));
        boolean subscribed = OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "QUEUE_SUBSCRIBERS WHERE OWNER = ? AND QUEUE_NAME = ? AND "
                + "CONSUMER_NAME = ? AND COALESCE(ADDRESS, '') = ?", queue[0], queue[1], name, address == null ? "" : address);
        String of = " WHERE OWNER = ? AND QUEUE_NAME = ? AND CONSUMER_NAME = ? AND COALESCE(ADDRESS, '') = ?";
        if (routine.equals("add_subscriber")) {
            // queue[6] is the table's RECIPIENTS; adding a subscriber to a queue of a
            // single-consumer table fails here.
            if (!"MULTIPLE".equals(queue[6])) {
                throw new SQLException("ORA-24039: Queue " + queue[1] + " not created in queue table for multiple consumers", "42000", 24039);
            } else if (subscribed) {
                throw new SQLException("ORA-24034: application " + name + " is already a subscriber for queue " + queue[0] + "." + queue[1],
                        "42000", 24034);
            }
            // The values follow QUEUE_SUBSCRIBERS' ten columns in order. A delivery_mode of 2 is
            // stored as BUFFERED and any other value as PERSISTENT; queue_to_queue is TRUE only
            // for a Boolean TRUE.
            update(conn, "INSERT INTO " + SCHEMA + "QUEUE_SUBSCRIBERS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", queue[0], queue[1], queue[2],
                    name, address, number(agent.get(2)), args.get("transformation"),
                    Integer.valueOf(2).equals(number(args.get("delivery_mode"))) ? "BUFFERED" : "PERSISTENT",
                    Boolean.TRUE.equals(args.get("queue_to_queue")) ? "TRUE" : "FALSE", args.get("rule"));
        } else if (!subscribed) {
            // Both ALTER_ and REMOVE_ need an existing subscriber with the same name and address.
            throw new SQLException("ORA-24035: AQ agent " + name + " is not a subscriber for queue " + queue[0] + "." + queue[1], "42000", 24035);
        } else if (routine.equals("alter_subscriber")) {
            // RULE and TRANSFORMATION are both replaced, so an argument left null clears the
            // stored value.
            update(conn, "UPDATE " + SCHEMA + "QUEUE_SUBSCRIBERS SET RULE = ?, TRANSFORMATION = ?" + of, args.get("rule"),
                    args.get("transformation"), queue[0], queue[1], name, address == null ? "" : address);
        } else { // its messages not yet dequeued go with it
            update(conn, "DELETE FROM " + SCHEMA + "QUEUE_SUBSCRIBERS" + of, queue[0], queue[1], name, address == null ? "" : address);
            // Pending copies are matched by consumer name alone, whatever the address. Copies in
            // state 2, kept for retention, stay.
            update(conn, "DELETE FROM " + SCHEMA + "QUEUE_MESSAGES WHERE OWNER = ? AND Q_NAME = ? AND CONSUMER_NAME = ? AND STATE <> 2",
                    queue[0], queue[1], name);
        }
    }

    /** Enqueues the payload (its queue table's type) for the queue's consumer (each subscriber's, of multiple): its message id. */
    private static String enqueue(Connection conn, String[] queue, Map<String, Object> options, Map<String, Object> props, Object payload)
            throws SQLException {
        // queue[3] is ENQUEUE_ENABLED, which only start_queue sets to YES.
        if (!"YES".equals(queue[3])) {
            throw new SQLException("ORA-25207: enqueue failed, queue " + queue[0] + "." + queue[1] + " is disabled from enqueueing", "42000", 25207);
        }
        // queue[7] is the queue table's TYPE: RAW, JSON or OBJECT.
        String type = queue[7];
        String data;
        // A null payload is stored as null for any type. A JSON table stores any value's text, an
        // OBJECT table stores the text of anything but a JSON value, and a RAW table stores hex;
        // for example, the bytes {0x01, 0xAB} become "01AB".
        if (payload == null || type.equals("JSON") || type.equals("OBJECT") && !(payload instanceof javax.json.JsonValue)) {
            data = payload == null ? null : String.valueOf(payload);
        } else if (type.equals("RAW") && !(payload instanceof javax.json.JsonValue)) {
            data = hex(payload);
        } else {
            throw new SQLException("ORA-25215: user_data type and queue type do not match", "42000", 25215);
        }
        List<String> consumers = new ArrayList<String>();
        // A multiple-consumer table gets one row per distinct subscriber name, and a table with no
        // subscribers fails. A single-consumer table gets one row with a null consumer.
        if ("MULTIPLE".equals(queue[6])) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT CONSUMER_NAME FROM " + SCHEMA + "QUEUE_SUBSCRIBERS "
                    + "WHERE OWNER = ? AND QUEUE_NAME = ?")) {
                ps.setString(1, queue[0]);
                ps.setString(2, queue[1]);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        consumers.add(rs.getString(1));
                    }
                }
            }
            if (consumers.isEmpty()) {
                throw new SQLException("ORA-24033: no recipients for message", "42000", 24033);
            }
        } else {
            consumers.add(null);
        }
        // Each enqueue gets a fresh id of 16 random bytes, which is 32 hex characters, shared by
        // every copy it inserts.
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String msgid = hex(id);
        // The delay is in seconds. A positive delay stores STATE 1, otherwise 0; dequeued compares
        // ENQ_TIME plus the delay with the clock.
        Integer delay = props.get("delay") == null ? 0 : number(props.get("delay"));
        // Only an agent list gives a sender, and only its first element, the name, is kept.
        Object sender = props.get("sender_id") instanceof List ? ((List<?>) props.get("sender_id")).get(0) : null;
        for (String consumer : consumers) {
            // Priority defaults to 1, delivery mode to 1, and expiration to -1, which dequeued
            // treats as never expiring because it tests expiration >= 0. The exception queue is
            // stored by its name alone, without its owner.
            update(conn, "INSERT INTO " + SCHEMA + "QUEUE_MESSAGES (OWNER, Q_NAME, MSGID, CONSUMER_NAME, CORRID, PRIORITY, STATE, DELAY, "
                    + "EXPIRATION, ENQ_TIME, RETRY_COUNT, EXCEPTION_QUEUE, SENDER_NAME, DELIVERY_MODE, USER_DATA) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 0, ?, ?, ?, ?)", queue[0], queue[1], msgid, consumer,
                    props.get("correlation"), props.get("priority") == null ? 1 : number(props.get("priority")), delay > 0 ? 1 : 0, delay,
                    props.get("expiration") == null ? -1 : number(props.get("expiration")),
                    props.get("exception_queue") == null ? null : name(conn, props.get("exception_queue"))[1],
                    sender == null ? null : OracleEmulatorDictionary.identifier(String.valueOf(sender)),
                    options.get("delivery_mode") == null ? 1 : number(options.get("delivery_mode")), data);
        }
        return msgid;
    }

    /**
     * Dequeues the first message ready (by the queue table's sort order) of the options' consumer, message id,
     * correlation and condition; waits for one as the options say; ORA-25228 where none came.
     */
    private static void dequeue(Connection conn, String[] queue, Map<String, Object> options, Map<String, Object> out) throws SQLException {
        // queue[4] is DEQUEUE_ENABLED, which only start_queue sets to YES.
        if (!"YES".equals(queue[4])) {
            throw new SQLException("ORA-25226: dequeue failed, queue " + queue[0] + "." + queue[1] + " is not enabled for dequeue", "42000", 25226);
        }
        Object consumer = options.get("consumer_name");
        // On a multiple-consumer table each message row belongs to one subscriber, so a consumer
        // must be named.
        if ("MULTIPLE".equals(queue[6]) && consumer == null) {
            throw new SQLException("ORA-25231: cannot dequeue because CONSUMER_NAME not specified", "42000", 25231);
        }
        Object msgid = options.get("msgid");
        Object correlation = options.get("correlation");
        Object condition = options.get("deq_condition");
        // States 0, 1 and 3 can be read; state 2 rows, kept after removal, never come back.
        StringBuilder sql = new StringBuilder("SELECT SEQ, MSGID, CORRID, PRIORITY, STATE, DELAY, EXPIRATION, ENQ_TIME, RETRY_COUNT, "
                + "EXCEPTION_QUEUE, SENDER_NAME, ORIGINAL_MSGID, DELIVERY_MODE, USER_DATA FROM " + SCHEMA + "QUEUE_MESSAGES "
                + "WHERE OWNER = ? AND Q_NAME = ? AND STATE IN (0, 1, 3)");
        // The values are added in the same order as the placeholders appended below; dequeued
        // binds them by position.
        List<Object> binds = new ArrayList<Object>(List.of(queue[0], queue[1]));
        if ("MULTIPLE".equals(queue[6])) {
            sql.append(" AND CONSUMER_NAME = ?");
            // Normalized by identifier, just as subscriber normalized the names stored at enqueue.
            binds.add(OracleEmulatorDictionary.identifier(String.valueOf(consumer)));
        }
        if (msgid != null) {
            sql.append(" AND MSGID = ?");
            // Passing the id through hex upper-cases it and checks that it is hex, so a lower-case
            // id matches the stored one.
            binds.add(hex(msgid));
        }
        if (correlation != null) {
            // LIKE lets a correlation with % or _ match several CORRID values.
            sql.append(" AND CORRID LIKE ?");
            binds.add(correlation);
        }
        if (condition != null) { // the caller's condition on the message's columns
            sql.append(" AND (").append(condition).append(')');
        }
        // ENQ_TIME and COMMIT_TIME both become SEQ, the insert order, and SEQ is always appended
        // as the tiebreak. For example, "PRIORITY, ENQ_TIME" gives ORDER BY PRIORITY, SEQ, SEQ, so
        // a lower priority number comes out first.
        sql.append(" ORDER BY ").append(queue[8].replaceAll("\\b(?:ENQ|COMMIT)_TIME\\b", "SEQ")).append(", SEQ");
        // A null wait becomes -1, which never times out, because the timeout test below needs wait
        // >= 0. A wait of 5 sets until to the start time plus 5000 ms; a wait of 0 makes one scan,
        // then fails.
        int wait = options.get("wait") == null ? -1 : number(options.get("wait"));
        long until = System.currentTimeMillis() + wait * 1000L;
        for (;;) {
            if (dequeued(conn, queue, sql.toString(), binds, options, out)) {
                return;
            } else if (msgid != null && !OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "QUEUE_MESSAGES WHERE OWNER = ? AND Q_NAME = ? AND MSGID = ?",
                    queue[0], queue[1], hex(msgid))) {
                throw new SQLException("ORA-25263: no message in queue " + queue[0] + "." + queue[1] + " with message ID " + hex(msgid),
                        "42000", 25263);
            } else if (wait >= 0 && System.currentTimeMillis() >= until) {
                throw new SQLException("ORA-25228: timeout or end-of-fetch during message dequeue from " + queue[0] + "." + queue[1],
                        "42000", 25228);
            }
            try {
                // Polls every 100 ms. An interrupt restores the thread's flag and ends the dequeue
                // with ORA-01013.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
            }
        }
    }

    /** The first message ready, dequeued to out: a waiting one whose delay has passed is ready, an expired one moved to its exception queue. */
    private static boolean dequeued(Connection conn, String[] queue, String sql, List<Object> binds, Map<String, Object> options,
            Map<String, Object> out) throws SQLException {
        // A single clock reading serves the whole scan, so every row is judged against the same
        // instant.
        long now = System.currentTimeMillis();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < binds.size(); i++) {
                ps.setObject(i + 1, binds.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A message is ready at ENQ_TIME plus DELAY seconds; for example, one enqueued
                    // at 12:00:00 with a delay of 10 is skipped until 12:00:10.
                    long ready = rs.getTimestamp("ENQ_TIME").getTime() + rs.getInt("DELAY") * 1000L;
                    int expiration = rs.getInt("EXPIRATION");
                    if (ready > now) {
                        continue;
                    } else if (rs.getInt("STATE") != 3 && expiration >= 0 && ready + expiration * 1000L <= now) {
                        String exception = rs.getString("EXCEPTION_QUEUE");
                        update(conn, "UPDATE " + SCHEMA + "QUEUE_MESSAGES SET STATE = 3, Q_NAME = ?, ORIGINAL_MSGID = MSGID WHERE SEQ = ?",
                                exception == null ? "AQ$_" + queue[2] + "_E" : exception, rs.getLong("SEQ"));
                        continue;
                    }
                    // The mode defaults to 3. Mode 4 returns the properties and msgid without the
                    // payload; modes 3 and up delete the row or mark it processed, and lower modes
                    // leave the row as it was.
                    int mode = options.get("dequeue_mode") == null ? 3 : number(options.get("dequeue_mode"));
                    Map<String, Object> props = new HashMap<String, Object>();
                    props.put("priority", rs.getInt("PRIORITY"));
                    props.put("delay", rs.getInt("DELAY"));
                    props.put("expiration", expiration);
                    props.put("correlation", rs.getString("CORRID"));
                    props.put("attempts", rs.getInt("RETRY_COUNT"));
                    props.put("exception_queue", rs.getString("EXCEPTION_QUEUE"));
                    props.put("enqueue_time", rs.getTimestamp("ENQ_TIME"));
                    // STATE 1 is reported as 0, since a row that reaches this point has passed its
                    // delay.
                    props.put("state", rs.getInt("STATE") == 1 ? 0 : rs.getInt("STATE"));
                    // The sender's name is returned under the dotted key "sender_id.name", which
                    // is the only part of the sender that enqueue stored.
                    props.put("sender_id.name", rs.getString("SENDER_NAME"));
                    props.put("original_msgid", rs.getString("ORIGINAL_MSGID"));
                    props.put("delivery_mode", rs.getInt("DELIVERY_MODE"));
                    out.put("message_properties", props);
                    // Trimmed, as MSGID is CHAR(32).
                    out.put("msgid", rs.getString("MSGID").trim());
                    out.put("payload", mode == 4 ? null : rs.getString("USER_DATA"));
                    if (mode >= 3) { // removed: kept as processed while the queue retains its messages
                        // queue[9] is the retention that createQueue and alter_queue store as
                        // whole-number text. Above 0, the row stays as state 2 with its DEQ_TIME
                        // set; at 0 it is deleted.
                        update(conn, Integer.parseInt(queue[9]) > 0 ? "UPDATE " + SCHEMA + "QUEUE_MESSAGES SET STATE = 2, DEQ_TIME = "
                                + "CURRENT_TIMESTAMP WHERE SEQ = ?" : "DELETE FROM " + SCHEMA + "QUEUE_MESSAGES WHERE SEQ = ?", rs.getLong("SEQ"));
                    }
                    // Only the first qualifying row in sort order is dequeued; any later rows stay
                    // for later calls.
                    return true;
                }
            }
        }
        // No row was ready, so dequeue either throws or sleeps and scans again.
        return false;
    }

    /**
     * The queue: owner, name, queue table, enqueue and dequeue enabled, sharded, its table's recipients, payload type and
     * sort order, its retention; ORA-24010 where it does not exist.
     */
    private static String[] queue(Connection conn, Object name) throws SQLException {
        // The ten positions are owner, name, queue table, enqueue enabled, dequeue enabled,
        // sharded, recipients, payload type, sort order and retention; the helpers read them by
        // these indexes.
        String[] queue = name(conn, name);
        try (PreparedStatement ps = conn.prepareStatement("SELECT q.OWNER, q.NAME, q.QUEUE_TABLE, q.ENQUEUE_ENABLED, q.DEQUEUE_ENABLED, "
                + "q.SHARDED, t.RECIPIENTS, t.TYPE, t.SORT_ORDER, q.RETENTION FROM " + SCHEMA + "QUEUES q JOIN " + SCHEMA + "QUEUE_TABLES t "
                + "ON q.OWNER = t.OWNER AND q.QUEUE_TABLE = t.QUEUE_TABLE WHERE q.OWNER = ? AND q.NAME = ?")) {
            ps.setString(1, queue[0]);
            ps.setString(2, queue[1]);
            try (ResultSet rs = ps.executeQuery()) {
                // The join also yields no row for a queue whose queue table has no row, so that is
                // reported as a missing queue too.
                if (!rs.next()) {
                    throw new SQLException("ORA-24010: QUEUE " + queue[0] + "." + queue[1] + " does not exist", "42000", 24010);
                }
                String[] row = new String[10];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                return row;
            }
        }
    }

    /** The queue table's owner and name; ORA-24002 where it does not exist. */
    private static String[] table(Connection conn, Object name) throws SQLException {
        // Only the owner and table name are returned, which is the shape createQueue and dropTable
        // expect.
        String[] table = name(conn, name);
        if (!OracleEmulatorRoles.exists(conn, "SELECT 1 FROM " + SCHEMA + "QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?", table[0], table[1])) {
            throw new SQLException("ORA-24002: QUEUE_TABLE " + table[0] + "." + table[1] + " does not exist", "42000", 24002);
        }
        return table;
    }

    /** [schema.]name: its owner (the current schema where it names none) and its name. */
    private static String[] name(Connection conn, Object name) throws SQLException {
        // Every routine that names a queue or queue table reaches this check, so a null name fails
        // with ORA-24010, even where a table was meant.
        if (name == null) {
            throw new SQLException("ORA-24010: QUEUE NULL does not exist", "42000", 24010);
        }
        // The first part is the owner when a dot is present, otherwise the connection's current
        // schema; both go through identifier. For example, "hr.orders_q" gives the identifier
        // forms of "hr" and "orders_q".
        List<String> parts = OracleEmulatorBlock.split(String.valueOf(name).trim(), '.');
        String last = OracleEmulatorDictionary.identifier(parts.get(parts.size() - 1).trim());
        return new String[] { parts.size() > 1 ? OracleEmulatorDictionary.identifier(parts.get(0).trim()) : conn.getSchema(), last };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(Object value) {
        // A non-map argument gives a new empty map, so callers can call get on it without a null
        // check.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    private static Integer number(Object value) {
        // Going through BigDecimal accepts numbers and numeric text alike and truncates toward
        // zero, so "2.7" gives 2. Null stays null, so the COALESCE updates keep their stored
        // values.
        return value == null ? null : new BigDecimal(value.toString()).intValue();
    }

    /** A RAW's hex (upper case) from its bytes or its text; ORA-01465 where the text is no hex. */
    private static String hex(Object value) throws SQLException {
        // Each byte becomes two upper-case digits; %02X formats a negative byte unsigned, so
        // (byte) -1 gives "FF".
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        String text = String.valueOf(value).trim();
        // An empty string passes and gives "". Odd-length text gets a leading zero, so "abc"
        // becomes "0ABC".
        if (!text.matches("[0-9a-fA-F]*")) {
            throw new SQLException("ORA-01465: invalid hex number", "42000", 1465);
        }
        return (text.length() % 2 == 0 ? "" : "0") + text.toUpperCase(Locale.ROOT);
    }

    /**
     * Binds the values by position and returns the count of rows changed.
     */
    private static int update(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    // setNull needs a SQL type, so each null is bound with the type the driver
                    // reports for that parameter.
                    ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
                } else {
                    ps.setObject(i + 1, values[i]);
                }
            }
            return ps.executeUpdate();
        }
    }
}
