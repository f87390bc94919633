package oracle.dbtools.importer.readers;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The import's readers by the format they read (case does not matter): a wizard page registers
 * its reader while it shows and unregisters it after.
 */
public class DataReaderRegistry {
	private static final Map<String, IDataReadable> s_readers = new LinkedHashMap<String, IDataReadable>();

	private DataReaderRegistry() {
	}

	public static synchronized void registerReader(IDataReadable reader) {
		s_readers.put(key(reader.getFormat()), reader);
	}

	public static synchronized void unregisterReader(IDataReadable reader) {
		s_readers.remove(key(reader.getFormat()), reader);
	}

	public static synchronized IDataReadable getReader(String format) {
		return format == null ? null : s_readers.get(key(format));
	}

	private static String key(String format) {
		return format.toLowerCase(Locale.ROOT);
	}
}
