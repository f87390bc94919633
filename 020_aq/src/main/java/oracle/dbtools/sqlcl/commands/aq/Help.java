/*
 * Holds the lookup keys and one shared instance for fetching the AQ command's localized help and
 * message text from a resource bundle. Callers pass a key constant to the static getString, get,
 * format or getInteger methods, and each forwards to the single private INSTANCE. INSTANCE is
 * built once at class initialization from BUNDLE_NAME and this class's class loader, so no caller
 * ever constructs Help. Most constants hold their own name as their value, but some use hyphens
 * where the constant name has underscores.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase {

	/**
	 * Lookups match keys by exact string, so each value must equal an entry key in the bundle. A
	 * constant whose value uses hyphens, such as MODE_SUB_SH holding "MODE-SUB_SH", must keep
	 * those hyphens; rewriting it with underscores, or renaming a bundle entry without its value,
	 * breaks that lookup.
	 */
	public static final String CREATE_EQ_EXCEPTION_QUEUE_EX = "CREATE_EQ_EXCEPTION_QUEUE_EX"; //$NON-NLS-1$
	/**
	 * MODE_SUB_SH, MODE_ENQ_SH and MODE_DEQ_SH share a stem but are three distinct keys, each
	 * needing its own bundle entry.
	 */
	public static final String MODE_SUB_SH = "MODE-SUB_SH"; //$NON-NLS-1$
	public static final String SHARDED_QUEUE_NAME_SH = "SHARDED-QUEUE-NAME_SH"; //$NON-NLS-1$
	public static final String WAIT_SH = "WAIT_SH"; //$NON-NLS-1$
	/**
	 * TRANSFORMATION_SH, TRANSFORMATION_ENQ_SH and TRANSFORMATION_DEQ_SH are separate keys; the
	 * last two carry hyphens in their values while this one does not.
	 */
	public static final String TRANSFORMATION_SH = "TRANSFORMATION_SH"; //$NON-NLS-1$
	public static final String OUT_ENQUEUE_TIME_SH = "OUT_ENQUEUE_TIME_SH"; //$NON-NLS-1$
	public static final String SENDER_ID_SH = "SENDER_ID_SH"; //$NON-NLS-1$
	public static final String ALTER_QUEUE = "ALTER_QUEUE"; //$NON-NLS-1$
	public static final String FORCE_SH = "FORCE_SH"; //$NON-NLS-1$
	public static final String STOP_QUEUE = "STOP_QUEUE"; //$NON-NLS-1$
	public static final String SORT_LIST_QT_SH = "SORT_LIST_QT_SH"; //$NON-NLS-1$
	public static final String DROP_TRANSACTIONAL_EVENT_QUEUE = "DROP_TRANSACTIONAL_EVENT_QUEUE"; //$NON-NLS-1$
	public static final String REMOVE_SUBSCRIBER = "REMOVE_SUBSCRIBER"; //$NON-NLS-1$
	public static final String ENQUE_EX = "ENQUE_EX"; //$NON-NLS-1$
	public static final String TRANSFORMATION_ENQ_SH = "TRANSFORMATION-ENQ_SH"; //$NON-NLS-1$
	public static final String OUT_DELAY_SH = "OUT_DELAY_SH"; //$NON-NLS-1$
	public static final String CONSUMER_NAME_SH = "CONSUMER_NAME_SH"; //$NON-NLS-1$
	/**
	 * AQ and AQ_EX are two independent keys; the _EX suffix pattern recurs for most command keys,
	 * such as CREATE_QUEUE and CREATE_QUEUE_EX.
	 */
	public static final String AQ = "AQ"; //$NON-NLS-1$
	public static final String OUT_EXPIRATION_SH = "OUT_EXPIRATION_SH"; //$NON-NLS-1$
	public static final String DEQUEUE_MODE_SH = "DEQUEUE_MODE_SH"; //$NON-NLS-1$
	public static final String NO_ENQUEUE_SH = "NO_ENQUEUE_SH"; //$NON-NLS-1$
	public static final String CORRELATION_ENQ_SH = "CORRELATION-ENQ_SH"; //$NON-NLS-1$
	public static final String _1 = "[1"; //$NON-NLS-1$
	public static final String DROP_QUEUE = "DROP_QUEUE"; //$NON-NLS-1$
	public static final String DEQUE_EX = "DEQUE_EX"; //$NON-NLS-1$
	public static final String CREATE_EXCEPTION_QUEUE = "CREATE_EXCEPTION_QUEUE"; //$NON-NLS-1$
	public static final String TABLE_NAME_SH = "TABLE-NAME_SH"; //$NON-NLS-1$
	public static final String PAYLOAD_TYPE_QT_SH = "PAYLOAD-TYPE-QT_SH"; //$NON-NLS-1$
	public static final String CORRELATION_DEQ_SH = "CORRELATION-DEQ_SH"; //$NON-NLS-1$
	public static final String OUT_ATTEMPTS_SH = "OUT_ATTEMPTS_SH"; //$NON-NLS-1$
	public static final String SECONDARY_INSTANCE_SH = "SECONDARY_INSTANCE_SH"; //$NON-NLS-1$
	public static final String MULTIPLE_CONSUMERS_SH = "MULTIPLE_CONSUMERS_SH"; //$NON-NLS-1$
	public static final String CREATE_QUEUE_TABLE_EX = "CREATE_QUEUE_TABLE_EX"; //$NON-NLS-1$
	public static final String STORAGE_CLAUSE_SH = "STORAGE_CLAUSE_SH"; //$NON-NLS-1$
	public static final String ADD_SUBSCRIBER_EX = "ADD_SUBSCRIBER_EX"; //$NON-NLS-1$
	public static final String DEQUE = "DEQUE"; //$NON-NLS-1$
	public static final String OUT_SENDER_ID_SH = "OUT_SENDER_ID_SH"; //$NON-NLS-1$
	public static final String OUT_PRIORITY_SH = "OUT_PRIORITY_SH"; //$NON-NLS-1$
	public static final String RULE_SH = "RULE_SH"; //$NON-NLS-1$
	public static final String CREATE_QUEUE_TABLE = "CREATE_QUEUE_TABLE"; //$NON-NLS-1$
	public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE_EX = "CREATE_TRANSACTIONAL_EVENT_QUEUE_EX"; //$NON-NLS-1$
	public static final String SUBSCRIBER_PROTOCOL_SH = "SUBSCRIBER_PROTOCOL_SH"; //$NON-NLS-1$
	public static final String ALTER_SHARDED_QUEUE_EX = "ALTER_SHARDED_QUEUE_EX"; //$NON-NLS-1$
	/**
	 * PAYLOAD_TYPE_Q_SH, PAYLOAD_TYPE_QT_SH and PAYLOAD_TYPE_SH differ only by suffix, and the
	 * first two use hyphenated values, so swapping one for another silently picks a different
	 * entry.
	 */
	public static final String PAYLOAD_TYPE_Q_SH = "PAYLOAD-TYPE-Q_SH"; //$NON-NLS-1$
	public static final String CONDITION_SH = "CONDITION_SH"; //$NON-NLS-1$
	public static final String TRANSFORMATION_DEQ_SH = "TRANSFORMATION-DEQ_SH"; //$NON-NLS-1$
	public static final String DROP_SHARDED_QUEUE = "DROP_SHARDED_QUEUE"; //$NON-NLS-1$
	public static final String MODE_ENQ_SH = "MODE-ENQ_SH"; //$NON-NLS-1$
	public static final String REMOVE_SUBSCRIBER_EX = "REMOVE_SUBSCRIBER_EX"; //$NON-NLS-1$
	public static final String CREATE_SHARDED_QUEUE_EX = "CREATE_SHARDED_QUEUE_EX"; //$NON-NLS-1$
	public static final String ALTER_SUBSCRIBER = "ALTER_SUBSCRIBER"; //$NON-NLS-1$
	public static final String REPLICATION_MODE_SH = "REPLICATION_MODE_SH"; //$NON-NLS-1$
	public static final String CREATE_SHARDED_QUEUE = "CREATE_SHARDED_QUEUE"; //$NON-NLS-1$
	public static final String ALTER_SHARDED_QUEUE = "ALTER_SHARDED_QUEUE"; //$NON-NLS-1$
	public static final String CREATE_QUEUE = "CREATE_QUEUE"; //$NON-NLS-1$
	public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE = "ALTER_TRANSACTIONAL_EVENT_QUEUE"; //$NON-NLS-1$
	/**
	 * OUT_MESSAGE_ID_DEQ_SH and OUT_MESSAGE_ID_ENQ_SH both use hyphenated values, unlike the other
	 * OUT_ keys such as OUT_PRIORITY_SH, which keep underscores.
	 */
	public static final String OUT_MESSAGE_ID_DEQ_SH = "OUT-MESSAGE-ID-DEQ_SH"; //$NON-NLS-1$
	public static final String NO_WAIT_SH = "NO_WAIT_SH"; //$NON-NLS-1$
	public static final String ADD_SUBSCRIBER = "ADD_SUBSCRIBER"; //$NON-NLS-1$
	public static final String OUT_MODE_SH = "OUT_MODE_SH"; //$NON-NLS-1$
	public static final String TYPE_SH = "TYPE_SH"; //$NON-NLS-1$
	public static final String TEQ_QUEUE_NAME_SH = "TEQ_QUEUE_NAME_SH"; //$NON-NLS-1$
	public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE = "CREATE_TRANSACTIONAL_EVENT_QUEUE"; //$NON-NLS-1$
	public static final String AQ_EX = "AQ_EX"; //$NON-NLS-1$
	public static final String EXPIRATION_SH = "EXPIRATION_SH"; //$NON-NLS-1$
	public static final String VISIBILITY_DEQ_SH = "VISIBILITY-DEQ_SH"; //$NON-NLS-1$
	public static final String FILENAME_DEQ_SH = "FILENAME-DEQ_SH"; //$NON-NLS-1$
	public static final String CACHE_HINT_SH = "CACHE_HINT_SH"; //$NON-NLS-1$
	public static final String DROP_QUEUE_TABLE_EX = "DROP_QUEUE_TABLE_EX"; //$NON-NLS-1$
	public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE_EX = "ALTER_TRANSACTIONAL_EVENT_QUEUE_EX"; //$NON-NLS-1$
	public static final String DROP_QUEUE_TABLE = "DROP_QUEUE_TABLE"; //$NON-NLS-1$
	public static final String ALTER_QUEUE_EX = "ALTER_QUEUE_EX"; //$NON-NLS-1$
	public static final String MODE_DEQ_SH = "MODE-DEQ_SH"; //$NON-NLS-1$
	public static final String RETRY_DELAY_SH = "RETRY_DELAY_SH"; //$NON-NLS-1$
	public static final String ENQUE = "ENQUE"; //$NON-NLS-1$
	public static final String OUT_STATE_SH = "OUT_STATE_SH"; //$NON-NLS-1$
	public static final String SORT_LIST_SH = "SORT_LIST_SH"; //$NON-NLS-1$
	public static final String STOP_QUEUE_EX = "STOP_QUEUE_EX"; //$NON-NLS-1$
	public static final String START_QUEUE = "START_QUEUE"; //$NON-NLS-1$
	public static final String ALTER_QUEUE_TABLE_EX = "ALTER_QUEUE_TABLE_EX"; //$NON-NLS-1$
	public static final String OUT_CORRELATION_SH = "OUT_CORRELATION_SH"; //$NON-NLS-1$
	public static final String PAYLOAD_TYPE_SH = "PAYLOAD_TYPE_SH"; //$NON-NLS-1$
	public static final String RETENTION_TIME_SH = "RETENTION_TIME_SH"; //$NON-NLS-1$
	public static final String SUBSCRIBER_ADDRESS_SH = "SUBSCRIBER_ADDRESS_SH"; //$NON-NLS-1$
	public static final String CREATE_EQ_EXCEPTION_QUEUE = "CREATE_EQ_EXCEPTION_QUEUE"; //$NON-NLS-1$
	public static final String MESSAGE_ID_SH = "MESSAGE_ID_SH"; //$NON-NLS-1$
	public static final String PRIORITY_SH = "PRIORITY_SH"; //$NON-NLS-1$
	public static final String PAYLOAD_DEQ_SH = "PAYLOAD-DEQ_SH"; //$NON-NLS-1$
	public static final String RETENTION_TYPE_SH = "RETENTION_TYPE_SH"; //$NON-NLS-1$
	public static final String DROP_QUEUE_EX = "DROP_QUEUE_EX"; //$NON-NLS-1$
	public static final String SECURE_SH = "SECURE_SH"; //$NON-NLS-1$
	public static final String OUT_EXCEPTION_QUEUE_SH = "OUT_EXCEPTION_QUEUE_SH"; //$NON-NLS-1$
	public static final String QUEUE_NAME_SH = "QUEUE_NAME_SH"; //$NON-NLS-1$
	public static final String QUEUE_TO_QUEUE_SH = "QUEUE_TO_QUEUE_SH"; //$NON-NLS-1$
	public static final String ALTER_SUBSCRIBER_EX = "ALTER_SUBSCRIBER_EX"; //$NON-NLS-1$
	public static final String NAME_SUB_SH = "NAME-SUB_SH"; //$NON-NLS-1$
	public static final String DEQUEUE_SH = "DEQUEUE_SH"; //$NON-NLS-1$
	public static final String PAYLOAD_ENQ_SH = "PAYLOAD-ENQ_SH"; //$NON-NLS-1$
	public static final String COMMENT_SH = "COMMENT_SH"; //$NON-NLS-1$
	public static final String OUT_MESSAGE_ID_ENQ_SH = "OUT-MESSAGE-ID-ENQ_SH"; //$NON-NLS-1$
	public static final String DROP_SHARDED_QUEUE_EX = "DROP_SHARDED_QUEUE_EX"; //$NON-NLS-1$
	public static final String DROP_TRANSACTIONAL_EVENT_QUEUE_EX = "DROP_TRANSACTIONAL_EVENT_QUEUE_EX"; //$NON-NLS-1$
	public static final String NAME_QT_SH = "NAME-QT_SH"; //$NON-NLS-1$
	public static final String ALTER_QUEUE_TABLE = "ALTER_QUEUE_TABLE"; //$NON-NLS-1$
	public static final String START_QUEUE_EX = "START_QUEUE_EX"; //$NON-NLS-1$
	public static final String EXCEPTION_QUEUE_SH = "EXCEPTION_QUEUE_SH"; //$NON-NLS-1$
	public static final String MAX_RETRIES_SH = "MAX_RETRIES_SH"; //$NON-NLS-1$
	public static final String CREATE_EXCEPTION_QUEUE_EX = "CREATE_EXCEPTION_QUEUE_EX"; //$NON-NLS-1$
	public static final String NAME_SH = "NAME_SH"; //$NON-NLS-1$
	public static final String NO_DEQUEUE_SH = "NO_DEQUEUE_SH"; //$NON-NLS-1$
	public static final String DEQUEUE_WAIT_SH = "DEQUEUE_WAIT_SH"; //$NON-NLS-1$
	public static final String NAVIGATION_SH = "NAVIGATION_SH"; //$NON-NLS-1$
	public static final String ENQUEUE_SH = "ENQUEUE_SH"; //$NON-NLS-1$
	public static final String PRIMARY_INSTANCE_SH = "PRIMARY_INSTANCE_SH"; //$NON-NLS-1$
	public static final String VISIBILITY_ENQ_SH = "VISIBILITY-ENQ_SH"; //$NON-NLS-1$
	public static final String FILENAME_ENQ_SH = "FILENAME-ENQ_SH"; //$NON-NLS-1$
	public static final String CREATE_QUEUE_EX = "CREATE_QUEUE_EX"; //$NON-NLS-1$
	public static final String DELAY_SH = "DELAY_SH"; //$NON-NLS-1$

	/**
	 * The bundle base name equals this class's fully qualified name, so renaming or moving the
	 * class without updating this string separates it from its bundle.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.Help"; //$NON-NLS-1$
	/**
	 * Created during static initialization, before any static method can run, so INSTANCE is
	 * non-null in every accessor. Although declared after BUNDLE_NAME matters little here:
	 * BUNDLE_NAME is a compile-time constant, so its value is already in place when this
	 * constructor call runs.
	 */
	private final static Help INSTANCE = new Help();

	/**
	 * Private so that INSTANCE is the only object; all access goes through the static methods.
	 */
	private Help() {
		// Passing Help's own class loader ties the bundle search to the loader that loaded this
		// class rather than a caller's loader.
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		// Returns the bundle held by the shared instance, so every caller sees the same
		// ResourceBundle object.
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Retrieves a message from the resource bundle with no substitution.
	 */
	public static String getString(String key) {
		// All plain lookups funnel through the inherited getStringImpl on the singleton.
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Retrieves a message from the resource bundle with no substitution (same
	 * as {@link #getString(String)}).
	 */
	public static String get(String key) {
		// Goes through getString rather than INSTANCE directly, so both entry points share one
		// lookup path and return the same text for a key.
		return getString(key);
	}

	/**
	 * Retrieves a message from the resource bundle with optional argument
	 * substitution.
	 */
	public static String format(String key, Object... arguments) {
		// The varargs parameter lets callers pass no arguments at all, in which case an empty
		// array reaches formatImpl.
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Retrieves a message from the resource bundle as an {@link Integer}.
	 */
	public static Integer getInteger(String key) {
		// Uses the inherited getIntegerImpl, so the result is an Integer object rather than a
		// primitive int.
		return INSTANCE.getIntegerImpl(key);
	}
}
