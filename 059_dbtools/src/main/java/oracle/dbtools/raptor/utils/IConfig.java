package oracle.dbtools.raptor.utils;

public interface IConfig {

	/**
	 * Get the value of a key as string  - return null if the key is not present.
	 * If the string is longer than the the persistent storage limits, the value can be set
	 * to null to indicate this is the case
	 * 
	 * The key is required and not null.
	 * 
	 * @param key
	 */
	public String getString(String key);
	
	/**
	 * Store a string value, overwriting the current key, value, if any exists
	 * The key is always required and not null.
	 * The value can be null. 
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value);
	
	/**
	 * Get the value of a key as int - return 0 if the key is not present.
	 * The key is required and not null.
	 * 
	 * @param key
	 */
	public int getInt(String key);
	
	
	/**
	 * Store a int value, overwriting the current key, value, if any exists
	 * @param pref
	 * @param value
	 */
	public void putInt(String pref, int value);
	
	/**
	 * Returns a boxed Boolean, unlike getInt, so the result may be null and unboxing it directly
	 * can throw.
	 */
	public Boolean getBoolean(String key);
	
	/**
	 * Takes a primitive, so a null Boolean cannot be stored through this method.
	 */
	public void putBoolean(String pref, boolean value);

}
