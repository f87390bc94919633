package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Messages of the Liquibase script command (results, errors, the extension's description and
 * version); the texts are in the Messages bundle beside this class.
 */
public class Messages extends MessagesBase {

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages"; //$NON-NLS-1$

	private static final Messages INSTANCE = new Messages();

	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
