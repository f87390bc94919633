/*
 * Exposes one localized message bundle for the AQ command package through static lookups. Each
 * public key constant holds a string that is looked up in the bundle; for all but one of them the
 * value equals the constant's own name. Callers can pass a constant such as Help.ENQUE instead of
 * a literal, so a misspelled key fails at compile time. One private instance is built when the
 * class is initialized, using the bundle name and this class's loader, and every static method
 * forwards its key to the matching inherited implementation method on that instance. Callers need
 * no set-up step, because the first static access initializes the class and creates the instance.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The Message bundle class for the package oracle.dbtools.sqlcl.commands.aq.
 */
public class Help extends MessagesBase {


    /**
     * Lookups use only the string value, never the constant's name. Renaming a constant while
     * keeping its value leaves lookups unchanged, but editing a value breaks every caller unless
     * the bundle entry changes to match. Constants appear in no particular grouping, so a new key
     * may be added anywhere in the list.
     */
    public static final String CREATE_EQ_EXCEPTION_QUEUE_EX = "CREATE_EQ_EXCEPTION_QUEUE_EX";

    public static final String CORRELATION_DEQ_SH = "CORRELATION_DEQ_SH";

    public static final String WAIT_SH = "WAIT_SH";

    public static final String TRANSFORMATION_SH = "TRANSFORMATION_SH";

    public static final String CORRELATION_ENQ_SH = "CORRELATION_ENQ_SH";

    public static final String OUT_ENQUEUE_TIME_SH = "OUT_ENQUEUE_TIME_SH";

    public static final String SENDER_ID_SH = "SENDER_ID_SH";

    public static final String ALTER_QUEUE = "ALTER_QUEUE";

    public static final String FORCE_SH = "FORCE_SH";

    public static final String STOP_QUEUE = "STOP_QUEUE";

    public static final String SORT_LIST_QT_SH = "SORT_LIST_QT_SH";

    public static final String DROP_TRANSACTIONAL_EVENT_QUEUE = "DROP_TRANSACTIONAL_EVENT_QUEUE";

    public static final String REMOVE_SUBSCRIBER = "REMOVE_SUBSCRIBER";

    public static final String ENQUE_EX = "ENQUE_EX";

    public static final String OUT_DELAY_SH = "OUT_DELAY_SH";

    public static final String CONSUMER_NAME_SH = "CONSUMER_NAME_SH";

    public static final String AQ = "AQ";

    public static final String OUT_EXPIRATION_SH = "OUT_EXPIRATION_SH";

    public static final String DEQUEUE_MODE_SH = "DEQUEUE_MODE_SH";

    /**
     * Unlike every other constant here, this value is not the same as its name. Any lookup through
     * it uses the literal two-character string exactly as written.
     */
    public static final String _1 = "[1";

    public static final String DROP_QUEUE = "DROP_QUEUE";

    public static final String DEQUE_EX = "DEQUE_EX";

    public static final String FILENAME_DEQ_SH = "FILENAME_DEQ_SH";

    public static final String CREATE_EXCEPTION_QUEUE = "CREATE_EXCEPTION_QUEUE";

    public static final String OUT_ATTEMPTS_SH = "OUT_ATTEMPTS_SH";

    public static final String PAYLOAD_TYPE_QT_SH = "PAYLOAD_TYPE_QT_SH";

    public static final String SECONDARY_INSTANCE_SH = "SECONDARY_INSTANCE_SH";

    public static final String MULTIPLE_CONSUMERS_SH = "MULTIPLE_CONSUMERS_SH";

    public static final String CREATE_QUEUE_TABLE_EX = "CREATE_QUEUE_TABLE_EX";

    public static final String VISIBILITY_ENQ_SH = "VISIBILITY_ENQ_SH";

    public static final String STORAGE_CLAUSE_SH = "STORAGE_CLAUSE_SH";

    public static final String ADD_SUBSCRIBER_EX = "ADD_SUBSCRIBER_EX";

    public static final String FILENAME_ENQ_SH = "FILENAME_ENQ_SH";

    public static final String DEQUE = "DEQUE";

    public static final String SHARDED_QUEUE_NAME_SH = "SHARDED_QUEUE_NAME_SH";

    public static final String OUT_SENDER_ID_SH = "OUT_SENDER_ID_SH";

    public static final String OUT_PRIORITY_SH = "OUT_PRIORITY_SH";

    public static final String RULE_SH = "RULE_SH";

    public static final String CREATE_QUEUE_TABLE = "CREATE_QUEUE_TABLE";

    public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE_EX = "CREATE_TRANSACTIONAL_EVENT_QUEUE_EX";

    public static final String SUBSCRIBER_PROTOCOL_SH = "SUBSCRIBER_PROTOCOL_SH";

    public static final String ALTER_SHARDED_QUEUE_EX = "ALTER_SHARDED_QUEUE_EX";

    public static final String CONDITION_SH = "CONDITION_SH";

    public static final String DROP_SHARDED_QUEUE = "DROP_SHARDED_QUEUE";

    public static final String REMOVE_SUBSCRIBER_EX = "REMOVE_SUBSCRIBER_EX";

    public static final String CREATE_SHARDED_QUEUE_EX = "CREATE_SHARDED_QUEUE_EX";

    public static final String TRANSFORMATION_ENQ_SH = "TRANSFORMATION_ENQ_SH";

    public static final String ALTER_SUBSCRIBER = "ALTER_SUBSCRIBER";

    public static final String NAME_SUB_SH = "NAME_SUB_SH";

    public static final String REPLICATION_MODE_SH = "REPLICATION_MODE_SH";

    public static final String PAYLOAD_DEQ_SH = "PAYLOAD_DEQ_SH";

    public static final String CREATE_SHARDED_QUEUE = "CREATE_SHARDED_QUEUE";

    public static final String OUT_MESSAGE_ID_ENQ_SH = "OUT_MESSAGE_ID_ENQ_SH";

    public static final String ALTER_SHARDED_QUEUE = "ALTER_SHARDED_QUEUE";

    public static final String CREATE_QUEUE = "CREATE_QUEUE";

    public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE = "ALTER_TRANSACTIONAL_EVENT_QUEUE";

    public static final String NAME_QT_SH = "NAME_QT_SH";

    public static final String ADD_SUBSCRIBER = "ADD_SUBSCRIBER";

    public static final String OUT_MODE_SH = "OUT_MODE_SH";

    public static final String TYPE_SH = "TYPE_SH";

    public static final String TEQ_QUEUE_NAME_SH = "TEQ_QUEUE_NAME_SH";

    public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE = "CREATE_TRANSACTIONAL_EVENT_QUEUE";

    public static final String AQ_EX = "AQ_EX";

    public static final String EXPIRATION_SH = "EXPIRATION_SH";

    public static final String MODE_DEQ_SH = "MODE_DEQ_SH";

    public static final String CACHE_HINT_SH = "CACHE_HINT_SH";

    public static final String DROP_QUEUE_TABLE_EX = "DROP_QUEUE_TABLE_EX";

    public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE_EX = "ALTER_TRANSACTIONAL_EVENT_QUEUE_EX";

    public static final String DROP_QUEUE_TABLE = "DROP_QUEUE_TABLE";

    public static final String ALTER_QUEUE_EX = "ALTER_QUEUE_EX";

    public static final String PAYLOAD_ENQ_SH = "PAYLOAD_ENQ_SH";

    public static final String RETRY_DELAY_SH = "RETRY_DELAY_SH";

    public static final String ENQUE = "ENQUE";

    public static final String VISIBILITY_DEQ_SH = "VISIBILITY_DEQ_SH";

    public static final String OUT_STATE_SH = "OUT_STATE_SH";

    public static final String SORT_LIST_SH = "SORT_LIST_SH";

    public static final String STOP_QUEUE_EX = "STOP_QUEUE_EX";

    public static final String START_QUEUE = "START_QUEUE";

    public static final String ALTER_QUEUE_TABLE_EX = "ALTER_QUEUE_TABLE_EX";

    public static final String TABLE_NAME_SH = "TABLE_NAME_SH";

    public static final String OUT_CORRELATION_SH = "OUT_CORRELATION_SH";

    public static final String MODE_ENQ_SH = "MODE_ENQ_SH";

    public static final String PAYLOAD_TYPE_SH = "PAYLOAD_TYPE_SH";

    public static final String RETENTION_TIME_SH = "RETENTION_TIME_SH";

    public static final String SUBSCRIBER_ADDRESS_SH = "SUBSCRIBER_ADDRESS_SH";

    public static final String CREATE_EQ_EXCEPTION_QUEUE = "CREATE_EQ_EXCEPTION_QUEUE";

    public static final String PAYLOAD_TYPE_Q_SH = "PAYLOAD_TYPE_Q_SH";

    public static final String MODE_SUB_SH = "MODE_SUB_SH";

    public static final String MESSAGE_ID_SH = "MESSAGE_ID_SH";

    public static final String PRIORITY_SH = "PRIORITY_SH";

    public static final String RETENTION_TYPE_SH = "RETENTION_TYPE_SH";

    public static final String DROP_QUEUE_EX = "DROP_QUEUE_EX";

    public static final String SECURE_SH = "SECURE_SH";

    public static final String OUT_EXCEPTION_QUEUE_SH = "OUT_EXCEPTION_QUEUE_SH";

    public static final String QUEUE_NAME_SH = "QUEUE_NAME_SH";

    public static final String QUEUE_TO_QUEUE_SH = "QUEUE_TO_QUEUE_SH";

    public static final String ALTER_SUBSCRIBER_EX = "ALTER_SUBSCRIBER_EX";

    public static final String DEQUEUE_SH = "DEQUEUE_SH";

    public static final String COMMENT_SH = "COMMENT_SH";

    public static final String DROP_SHARDED_QUEUE_EX = "DROP_SHARDED_QUEUE_EX";

    public static final String DROP_TRANSACTIONAL_EVENT_QUEUE_EX = "DROP_TRANSACTIONAL_EVENT_QUEUE_EX";

    public static final String ALTER_QUEUE_TABLE = "ALTER_QUEUE_TABLE";

    public static final String START_QUEUE_EX = "START_QUEUE_EX";

    public static final String EXCEPTION_QUEUE_SH = "EXCEPTION_QUEUE_SH";

    public static final String MAX_RETRIES_SH = "MAX_RETRIES_SH";

    public static final String OUT_MESSAGE_ID_DEQ_SH = "OUT_MESSAGE_ID_DEQ_SH";

    public static final String TRANSFORMATION_DEQ_SH = "TRANSFORMATION_DEQ_SH";

    public static final String CREATE_EXCEPTION_QUEUE_EX = "CREATE_EXCEPTION_QUEUE_EX";

    public static final String NAME_SH = "NAME_SH";

    public static final String DEQUEUE_WAIT_SH = "DEQUEUE_WAIT_SH";

    public static final String NAVIGATION_SH = "NAVIGATION_SH";

    public static final String ENQUEUE_SH = "ENQUEUE_SH";

    public static final String PRIMARY_INSTANCE_SH = "PRIMARY_INSTANCE_SH";

    public static final String CREATE_QUEUE_EX = "CREATE_QUEUE_EX";

    public static final String DELAY_SH = "DELAY_SH";

    /**
     * The base name is this class's fully qualified name, so the bundle's resources resolve under
     * this package's path. The trailing marker tells string-externalization tooling to leave this
     * literal alone.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.Help";//$NON-NLS-1$

    /**
     * Eagerly created singleton that backs every static method below. It is declared after
     * BUNDLE_NAME, but BUNDLE_NAME is a compile-time constant and is inlined, so the constructor
     * sees the right name whatever the declaration order.
     */
    private static final Help INSTANCE = new Help();
    
    /**
     * The private constructor means INSTANCE is the only object of this class that ever exists.
     * The bundle name and Help's own class loader are handed to MessagesBase, which uses them to
     * load the bundle.
     */
    private Help() {
        super(BUNDLE_NAME, Help.class.getClassLoader());
    }
    
    /**
     * Returns the inherited ResourceBundle directly, for callers that need more than single-key
     * access, such as listing every key. It is the same bundle that the string and format lookups
     * read from.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    /**
     * Forwards the key unchanged to getStringImpl on the shared instance. Whatever MessagesBase
     * does for a missing or null key also happens here, because this method adds no checks of its
     * own.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * Shorter alias that goes through getString, so for the same key both methods always return
     * the same result.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Image lookups share the key space of the string lookups, and the key is passed straight to
     * getImageImpl. Loading and any caching of the image are left entirely to MessagesBase.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs array is forwarded unchanged to formatImpl. For example, format(AQ) with no
     * extra arguments passes an empty array, while format(AQ, name) passes a one-element array
     * holding name.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    /**
     * Key is forwarded unchanged to getIconImpl on the shared instance. This method adds no lookup
     * or conversion of its own.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    /**
     * Returns a boxed Integer rather than an int, so the base implementation is free to return
     * null. Callers should check for null before unboxing, or they risk a NullPointerException.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
