package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message bundle of the task panels (simple and full task UI).
 */
public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.backgroundTask.internal.Messages";
	private static final Messages INSTANCE = new Messages();

	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
}
