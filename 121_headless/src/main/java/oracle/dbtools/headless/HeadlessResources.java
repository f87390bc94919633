/*
 * Exposes the HeadlessResources message bundle through static methods that each delegate to one
 * shared instance built with this class's loader. Callers look up strings, formatted messages,
 * images, icons and integers by the key constants below, without creating an instance.
 */
package oracle.dbtools.headless;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Utility class to fetch resources from the HeadlessResources
 * bundle for the current locale
 */
public class HeadlessResources extends MessagesBase 
{
	/**
	 * Keys looked up in the bundle; HeadlessRunner uses them for its success, failure, help-list,
	 * usage-line and not-found messages.
	 */
	public static final String MESSAGE_FAILURE = "MESSAGE_FAILURE";
	public static final String COMMAND_NOT_FOUND = "COMMAND_NOT_FOUND";
	public static final String COMMAND_USAGE_FORMAT = "COMMAND_USAGE_FORMAT";
	public static final String COMMAND_NOT_CREATED = "COMMAND_NOT_CREATED"; 
	public static final String COMMAND_HELP_LIST = "COMMAND_HELP_LIST";
	public static final String MESSAGE_SUCCESS = "MESSAGE_SUCCESS";
	
	
	private static final String BUNDLE_NAME =
		"oracle.dbtools.headless.HeadlessResources";
	
	private static final HeadlessResources INSTANCE = new HeadlessResources();
	
	private HeadlessResources()
	{
		super(BUNDLE_NAME, HeadlessResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}
  
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}
	public static String get(String key)
	{
		return getString(key);
	}

	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}
	/**
	 * Fills the arguments into the pattern stored under key, for example COMMAND_NOT_FOUND with
	 * the unknown command name as its one argument.
	 */
	public static String format(String key, Object ... args)
	{
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(final String key)
	{
		return INSTANCE.getIconImpl(key);
	}
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}
}
