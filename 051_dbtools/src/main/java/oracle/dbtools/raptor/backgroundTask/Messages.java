/*
 * Supplies localized strings for the background task code by key, through one private instance
 * wrapping the bundle named by BUNDLE_NAME, and every static accessor delegates to it. Unlike the
 * other message classes here, each constant name uses an underscore where its key value uses a
 * dot, so RaptorTaskManager_8 looks up the key "RaptorTaskManager.8".
 */
package oracle.dbtools.raptor.backgroundTask;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Messages extends MessagesBase {

	/**
	 * Constants are grouped by a class-name prefix and a number. The numbers skip values, for
	 * example RaptorTask has no 2, 4 or 7, and they are listed out of order, so find a key by its
	 * value rather than by its position.
	 */
	public final static String RaptorTaskManager_8 = "RaptorTaskManager.8";
	public final static String RaptorTaskManager_4 = "RaptorTaskManager.4";
	public final static String RaptorTaskManager_5 = "RaptorTaskManager.5";
	public final static String RaptorTaskManager_6 = "RaptorTaskManager.6";
	public final static String RaptorTaskManager_7 = "RaptorTaskManager.7";
	public final static String RaptorTaskManager_1 = "RaptorTaskManager.1";
	public final static String RaptorTaskManager_2 = "RaptorTaskManager.2";
	public final static String RaptorTaskManager_3 = "RaptorTaskManager.3";
	public final static String RaptorTaskDescriptor_0 = "RaptorTaskDescriptor.0";
	public final static String IRaptorTaskStatus_4 = "IRaptorTaskStatus.4";
	public final static String IRaptorTaskStatus_5 = "IRaptorTaskStatus.5";
	public final static String IRaptorTaskStatus_6 = "IRaptorTaskStatus.6";
	public final static String TaskLinkedList_0 = "TaskLinkedList.0";
	public final static String IRaptorTaskStatus_7 = "IRaptorTaskStatus.7";
	public final static String IRaptorTaskStatus_0 = "IRaptorTaskStatus.0";
	public final static String IRaptorTaskStatus_1 = "IRaptorTaskStatus.1";
	public final static String IRaptorTaskStatus_2 = "IRaptorTaskStatus.2";
	public final static String IRaptorTaskStatus_3 = "IRaptorTaskStatus.3";
	public final static String RaptorTask_9 = "RaptorTask.9";
	public final static String RaptorTask_8 = "RaptorTask.8";
	public final static String RaptorTask_6 = "RaptorTask.6";
	public final static String RaptorTask_5 = "RaptorTask.5";
	public final static String RaptorTask_3 = "RaptorTask.3";
	public final static String RaptorTask_1 = "RaptorTask.1";
	public final static String RaptorTask_0 = "RaptorTask.0";
	public final static String RaptorTask_10 = "RaptorTask.10";
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.backgroundTask.Messages";
	private static final Messages INSTANCE = new Messages();

	/**
	 * Private so that INSTANCE is the sole instance, created once when the class initializes.
	 */
	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Returns an Integer object rather than an int; what comes back for an absent or non-numeric
	 * entry is decided by getIntegerImpl.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
