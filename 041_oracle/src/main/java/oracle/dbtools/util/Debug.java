/*
 * Static console logging to standard error, filtered by level: error always prints, while warn,
 * info and debug need debugLevel to be at least 1, 2 and 3, and it starts at 0. The DEBUG flag is
 * separate from debugLevel and only feeds isDebugBuild.
 */
package oracle.dbtools.util;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Debug {


	private static synchronized void init() {
	}

	public static void setDebug(boolean deb) {
		DEBUG = deb;
	}

	/**
	 * Expands String arrays, HashMaps and Lists recursively and follows each element with a comma,
	 * then writes end; a List of "a" and "b" prints a,b, and then a newline.
	 */
	private static void print(Object obj, String end) {
		if (obj instanceof String)
			System.err.print(obj);
		else if (obj instanceof String[]) {
			int len = ((String[]) obj).length;
			for (int i = 0; i < len; i++) {
				print(((String[]) obj)[i], ",");
			}
		} else if (obj instanceof HashMap) {
			Set<Object> keys = ((HashMap) obj).keySet();
			for (Object key : keys) {
				System.err.print(key + "=");
				print(((HashMap) obj).get(key), ",");
			}

		} else if (obj instanceof List) {
			int size = ((List) obj).size();
			for (int i = 0; i < size; i++) {
				print(((List) obj).get(i), ",");
			}
		}							 
		else
			System.err.print(obj);

		System.err.print(end);

	}

	public static void debug(Object obj) {
		init();
		if (debugLevel >= 3) {
			print(obj, "\n");
		}
	}

	public static void info(Object obj) {
		init();
		if (debugLevel >= 2) {
			print(obj, "\n");
		}
	}

	public static void warn(Object obj) {
		init();
		if (debugLevel >= 1) {
			print(obj, "\n");
		}
	}

	public static void error(Object obj) {
		init();
		print(obj, "\n");
	}
	
	/**
	 * check that this build has debug enabled
	 */
	public static boolean isDebugBuild() {
		return DEBUG;
	}

	// level 0: error
	// level 1: error + warning
	// level 2: error + warning + info
	// level 3: error + warning + info + debug
	private static int debugLevel = 0;

	public static boolean DEBUG = false; 
}
