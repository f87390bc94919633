/*
 * Keeps one shared formatter instance per type in a static sorted map keyed by the lowercased
 * type, so lookups ignore case and type lists come out in alphabetical order. Lookups fill the map
 * with the built-in formatters only while it is empty.
 */
package oracle.dbtools.raptor.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FormatRegistry {
	private static Map<String, IResultFormatter> s_registry = new TreeMap<String, IResultFormatter>();
	private static String m_lineTerminator = System.getProperty("line.separator");

	/**
	 * A formatter whose lowercased type is already present replaces the earlier one.
	 */
	public static synchronized void registerFormater(IResultFormatter resultFormatter) {
		s_registry.put(resultFormatter.getType().toLowerCase(), resultFormatter);
	}

	public static synchronized void unregisterFormater(IResultFormatter resultFormatter) {
		s_registry.remove(resultFormatter.getType().toLowerCase());
	}

	public static synchronized IResultFormatter getFormatter(String type) {
		if (s_registry.isEmpty()) {
			registerBasics();
		}
		// Returns null for a type that is not registered.
		return s_registry.get(type.toLowerCase());
	}

	public static synchronized List<String> getTypes() {
		if (s_registry.isEmpty()) {
			registerBasics();
		}
		ArrayList<String> result = new ArrayList<String>();
		for (String t : s_registry.keySet()) {
			IResultFormatter formatter = s_registry.get(t);
			// Internal-only formatters, such as the ANSI console one, are left out here but still
			// appear in getAllTypes.
			if (!formatter.isInternalOnly()) result.add(t);
		}
		return (result);
	}

	public static synchronized List<String> getAllTypes() {
		if (s_registry.isEmpty()) {
			registerBasics();
		}
		ArrayList<String> result = new ArrayList<String>();

		result.addAll(s_registry.keySet());

		return (result);
	}

	public static void setLineTerminator(String lineTerm) {
		FormatRegistry.m_lineTerminator = lineTerm;
	}

	public static String getLineTerminator() {
		return m_lineTerminator;
	}

	public static void registerBasics() {
		//dont reregister if there is something in it
		if (s_registry.isEmpty())
			try {
				// If a constructor throws, the error is printed, and the formatters after it are
				// not registered while those before it stay.
				registerFormater(new TxtFormatter());
				registerFormater(new CSVFormatter());
				registerFormater(new DelimitedFormatter());
				registerFormater(new InsertFormatter());
				registerFormater(new FixedFormatter());
				registerFormater(new XMLFormatter());
				registerFormater(new HTMLFormatter());
				registerFormater(new LoaderFormatter());
				registerFormater(new ANSIConsoleFormatter());
				registerFormater(new JSONFormatter());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
