package oracle.dbtools.common.config;

/** Settings kept under keys: strings and whole numbers. */
public interface IStorage {
	String getString(String key);

	int getInt(String key);

	void putInt(String key, int value);
}
