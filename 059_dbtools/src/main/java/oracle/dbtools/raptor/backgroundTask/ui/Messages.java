/*
 * Looks up the task progress viewer's localized strings by key through one shared instance bound
 * to the bundle named below and this class's loader.
 */
package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message bundle of the task progress viewer.
 */
public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.backgroundTask.ui.Messages";
	private static final Messages INSTANCE = new Messages();

	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
}
