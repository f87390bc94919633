/*
 * Gives static access to the CommandlineResources resource bundle. A single eagerly created
 * instance loads the bundle through MessagesBase with this class's loader, and each static method
 * forwards to the matching impl method on that instance. The public constants are the keys that
 * the headless report command formats and prints.
 */
package oracle.dbtools.raptor.report.headless;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CommandlineResources extends MessagesBase
{
	public static final String USAGE_STRING = "USAGE_STRING"; //$NON-NLS-1$

	public static final String INVALID_COMMAND = "INVALID_COMMAND"; //$NON-NLS-1$

	public static final String CONNECTION_DEFINITION = "CONNECTION_DEFINITION"; //$NON-NLS-1$

	public static final String NO_CONNECTIONS_MESSAGE = "NO_CONNECTIONS_MESSAGE"; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.report.headless.CommandlineResources";
		
	private static final CommandlineResources INSTANCE = new CommandlineResources();

	private CommandlineResources()
	{
		super(BUNDLE_NAME, CommandlineResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Alias for getString.
	 */
	public static String get(String key)
	{
		return getString(key);
	}

	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Fills the message stored under key with the arguments; ReportsProcessor passes the offending
	 * option or command name this way.
	 */
	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Icon getIcon(String key)
	{
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}
}
