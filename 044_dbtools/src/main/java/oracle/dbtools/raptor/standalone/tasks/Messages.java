/*
 * A single private instance, made when the class loads, looks keys up in the bundle loaded through
 * this class's own class loader.
 */
package oracle.dbtools.raptor.standalone.tasks;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message bundle of the task progress window.
 */
public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.standalone.tasks.Messages";
	private static final Messages INSTANCE = new Messages();

	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
}
