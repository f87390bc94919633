/*
 * Maps an event name to a four-slot array in one static table, filled once when the class loads.
 * Slots 0 to 2 hold the names of p1, p2 and p3, and slot 3 holds the wait class. Each public
 * getter reads one slot through get, so a lookup matches only the exact, case-sensitive name. A
 * listed event whose slot is empty returns that empty string, not the generic name.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter names and wait class of the common wait events, for WAIT lines of the older layout
 * (p1=, p2=, p3=) that do not name their parameters; an unknown event keeps the generic names
 * p1, p2, p3 and the class "Other".
 */
public class EventConstants {
	/**
	 * Written only by the static initializer and only read after it, so class initialization
	 * orders every later read after the fills.
	 */
	private static final Map<String, String[]> EVENTS = new HashMap<String, String[]>();

	/**
	 * The arguments put the wait class second, but the stored array puts it last; get's indexes
	 * follow the stored order.
	 */
	private static void event(String name, String waitClass, String p1Name, String p2Name, String p3Name) {
		EVENTS.put(name, new String[] { p1Name, p2Name, p3Name, waitClass });
	}

	static {
		event("db file sequential read", "User I/O", "file#", "block#", "blocks");
		event("db file scattered read", "User I/O", "file#", "block#", "blocks");
		event("direct path read", "User I/O", "file number", "first dba", "block cnt");
		event("direct path write", "User I/O", "file number", "first dba", "block cnt");
		event("SQL*Net message from client", "Idle", "driver id", "#bytes", "");
		event("SQL*Net message to client", "Network", "driver id", "#bytes", "");
		event("SQL*Net more data to client", "Network", "driver id", "#bytes", "");
		event("SQL*Net more data from client", "Network", "driver id", "#bytes", "");
		event("latch: library cache", "Concurrency", "address", "number", "tries");
		event("latch: shared pool", "Concurrency", "address", "number", "tries");
		event("library cache lock", "Concurrency", "handle address", "lock address", "100*mode+namespace");
		event("log file sync", "Commit", "buffer#", "sync scn", "");
		event("log file parallel write", "System I/O", "files", "blocks", "requests");
		event("enq: TX - row lock contention", "Application", "name|mode", "usn<<16 | slot", "sequence");
		event("buffer busy waits", "Concurrency", "file#", "block#", "class#");
		event("gc cr grant 2-way", "Cluster", "file#", "block#", "class#");
		event("gc current block 2-way", "Cluster", "file#", "block#", "class#");
	}

	/**
	 * A null name or an unlisted one yields the fallback. For example, getWaitP2("log file sync")
	 * gives "sync scn", while an unlisted event gives "p2".
	 */
	private static String get(String name, int index, String unknown) {
		String[] params = name == null ? null : EVENTS.get(name);
		return params == null ? unknown : params[index];
	}

	public static String getWaitP1(String name) {
		return get(name, 0, "p1");
	}

	public static String getWaitP2(String name) {
		return get(name, 1, "p2");
	}

	public static String getWaitP3(String name) {
		return get(name, 2, "p3");
	}

	/**
	 * Index 3 is the slot the event helper filled from its waitClass argument.
	 */
	public static String getWaitClass(String name) {
		return get(name, 3, "Other");
	}
}
