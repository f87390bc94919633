/*
 * Defines the vocabulary of the AQ command and builds its parser grammar from it. Options come as
 * long and short names. Commands are keyed by comma-joined word lists with short aliases.
 * Per-option validator names, per-command parameter lists with types and defaults, and
 * payload-type codes are held in static maps. getCommandType walks the Symbol constants, looks up
 * each one's parameter list in params, and turns every entry into a parser option through
 * option(), which takes the abbreviation from aliases and the help id from helpId. The resulting
 * Type is cached in a static field on first call, so later edits to params or aliases do not reach
 * an already built grammar.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;

/**
 * Every member is static, including the nested enum and the helper methods, so the class is never
 * instantiated for its state; callers read the constants and maps directly or call getCommandType.
 */
public class AQOptions {

    /**
     * Each line pairs an option's long name with its short name: the long name keys params entries
     * and aliases, and the short name is its value in aliases and a key of its own in coreOptions,
     * e.g. "cache_hint" and "cache".
     */
    public static final String CACHEHINT = "cache_hint";    public static final String CACHEHINT_S = "cache";
    public static final String CORRELATION = "correlation"; public static final String CORRELATION_S = "corr";
    public static final String COMMENT = "comment";         public static final String COMMENT_S = "c";
    public static final String CONSUMERNAME = "consumer_name"; public static final String CONSUMERNAME_S = "cons";
    /**
     * The condition option appears in the dequeue parameter list but has no entry in aliases, so
     * option() registers it without an abbreviation, and it has no entry in coreOptions either.
     */
    public static final String CONDITION = "condition";          public static final String CONDITION_S = "con";
    public static final String DELAY = "delay";             public static final String DELAY_S = "del";
    /**
     * The string "dequeue" is the same as DEQ, so the params entry put under DEQUEUE is the one
     * Symbol.DEQUE finds through its key; renaming either value separately would make that lookup
     * return null.
     */
    public static final String DEQUEUE = "dequeue";         public static final String DEQUEUE_S = "deq";
    public static final String DEQUEUE_MODE = "dequeue_mode"; public static final String DEQUEUE_MODE_S = "dm";
    public static final String DEQUEUE_WAIT = "deq_wait";   public static final String DEQUEUE_WAIT_S = "deq_w";
    /**
     * Same as DEQ and DEQUEUE: "enqueue" equals ENQ, which is how Symbol.ENQUE reaches the enqueue
     * parameter list stored under ENQUEUE.
     */
    public static final String ENQUEUE = "enqueue";         public static final String ENQUEUE_S = "enq";
    public static final String EXCEPTION_QUEUE = "exception_queue"; public static final String EXCEPTION_QUEUE_S = "eq";
    public static final String EXPIRATION = "expiration";   public static final String EXPIRATION_S = "exp";
    public static final String FILENAME = "filename";       public static final String FILENAME_S = "file";
    public static final String FORCE = "force";             public static final String FORCE_S = "f";
    public static final String MAXRETRIES = "max_retries";  public static final String MAXRETRIES_S = "max";
    public static final String MESSAGE_ID = "message_id";   public static final String MESSAGE_ID_S = "msgid";
    public static final String MODE = "mode";               public static final String MODE_S = "m";
    public static final String MULTIPLECONSUMERS = "multiple_consumers"; public static final String MULTIPLECONSUMERS_S = "mul";
    public static final String NAME = "name";               public static final String NAME_S = "n";
    public static final String NAVIGATION = "navigation";   public static final String NAVIGATION_S = "nav";
    /**
     * The out_ names are not parameters of any command in params; getCommandType adds them to
     * dequeue (and out_message_id to enqueue as well) as plain string options from the extra
     * option lists.
     */
    public static final String OUT_ATTEMPTS = "out_attempts";public static final String OUT_ATTEMPTS_S = "out_att";
    public static final String OUT_CORRELATION = "out_correlation"; public static final String OUT_CORRELATION_S = "out_corr";
    public static final String OUT_DELAY = "out_delay"; public static final String OUT_DELAY_S = "out_del";
    public static final String OUT_ENQUEUE_TIME = "out_enqueue_time"; public static final String OUT_ENQUEUE_TIME_S = "out_eqt";
    public static final String OUT_EXCEPTION_QUEUE = "out_exception_queue";     public static final String OUT_EXCEPTION_QUEUE_S = "out_exc";
    public static final String OUT_EXPIRATION = "out_expiration"; public static final String OUT_EXPIRATION_S = "out_exp";
    public static final String OUT_MESSAGEID = "out_message_id"; public static final String OUT_MESSAGEID_S ="out_msgid";
    public static final String OUT_MODE = "out_mode"; public static final String OUT_MODE_S ="out_m";
    public static final String OUT_ORIGINAL_MSGID = "out_original_message_id";  public static final String OUT_ORIGINAL_MSGID_S ="out_original_msgid";
    public static final String OUT_PRIORITY = "out_priority";   public static final String OUT_PRIORITY_S ="out_pri";
    public static final String OUT_SENDER_ID ="out_sender_id";   public static final String OUT_SENDER_ID_S ="out_sid";
    public static final String OUT_STATE = "out_state";   public static final String OUT_STATE_S ="out_st";
    public static final String PAYLOAD = "payload";         public static final String PAYLOAD_S = "p";
    public static final String PAYLOADTYPE = "payload_type"; public static final String PAYLOADTYPE_S = "pt";
    public static final String STORAGECLAUSE = "storage_clause"; public static final String STORAGECLAUSE_S = "sto";
    public static final String PRIMARYINSTANCE = "primary_instance"; public static final String PRIMARYINSTANCE_S = "primary";
    public static final String PRIORITY = "priority";       public static final String PRIORITY_S = "pri";
    public static final String QUEUENAME = "queue_name";    public static final String QUEUENAME_S = "queue";
    public static final String QUEUETOQUEUE = "queue_to_queue"; public static final String QUEUETOQUEUE_S = "q2q";
    public static final String REPLICATIONMODE = "replication_mode"; public static final String REPLICATIONMODE_S = "repl";
    public static final String RETENTIONTIME = "retention_time"; public static final String RETENTIONTIME_S = "rtime";
    public static final String RETENTIONTYPE = "retention_type"; public static final String RETENTIONTYPE_S = "rtype";
    public static final String RETRYDELAY = "retry_delay"; public static final String RETRYDELAY_S = "retry";
    public static final String RULE = "rule";               public static final String RULE_S = "r";
    public static final String SECONDARYINSTANCE = "secondary_instance"; public static final String SECONDARYINSTANCE_S = "secondary";
    public static final String SECURE = "secure";           public static final String SECURE_S = "sec";
    public static final String SENDERID ="sender_id";       public static final String SENDERID_S ="sid";
    public static final String SHARDEDQUEUENAME = "sharded_queue_name"; public static final String SHARDEDQUEUENAME_S = "sharded";
    public static final String SORTLIST = "sort_list";      public static final String SORTLIST_S = "sort";
    public static final String SUBSCRIBERADDRESS = "subscriber_address"; public static final String SUBSCRIBERADDRESS_S = "sa";
    public static final String SUBSCRIBERPROTOCOL = "subscriber_protocol"; public static final String SUBSCRIBERPROTOCOL_S = "sp";
    public static final String TABLENAME = "table_name"; public static final String TABLENAME_S = "tab";
    public static final String TEQQUEUENAME = "teq_queue_name"; public static final String TEQQUEUENAME_S = "teq";
    public static final String TRANSFORMATION = "transformation"; public static final String TRANSFORMATION_S = "trans";
    public static final String TYPE = "type";               public static final String TYPE_S = "t";
    public static final String VISIBILITY = "visibility";   public static final String VISIBILITY_S = "vis";
    public static final String WAIT = "wait";               public static final String WAIT_S = "w";

    /**
     * Single command words; the compound keys below are built by joining them with commas, and
     * subCommands repeats them as literals.
     */
    public static final String ADD = "add";
    public static final String ALTER = "alter";
    public static final String CREATE = "create";
    public static final String DEQ = "dequeue";
    public static final String DROP = "drop";
    /**
     * The word "eq" only occurs inside the key of create_eq_exception_queue.
     */
    public static final String EQ = "eq";
    public static final String ENQ = "enqueue";
    public static final String EVENT = "event";
    public static final String EXCEPTION = "exception";
    public static final String QUEUE = "queue";
    public static final String REMOVE = "remove";
    public static final String SHARDED = "sharded";
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String SUBSCRIBER = "subscriber";
    public static final String TABLE = "table";
    public static final String TRANSACTIONAL = "transactional";
    public static final String EXAMPLES = "examples";

    /**
     * Command keys are their words joined by commas; Symbol.getName swaps each comma for an
     * underscore to get the typed name, and the _S value is the abbreviation that getCommandType
     * registers and that commandAliases maps back to the key.
     */
    public static final String CREATEQT = "create,queue,table"; public static final String CREATEQT_S = "createqt";
    public static final String ALTERQT = "alter,queue,table";   public static final String ALTERQT_S = "alterqt";
    public static final String DROPQT = "drop,queue,table";     public static final String DROPQT_S = "dropqt";
    public static final String CREATEQ = "create,queue";        public static final String CREATEQ_S = "createq";
    public static final String ALTERQ = "alter,queue";          public static final String ALTERQ_S = "alterq";
    public static final String DROPQ = "drop,queue";            public static final String DROPQ_S = "dropq";
    public static final String CREATESQ = "create,sharded,queue"; public static final String CREATESQ_S = "createsq";
    public static final String CREATEEQ = "create,exception,queue";    public static final String CREATEEQ_S = "createeq";
    public static final String ALTERSQ = "alter,sharded,queue"; public static final String ALTERSQ_S = "altersq";
    public static final String DROPSQ = "drop,sharded,queue";   public static final String DROPSQ_S = "dropsq";
    public static final String STARTQ = "start,queue";          public static final String STARTQ_S = "startq";
    public static final String STOPQ = "stop,queue";            public static final String STOPQ_S = "stopq";
    public static final String ADDSUB = "add,subscriber";       public static final String ADDSUB_S= "addsub";
    public static final String ALTERSUB = "alter,subscriber";   public static final String ALTERSUB_S= "altersub";
    public static final String REMOVESUB = "remove,subscriber"; public static final String REMOVESUB_S = "removesub";
    public static final String CREATETEQ = "create,transactional,event,queue"; public static final String CREATETEQ_S = "createteq";
    public static final String ALTERTEQ = "alter,transactional,event,queue";   public static final String ALTERTEQ_S = "alterteq";
    public static final String DROPTEQ = "drop,transactional,event,queue";     public static final String DROPTEQ_S = "dropteq";
    /**
     * Holds both "eq" and "exception", so it stays distinct from CREATEEQ: their typed names are
     * create_eq_exception_queue and create_exception_queue.
     */
    public static final String CREATEEQEQ = "create,eq,exception,queue"; public static final String CREATEEQEQ_S = "createeqeq";

    /**
     * These equal ENQUEUE_S and DEQUEUE_S ("enq", "deq"), the short names of the enqueue and
     * dequeue boolean options of start and stop queue; the command abbreviation and the option
     * abbreviation are the same string.
     */
    public static final String ENQ_S = "enq";
    public static final String DEQ_S = "deq";

    public static final String HELP = "help";
    /**
     * Comma-joined like the command keys, so the words help and examples form one key.
     */
    public static final String HELP_EXAMPLES = "help,examples";

    public static final String BASECOMMAND = "basecommand";
    public static final String COMMAND = "command";

    public static final String AQ = "aq";
    public static final String AQ_HELP = "aq_help_examples";

    public static final String AQSENDER = "aq$_sender";

    /**
     * NULL is the literal text "NULL", while NULL_OBJECT is a fresh Object that, under
     * Object.equals identity, equals only itself, so it can mark a value apart from both Java null
     * and that text.
     */
    public static final String NULL = "NULL";
    public static final Object NULL_OBJECT = new Object();
    /**
     * The default value of subscriber_address in the add, alter and remove subscriber parameter
     * lists, where other strings default to null.
     */
    public static final String EMPTY_STRING = "";

    // Payload Type Mappings
    public static final String RAW = "raw";
    /**
     * payloadTypes uses the lowercase names as keys and HashMap lookups are case-sensitive, so
     * "JSON" finds nothing unless the caller lowercases it first; "json" yields 2.
     */
    public static final Integer RAW_MAPPING = 0;

    public static final String BINARY = "binary";
    public static final Integer BINARY_MAPPING = 1;

    public static final String JSON = "json";
    public static final Integer JSON_MAPPING = 2;

    /**
     * Holds each single command word, each command abbreviation, the enqueue and dequeue names
     * with their short forms, and the help words, written as literals rather than the constants,
     * so renaming a constant does not update this list; contains on an ArrayList scans it
     * linearly.
     */
    public static final ArrayList<String> subCommands = new ArrayList<String>() {
        {
            add("create");
            add("alter");
            add("drop");
            add("add");
            add("remove");
            add("queue");
            add("table");
            add("sharded");
            add("transactional");
            add("exception");
            add("start");
            add("stop");
            add("subscriber");
            add("event");
            add("eq");
            add("createqt");
            add("alterqt");
            add("dropqt");
            add("createq");
            add("alterq");
            add("dropq");
            add("createsq");
            add("createeq");
            add("altersq");
            add("dropsq");
            add("startq");
            add("stopq");
            add("addsub");
            add("altersub");
            add("removesub");
            add("createteq");
            add("alterteq");
            add("dropteq");
            add("createeqeq");
            add("enqueue");
            add("enq");
            add("dequeue");
            add("deq");
            add("help");
            add("examples");
        }
    };

    // Options
    public static final HashMap<String, String> coreOptions = new HashMap<String, String>() {
        {
            // coreOptions maps every option name, long and short alike, to a validator named by a
            // string, so a lookup succeeds with whichever form was typed; getCommandType does not
            // read this map and takes option data types from params instead.
            put(PAYLOADTYPE, "StringValidator");
            put(PAYLOADTYPE_S, "StringValidator");
            put(STORAGECLAUSE, "StringValidator");
            put(STORAGECLAUSE_S, "StringValidator");
            put(SORTLIST, "StringValidator");
            put(SORTLIST_S, "StringValidator");
            put(MULTIPLECONSUMERS, "BooleanValidator");
            put(MULTIPLECONSUMERS_S, "BooleanValidator");
            put(COMMENT, "StringValidator");
            put(COMMENT_S, "StringValidator");
            put(PRIMARYINSTANCE, "IntegerValidator");
            put(PRIMARYINSTANCE_S, "IntegerValidator");
            put(SECONDARYINSTANCE, "IntegerValidator");
            put(SECONDARYINSTANCE_S, "IntegerValidator");
            put(SECURE, "BooleanValidator");
            put(SECURE_S, "BooleanValidator");
            put(REPLICATIONMODE, "IntegerValidator");
            put(REPLICATIONMODE_S, "IntegerValidator");
            put(FORCE, "BooleanValidator");
            put(FORCE_S, "BooleanValidator");
            put(TABLENAME, "StringValidator");
            put(TABLENAME_S, "StringValidator");
            put(TYPE, "IntegerValidator");
            put(TYPE_S, "IntegerValidator");
            put(MAXRETRIES, "IntegerValidator");
            put(MAXRETRIES_S, "IntegerValidator");
            put(RETRYDELAY, "IntegerValidator");
            put(RETRYDELAY_S, "IntegerValidator");
            put(RETENTIONTIME, "IntegerValidator");
            put(RETENTIONTIME_S, "IntegerValidator");
            put(CACHEHINT, "IntegerValidator");
            put(CACHEHINT_S, "IntegerValidator");
            put(RETENTIONTYPE, "IntegerValidator");
            put(RETENTIONTYPE_S, "IntegerValidator");
            put(SHARDEDQUEUENAME, "StringValidator");
            put(SHARDEDQUEUENAME_S, "StringValidator");
            put(ENQUEUE, "BooleanValidator");
            put(ENQUEUE_S, "BooleanValidator");
            put(DEQUEUE, "BooleanValidator");
            put(DEQUEUE_S, "BooleanValidator");
            put(WAIT, "BooleanValidator");
            put(WAIT_S, "BooleanValidator");
            put(SUBSCRIBERADDRESS, "StringValidator");
            put(SUBSCRIBERADDRESS_S, "StringValidator");
            put(SUBSCRIBERPROTOCOL, "IntegerValidator");
            put(SUBSCRIBERPROTOCOL_S, "IntegerValidator");
            put(QUEUENAME, "StringValidator");
            put(QUEUENAME_S, "StringValidator");
            put(RULE, "StringValidator");
            put(RULE_S, "StringValidator");
            put(TRANSFORMATION, "StringValidator");
            put(TRANSFORMATION_S, "StringValidator");
            put(TEQQUEUENAME, "StringValidator");
            put(TEQQUEUENAME_S, "StringValidator");
            put(QUEUETOQUEUE, "BooleanValidator");
            put(QUEUETOQUEUE_S, "BooleanValidator");
            put(MODE, "IntegerValidator");
            put(MODE_S, "IntegerValidator");
            put(NAME, "StringValidator");
            put(NAME_S, "StringValidator");
            // payload, consumer_name and each out_ option use StringOrNullValidator, while the
            // remaining string options use StringValidator.
            put(PAYLOAD, "StringOrNullValidator");
            put(PAYLOAD_S, "StringOrNullValidator");
            put(FILENAME, "StringValidator");
            put(FILENAME_S, "StringValidator");
            put(VISIBILITY, "IntegerValidator");
            put(VISIBILITY_S, "IntegerValidator");
            put(PRIORITY, "IntegerValidator");
            put(PRIORITY_S, "IntegerValidator");
            put(DELAY, "IntegerValidator");
            put(DELAY_S, "IntegerValidator");
            put(EXPIRATION, "IntegerValidator");
            put(EXPIRATION_S, "IntegerValidator");
            put(CORRELATION, "StringValidator");
            put(CORRELATION_S, "StringValidator");
            put(EXCEPTION_QUEUE, "StringValidator");
            put(EXCEPTION_QUEUE_S, "StringValidator");
            put(SENDERID, "StringValidator");
            put(SENDERID_S, "StringValidator");
            put(OUT_MESSAGEID, "StringOrNullValidator");
            put(OUT_MESSAGEID_S, "StringOrNullValidator");
            put(CONSUMERNAME, "StringOrNullValidator");
            put(CONSUMERNAME_S, "StringOrNullValidator");
            put(DEQUEUE_MODE, "IntegerValidator");
            put(DEQUEUE_MODE_S, "IntegerValidator");
            put(NAVIGATION, "IntegerValidator");
            put(NAVIGATION_S, "IntegerValidator");
            put(MESSAGE_ID, "StringValidator");
            put(MESSAGE_ID_S, "StringValidator");
            put(OUT_PRIORITY , "StringOrNullValidator");
            put(OUT_PRIORITY_S , "StringOrNullValidator");
            put(OUT_DELAY, "StringOrNullValidator");
            put(OUT_DELAY_S, "StringOrNullValidator");
            put(OUT_EXPIRATION , "StringOrNullValidator");
            put(OUT_EXPIRATION_S , "StringOrNullValidator");
            put(OUT_CORRELATION, "StringOrNullValidator");
            put(OUT_CORRELATION_S, "StringOrNullValidator");
            put(OUT_ATTEMPTS, "StringOrNullValidator");
            put(OUT_ATTEMPTS_S, "StringOrNullValidator");
            put(OUT_EXCEPTION_QUEUE, "StringOrNullValidator");
            put(OUT_EXCEPTION_QUEUE_S, "StringOrNullValidator");
            put(OUT_ENQUEUE_TIME, "StringOrNullValidator");
            put(OUT_ENQUEUE_TIME_S, "StringOrNullValidator");
            put(OUT_STATE, "StringOrNullValidator");
            put(OUT_STATE_S, "StringOrNullValidator");
            put(OUT_ORIGINAL_MSGID, "StringOrNullValidator");
            put(OUT_ORIGINAL_MSGID_S, "StringOrNullValidator");
            put(OUT_MODE, "StringOrNullValidator");
            put(OUT_MODE_S, "StringOrNullValidator");
            put(OUT_SENDER_ID, "StringOrNullValidator");
            put(OUT_SENDER_ID_S, "StringOrNullValidator");
            put(DEQUEUE_WAIT, "IntegerValidator");
            put(DEQUEUE_WAIT_S, "IntegerValidator");
        }
    };
    /**
     * aliases maps a long option name to its short name and is the only source option() uses for
     * abbreviations; an option missing here, such as condition, gets none.
     */
    public static final HashMap<String, String> aliases = new HashMap<String, String>() {
        {
            put(PAYLOADTYPE, PAYLOADTYPE_S);
            put(STORAGECLAUSE, STORAGECLAUSE_S);
            put(SORTLIST, SORTLIST_S);
            put(MULTIPLECONSUMERS, MULTIPLECONSUMERS_S);
            put(COMMENT, COMMENT_S);
            put(PRIMARYINSTANCE, PRIMARYINSTANCE_S);
            put(SECONDARYINSTANCE, SECONDARYINSTANCE_S);
            put(SECURE, SECURE_S);
            put(REPLICATIONMODE, REPLICATIONMODE_S);
            put(FORCE, FORCE_S);
            put(TABLENAME, TABLENAME_S);
            put(TYPE, TYPE_S);
            put(MAXRETRIES, MAXRETRIES_S);
            put(RETRYDELAY, RETRYDELAY_S);
            put(RETENTIONTIME, RETENTIONTIME_S);
            put(CACHEHINT, CACHEHINT_S);
            put(RETENTIONTYPE, RETENTIONTYPE_S);
            put(SHARDEDQUEUENAME, SHARDEDQUEUENAME_S);
            put(ENQUEUE, ENQUEUE_S);
            put(DEQUEUE, DEQUEUE_S);
            put(WAIT, WAIT_S);
            put(SUBSCRIBERADDRESS, SUBSCRIBERADDRESS_S);
            put(SUBSCRIBERPROTOCOL, SUBSCRIBERPROTOCOL_S);
            put(QUEUENAME, QUEUENAME_S);
            put(RULE, RULE_S);
            put(TRANSFORMATION, TRANSFORMATION_S);
            put(TEQQUEUENAME, TEQQUEUENAME_S);
            put(QUEUETOQUEUE, QUEUETOQUEUE_S);
            put(MODE, MODE_S);
            put(NAME, NAME_S);
            put(PAYLOAD, PAYLOAD_S);
            put(FILENAME, FILENAME_S);
            put(VISIBILITY, VISIBILITY_S);
            put(PRIORITY, PRIORITY_S);
            put(DELAY, DELAY_S);
            put(EXPIRATION, EXPIRATION_S);
            put(CORRELATION, CORRELATION_S);
            put(EXCEPTION_QUEUE, EXCEPTION_QUEUE_S);
            put(SENDERID, SENDERID_S);
            put(OUT_MESSAGEID, OUT_MESSAGEID_S);
            put(CONSUMERNAME, CONSUMERNAME_S);
            put(DEQUEUE_MODE, DEQUEUE_MODE_S);
            put(NAVIGATION, NAVIGATION_S);
            put(MESSAGE_ID, MESSAGE_ID_S);
            put(OUT_ATTEMPTS, OUT_ATTEMPTS_S);
            put(OUT_CORRELATION, OUT_CORRELATION_S);
            put(OUT_DELAY, OUT_DELAY_S);
            put(OUT_ENQUEUE_TIME, OUT_ENQUEUE_TIME_S);
            put(OUT_EXCEPTION_QUEUE, OUT_EXCEPTION_QUEUE_S);
            put(OUT_EXPIRATION, OUT_EXPIRATION_S);
            // out_message_id is also put earlier with the same pair, so this put leaves the map
            // unchanged.
            put(OUT_MESSAGEID, OUT_MESSAGEID_S);
            put(OUT_MODE, OUT_MODE_S);
            put(OUT_ORIGINAL_MSGID, OUT_ORIGINAL_MSGID_S);
            put(OUT_PRIORITY, OUT_PRIORITY_S);
            put(OUT_STATE, OUT_STATE_S);
            put(OUT_SENDER_ID, OUT_SENDER_ID_S);
            put(DEQUEUE_WAIT, DEQUEUE_WAIT_S);
        }
    };
    /**
     * commandAliases runs in the opposite direction from aliases: short command name to
     * comma-joined key, e.g. "addsub" to "add,subscriber" and "enq" to "enqueue".
     */
    public static final HashMap<String, String> commandAliases = new HashMap<String, String>() {
        {
            put(CREATEQT_S, CREATEQT);
            put(ALTERQT_S, ALTERQT);
            put(DROPQT_S, DROPQT);
            put(CREATEQ_S, CREATEQ);
            put(ALTERQ_S, ALTERQ);
            put(DROPQ_S, DROPQ);
            put(CREATESQ_S, CREATESQ);
            put(CREATEEQ_S, CREATEEQ);
            put(ALTERSQ_S, ALTERSQ);
            put(DROPSQ_S, DROPSQ);
            put(STARTQ_S, STARTQ);
            put(STOPQ_S, STOPQ);
            put(ADDSUB_S, ADDSUB);
            put(ALTERSUB_S, ALTERSUB);
            put(REMOVESUB_S, REMOVESUB);
            put(CREATETEQ_S, CREATETEQ);
            put(ALTERTEQ_S, ALTERTEQ);
            put(DROPTEQ_S, DROPTEQ);
            put(CREATEEQEQ_S, CREATEEQEQ);
            put(ENQ_S, ENQ);
            put(DEQ_S, DEQ);
        }
    };

    /**
     * payloadTypes maps the three lowercase payload type names to their integer codes 0, 1 and 2.
     */
    public static final HashMap<String, Integer> payloadTypes = new HashMap<String, Integer>() {
        {
            put(RAW, RAW_MAPPING);
            put(BINARY, BINARY_MAPPING);
            put(JSON, JSON_MAPPING);
        }
    };

    /**
     * params maps each command key to its ordered parameters, each with a name, a parameter type
     * and a default, where null means no default is given; getCommandType adds options in list
     * order, and copying List.of into ArrayList makes each list mutable.
     */
    public static final HashMap<String, List<AQParams>> params = new HashMap<String, List<AQParams>>(){
        {
            // Booleans default to false and the instance and replication numbers to 0, unlike the
            // alter list below where the same numbers default to null.
            put(CREATEQT, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(PAYLOADTYPE,AQParams.ParameterType.STRING,null),
                    new AQParams(STORAGECLAUSE,AQParams.ParameterType.STRING,null),
                    new AQParams(SORTLIST,AQParams.ParameterType.STRING,null),
                    new AQParams(MULTIPLECONSUMERS, AQParams.ParameterType.BOOLEAN,false),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(PRIMARYINSTANCE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(SECONDARYINSTANCE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(SECURE,AQParams.ParameterType.BOOLEAN,false),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,0)
            )));
            // Every default here is null, including the instance and replication numbers that
            // create queue table defaults to 0.
            put(ALTERQT, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(PRIMARYINSTANCE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(SECONDARYINSTANCE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,null)
            )));
            // force defaults to false, as in drop sharded queue and drop transactional event
            // queue.
            put(DROPQT, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(FORCE,AQParams.ParameterType.BOOLEAN,false)
            )));
            // max_retries defaults to null while type, retry_delay and retention_time default to
            // 0.
            put(CREATEQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(TABLENAME,AQParams.ParameterType.STRING,null),
                    new AQParams(TYPE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,0),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null)
            )));
            put(ALTERQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,null),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null)
            )));
            put(DROPQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null)
            )));
            // name is not the first entry here; cache_hint defaults to 1 and payload_type to the
            // string "JMS", the only non-null string default besides the empty subscriber address.
            put(CREATESQ, new ArrayList<AQParams>(List.of(
                    new AQParams(TYPE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,null),
                    new AQParams(SORTLIST,AQParams.ParameterType.STRING,null),
                    new AQParams(CACHEHINT,AQParams.ParameterType.NUMBER,1),
                    new AQParams(RETENTIONTYPE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(STORAGECLAUSE,AQParams.ParameterType.STRING,null),
                    new AQParams(MULTIPLECONSUMERS,AQParams.ParameterType.BOOLEAN,false),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(PAYLOADTYPE,AQParams.ParameterType.STRING,"JMS"),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,0)
            )));
            // Names the new queue and the sharded queue it belongs to, both without defaults.
            put(CREATEEQ,new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(SHARDEDQUEUENAME,AQParams.ParameterType.STRING,null)
            )));
            // The sharded create list without storage_clause, multiple_consumers and payload_type,
            // and with replication_mode defaulting to null instead of 0.
            put(ALTERSQ,new ArrayList<AQParams>(List.of(
                    new AQParams(TYPE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,null),
                    new AQParams(SORTLIST,AQParams.ParameterType.STRING,null),
                    new AQParams(CACHEHINT,AQParams.ParameterType.NUMBER,1),
                    new AQParams(RETENTIONTYPE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,null)
            )));
            put(DROPSQ,new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(FORCE,AQParams.ParameterType.BOOLEAN,false)
            )));
            // Both enqueue and dequeue default to true, so start queue with only a name passes
            // true for each.
            put(STARTQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(ENQUEUE,AQParams.ParameterType.BOOLEAN,true),
                    new AQParams(DEQUEUE,AQParams.ParameterType.BOOLEAN,true)
            )));
            // Adds wait, also defaulting to true, to the start queue parameters.
            put(STOPQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(ENQUEUE,AQParams.ParameterType.BOOLEAN,true),
                    new AQParams(DEQUEUE,AQParams.ParameterType.BOOLEAN,true),
                    new AQParams(WAIT,AQParams.ParameterType.BOOLEAN,true)
            )));
            // subscriber_address defaults to the empty string and subscriber_protocol to 0;
            // queue_to_queue defaults to false and mode to 1.
            put(ADDSUB, new ArrayList<AQParams>(List.of(
                    new AQParams(QUEUENAME,AQParams.ParameterType.STRING,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(SUBSCRIBERADDRESS,AQParams.ParameterType.STRING,EMPTY_STRING),
                    new AQParams(SUBSCRIBERPROTOCOL,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RULE,AQParams.ParameterType.STRING,null),
                    new AQParams(TRANSFORMATION,AQParams.ParameterType.STRING,null),
                    new AQParams(QUEUETOQUEUE,AQParams.ParameterType.BOOLEAN,false),
                    new AQParams(MODE,AQParams.ParameterType.NUMBER,1)
            )));
            // Same as add subscriber without queue_to_queue and mode.
            put(ALTERSUB, new ArrayList<AQParams>(List.of(
                    new AQParams(QUEUENAME,AQParams.ParameterType.STRING,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(SUBSCRIBERADDRESS,AQParams.ParameterType.STRING,EMPTY_STRING),
                    new AQParams(SUBSCRIBERPROTOCOL,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RULE,AQParams.ParameterType.STRING,null),
                    new AQParams(TRANSFORMATION,AQParams.ParameterType.STRING,null)
            )));
            // Only the identifying fields of a subscriber: queue, name, address and protocol, with
            // the same address and protocol defaults as add subscriber.
            put(REMOVESUB, new ArrayList<AQParams>(List.of(
                    new AQParams(QUEUENAME,AQParams.ParameterType.STRING,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(SUBSCRIBERADDRESS,AQParams.ParameterType.STRING,EMPTY_STRING),
                    new AQParams(SUBSCRIBERPROTOCOL,AQParams.ParameterType.NUMBER,0)
            )));
            // Identical to the create sharded queue list, entry for entry and default for default.
            put(CREATETEQ, new ArrayList<AQParams>(List.of(
                    new AQParams(TYPE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,null),
                    new AQParams(SORTLIST,AQParams.ParameterType.STRING,null),
                    new AQParams(CACHEHINT,AQParams.ParameterType.NUMBER,1),
                    new AQParams(RETENTIONTYPE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(STORAGECLAUSE,AQParams.ParameterType.STRING,null),
                    new AQParams(MULTIPLECONSUMERS,AQParams.ParameterType.BOOLEAN,false),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(PAYLOADTYPE,AQParams.ParameterType.STRING,"JMS"),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,0)
            )));
            // Identical to the alter sharded queue list.
            put(ALTERTEQ, new ArrayList<AQParams>(List.of(
                    new AQParams(TYPE,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETRYDELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(RETENTIONTIME,AQParams.ParameterType.NUMBER,null),
                    new AQParams(SORTLIST,AQParams.ParameterType.STRING,null),
                    new AQParams(CACHEHINT,AQParams.ParameterType.NUMBER,1),
                    new AQParams(RETENTIONTYPE,AQParams.ParameterType.NUMBER,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(MAXRETRIES,AQParams.ParameterType.NUMBER,null),
                    new AQParams(COMMENT,AQParams.ParameterType.STRING,null),
                    new AQParams(REPLICATIONMODE,AQParams.ParameterType.NUMBER,null)
            )));
            put(DROPTEQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(FORCE,AQParams.ParameterType.BOOLEAN,false)
            )));
            // The exception queue is tied to its event queue through teq_queue_name; neither has a
            // default.
            put(CREATEEQEQ, new ArrayList<AQParams>(List.of(
                    new AQParams(NAME,AQParams.ParameterType.STRING,null),
                    new AQParams(TEQQUEUENAME,AQParams.ParameterType.STRING,null)
            )));
            // Defaults: visibility 2, mode 1, priority 1, delay 0 and expiration -1; name carries
            // the queue and has no default.
            put(ENQUEUE, new ArrayList<AQParams>(List.of(
                    new AQParams(VISIBILITY,AQParams.ParameterType.NUMBER,2),
                    new AQParams(TRANSFORMATION,AQParams.ParameterType.STRING,null),
                    new AQParams(MODE,AQParams.ParameterType.NUMBER,1),
                    new AQParams(PRIORITY,AQParams.ParameterType.NUMBER,1),
                    new AQParams(DELAY,AQParams.ParameterType.NUMBER,0),
                    new AQParams(EXPIRATION,AQParams.ParameterType.NUMBER,-1),
                    new AQParams(CORRELATION,AQParams.ParameterType.STRING,null),
                    new AQParams(EXCEPTION_QUEUE,AQParams.ParameterType.STRING,null),
                    new AQParams(NAME,AQParams.ParameterType.STRING,null)
            )));
            // Defaults: dequeue_mode 3, navigation 3, visibility 2, deq_wait -1 and mode 1;
            // consumer_name, correlation, condition and transformation have none.
            put(DEQUEUE, new ArrayList<AQParams>(List.of(
            		new AQParams(CONSUMERNAME,AQParams.ParameterType.STRING,null),
                    new AQParams(DEQUEUE_MODE,AQParams.ParameterType.NUMBER,3),
                    new AQParams(NAVIGATION,AQParams.ParameterType.NUMBER,3),
                    new AQParams(VISIBILITY,AQParams.ParameterType.NUMBER,2),
                    new AQParams(DEQUEUE_WAIT,AQParams.ParameterType.NUMBER,-1),
                    new AQParams(CORRELATION,AQParams.ParameterType.STRING,null),
                    new AQParams(CONDITION,AQParams.ParameterType.STRING,null),
                    new AQParams(TRANSFORMATION,AQParams.ParameterType.STRING,null),
                    new AQParams(MODE,AQParams.ParameterType.NUMBER,1)
            )));
        }
    };

    /**
     * The commands of the command parser's syntax ({@link #getCommandType()}); each names its key
     * in {@link #params} (the parameters it binds) and its short name.
     */
    public enum Symbol implements Id {
        /**
         * The base of the grammar; getCommandType skips it in the subcommand loop, so its null
         * short name never reaches abbrevs and its key "aq" needs no params entry.
         */
        AQ(AQOptions.AQ, null),
        CREATE_QUEUE_TABLE(CREATEQT, CREATEQT_S),
        ALTER_QUEUE_TABLE(ALTERQT, ALTERQT_S),
        DROP_QUEUE_TABLE(DROPQT, DROPQT_S),
        CREATE_QUEUE(CREATEQ, CREATEQ_S),
        ALTER_QUEUE(ALTERQ, ALTERQ_S),
        DROP_QUEUE(DROPQ, DROPQ_S),
        CREATE_SHARDED_QUEUE(CREATESQ, CREATESQ_S),
        CREATE_EXCEPTION_QUEUE(CREATEEQ, CREATEEQ_S),
        ALTER_SHARDED_QUEUE(ALTERSQ, ALTERSQ_S),
        DROP_SHARDED_QUEUE(DROPSQ, DROPSQ_S),
        START_QUEUE(STARTQ, STARTQ_S),
        STOP_QUEUE(STOPQ, STOPQ_S),
        ADD_SUBSCRIBER(ADDSUB, ADDSUB_S),
        ALTER_SUBSCRIBER(ALTERSUB, ALTERSUB_S),
        REMOVE_SUBSCRIBER(REMOVESUB, REMOVESUB_S),
        CREATE_TRANSACTIONAL_EVENT_QUEUE(CREATETEQ, CREATETEQ_S),
        ALTER_TRANSACTIONAL_EVENT_QUEUE(ALTERTEQ, ALTERTEQ_S),
        DROP_TRANSACTIONAL_EVENT_QUEUE(DROPTEQ, DROPTEQ_S),
        CREATE_EQ_EXCEPTION_QUEUE(CREATEEQEQ, CREATEEQEQ_S),
        /**
         * Its key ENQ is "enqueue", which is also the key ENQUEUE uses in params, so the parameter
         * lookup succeeds; likewise DEQUE through DEQ.
         */
        ENQUE(ENQ, ENQ_S),
        DEQUE(DEQ, DEQ_S);

        /**
         * Comma-joined command key, used both to find the parameter list in params and, with
         * commas replaced, as the typed name.
         */
        private final String key;
        /**
         * Abbreviation registered on the subcommand; null only for AQ.
         */
        private final String shortName;

        Symbol(String key, String shortName) {
            this.key = key;
            this.shortName = shortName;
        }

        /** The command as typed: its words joined by "_", e.g. create_queue_table. */
        @Override
        public String getName() {
            // A key without commas comes back unchanged, so AQ gives "aq" and ENQUE gives
            // "enqueue".
            return key.replace(',', '_');
        }

        @Override
        public String getHelpId() {
            // The enum constant's own name, e.g. CREATE_QUEUE_TABLE, so renaming a constant
            // changes its help id even when the typed name stays the same.
            return name();
        }
    }

    /** The options the enqueue and dequeue read besides their parameters. */
    private static final List<String> ENQUEUE_OPTIONS = List.of(PAYLOAD, FILENAME, PAYLOADTYPE, SENDERID, OUT_MESSAGEID);
    /**
     * Holds name and payload_type plus every out_ option; payload is absent because getCommandType
     * adds it to dequeue separately as a flag.
     */
    private static final List<String> DEQUEUE_OPTIONS = List.of(NAME, MESSAGE_ID, FILENAME, PAYLOADTYPE, OUT_MESSAGEID,
            OUT_PRIORITY, OUT_DELAY, OUT_EXPIRATION, OUT_CORRELATION, OUT_ATTEMPTS, OUT_EXCEPTION_QUEUE,
            OUT_ENQUEUE_TIME, OUT_STATE, OUT_SENDER_ID, OUT_ORIGINAL_MSGID, OUT_MODE);

    /**
     * Null until the first getCommandType call, then the cached grammar; reads and writes happen
     * only inside that synchronized method, which guards it with the class monitor.
     */
    private static Type commandType;

    /**
     * The AQ command on the command parser: AQ and one subcommand of {@link Symbol} with its
     * parameters as options (-name value, or the short name), typed as in {@link #params}; the
     * dequeue's -payload is a flag. The help texts are in the bundle of {@link Help}.
     */
    public static synchronized Type getCommandType() {
        // Built once; a second caller blocks on the class lock until the first finishes and then
        // returns the same Type.
        if (commandType == null) {
            // The base type carries the help container, and every subcommand below is added to it
            // before it is built.
            TypeBuilder aq = Factory.type(Symbol.AQ).base().addHelpContainerFor(Help.class);
            for (Symbol symbol : Symbol.values()) {
                // AQ is the base itself; params has no "aq" entry, so looking it up would return
                // null and the inner loop would throw NullPointerException.
                if (symbol == Symbol.AQ) {
                    continue;
                }
                // Each subcommand gets its short name as an abbreviation, e.g. createqt for
                // create_queue_table.
                TypeBuilder command = Factory.type(symbol).abbrevs(symbol.shortName).addHelpContainerFor(Help.class);
                // Collects the parameter names so the extra enqueue and dequeue options below do
                // not repeat one of them.
                List<String> names = new ArrayList<>();
                // Every Symbol other than AQ needs a params entry under its key; a new constant
                // without one makes this loop throw NullPointerException.
                for (AQParams param : params.get(symbol.key)) {
                    names.add(param.getName());
                    command.add(option(param.getName(), param.getType()));
                }
                // On dequeue, payload is a flag that takes no value and is registered with help id
                // PAYLOAD_SH and abbreviation p; enqueue gets payload as a string option from
                // ENQUEUE_OPTIONS instead.
                if (symbol == Symbol.DEQUE) {
                    command.add(Factory.option(optionId(PAYLOAD)).abbrevs(PAYLOAD_S).helpId(helpId(PAYLOAD)).flag().build());
                }
                // Only enqueue and dequeue have extras; every other command iterates an empty list
                // and so gets just its parameters.
                for (String name : symbol == Symbol.ENQUE ? ENQUEUE_OPTIONS : symbol == Symbol.DEQUE ? DEQUEUE_OPTIONS : List.<String>of()) {
                    // With the shown lists no extra name is also a parameter, so each extra is
                    // added; the check stops a name placed in both from being added twice.
                    if (!names.contains(name)) {
                        // Extras are always string options, so none gets the Integer or Boolean
                        // data type that option() gives NUMBER and BOOLEAN parameters.
                        command.add(option(name, AQParams.ParameterType.STRING));
                    }
                }
                aq.add(command.build());
            }
            // Built only after every subcommand has been added; the stored Type is returned
            // unchanged on all later calls.
            commandType = aq.build();
        }
        return commandType;
    }

    /**
     * Builds one option from a name and a parameter type: the id from optionId, the help id from
     * helpId, the abbreviation from aliases, and the data type from the switch below.
     */
    private static Option<?> option(String name, AQParams.ParameterType type) {
        OptionBuilder<Object> option = Factory.option(optionId(name)).helpId(helpId(name));
        // Looked up in aliases by the long name; a short name passed here would find no entry and
        // get no abbreviation.
        if (aliases.containsKey(name)) {
            option.abbrevs(aliases.get(name));
        }
        // Switching on a null type throws NullPointerException, so each caller must pass a
        // ParameterType.
        switch (type) {
            // NUMBER options are typed Integer, so a value like 3 for navigation is parsed as an
            // Integer.
            case NUMBER:
                return option.dataType(Integer.class).build();
            case BOOLEAN:
                return option.dataType(Boolean.class).build();
            // STRING, and any other constant, builds the option without setting a data type.
            default:
                return option.build();
        }
    }

    private static String helpId(String name) {
        // Locale.ROOT keeps the mapping independent of the default locale, where a Turkish default
        // would turn the i of "primary_instance" into a dotted capital; "queue_name" becomes
        // "QUEUE_NAME_SH".
        return name.toUpperCase(Locale.ROOT) + "_SH";
    }

    /** The id of an option: its name, under which its value is stored. */
    private static Id optionId(String name) {
        // Each call returns a new anonymous Id that overrides only toString, so two ids built for
        // the same name are distinct objects and only their text matches.
        return new Id() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
