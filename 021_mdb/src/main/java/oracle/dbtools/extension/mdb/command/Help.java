package oracle.dbtools.extension.mdb.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Resource bundle accessor for MDB help text; the constants are bundle keys and must match entries
 * in the Help bundle.
 */
public class Help extends MessagesBase {

	public static final String ALL = "ALL";
	public static final String MDB_EX = "MDB_EX";
	public static final String MODE = "MODE";
	public static final String MDB = "MDB";
	public static final String COPY = "COPY";
	public static final String TABLES = "TABLES";
	public static final String VIEWS = "VIEWS";
	public static final String TABLE = "TABLE";
	public static final String LIST_EX = "LIST_EX";
	public static final String PREFIX = "PREFIX";
	public static final String FILE = "FILE";
	public static final String COPY_EX = "COPY_EX";
	public static final String LIST = "LIST";
  
	
	private static final String BUNDLE_NAME = "oracle.dbtools.extension.mdb.command.Help";
	/**
	 * Single shared instance, created when the class loads, so every static accessor reads the
	 * same bundle.
	 */
	private static final Help INSTANCE = new Help();
  
	private Help() {
		// Uses this class's own loader so the bundle is found inside the module rather than
		// through the caller's loader.
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}
	
	/**
	 * Returns the resource bundle from this class instance.
	 */
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}
	
	/**
	 * Returns the bundle string for the given key.
	 */
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Returns the bundle string for the given key.
	 */
	public static String get(String key)
	{
		return getString(key);
	}

	/**
	 * Formats the bundle string
	 * Ex: Help.format("GEN_GREETING", name);
	 */
	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * Returns the bundle string and converts it to an Integer.
	 */
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}

  }
