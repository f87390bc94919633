package oracle.dbtools.common.config;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the program's environment; ENV_ENCODING is the encoding files and URLs are
 * written in (this machine's default until set).
 */
public interface IEnvironmentConfig {
	String ENV_ENCODING = "ENV_ENCODING";

	/** The environment's settings, one set for the process. */
	class Storage implements IStorage {
		private static final Storage INSTANCE = new Storage();
		private final Map<String, Object> _values = new HashMap<String, Object>();

		private Storage() {
			_values.put(ENV_ENCODING, Charset.defaultCharset().name());
		}

		public static Storage getInstance() {
			return INSTANCE;
		}

		@Override
		public synchronized String getString(String key) {
			Object v = _values.get(key);
			return v == null ? null : v.toString();
		}

		public synchronized void putString(String key, String value) {
			_values.put(key, value);
		}

		@Override
		public synchronized int getInt(String key) {
			Object v = _values.get(key);
			return v == null ? 0 : Integer.parseInt(v.toString());
		}

		@Override
		public synchronized void putInt(String key, int value) {
			_values.put(key, value);
		}
	}
}
