/*
 * Gives static access to the scheduler's localized messages through one shared MessagesBase
 * instance. That instance is bound to the SchedulerMessages resource bundle and loaded with this
 * class's class loader. Each string constant is a key into that bundle and equals its own name, so
 * callers may pass either the constant or the literal key, as SchedulerFile does.
 */
package oracle.dbtools.raptor.scheduler;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class SchedulerMessages extends MessagesBase {
    public static final String ERROR_LOADING_FILE = "ERROR_LOADING_FILE";
	public static final String DUPLICATE_JOB_NAME = "DUPLICATE_JOB_NAME";
	public static final String DAEMON_STARTED = "DAEMON_STARTED";
	public static final String NO_JOB_RESULT_RETURNED = "NO_JOB_RESULT_RETURNED";
	public static final String CONNECTING_TO_DB = "CONNECTING_TO_DB";
	public static final String PAYLOAD_RESULT = "PAYLOAD_RESULT";
	public static final String REQUIRED_JOB_FIELD = "REQUIRED_JOB_FIELD";
	public static final String SCHEDULE_SUCCESSED = "SCHEDULE_SUCCESSED";
	public static final String RUNNING_PAYLOAD = "RUNNING_PAYLOAD";
	public static final String NO_JOBS_FOUND = "NO_JOBS_FOUND";
	public static final String NO_PAYLOAD_FOUND = "NO_PAYLOAD_FOUND";
	public static final String JOB_ALREADY_SCHEDULED = "JOB_ALREADY_SCHEDULED";
	public static final String JOB_IS_NULL = "JOB_IS_NULL";
	public static final String JOB_EXECUTION_STARTED = "JOB_EXECUTION_STARTED";
	public static final String DAEMON_STOPPED = "DAEMON_STOPPED";
	public static final String CONNECTED = "CONNECTED";
	public static final String LOADING_JOBS = "LOADING_JOBS";
	public static final String DAEMON_OPTION_HELP_TEXT = "DAEMON_OPTION_HELP_TEXT";
	public static final String SCHEDULER_FILE_UPDATED = "SCHEDULER_FILE_UPDATED";
	

	private static final String BUNDLE_NAME =
			"oracle.dbtools.raptor.scheduler.SchedulerMessages";
	/**
	 * Created when the class loads; the private constructor keeps it the only instance, so every
	 * static method reads the same bundle.
	 */
	private static final SchedulerMessages INSTANCE = new SchedulerMessages();
	
	private SchedulerMessages() {
		super(BUNDLE_NAME, SchedulerMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	/**
	 * Same result as getString, under a shorter name.
	 */
	public static String get(String key){
		return getString(key);
	}
	/**
	 * Fills the arguments into the message found under key; for example, DUPLICATE_JOB_NAME is
	 * given the duplicated name and the job.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	/**
	 * Reads the entry under key as an Integer through the shared instance.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
