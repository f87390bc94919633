/*
 * Defines the vocabulary of the advanced-queue command. Each subcommand and each option has a long
 * hyphenated name and a short alias. Each option also has a StandardParameter that fixes its
 * validator, whether it is required, whether null is allowed and, for a few, a default and a list
 * of allowed values. Three static tables tie these together: commandAliases turns a short
 * subcommand into its long name, parameterAliases does the same for options, and commandModel maps
 * every long subcommand name to the options it accepts, keyed by long option name. The overridden
 * getters hand these shared maps, the base command names and the help name to
 * AbstractCommandConstants, so a lookup runs from alias to long name to option map, for example
 * createq to create-queue to its six options.
 */
package oracle.dbtools.sqlcl.commands.aq;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.IntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Holds no instance state: every table and constant is static, so every instance returns the very
 * same map objects from the getters at the bottom of the class.
 */
public class AQOptionsV2 extends AbstractCommandConstants{

    /**
     * Long name of the base command, returned by getBaseCommandName; the short form on the next
     * line is returned by getBaseCommandShortName.
     */
    public static final String ADVANCED_QUEUE = "advanced-queue";
    public static final String ADVANCED_QUEUE_S = "aq";
    /**
     * Name of the parameter set, returned by getParameterSetName.
     */
    public static final String AQ_PARAMS = "aq.params"; 
    public static final String AQSENDER = "aq$_sender";
    
    public static final String NULL = "NULL"; 
    /**
     * A fresh Object with identity equality, so it compares equal only to itself: never to Java
     * null, to the text in NULL, or to EMPTY_STRING.
     */
    public static final Object NULL_OBJECT = new Object();
    public static final String EMPTY_STRING = "";

    /**
     * Payload type names paired with the integer codes stored in payloadTypes: raw is 0, binary is
     * 1, json is 2.
     */
    public static final String RAW = "raw";
    /**
     * Boxed Integer rather than int, so it is not a compile-time constant and is assigned during
     * static initialization in textual order. That is why these codes must stay above
     * payloadTypes; declared below it, the map would be filled with null values.
     */
    public static final Integer RAW_MAPPING = 0;
    public static final String BINARY = "binary";
    public static final Integer BINARY_MAPPING = 1;
    public static final String JSON = "json";
    public static final Integer JSON_MAPPING = 2;

    /**
     * Maps a lower-case payload type name to its code. HashMap lookup is case-sensitive, so json
     * finds 2 while JSON finds null unless the caller lower-cases the text first. The double-brace
     * block creates an anonymous HashMap subclass, and serialVersionUID is declared for it because
     * HashMap is Serializable.
     */
    public static final HashMap<String,Integer> payloadTypes = new HashMap<String,Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put(RAW, RAW_MAPPING);
            put(BINARY, BINARY_MAPPING);
            put(JSON, JSON_MAPPING);
        }};


    /**
     * Each subcommand has a long name, used as a key of commandModel, and an _S short form, used
     * only as a key of commandAliases.
     */
    public static final String CREATE_QUEUE_TABLE = "create-queue-table";
    public static final String CREATE_QUEUE_TABLE_S = "createqt";
    public static final String ALTER_QUEUE_TABLE = "alter-queue-table";
    public static final String ALTER_QUEUE_TABLE_S = "alterqt";
    public static final String DROP_QUEUE_TABLE = "drop-queue-table";
    public static final String DROP_QUEUE_TABLE_S = "dropqt";
    public static final String CREATE_QUEUE = "create-queue";
    public static final String CREATE_QUEUE_S = "createq";
    public static final String ALTER_QUEUE = "alter-queue";
    public static final String ALTER_QUEUE_S = "alterq";
    public static final String DROP_QUEUE = "drop-queue";
    public static final String DROP_QUEUE_S = "dropq";
    public static final String CREATE_SHARDED_QUEUE = "create-sharded-queue";
    public static final String CREATE_SHARDED_QUEUE_S = "createsq";
    public static final String CREATE_EXCEPTION_QUEUE = "create-exception-queue";
    public static final String CREATE_EXCEPTION_QUEUE_S = "createeq";
    public static final String ALTER_SHARDED_QUEUE = "alter-sharded-queue";
    public static final String ALTER_SHARDED_QUEUE_S = "altersq";
    public static final String DROP_SHARDED_QUEUE = "drop-sharded-queue";
    public static final String DROP_SHARDED_QUEUE_S = "dropsq";
    public static final String START_QUEUE = "start-queue";
    public static final String START_QUEUE_S = "startq";
    public static final String STOP_QUEUE = "stop-queue";
    public static final String STOP_QUEUE_S = "stopq";
    public static final String ADD_SUBSCRIBER = "add-subscriber";
    public static final String ADD_SUBSCRIBER_S = "addsub";
    public static final String ALTER_SUBSCRIBER = "alter-subscriber";
    public static final String ALTER_SUBSCRIBER_S = "altersub";
    public static final String REMOVE_SUBSCRIBER = "remove-subscriber";
    public static final String REMOVE_SUBSCRIBER_S = "removesub";
    public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE = "create-transactional-event-queue";
    public static final String CREATE_TRANSACTIONAL_EVENT_QUEUE_S = "createteq";
    public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE = "alter-transactional-event-queue";
    public static final String ALTER_TRANSACTIONAL_EVENT_QUEUE_S = "alterteq";
    public static final String DROP_TRANSACTIONAL_EVENT_QUEUE = "drop-transactional-event-queue";
    public static final String DROP_TRANSACTIONAL_EVENT_QUEUE_S = "dropteq";
    public static final String CREATE_EQ_EXCEPTION_QUEUE = "create-eq-exception-queue";
    public static final String CREATE_EQ_EXCEPTION_QUEUE_S = "createeqeq";
    /**
     * The subcommand spellings enque and deque differ from the ENQUEUE and DEQUEUE option names
     * further down. Their short forms enq and deq do equal the option aliases ENQUEUE_S and
     * DEQUEUE_S, but those sit in a different map.
     */
    public static final String ENQUE = "enque";
    public static final String ENQUE_S = "enq";
    public static final String DEQUE = "deque";
    public static final String DEQUE_S = "deq";


    /**
     * Maps each of the 21 short subcommand forms to its long name, and every long name here is
     * also a key of commandModel. For example, dropqt resolves to drop-queue-table and then to its
     * two options, name and force. A repeated put would silently replace the earlier mapping, so
     * each short form must stay unique in this map.
     */
    public static final HashMap<String,String> commandAliases = new HashMap<String,String>() {
        private static final long serialVersionUID = 1L;

        {
            put(CREATE_QUEUE_TABLE_S, CREATE_QUEUE_TABLE);
            put(ALTER_QUEUE_TABLE_S, ALTER_QUEUE_TABLE);
            put(DROP_QUEUE_TABLE_S, DROP_QUEUE_TABLE);
            put(CREATE_QUEUE_S, CREATE_QUEUE);
            put(ALTER_QUEUE_S, ALTER_QUEUE);
            put(DROP_QUEUE_S, DROP_QUEUE);
            put(CREATE_SHARDED_QUEUE_S, CREATE_SHARDED_QUEUE);
            put(CREATE_EXCEPTION_QUEUE_S, CREATE_EXCEPTION_QUEUE);
            put(ALTER_SHARDED_QUEUE_S, ALTER_SHARDED_QUEUE);
            put(DROP_SHARDED_QUEUE_S, DROP_SHARDED_QUEUE);
            put(START_QUEUE_S, START_QUEUE);
            put(STOP_QUEUE_S, STOP_QUEUE);
            put(ADD_SUBSCRIBER_S, ADD_SUBSCRIBER);
            put(ALTER_SUBSCRIBER_S, ALTER_SUBSCRIBER);
            put(REMOVE_SUBSCRIBER_S, REMOVE_SUBSCRIBER);
            put(CREATE_TRANSACTIONAL_EVENT_QUEUE_S, CREATE_TRANSACTIONAL_EVENT_QUEUE);
            put(ALTER_TRANSACTIONAL_EVENT_QUEUE_S, ALTER_TRANSACTIONAL_EVENT_QUEUE);
            put(DROP_TRANSACTIONAL_EVENT_QUEUE_S, DROP_TRANSACTIONAL_EVENT_QUEUE);
            put(CREATE_EQ_EXCEPTION_QUEUE_S, CREATE_EQ_EXCEPTION_QUEUE);
            put(ENQUE_S, ENQUE);
            put(DEQUE_S, DEQUE);
        }};

        
        /**
         * Each option is a triple: a long name, an _S short alias and a _P StandardParameter. The
         * _P object is built once and shared by every subcommand map that lists it, so changing
         * one of these builders changes that option for all of those subcommands.
         */
        public static final String CACHE_HINT = "cache-hint";
        public static final String CACHE_HINT_S = "cache";
        /**
         * The only option checked against a list: its allowed values pair a number with a label,
         * and its default, 1:AUTO, is the first of them. It appears in the create and alter models
         * for sharded queues and for transactional event queues.
         */
        public static final StandardParameter  CACHE_HINT_P = StandardParameter.withValidator(StringListValidator.class).isStandard().isRequired(false).allowNull(false).defaultValue("1:AUTO").allowedValues("1:AUTO,2:CACHED,3:UNCACHED").build();
       
        /**
         * Correlation is accepted by both enque and deque, so this single parameter object serves
         * both.
         */
        public static final String CORRELATION = "correlation";
        public static final String CORRELATION_S = "corr";
        public static final StandardParameter  CORRELATION_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String COMMENT = "comment";
        /**
         * Single-letter aliases such as c, f, m, n, r, t and w are all distinct within
         * parameterAliases. They must stay that way, since a duplicate put would silently replace
         * the earlier alias.
         */
        public static final String COMMENT_S = "c";
        public static final StandardParameter  COMMENT_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String CONSUMER_NAME = "consumer-name";
        public static final String CONSUMER_NAME_S = "cons";
        public static final StandardParameter  CONSUMER_NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String CONDITION = "condition";
        public static final String CONDITION_S = "con";
        public static final StandardParameter  CONDITION_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();


        public static final String DELAY = "delay";
        public static final String DELAY_S = "del";
        /**
         * The only integer option with a default. The default is given as the text 0, and the
         * option is checked by the positive-integer validator rather than the plain integer
         * validator used by the other numeric options.
         */
        public static final StandardParameter  DELAY_P = StandardParameter.withValidator(PositiveIntegerValidator.class).isStandard().isRequired(false).allowNull(false).defaultValue("0").build();
        public static final String DEQUEUE = "dequeue";
        /**
         * Equal to the deq short form of the deque subcommand, but this alias is stored in
         * parameterAliases and that one in commandAliases, so neither lookup sees the other.
         */
        public static final String DEQUEUE_S = "deq";
        /**
         * Defaults to TRUE, with TRUE and FALSE allowed. ENQUEUE_P, its partner in start-queue and
         * stop-queue, has no default, so of that pair only dequeue carries one.
         */
        public static final StandardParameter  DEQUEUE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).defaultValue("TRUE").allowedValues("TRUE,FALSE").build();
        public static final String DEQUEUE_MODE = "dequeue-mode";
        public static final String DEQUEUE_MODE_S = "dm";
        /**
         * Allowed values use the same number and label pairing as CACHE_HINT_P, but this option
         * has no default and is checked by the plain string validator.
         */
        public static final StandardParameter  DEQUEUE_MODE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("1: BROWSE, 2: LOCKED, 3: REMOVE,4: REMOVE_NODATA").build();
        public static final String DEQUEUE_WAIT = "dequeue-wait";
        public static final String DEQUEUE_WAIT_S = "dw";
        /**
         * Every parameter built from here down is optional and not null, and is checked as the
         * type its value has in the queue calls: a name or text, a whole number, or a true/false
         * flag.
         */
        public static final StandardParameter  DEQUEUE_WAIT_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        /**
         * Shares the text enq with the enque subcommand's short form, kept apart in the same way
         * as the deq pair.
         */
        public static final String ENQUEUE = "enqueue";
        public static final String ENQUEUE_S = "enq";
        public static final StandardParameter  ENQUEUE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String EXCEPTION_QUEUE = "exception-queue";
        public static final String EXCEPTION_QUEUE_S = "eq";
        public static final StandardParameter  EXCEPTION_QUEUE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String EXPIRATION = "expiration";
        public static final String EXPIRATION_S = "exp";
        /**
         * Expiration uses the integer validator, while delay above uses the positive-integer one,
         * so the two time-like enque options are not checked alike.
         */
        public static final StandardParameter  EXPIRATION_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String FILENAME = "filename";
        public static final String FILENAME_S = "file";
        public static final StandardParameter  FILENAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String FORCE = "force";
        public static final String FORCE_S = "f";
        /**
         * Force appears only in the three drop models whose target is a table or a sharded or
         * transactional event queue.
         */
        public static final StandardParameter  FORCE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String MAXRETRIES = "max-retries";
        public static final String MAXRETRIES_S = "max";
        public static final StandardParameter  MAXRETRIES_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String MESSAGE_ID = "message-id";
        public static final String MESSAGE_ID_S = "msgid";
        public static final StandardParameter  MESSAGE_ID_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String MODE = "mode";
        public static final String MODE_S = "m";
        /**
         * Mode is shared by add-subscriber, enque and deque, so one integer check covers all
         * three.
         */
        public static final StandardParameter  MODE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String MULTIPLE_CONSUMERS = "multiple-consumers";
        public static final String MULTIPLE_CONSUMERS_S = "mul";
        public static final StandardParameter  MULTIPLE_CONSUMERS_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String NAME = "name";
        public static final String NAME_S = "n";
        /**
         * Name is listed in every one of the 21 subcommand models, so this one parameter object
         * validates the main target name everywhere.
         */
        public static final StandardParameter  NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String NAVIGATION = "navigation";
        public static final String NAVIGATION_S = "nav";
        public static final StandardParameter  NAVIGATION_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        
        /**
         * Each out- option is string-validated and has an alias that also begins with out-, so it
         * never shares an alias with the option of the same stem, for example out-corr versus corr
         * or out-pri versus pri.
         */
        public static final String OUT_ATTEMPTS = "out-attempts";
        public static final String OUT_ATTEMPTS_S = "out-att";
        public static final StandardParameter  OUT_ATTEMPTS_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_CORRELATION = "out-correlation";
        public static final String OUT_CORRELATION_S = "out-corr";
        public static final StandardParameter  OUT_CORRELATION_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_DELAY = "out-delay";
        public static final String OUT_DELAY_S = "out-del";
        public static final StandardParameter  OUT_DELAY_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_ENQUEUE_TIME = "out-enqueue-time";
        public static final String OUT_ENQUEUE_TIME_S = "out-eqt";
        public static final StandardParameter  OUT_ENQUEUE_TIME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_EXCEPTION_QUEUE = "out-exception-queue";
        public static final String OUT_EXCEPTION_QUEUE_S = "out-exc";
        public static final StandardParameter  OUT_EXCEPTION_QUEUE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_EXPIRATION = "out-expiration";
        public static final String OUT_EXPIRATION_S = "out-exp";
        public static final StandardParameter  OUT_EXPIRATION_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_MESSAGEID = "out-message-id";
        public static final String OUT_MESSAGEID_S = "out-msgid";
        public static final StandardParameter  OUT_MESSAGEID_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_MODE = "out-mode";
        public static final String OUT_MODE_S = "out-m";
        public static final StandardParameter  OUT_MODE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_PRIORITY = "out-priority";
        public static final String OUT_PRIORITY_S = "out-pri";
        public static final StandardParameter  OUT_PRIORITY_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_SENDER_ID = "out-sender-id";
        public static final String OUT_SENDER_ID_S = "out-sid";
        public static final StandardParameter  OUT_SENDER_ID_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String OUT_STATE = "out-state";
        public static final String OUT_STATE_S = "out-st";
        public static final StandardParameter  OUT_STATE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        
        public static final String PAYLOAD = "payload";
        public static final String PAYLOAD_S = "p";
        public static final StandardParameter  PAYLOAD_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        /**
         * Checked only as a string. The codes for the raw, binary and json names are held in
         * payloadTypes at the top of the class.
         */
        public static final String PAYLOAD_TYPE = "payload-type";
        public static final String PAYLOAD_TYPE_S = "pt";
        public static final StandardParameter  PAYLOAD_TYPE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String STORAGE_CLAUSE = "storage-clause";
        public static final String STORAGE_CLAUSE_S = "sto";
        public static final StandardParameter  STORAGE_CLAUSE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        /**
         * The primary and secondary instance options are both integers and always appear as a
         * pair: in create-queue-table and in alter-queue-table.
         */
        public static final String PRIMARY_INSTANCE = "primary-instance";
        public static final String PRIMARY_INSTANCE_S = "primary";
        public static final StandardParameter  PRIMARY_INSTANCE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String PRIORITY = "priority";
        public static final String PRIORITY_S = "pri";
        public static final StandardParameter  PRIORITY_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        /**
         * Queue name is the first entry of the add-, alter- and remove-subscriber models, where
         * name identifies the subscriber rather than the queue.
         */
        public static final String QUEUENAME = "queue-name";
        public static final String QUEUENAME_S = "queue";
        public static final StandardParameter  QUEUENAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String QUEUE_TO_QUEUE = "queue-to-queue";
        public static final String QUEUE_TO_QUEUE_S = "q2q";
        public static final StandardParameter  QUEUE_TO_QUEUE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String REPLICATION_MODE = "replication-mode";
        public static final String REPLICATION_MODE_S = "repl";
        public static final StandardParameter  REPLICATION_MODE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String RETENTION_TIME = "retention-time";
        public static final String RETENTION_TIME_S = "rtime";
        public static final StandardParameter  RETENTION_TIME_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String RETENTION_TYPE = "retention-type";
        public static final String RETENTION_TYPE_S = "rtype";
        public static final StandardParameter  RETENTION_TYPE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String RETRY_DELAY = "retry-delay";
        public static final String RETRY_DELAY_S = "retry";
        public static final StandardParameter  RETRY_DELAY_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String RULE = "rule";
        public static final String RULE_S = "r";
        public static final StandardParameter  RULE_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SECONDARY_INSTANCE = "secondary-instance";
        public static final String SECONDARY_INSTANCE_S = "secondary";
        public static final StandardParameter  SECONDARY_INSTANCE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SECURE = "secure";
        public static final String SECURE_S = "sec";
        public static final StandardParameter  SECURE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SENDERID = "sender-id";
        public static final String SENDERID_S = "sid";
        public static final StandardParameter  SENDERID_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        /**
         * Used only by create-exception-queue, just as teq-queue-name below is used only by
         * create-eq-exception-queue; each pairs with name to link the new queue to an existing
         * one.
         */
        public static final String SHARDED_QUEUE_NAME = "sharded-queue-name";
        public static final String SHARDED_QUEUE_NAME_S = "sharded";
        public static final StandardParameter  SHARDED_QUEUE_NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SORT_LIST = "sort-list";
        public static final String SORT_LIST_S = "sort";
        public static final StandardParameter  SORT_LIST_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SUBSCRIBER_ADDRESS = "subscriber-address";
        public static final String SUBSCRIBER_ADDRESS_S = "sa";
        public static final StandardParameter  SUBSCRIBER_ADDRESS_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String SUBSCRIBER_PROTOCOL = "subscriber-protocol";
        public static final String SUBSCRIBER_PROTOCOL_S = "sp";
        /**
         * The subscriber protocol is an integer, while the subscriber address next to it is
         * checked only as text.
         */
        public static final StandardParameter  SUBSCRIBER_PROTOCOL_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String TABLE_NAME = "table-name";
        public static final String TABLE_NAME_S = "tab";
        public static final StandardParameter  TABLE_NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String TEQ_QUEUE_NAME = "teq-queue-name";
        public static final String TEQ_QUEUE_NAME_S = "teq";
        public static final StandardParameter  TEQ_QUEUE_NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String TRANSFORMATION = "transformation";
        public static final String TRANSFORMATION_S = "trans";
        public static final StandardParameter  TRANSFORMATION_P = StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String TYPE = "type";
        public static final String TYPE_S = "t";
        /**
         * Short alias t is distinct from tab for table-name and teq for teq-queue-name, so all
         * three resolve to different long names.
         */
        public static final StandardParameter  TYPE_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String VISIBILITY = "visibility";
        public static final String VISIBILITY_S = "vis";
        public static final StandardParameter  VISIBILITY_P = StandardParameter.withValidator(IntegerValidator.class).isStandard().isRequired(false).allowNull(false).build();
        public static final String WAIT = "wait";
        public static final String WAIT_S = "w";
        public static final StandardParameter  WAIT_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).build();

        /**
         * Maps each short option alias to its long name. The inner maps of commandModel are keyed
         * by long names, which are the values here, so a short flag such as tab must first become
         * table-name before it can be found in, for example, the create-queue map. This field is
         * typed as Map while commandAliases is typed as HashMap; both are mutable instances shared
         * through the getters.
         */
        public static final Map<String,String> parameterAliases = new HashMap<String,String>(){

        private static final long serialVersionUID = 1L;

        {
            put(CACHE_HINT_S, CACHE_HINT);
            put(CORRELATION_S, CORRELATION);
            put(COMMENT_S, COMMENT);
            put(CONSUMER_NAME_S, CONSUMER_NAME);
            put(CONDITION_S, CONDITION);
            put(DELAY_S, DELAY);
            put(DEQUEUE_S, DEQUEUE);
            put(DEQUEUE_MODE_S, DEQUEUE_MODE);
            put(DEQUEUE_WAIT_S, DEQUEUE_WAIT);
            put(ENQUEUE_S, ENQUEUE);
            put(EXCEPTION_QUEUE_S, EXCEPTION_QUEUE);
            put(EXPIRATION_S, EXPIRATION);
            put(FILENAME_S, FILENAME);
            put(FORCE_S, FORCE);
            put(MAXRETRIES_S, MAXRETRIES);
            put(MESSAGE_ID_S, MESSAGE_ID);
            put(MODE_S, MODE);
            put(MULTIPLE_CONSUMERS_S, MULTIPLE_CONSUMERS);
            put(NAME_S, NAME);
            put(NAVIGATION_S, NAVIGATION);
            put(OUT_ATTEMPTS_S, OUT_ATTEMPTS);
            put(OUT_CORRELATION_S, OUT_CORRELATION);
            put(OUT_DELAY_S, OUT_DELAY);
            put(OUT_ENQUEUE_TIME_S, OUT_ENQUEUE_TIME);
            put(OUT_EXCEPTION_QUEUE_S, OUT_EXCEPTION_QUEUE);
            put(OUT_EXPIRATION_S, OUT_EXPIRATION);
            put(OUT_MESSAGEID_S, OUT_MESSAGEID);
            put(OUT_MODE_S, OUT_MODE);
            put(OUT_PRIORITY_S, OUT_PRIORITY);
            put(OUT_SENDER_ID_S, OUT_SENDER_ID);
            put(OUT_STATE_S, OUT_STATE);
            put(PAYLOAD_S, PAYLOAD);
            put(PAYLOAD_TYPE_S, PAYLOAD_TYPE);
            put(STORAGE_CLAUSE_S, STORAGE_CLAUSE);
            put(PRIMARY_INSTANCE_S, PRIMARY_INSTANCE);
            put(PRIORITY_S, PRIORITY);
            put(QUEUENAME_S, QUEUENAME);
            put(QUEUE_TO_QUEUE_S, QUEUE_TO_QUEUE);
            put(REPLICATION_MODE_S, REPLICATION_MODE);
            put(RETENTION_TIME_S, RETENTION_TIME);
            put(RETENTION_TYPE_S, RETENTION_TYPE);
            put(RETRY_DELAY_S, RETRY_DELAY);
            put(RULE_S, RULE);
            put(SECONDARY_INSTANCE_S, SECONDARY_INSTANCE);
            put(SECURE_S, SECURE);
            put(SENDERID_S, SENDERID);
            put(SHARDED_QUEUE_NAME_S, SHARDED_QUEUE_NAME);
            put(SORT_LIST_S, SORT_LIST);
            put(SUBSCRIBER_ADDRESS_S, SUBSCRIBER_ADDRESS);
            put(SUBSCRIBER_PROTOCOL_S, SUBSCRIBER_PROTOCOL);
            put(TABLE_NAME_S, TABLE_NAME);
            put(TEQ_QUEUE_NAME_S, TEQ_QUEUE_NAME);
            put(TRANSFORMATION_S, TRANSFORMATION);
            put(TYPE_S, TYPE);
            put(VISIBILITY_S, VISIBILITY);
            put(WAIT_S, WAIT);
        }};

    /**
     * Maps each long subcommand name to the options it accepts, keyed by long option name. Field
     * order matters: the _P fields are ordinary static finals, not compile-time constants, so this
     * map must be declared after them. Declared above them, they would still be null when this
     * runs, and Map.ofEntries would throw NullPointerException during class initialization.
     */
    public static final Map<String, Map<String, StandardParameter>> commandModel= new HashMap<String, Map<String, StandardParameter>>() {

        private static final long serialVersionUID = 1L;

        {
            // Each inner map is built with Map.ofEntries, which throws IllegalArgumentException on
            // a repeated key, and is then copied into a HashMap so it can be changed later.
            // Create-queue-table accepts ten options.
            put(CREATE_QUEUE_TABLE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(PAYLOAD_TYPE, PAYLOAD_TYPE_P), 
                entry(STORAGE_CLAUSE, STORAGE_CLAUSE_P), 
                entry(SORT_LIST, SORT_LIST_P), 
                entry(MULTIPLE_CONSUMERS, MULTIPLE_CONSUMERS_P), 
                entry(PRIMARY_INSTANCE, PRIMARY_INSTANCE_P), 
                entry(COMMENT, COMMENT_P), 
                entry(SECONDARY_INSTANCE, SECONDARY_INSTANCE_P), 
                entry(SECURE, SECURE_P), 
                entry(REPLICATION_MODE, REPLICATION_MODE_P))));
            // Alter-queue-table accepts five options, all taken from create-queue-table: name,
            // comment, both instance numbers and replication mode.
            put(ALTER_QUEUE_TABLE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(COMMENT, COMMENT_P), 
                entry(PRIMARY_INSTANCE, PRIMARY_INSTANCE_P), 
                entry(SECONDARY_INSTANCE, SECONDARY_INSTANCE_P), 
                entry(REPLICATION_MODE, REPLICATION_MODE_P))));
            // The drops for queue tables, sharded queues and transactional event queues each take
            // exactly name and force, while drop-queue below takes name alone.
            put(DROP_QUEUE_TABLE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P),
                entry(FORCE, FORCE_P))));
            // Create-queue takes six options. Alter-queue below takes the same set minus
            // table-name, which gives five.
            put(CREATE_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(TABLE_NAME, TABLE_NAME_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(COMMENT, COMMENT_P))));
            put(ALTER_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(COMMENT, COMMENT_P))));
            put(DROP_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P))));
            // Create-sharded-queue takes 13 options. Create-transactional-event-queue takes the
            // same set without replication-mode, which gives 12.
            put(CREATE_SHARDED_QUEUE, new HashMap<>(Map.ofEntries(
                entry(TYPE, TYPE_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(SORT_LIST, SORT_LIST_P), 
                entry(CACHE_HINT, CACHE_HINT_P), 
                entry(RETENTION_TYPE, RETENTION_TYPE_P), 
                entry(NAME, NAME_P),
                entry(STORAGE_CLAUSE, STORAGE_CLAUSE_P), 
                entry(MULTIPLE_CONSUMERS, MULTIPLE_CONSUMERS_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(COMMENT, COMMENT_P),
                entry(PAYLOAD_TYPE, PAYLOAD_TYPE_P),
                entry(REPLICATION_MODE, REPLICATION_MODE_P))));
            // Builds a queue named by name and tied by sharded-queue-name to an existing sharded
            // queue.
            put(CREATE_EXCEPTION_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(SHARDED_QUEUE_NAME, SHARDED_QUEUE_NAME_P))));
            // Alter-sharded-queue takes ten options: the create set without storage-clause,
            // multiple-consumers and payload-type. Alter-transactional-event-queue adds
            // payload-type back, which gives eleven.
            put(ALTER_SHARDED_QUEUE, new HashMap<>(Map.ofEntries(
                entry(TYPE, TYPE_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(SORT_LIST, SORT_LIST_P), 
                entry(CACHE_HINT, CACHE_HINT_P), 
                entry(RETENTION_TYPE, RETENTION_TYPE_P),   
                entry(NAME, NAME_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(COMMENT, COMMENT_P),
                entry(REPLICATION_MODE, REPLICATION_MODE_P))));
            put(DROP_SHARDED_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P),
                entry(FORCE, FORCE_P))));
            // Start-queue takes name, dequeue and enqueue. Stop-queue below takes the same three
            // plus wait.
            put(START_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P),                 
                entry(DEQUEUE, DEQUEUE_P), 
                entry(ENQUEUE, ENQUEUE_P))));
            put(STOP_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(DEQUEUE, DEQUEUE_P), 
                entry(ENQUEUE, ENQUEUE_P), 
                entry(WAIT, WAIT_P))));
            // The subscriber models nest: add-subscriber takes eight options, alter-subscriber the
            // first six of them (dropping queue-to-queue and mode), and remove-subscriber the
            // first four.
            put(ADD_SUBSCRIBER, new HashMap<>(Map.ofEntries(
                entry(QUEUENAME, QUEUENAME_P),
                entry(NAME, NAME_P),
                entry(SUBSCRIBER_ADDRESS, SUBSCRIBER_ADDRESS_P),
                entry(SUBSCRIBER_PROTOCOL, SUBSCRIBER_PROTOCOL_P),
                entry(RULE, RULE_P),
                entry(TRANSFORMATION, TRANSFORMATION_P),
                entry(QUEUE_TO_QUEUE, QUEUE_TO_QUEUE_P),
                entry(MODE, MODE_P))));
            put(ALTER_SUBSCRIBER, new HashMap<>(Map.ofEntries(
                entry(QUEUENAME, QUEUENAME_P),
                entry(NAME, NAME_P),
                entry(SUBSCRIBER_ADDRESS, SUBSCRIBER_ADDRESS_P),
                entry(SUBSCRIBER_PROTOCOL, SUBSCRIBER_PROTOCOL_P),
                entry(RULE, RULE_P),
                entry(TRANSFORMATION, TRANSFORMATION_P))));
            put(REMOVE_SUBSCRIBER, new HashMap<>(Map.ofEntries(
                entry(QUEUENAME, QUEUENAME_P),
                entry(NAME, NAME_P),
                entry(SUBSCRIBER_ADDRESS, SUBSCRIBER_ADDRESS_P),
                entry(SUBSCRIBER_PROTOCOL, SUBSCRIBER_PROTOCOL_P))));
            put(CREATE_TRANSACTIONAL_EVENT_QUEUE, new HashMap<>(Map.ofEntries(
                entry(TYPE, TYPE_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(SORT_LIST, SORT_LIST_P), 
                entry(CACHE_HINT, CACHE_HINT_P), 
                entry(RETENTION_TYPE, RETENTION_TYPE_P), 
                entry(NAME, NAME_P),
                entry(STORAGE_CLAUSE, STORAGE_CLAUSE_P), 
                entry(MULTIPLE_CONSUMERS, MULTIPLE_CONSUMERS_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(COMMENT, COMMENT_P),
                entry(PAYLOAD_TYPE, PAYLOAD_TYPE_P))));
            // Unlike create-transactional-event-queue, this alter model lists replication-mode but
            // not storage-clause or multiple-consumers.
            put(ALTER_TRANSACTIONAL_EVENT_QUEUE, new HashMap<>(Map.ofEntries(                
                entry(TYPE, TYPE_P), 
                entry(RETRY_DELAY, RETRY_DELAY_P), 
                entry(RETENTION_TIME, RETENTION_TIME_P), 
                entry(SORT_LIST, SORT_LIST_P), 
                entry(CACHE_HINT, CACHE_HINT_P), 
                entry(RETENTION_TYPE, RETENTION_TYPE_P),   
                entry(NAME, NAME_P), 
                entry(MAXRETRIES, MAXRETRIES_P), 
                entry(COMMENT, COMMENT_P),
                entry(PAYLOAD_TYPE, PAYLOAD_TYPE_P),
                entry(REPLICATION_MODE, REPLICATION_MODE_P))));
            put(DROP_TRANSACTIONAL_EVENT_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P),
                entry(FORCE, FORCE_P))));
            // Pairs name with teq-queue-name, mirroring create-exception-queue's use of
            // sharded-queue-name.
            put(CREATE_EQ_EXCEPTION_QUEUE, new HashMap<>(Map.ofEntries(
                entry(NAME, NAME_P), 
                entry(TEQ_QUEUE_NAME, TEQ_QUEUE_NAME_P))));
            // Enque takes nine options and deque takes ten. Five are shared: visibility,
            // transformation, mode, correlation and name.
            put(ENQUE, new HashMap<>(Map.ofEntries(
                entry(VISIBILITY, VISIBILITY_P), 
                entry(TRANSFORMATION, TRANSFORMATION_P), 
                entry(MODE, MODE_P), 
                entry(PRIORITY, PRIORITY_P), 
                entry(DELAY, DELAY_P), 
                entry(EXPIRATION, EXPIRATION_P), 
                entry(CORRELATION, CORRELATION_P), 
                entry(EXCEPTION_QUEUE, EXCEPTION_QUEUE_P), 
                entry(NAME, NAME_P))));
            // Deque uses dequeue-mode and dequeue-wait, while the separate dequeue option applies
            // only to start-queue and stop-queue.
            put(DEQUE, new HashMap<>(Map.ofEntries(
                entry(CONSUMER_NAME, CONSUMER_NAME_P),     
                entry(DEQUEUE_MODE, DEQUEUE_MODE_P), 
                entry(NAVIGATION, NAVIGATION_P), 
                entry(VISIBILITY, VISIBILITY_P),
                entry(DEQUEUE_WAIT, DEQUEUE_WAIT_P),
                entry(CORRELATION, CORRELATION_P),
                entry(CONDITION, CONDITION_P),
                entry(TRANSFORMATION, TRANSFORMATION_P),
                entry(MODE, MODE_P),
                entry(NAME, NAME_P))));
        }};
    
    /**
     * Returns the aq.params set name defined at the top of the class.
     */
    @Override
    public String getParameterSetName() {
        return AQ_PARAMS;
    }

    @Override
    public String getBaseCommandName() {
        return ADVANCED_QUEUE;
    }

    @Override
    public String getBaseCommandShortName() {
        return ADVANCED_QUEUE_S;
    }

    /**
     * Returns the shared static map itself rather than a copy, so a change a caller makes to it,
     * or to one of its inner HashMaps, is seen by every later lookup.
     */
    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return commandModel;
    }

    /**
     * Returns the live short-to-long subcommand table, with the same sharing as the command model.
     */
    @Override
    public Map<String, String> getCommandAliases() {
        return commandAliases;
    }

    /**
     * Returns null, so no backup help name is supplied; only the primary help name below is given.
     */
    @Override
    public String getBackupHelpPropertiesFilename() {
        return null;
    }

    /**
     * Names the help source in dotted form within this command's own package, not as a file path.
     */
    @Override
    public String getHelpPropertiesFilename() {
        return "oracle.dbtools.sqlcl.commands.aq.Help";
    }

    /**
     * Returns the live short-to-long option table. Resolving an option through it must happen
     * before a lookup in a command model's inner map, whose keys are long names.
     */
    @Override
    public Map<String, String> getParameterAliases() {
        return parameterAliases;
    }

}
