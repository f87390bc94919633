package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Static access to the prompt strings of this package; each key constant must match an entry in
 * the bundle.
 */
public class GuiPrompts extends MessagesBase{

	/**
	 * Private so that only the eager INSTANCE exists.
	 */
	private GuiPrompts() {
		super(BUNDLE_NAME, GuiPrompts.class.getClassLoader());
	}

	public static final String NEW_PASSWORD_AGAIN = "NEW_PASSWORD_AGAIN";

	public static final String PAUSED_MESSAGE = "PAUSED_MESSAGE";

	public static final String NAME_ENTRY = "NAME_ENTRY";

	public static final String FAILURE_RETRY = "FAILURE_RETRY";

	public static final String ENTER_VALUE = "ENTER_VALUE";

	public static final String SET_PAUSE_FEEDBACK = "SET_PAUSE_FEEDBACK";

	public static final String CONTINUE_PROMPT = "CONTINUE_PROMPT";

	public static final String FAILED_TO_VALIDATE_USER = "FAILED_TO_VALIDATE_USER";

	public static final String ENTER_NAME = "ENTER_NAME";

	public static final String PASSWORDS_DO_NOT_MATCH = "PASSWORDS_DO_NOT_MATCH";

	public static final String NEW_PASSWORD = "NEW_PASSWORD";

	public static final String PASSWORD_ENTRY = "PASSWORD_ENTRY";

	public static final String TNS_ADMIN_ENTRY = "TNS_ADMIN_ENTRY";

	public static final String NEW_PASSWORD_FOR = "NEW_PASSWORD_FOR";

	public static final String DATABASE_ENTRY = "DATABASE_ENTRY";

	public static final String PASSWORD_FOR = "PASSWORD_FOR";

	public static final String LINE_COL_COMMAND_ERR = "LINE_COL_COMMAND_ERR";
	
	public static final String LINE_COMMAND_ERR = "LINE_COMMAND_ERR";

	public static final String SET_PAUSE_FEEDBACK_EXT = "SET_PAUSE_FEEDBACK_EXT";

	public static final String ENTER_PASSWORD = "ENTER_PASSWORD";

	public static final String ENTER_SUBSTITUTION_VARIABLE = "ENTER_SUBSTITUTION_VARIABLE";

	/**
	 * The message bundle name in resource bundle format (dotted format)
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPrompts";

	/**
	 * BUNDLE_NAME is a compile-time constant, so the constructor sees it regardless of declaration
	 * order.
	 */
	private static final GuiPrompts INSTANCE = new GuiPrompts();

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Gets a <code>String</code> by its key.
	 * @param key the key for this string.
	 * @return the value of this string
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Gets a <code>String</code> by its key.
	 * @param key the key for this string.
	 * @return the value of this string
	 */
	public static String get(String key) {
		// Alias of getString.
		return GuiPrompts.getString(key);
	}
	
	/**
	 * Gets an <code>Image</code> by its key.
	 * @param key the key for the image.
	 * @return Image from the resource bundle.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Gets a <code>String</code> by its key and interpolates, formats, the
	 * value.
	 * @param key the key for this MessageFormat string.
	 * @param args the arguments.
	 * @return the value of this string.
	 */
	public static String format(String key, Object... args) {
		// Arguments fill the MessageFormat placeholders of the keyed string in order.
		return INSTANCE.formatImpl(key, args);
	}
	
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	   }
	   
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}	
	
}
