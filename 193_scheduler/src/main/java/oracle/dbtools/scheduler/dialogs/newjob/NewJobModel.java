/*
 * Holds the state behind a scheduler job dialog: shared constant keys, panel names and event
 * names, plus the data read back from an existing job. The constructor takes a DBObject and an
 * Operation, and the connection comes from that object. For edit or create-like flows,
 * setPreviousJobInformation must run first. It fills previousJobDataMap with "old…" entries that
 * later loaders and getters read. The other loaders run named queries the same way: lock the
 * connection, bind owner and name, walk the rows, unlock. The results go into maps keyed by string
 * or argument position, and the when-model pulls its schedule fields from the same job row.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.jdbc.OracleResultSet;
import oracle.sql.INTERVALDS;

/**
 * Model for creating, copying or editing a job. It keeps no listeners; the many event-name
 * constants are only strings for the panels to use.
 */
public class NewJobModel {

	/**
	 * Picks how the dialog is seeded. Only CREATE_NEW makes getDelayLoadingChoice return true;
	 * CREATE_LIKE and EDIT are meant to load an existing job's data.
	 */
	public static enum Operation {
	   CREATE_NEW,
	   CREATE_LIKE,
	   EDIT;
	}

    /**
     * Component names for the optional panels, used as plain string keys.
     */
    public final static String JOBPANEL_ADVANCED_PROPERTIES_NAME = "job_advanced_properties_panel";
    public final static String JOBPANEL_DESTINATION_NAME = "job_destination_panel";
    public final static String JOBPANEL_ARGUMENTS_NAME = "job_arguments_panel";
    public final static String JOBPANEL_EMAIL_NOTIFICATION_NAME = "job_email_notification_panel";

    /**
     * Keys under which lookup lists such as schemas, job classes and job types are named.
     */
    public final static String SCHEMA_LIST = "schemaList";
    public final static String STORED_PROCEDURE_SCHEMA_LIST = "storedProcedureSchemaList";
    public final static String JOB_CLASS_LIST = "jobClassList";
    public final static String JOB_TYPES = "jobTypes";

    /**
     * Property keys in lower case; they serve as string identifiers and are not used as column
     * names in this class.
     */
    public final static String MAX_RUN_DURATION = "max_run_duration";
    public final static String LOGGING_LEVEL = "logging_level";
    public final static String RESTARTABLE =  "restartable";
    public final static String JOB_PRIORITY = "job_priority";
    public final static String JOB_WEIGHT = "job_weight";
    public final static String MAX_FAILURES = "max_failures";
    public final static String MAX_RUNS = "max_runs";
    public final static String STORE_OUTPUT = "store_output";
    public final static String CONNECT_CREDENTIAL_NAME = "connect_credential_name";
    public final static String JOB_CLASS = "job_class";
    public final static String JOB_ACTION = "job_action";
    public final static String JOB_NAME = "job_name";
    public final static String JOB_STYLE = "job_style";
    public final static String AUTO_DROP = "auto_drop";
    public final static String OWNER = "owner";
    public final static String COMMENTS = "comments";
    public final static String ENABLED = "enabled";
    public final static String DETACHED = "detached";
    public final static String DESTINATION_NAME = "destination_name";
    public static final String CREDENTIAL_NAME = "credential_name";
    public static final String RAISE_EVENTS = "raise_events";
    public static final String INSTANCE_ID = "instance_id";
    public static final String PARALLEL_INSTANCES = "parallel_instances";
    public static final String FOLLOW_DEFAULT_TIME_ZONE = "follow_default_time_zone";
    public static final String STOP_ON_WINDOW_CLOSE = "stop_on_window_close";
    public static final String FILE_WATCHER_NAME = "file_watcher_name";
    public static final String RESET_TO_DEFAULTS = "reset_to_defaults";
    public final static String JOB_ARGUMENTS_EXECUTABLE = "job_arguments_executable";
    public final static String JOB_ARGUMENTS_PROGRAM_AND_STOREDPROCEDURE = "job_arguments_program_storedProcedure";
    /**
     * The two job styles. DEFAULT_JOB_STYLE holds the same text as JOB_STYLE_REGULAR.
     */
    public final static String JOB_STYLE_REGULAR = "REGULAR";
    public final static String JOB_STYLE_LIGHTWEIGHT = "LIGHTWEIGHT";
    public final static String JOB_LOG_NONE =  "";
    /**
     * PL/SQL constant names held as text. getLoggingLevelPreviousJobData turns the dictionary
     * words OFF, RUNS, FAILED RUNS and FULL into these.
     */
    public final static String JOB_LOG_LOGGING_OFF =  "DBMS_SCHEDULER.LOGGING_OFF";
    public final static String JOB_LOG_LOGGING_FAILED_RUNS =  "DBMS_SCHEDULER.LOGGING_FAILED_RUNS";
    public final static String JOB_LOG_LOGGING_RUNS =  "DBMS_SCHEDULER.LOGGING_RUNS";
    public final static String JOB_LOG_LOGGING_FULL =  "DBMS_SCHEDULER.LOGGING_FULL";

    /**
     * Looked up through SchedulerArb when the class is initialised, so these are resource strings
     * whose text depends on the loaded bundle, not fixed keys.
     */
    public final static String SCRIPT_TYPE_SQLPLUS = SchedulerArb.getString("SCRIPT_TYPE_SQLPLUS");
    public final static String SCRIPT_TYPE_BACKUP = SchedulerArb.getString("SCRIPT_TYPE_BACKUP");
    public final static String SCRIPT_TYPE_EXTERNAL = SchedulerArb.getString("SCRIPT_TYPE_EXTERNAL");

    //What job type keys and strings
    public final static String JOB_TYPE_PLSQL_BLOCK = SchedulerArb.getString("JOB_CREATE_TYPE_PLSQL_BLOCK");
    public final static String JOB_TYPE_CHAIN = SchedulerArb.getString("JOB_CREATE_TYPE_CHAIN_BLOCK");
    public final static String JOB_TYPE_EXECUTABLE = SchedulerArb.getString("JOB_CREATE_TYPE_EXECUTABLE_BLOCK"); 
    public final static String JOB_TYPE_SCRIPT = SchedulerArb.getString("JOB_CREATE_TYPE_SCRIPT_BLOCK");
    public final static String JOB_TYPE_STORED_PROCEDURE = SchedulerArb.getString("JOB_CREATE_TYPE_STORED_PROCEDURE_BLOCK"); 
    public final static String JOB_TYPE_REMOTE_STORED_PROCEDURE = SchedulerArb.getString("JOB_CREATE_TYPE_REMOTE_STORED_PROCEDURE_BLOCK"); 
    public final static String JOB_TYPE_NAMED_PROGRAM = SchedulerArb.getString("JOB_CREATE_TYPE_NAMED_PROGRAM_BLOCK"); 


    //	What type of action - screen
    public final static String WHAT_JOB_TYPE_PANEL_NAME = "WHAT_JOB_TYPE_PANEL_NAME";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_PLSQL_BLOCK_CAPTION= "what_job_type_panel_plsql_caption" ;
	public static final String WHAT_JOB_TYPE_PANEL_ADD_CHAIN_CAPTION= "what_job_type_panel_chain_caption" ;
	public static final String WHAT_JOB_TYPE_PANEL_ADD_STORED_PROCEDURE_CAPTION= "what_job_type_panel_stored_procedure_caption" ;
	public static final String WHAT_JOB_TYPE_PANEL_ADD_REMOTE_STORED_PROCEDURE_CAPTION= "what_job_type_panel_remote_stored_procedure_caption" ;
	public static final String WHAT_JOB_TYPE_PANEL_ADD_NAMED_PROGRAM_CAPTION= "what_job_type_panel_named_program_caption" ;
	public static final String WHAT_JOB_TYPE_PANEL_ADD_EXECUTABLE_CAPTION= "what_job_type_panel_executable_caption" ;
	/**
	 * Card keys for the job-type panels; the *_CAPTION constants above are separate keys for their
	 * labels.
	 */
	public static final String WHAT_JOB_TYPE_PANEL_ADD_PLSQL_BLOCK = "WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_CHAIN = "WHAT_JOB_TYPE_PANEL_CHAIN";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_STORED_PROCEDURE = "WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_STORED_PROCEDURE_SCHEMA = "WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE_SCHEMA";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_REMOTE_STORED_PROCEDURE = "WHAT_JOB_TYPE_PANEL_REMOTE_STORED_PROCEDURE";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_NAMED_PROGRAM = "WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM";
	public static final String WHAT_JOB_TYPE_PANEL_ADD_EXECUTABLE = "WHAT_JOB_TYPE_PANEL_EXECUTABLE";
    
    public final static String WHAT_JOB_TYPE_PANEL_ADD_SCRIPT_TYPE = "WHAT_JOB_TYPE_PANEL_SCRIPT_TYPE";
    public final static String WHAT_JOB_TYPE_PANEL_ADD_SCRIPT = "WHAT_JOB_TYPE_PANEL_SCRIPT";

	public static final String SET_NAMED_PROGRAM_EVENT = "setNamedProgramEvent";
    public static final String SET_STORED_PROCEDURE_EVENT = "setStoredProcedureEvent";
    public static final String SET_REMOTE_STORED_PROCEDURE_EVENT = "setRemoteStoredProcedureEvent";
    public static final String SET_PLSQL_BLOCK_EVENT = "setPlsqlBlockEvent";
    public static final String SET_CHAIN_EVENT = "setChainEvent";
    public static final String SET_EXECUTABLE_EVENT = "setExecutableEvent";
    public static final String SET_EXTERNAL_SCRIPT_EVENT = "setExternalScriptEvent";

    
	//	When type of action - screen
	public static final String JOB_WHEN_CALENDAR_EXPRESSION_REPEAT="CALENDAR_EXPRESSION";
	/**
	 * Values for the "when" choice. CALENDAR_EXPRESSION stands for a repeating schedule, while
	 * IMMEDIATE and ONCE run a single time.
	 */
	public static final String JOB_WHEN_CALENDAR_EXPRESSION_IMMEDIATE="IMMEDIATE";
	public static final String JOB_WHEN_CALENDAR_EXPRESSION_ONCE = "ONCE";
	public static final String JOB_WHEN_CALENDAR_EXPRESSION_NONE = "NONE";
	public static final String JOB_WHEN_EVENT = "EVENT";
	public static final String JOB_WHEN_NAMED_SCHEDULE = "NAMED_SCHEDULE";
	public static final String JOB_WHEN_FILE_WATCHER_NAME = "FILE_WATCHER";
	public static final String SET_NAMED_SCHEDULE_EVENT = "setNamedScheduleEvent";

	//	When required JTree  - screen
    public final static String WHEN_JOB_TYPE_PANEL_NAME = "WHEN_JOB_TYPE_PANEL_NAME";
    /**
     * Caption keys and card keys for the "when" panels, followed by the field keys inside each
     * card.
     */
    public static final String WHEN_JOB_TYPE_PANEL_ADD_NAMED_SCHEDULE_CAPTION= "when_job_type_panel_add_named_schedule_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_IMMEDIATE_CAPTION= "when_job_type_panel_add_immediate_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_REPEAT_CAPTION= "when_job_type_panel_add_repeat_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_ONCE_CAPTION= "when_job_type_panel_add_once_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_EVENT_CAPTION= "when_job_type_panel_add_event_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_FILEWATCHER_CAPTION= "when_job_type_panel_add_filewatcher_caption" ;
    public static final String WHEN_JOB_TYPE_PANEL_ADD_NAMED_SCHEDULE= "when_job_type_panel_add_named_schedule";
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_IMMEDIATE= "when_job_type_panel_add_immediate";
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_REPEAT= "when_job_type_panel_add_repeat";
    public static final String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_ONCE= "when_job_type_panel_add_once";
    public static final String WHEN_JOB_TYPE_PANEL_ADD_EVENT= "when_job_type_panel_add_event";
    public static final String WHEN_JOB_TYPE_PANEL_ADD_FILEWATCHER= "when_job_type_panel_add_filewatcher";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_ONCE_START_DATE = "once_start_date";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_REPEAT_START_DATE = "repeat_start_date";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_REPEAT_END_DATE = "repeat_end_date";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_CALENDAR_EXPRESSION_REPEAT_REPEAT_INTERVAL = "repeat_repeat_interval";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_START_DATE = "event_start_date";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_END_DATE = "event_end_date";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_REPEAT_INTERVAL = "event_repeat_interval";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_AGENT_NAME = "event_agent_name";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_AQ_NAME = "event_aq_name";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_QUEUE_SPEC = "event_queue_spec";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_EVENT_EVENT_CONDITION = "event_event_condition";
    /**
     * Has the same text as FILE_WATCHER_NAME, so both constants name one key wherever they are
     * mixed in a map.
     */
    public final static String WHEN_JOB_TYPE_PANEL_ADD_FILEWATCHER_NAME = "file_watcher_name";
    public final static String WHEN_JOB_TYPE_PANEL_ADD_FILEWATCHER_EVENT_CONDITION = "file_watcher_event_condition";

    /**
     * Destination choices read from SchedulerArb as display text. The *_EXECUTABLE constants below
     * are fixed keys for the executable variants.
     */
    public final static String JOB_WHERE_LOCAL = SchedulerArb.getString("JOB_CREATE_DESTINATION_LOCAL");
    public final static String JOB_WHERE_REMOTE = SchedulerArb.getString("JOB_CREATE_DESTINATION_REMOTE");
    public final static String JOB_WHERE_MULTIPLE = SchedulerArb.getString("JOB_CREATE_DESTINATION_MULTIPLE");
    public final static String JOB_WHERE_LOCAL_EXECUATBLE = "LOCAL_EXECUTABLE";
    public final static String JOB_WHERE_REMOTE_EXECUTABLE = "REMOTE_EXECUTABLE";
    public final static String JOB_WHERE_MULTIPLE_EXECUTABLE = "MULTIPLE_EXECUTABLE";
    /**
     * Event names the destination and job-type panels use to signal a selection change.
     */
    public final static String JOB_WHERE_SELECTION_EVENT = "setWhereSelectionEvent";
	public final static String JOB_WHAT_NAMED_PROGRAMS = "jobWhatNamedPrograms";
	public final static String JOB_WHAT_STORED_PROCEDURES = "jobWhatStoredProcedures";
	public final static String JOB_WHAT_REMOTE_STORED_PROCEDURES = "jobWhatRemoteStoredProcedures";
	public final static String JOB_WHAT_CHAINS = "jobWhatChains";
	public static final String JOB_WHAT_SELECTION_EVENT = "jobWhatSelectionsEvent";
	public static final String JOB_WHEN_NAMED_SCHEDULES = "jobWhenNamedSchedules";
	public static final String JOB_WHEN_EVENT_ADVANCED_QUEUES = "jobWhenEventAdvancedQueues";
	public static final String JOB_WHEN_EVENT_AGENTS = "jobWhenEventAgents";
	public static final String JOB_WHEN_FILE_WATCHER = "jobWhenFileWatcher";
	public final static String JOB_WHEN_SELECTION_EVENT = "jobWhenSelectionsEvent";
	public final static String JOB_WHEN_EVENT_EVENTCONDITION_EVENT = "jobWhenEventConditionEvent";
	public final static String JOB_WHEN_EVENT_ADVANCEDQUEUE_EVENT = "jobWhenEventAdvancedQueueEvent";
	public final static String JOB_WHEN_EVENT_AGENT_EVENT = "jobWhenEventAgentEvent";



	//	Where required JTree  - screen
    public final static String JOB_WHERES = "jobWheres";
    public final static String JOB_WHERES_LOCAL_CRED = "jobWheresLocalCred";
    public final static String JOB_WHERES_REMOTE_CRED = "jobWheresRemoteCred";
    public final static String JOB_WHERES_REMOTE_DEST = "jobWheresRemoteDest";
    public final static String JOB_WHERES_REMOTE_EXTERNAL_DEST = "jobWheresRemoteExternalDest";
    public final static String JOB_WHERES_MULTIPLE_DEST = "jobWheresMultipleDest";
    public final static String JOB_WHERES_MULTIPLE_EXTERNAL_DEST = "jobWheresMultipleExternalDest";
    public final static String JOB_WHERES_MULTIPLE_CRED= "jobWheresMultipleCred";

    // where required - panel
    public final static String WHERE_JOB_TYPE_PANEL_NAME = "where_job_type_panel_name";
    /**
     * Card names for the destination panel, one for each kind of job action.
     */
    public final static String DESTINATION_NONEXEC_CARDPANEL_NAME = "Destination_NonExec_CardPanel_Name";
    public final static String DESTINATION_EXEC_CARDPANEL_NAME = "Destination_Exec_CardPanel_Name";
    public final static String DESTINATION_SCRIPT_CARDPANEL_NAME = "Destination_Script_CardPanel_Name";

    //Arguments
    public final static String NUMBER_OF_ARGUMENTS = "number_of_arguments";
    /**
     * Event names for changes to the argument list.
     */
    public final static String ARGUMENT_ADDED = "argument_added";
    public final static String ARGUMENT_DELETED = "argument_deleted";
    public final static String ARGUMENT_CLEARED = "argument_cleared";
    public final static String JOB_ARGUMENT_LIST_RETRIVED = "job_argument_list_retrived";
    public final static String JOB_ARGUMENT_LIST_CLEARED = "job_argument_list_cleared";
    public static final String JOB_ARGUMENT_ADDED = "job_argument_added";
    public static final String SET_JOB_ARGUMENT_EXECUTABLE = "set_job_arguments_executable";
    public final static String DEFAULT_VALUE = "default_value"; 

    //Defaults
    private static final String DEFAULT_JOB_CLASS = "DEFAULT_JOB_CLASS"; 
    /**
     * Default job type and style as dictionary words, not as the localized JOB_TYPE_* strings.
     */
    private static final String DEFAULT_JOB_TYPE = "NAMED_PROGRAM"; 
    private static final String DEFAULT_JOB_STYLE = "REGULAR"; 


	//	Queue spec and arg select types
	public static final int QUEUE_SPEC_EVENT= 1;
	/**
	 * Codes that tell an event queue spec apart from a file watcher one.
	 */
	public static final int QUEUE_SPEC_FILE_WATCHER = 2;
    /**
     * The position/name codes and the program/executable/procedure codes reuse the values 1 and 2,
     * so compare a code only against its own group.
     */
    public final static int JOB_ARG_SELECT_BY_POSITION = 1;
    public final static int JOB_ARG_SELECT_BY_NAME = 2;
    public final static int JOB_ARG_SELECT_BY_NAMED_PROGRAM = 1;
    public final static int JOB_ARG_SELECT_BY_EXECUTABLE = 2;
    public final static int JOB_ARG_SELECT_BY_STORED_PROCEDURE = 3;

    //Notification screen labels
    public final static String NOTIFICATION_RECIPIENTS = "Recipients";
    /**
     * Keys for the e-mail notification fields.
     */
    public final static String NOTIFICATION_SENDER = "Sender";
    public final static String NOTIFICATION_SUBJECT = "Subject";
    public final static String NOTIFICATION_BODY = "Body";
    public final static String NOTIFICATION_SELECT_EVENTS = "Selected_events";
    public final static String NOTIFICATION_FILTER_CONDITION = "filter_condition";
    /**
     * Same text as RESET_TO_DEFAULTS above, so both resolve to one key.
     */
    public static final String NOTIFICATION_RESET_TO_DEFAULTS = "reset_to_defaults";


 // Job event names
    public static final String JOB_ALL_EVENTS = "job_all_events";
    /**
     * Event names in lower case; getEventsFromString upper-cases them before matching dictionary
     * text such as "JOB_STARTED".
     */
    public static final String JOB_BROKEN = "job_broken";
    public static final String JOB_CHAIN_STALLED = "job_chain_stalled";
    public static final String JOB_COMPLETED = "job_completed";
    public static final String JOB_DISABLED = "job_disabled";
    public static final String JOB_FAILED = "job_failed";
    public static final String JOB_OVER_MAX_DUR = "job_over_max_dur";
    public static final String JOB_RUN_COMPLETED = "job_run_completed";
    public static final String JOB_SCH_LIM_REACHED = "job_sch_lim_reached";
    public static final String JOB_STARTED = "job_started";
    public static final String JOB_STOPPED = "job_stopped";
    public static final String JOB_SUCCEEDED = "job_succeeded";

    /**
     * The nine events a job can raise, in the same order as queryRaiseEvents, so bit i of the mask
     * from getRaisedEventsPreviousJobData matches index i here.
     */
    public static String[] JOBRAISEEVENT_LIST = new String[] {JOB_STARTED, JOB_SUCCEEDED, JOB_FAILED, JOB_BROKEN,
            JOB_COMPLETED, JOB_STOPPED, JOB_SCH_LIM_REACHED, JOB_DISABLED, JOB_CHAIN_STALLED };

    /**
     * The eleven notification events. This adds JOB_OVER_MAX_DUR and JOB_RUN_COMPLETED and differs
     * in order from JOBRAISEEVENT_LIST, so indexes into this array do not line up with the
     * raise-event bits.
     */
    public static String[] JOBEVENT_LIST = new String[] {JOB_STARTED,  JOB_BROKEN,
        JOB_CHAIN_STALLED, JOB_COMPLETED, JOB_DISABLED, 
        JOB_FAILED, JOB_OVER_MAX_DUR, JOB_RUN_COMPLETED,
        JOB_SCH_LIM_REACHED,  JOB_STOPPED, JOB_SUCCEEDED };

    /**
     * Static and not final, so every instance of the model sees any change made to these defaults.
     */
    public static boolean notificationDefaultSender = false;
    public static boolean notificationDefaultFilterCondition = false;
    /**
     * The %name% tokens are kept as literal text; nothing in this class substitutes them.
     */
    public static String notificationDefaultSubject = "Oracle Scheduler Job Notification - %job_owner%.%job_name%.%job_subname% %event_type%";
    /**
     * Taken by index from JOBEVENT_LIST: 5 is JOB_FAILED, 1 JOB_BROKEN, 8 JOB_SCH_LIM_REACHED, 2
     * JOB_CHAIN_STALLED and 6 JOB_OVER_MAX_DUR. Reordering JOBEVENT_LIST changes this set.
     */
    public static String[] notificationDefaultEvents = {JOBEVENT_LIST[5], JOBEVENT_LIST[1] , JOBEVENT_LIST[8], JOBEVENT_LIST[2], JOBEVENT_LIST[6]}; 
    /**
     * Stored as the old body by setNotificationDataFromResultSet when the job has no notification
     * rows.
     */
    public static String notificationDefaultBody =
    "Job: %job_owner%.%job_name%.%job_subname%\n" +
    "Event: %event_type%\n" +
    "Date: %event_timestamp%\n" +
    "Log id: %log_id%\n" +
    "Job class: %job_class_name%\n" +
    "Run count: %run_count%\n" +
    "Failure count: %failure_count%\n" +
    "Retry count: %retry_count%\n" +
    "Error code: %error_code%\n" +
    "Error message: %error_message%\n";
    /**
     * Event names the e-mail panel uses to report edits to each field.
     */
    public static final String EMAIL_SUBJECT_EVENT = "emailNotificationSubjectChangeEvent";
    public static final String EMAIL_BODY_EVENT = "emailNotificationBodyChangeEvent";
    public static final String EMAIL_EVENTS_EVENT = "emailNotificationEventsChangeEvent";
    public static final String EMAIL_FILTER_CONDITION_EVENT = "emailFilterConditionEvent";
    public static final String EMAIL_SENDER_EVENT = "emailSenderEvent";
    public static final String EMAIL_RECIPIENTS_EVENT = "emailRecipientsEvent";




    /**
     * Choice lists for the combo boxes. LOGGING_LEVEL_LIST_MIN is the full list minus FAILED_RUNS.
     */
    public static String[] JOB_STYLE_LIST = new String[] { JOB_STYLE_REGULAR, JOB_STYLE_LIGHTWEIGHT };
    public static String[] LOGGING_LEVEL_LIST = new String[] { JOB_LOG_LOGGING_OFF, JOB_LOG_LOGGING_FAILED_RUNS, JOB_LOG_LOGGING_RUNS, JOB_LOG_LOGGING_FULL };
    public static String[] LOGGING_LEVEL_LIST_MIN = new String[] { JOB_LOG_LOGGING_OFF, JOB_LOG_LOGGING_RUNS, JOB_LOG_LOGGING_FULL };
    public static String[] EXTERNAL_SCRIPT_TYPE_LIST = new String[] { SCRIPT_TYPE_SQLPLUS, SCRIPT_TYPE_BACKUP, SCRIPT_TYPE_EXTERNAL };

	/**
	 * A Hashtable, so a null key or value here would throw rather than be stored.
	 */
	private Hashtable<String, String> attributesDefaults = new Hashtable<String, String>();

    /**
     * Source of the job's owner, name, URL and version; most getters here return null when it is
     * null.
     */
    private DBObject dbObject;
    /**
     * Attributes of the existing job under "old…" keys, such as "oldRaiseEvent" or
     * "oldDestinationName". Later rows and loaders overwrite earlier entries.
     */
    private HashMap<String, Object> previousJobDataMap;
    /**
     * Notification fields under "oldJobNotification…" keys; recipients and events may hold several
     * values joined by " , ".
     */
    private HashMap<String, String> notificationDataMap;
    /**
     * Argument value by argument position, filled by setJobArgsFromResultSet.
     */
    private HashMap<Integer, String> jobArgDataMap;
    /**
     * Holds "oldJobDestinationType", set to "" when the job has no destination.
     */
    private HashMap<String, String> previousJobDestinationMap;
    
    /**
     * Schedule part of the model, seeded as IMMEDIATE for a new job or from the job row when one
     * is loaded.
     */
    private ScheduleWhenModel whenModel;
    /**
     * Same nine events in the same order as JOBRAISEEVENT_LIST; both scanning methods walk indexes
     * 0 to 8 of it.
     */
    private String[] queryRaiseEvents = {JOB_STARTED, JOB_SUCCEEDED, JOB_FAILED, JOB_BROKEN, JOB_COMPLETED, JOB_STOPPED,
        JOB_SCH_LIM_REACHED, JOB_DISABLED, JOB_CHAIN_STALLED};

    /**
     * Connection that every query here uses. setDBObject replaces it, so a value from
     * setConnection is lost if setDBObject runs afterwards.
     */
    private Connection connection = null;
	private Operation operation;
	/**
	 * Schema picked for a stored-procedure job, kept apart from the job's own owner.
	 */
	private String schemaForStoredProcedure = null;

/**
 * Creates empty maps and a fresh when-model before setDBObject, so the connection comes from the
 * object, or is null when no object is given.
 */
public NewJobModel(DBObject object , Operation operation) {
        this.previousJobDataMap = new HashMap<String, Object>();
        this.notificationDataMap = new HashMap<String, String>();
        this.jobArgDataMap = new HashMap<Integer, String>();
        this.previousJobDestinationMap = new HashMap<String, String>();
        this.connection = null;
        dbObject = null;
        this.operation = operation;
        whenModel = new ScheduleWhenModel();
        setDBObject(object);
    }

	/**
	 * Replaces the object and its connection together, so queries always target the object's own
	 * database unless setConnection runs later.
	 */
	public void setDBObject(DBObject object) {
		this.dbObject = object;
		this.connection = (object != null) ? object.getConnection() : null;
	}

	public DBObject getDBObject() {
		return dbObject;
	}
	
	public Operation getOperation() {
		return operation;
	}

		
	/**
	 * True only for CREATE_NEW; both copy and edit need the existing job loaded before the dialog
	 * is shown.
	 */
	public boolean getDelayLoadingChoice() {
	    if (getOperation() != Operation.CREATE_NEW) {
	        return false;
	    }
	    return true;
	}

    public ScheduleWhenModel getWhenModel() {
        return whenModel;
    }

    /**
     * Returns the value the key held before, or null if it was new.
     */
    public Object setPreviousJobData(String key, Object Value) {
    	return this.previousJobDataMap.put(key, Value);
    }

    public Object getPreviousJobData(String key) {
        return(this.previousJobDataMap.get(key));
    }

    public void setPreviousJobJobArgData(Integer key, String Value) {
        this.jobArgDataMap.put(key, Value);
    }

    /**
     * Returns null, not an empty array, when no arguments were loaded. Values come out in the
     * HashMap key set's iteration order, and the position keys themselves are dropped.
     */
    public String[] getPreviousJobJobArgData() {
        String[] list = null;
        Set keys = jobArgDataMap.keySet();
        if (keys.size() > 0) {
            list = new String[keys.size()];
            int count = 0;
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                list[count] = jobArgDataMap.get(iterator.next());
                count++;
            }
        }
        return list;
    }

    /**
     * A missing value gives LOGGING_OFF. For example "FAILED RUNS" becomes
     * DBMS_SCHEDULER.LOGGING_FAILED_RUNS, and any other word is returned as it came from the
     * dictionary.
     */
    public String getLoggingLevelPreviousJobData() {
        String value = (String)getPreviousJobData("oldLoggingLevel");
        if (value == null) {
            return JOB_LOG_LOGGING_OFF;
        }
        if (value.equals("OFF")) {
            value = JOB_LOG_LOGGING_OFF;
        } else if (value.equals("RUNS")) {
            value = JOB_LOG_LOGGING_RUNS;
        } else if (value.equals("FAILED RUNS")) {
            value = JOB_LOG_LOGGING_FAILED_RUNS;
        } else if (value.equals("FULL")) {
            value = JOB_LOG_LOGGING_FULL;
        }
        return value;
    }

    /**
     * Substring match of each upper-cased event name against the raw column text. The result comes
     * from a HashSet, so its order is not the order of queryRaiseEvents.
     */
    private String[] getEventsFromString(String Value) {
        Set<String> result = new HashSet<String>();
        for (int i = 0; i <= 8; i++) {
           if (Value.indexOf(queryRaiseEvents[i].toUpperCase(java.util.Locale.ROOT)) >= 0) {
               result.add(queryRaiseEvents[i]);
           }
        }
        return result.toArray(new String[result.size()]);
    }

    // Bit mask of the raised events, one bit per queryRaiseEvents index
    private int getEventTotalFromString(String Value) {
        int count = 0;
        for (int i = 0; i <= 8; i++) {
           if (Value.indexOf(queryRaiseEvents[i].toUpperCase(java.util.Locale.ROOT)) >= 0) {
               // Math.pow returns a double, and the compound assignment narrows the sum back to
               // int; powers up to 256 are exact.
               count+=Math.pow(2, i);
           }
        }
        return(count);
    }

    /**
     * Needs setPreviousJobInformation to have stored "oldRaiseEvent"; without it the result is an
     * empty array.
     */
    public String[] getRaisedEventsPreviousJobDataEnums() {
        String value = (String)getPreviousJobData("oldRaiseEvent");
        if (value != null) {
            return(getEventsFromString(value));
        } else {
            return(new String[]{});
        }
    }

    /**
     * Returns the bit mask from getEventTotalFromString, or 0 when no raise events were loaded.
     */
    public int getRaisedEventsPreviousJobData() {
        String value = (String)getPreviousJobData("oldRaiseEvent");
        if (value != null) {
            return(getEventTotalFromString(value));
        } else {
            return 0;
        }
    }

    /**
     * With append, a new value is joined to the stored text with " , ". For example "a" then "b"
     * gives "a , b", and adding "a" again leaves it unchanged. Without append the value simply
     * replaces the old one.
     */
    public void setJobNotificationData(String key, String Value, boolean append) {
        if (append) {
            String existing = notificationDataMap.get(key);
            if (existing == null) {
                existing = "";
            }
            // The duplicate test is a substring test, so a value already contained in the stored
            // text, even as part of a longer entry, is not appended.
            if (!existing.contains(Value)) {
                if (existing.trim().length() == 0) {
                    Value = new String(Value);
                } else {
                    Value = existing + " , " + Value;
                }
            } else {
                Value = existing;
            }
        }
        this.notificationDataMap.put(key, Value);
    }

    public String getJobNotificationData(String key) {
        return(this.notificationDataMap.get(key));
    }

    /**
     * Returns the previous value for the key, as HashMap.put does.
     */
    public Object setPreviousJobDestinationData(String key, String Value) {
        return this.previousJobDestinationMap.put(key, Value);            
    }

    public String getPreviousJobDestinationData(String key) {
        return(this.previousJobDestinationMap.get(key));
    }

    /**
     * Overrides the connection taken from the DBObject, which every later query then uses.
     */
    public void setConnection(Connection connection) {
    	this.connection = connection;
    }
    
    public Connection getConnection() {
    	return this.connection;
    }

    
    /**
     * Version gates checked against the current connection. 11.2 also controls notifications,
     * destinations and supportsExternalDBJobs.
     */
    public boolean FeatureMin121() {
        return RaptorVersionTracker.checkVersion(getConnection(), null, new Version("12.1")); 
}

    public boolean FeatureMin112() {
        return RaptorVersionTracker.checkVersion(getConnection(), null, new Version("11.2")); 
}

    public boolean FeatureMin111() {
        return RaptorVersionTracker.checkVersion(getConnection(), null, new Version("11.1")); 
}
    /**
     * Asks the feature registry whether the "xe" feature is enabled for this connection's
     * identifier.
     */
    public boolean FeatureisXE() {
        return DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(getConnection()), "xe");
    }

    public boolean FeatureMin102() {
        return RaptorVersionTracker.checkVersion(getConnection(), null, new Version("10.2"));
    }

    public boolean supportsExternalDBJobs() {
        return FeatureMin112();
    }

    /**
     * getSchema and getJobObjectOwner return the same value: the object's schema name, or null
     * without an object.
     */
    public String getSchema() {
		return dbObject != null ? dbObject.getSchemaName() : null;
	}
	public String getJobObjectName() {
		return dbObject != null ? dbObject.getObjectName() : null;
	}

	public String getJobObjectOwner() {
		return dbObject != null ? dbObject.getSchemaName() : null;
	}
	
	/**
	 * These three parse the object's URL and call dbObject without a null check, so they need a
	 * DBObject.
	 */
	public String getDBObjectSchemaName() {
		return DBURLFormatHelper.getSchema(dbObject.getURL());
	}

	public String getDBObjectChildName() {
		return DBURLFormatHelper.getChildName(dbObject.getURL());
	}

	public String getDBObjectName() {
		return DBURLFormatHelper.getName(dbObject.getURL());
	}
	
	
	public void setSchemaForStoredProcedure(String schema) {
		schemaForStoredProcedure  = schema;
	}
	
	public String getSchemaForStoredProcedure() {
		return schemaForStoredProcedure;
	}
	
	/**
	 * A child name in the URL wins; otherwise the URL's own name is used. The result is saved as
	 * "oldObjectName".
	 */
	protected String getObjectName() {
		String name = getDBObjectChildName();
		if (name == null) {
			name = getDBObjectName();
		}
		return name;
	}
	

    public String getDBVersion() {
        return(dbObject != null ?  dbObject.getDBVersion() : null);
    }

    /**
     * Builds the JOB_LIST statement for the object's database version and passes it through
     * QueryUtils.promoteToDba with the object's connection.
     */
    public String getQuery() {
        return QueryUtils.promoteToDba(
                DBMSSchedulerCodeGenerator.getInstance().generate(getDBVersion(), "JOB_LIST", null), getDBObject().getConnection());
    }

    /**
     * Looks up a named query for this class and connection; the loaders below use the names
     * getJobData, getParallelInstanceData, getJobArgsData, getNotificationData and
     * getDestinationTypeData.
     */
    protected String getQuery(Connection conn, String name) {
        return Utils.getQuery(getClass(), conn, name);
    }

    /**
     * Loads the existing job's row into previousJobDataMap and the when-model. If the connection
     * lock is not granted, nothing is loaded and no error is reported.
     */
    public void setPreviousJobInformation() {
    	String objectName = getJobObjectName();
    	String objectOwner = getJobObjectOwner();
        Connection conn =  getConnection();
        if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // Turns on error raising so a query failure reaches the catch below and is logged.
            dbUtil.setRaiseError(true);
            HashMap binds = new HashMap();
            binds.put("OBJECT_NAME", objectName);
            binds.put("OBJECT_OWNER", objectOwner);
            rs = dbUtil.executeOracleQuery(getQuery(conn, "getJobData"), binds);
			if (rs != null) {
				setJobDataFromResultSet(rs, conn);
            }
        } catch (Exception e) {
            // Logs at WARNING with the first stack frame as the message and still runs the finally
            // block, so callers never see the exception.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            // Closing the cursor and unlocking sit inside the branch that got the lock, so a
            // refused lock is never released by this method.
            DBUtil.closeResultSet(rs);
        	Connections.getInstance().unlock(conn);
        }
    }
    }

    /**
     * Same lock and bind pattern as setPreviousJobInformation, storing only
     * "oldParallelInstances".
     */
    public void setPreviousJobParallelInstanceData() {
        String objectName = getJobObjectName();
        String objectOwner = getJobObjectOwner();
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            HashMap binds = new HashMap();
            binds.put("OBJECT_OWNER", objectOwner);
            binds.put("OBJECT_NAME", objectName);
            rs = dbUtil.executeOracleQuery(getQuery(conn, "getParallelInstanceData"), binds);
			if (rs != null) {
				setParallelInstancesFromResultSet(rs, conn);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
        	Connections.getInstance().unlock(conn);
        }
    }
    }

    /**
     * Loads argument values by position into jobArgDataMap; rows add to whatever is already stored
     * rather than clearing it first.
     */
    public void setPreviousJobJobArgsData() {
        String objectName = getJobObjectName();
        String objectOwner = getJobObjectOwner();
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            HashMap binds = new HashMap();
            binds.put("OBJECT_OWNER", objectOwner);
            binds.put("OBJECT_NAME", objectName);
            rs = dbUtil.executeOracleQuery(getQuery(conn, "getJobArgsData"), binds);
			if (rs != null) {
				setJobArgsFromResultSet(rs, conn);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
        	Connections.getInstance().unlock(conn);
        }
    }
    }

    /**
     * A new job starts with an immediate schedule; only the when-model is changed here.
     */
    public void setNewJobInformation() {
        whenModel.initProperty(ScheduleWhenModel.Property.EVENT_TYPE, ScheduleWhenModel.EventType.IMMEDIATE);
    }
    
    /**
     * The loop keeps no row count, so if several rows come back each key ends with the last row's
     * value.
     */
    protected void setJobDataFromResultSet(ResultSet rs, Connection conn)  throws SQLException {
        if (rs != null)  {
            while(rs.next()) {
            	setPreviousJobData("oldOwner", getSchema());
            	setPreviousJobData("oldObjectName", getObjectName());
                // Builds a quoted name "SYS"."<class>" from the JOB_CLASS column.
                setPreviousJobData("oldJobclass", "\""+"SYS"+"\".\""+getStringFromRS(rs, "JOB_CLASS")+"\"");
                setPreviousJobData("oldEnabled", getStringFromRS(rs, "ENABLED"));
                setPreviousJobData("oldComments", getStringFromRS(rs, "COMMENTS"));
                setPreviousJobData("oldJobType", getStringFromRS(rs, "JOB_TYPE"));
                setPreviousJobData("oldJobAction", getStringFromRS(rs, "JOB_ACTION"));
                // getIntFromRS yields 0 both for SQL NULL and for a read failure, so a count of 0
                // can mean either.
                setPreviousJobData("oldNumArgs", new Integer(getIntFromRS(rs, "NUMBER_OF_ARGUMENTS")));
                setPreviousJobData("oldProgramName", getStringFromRS(rs, "PROGRAM_NAME"));
                setPreviousJobData("oldProgramOwner", getStringFromRS(rs, "PROGRAM_OWNER"));
                setPreviousJobData("oldJobStyle", getStringFromRS(rs, "JOB_STYLE"));
                setPreviousJobData("oldCredentialOwner", getStringFromRS(rs, "CREDENTIAL_OWNER"));
                String s = getStringFromRS(rs, "CREDENTIAL_NAME");
                setPreviousJobData("oldCredentialName", s);
                setPreviousJobData("oldDestinationOwner", getStringFromRS(rs, "DESTINATION_OWNER"));
                setPreviousJobData("oldDestinationName", getStringFromRS(rs, "DESTINATION"));
                setPreviousJobData("oldNumberOfDestination", new Integer(getIntFromRS(rs, "NUMBER_OF_DESTINATIONS")));
                setPreviousJobData("oldSource", getStringFromRS(rs, "SOURCE"));
                setPreviousJobData("oldAutoDrop", getStringFromRS(rs, "AUTO_DROP"));
                setPreviousJobData("oldRestartable", getStringFromRS(rs, "RESTARTABLE"));
                setPreviousJobData("oldStoreOutput", getStringFromRS(rs, "STORE_OUTPUT"));
                setPreviousJobData("oldConnectCredentialName", getStringFromRS(rs, "CONNECT_CREDENTIAL_NAME"));
                setPreviousJobData("oldConnectCredentialOwner", getStringFromRS(rs, "CONNECT_CREDENTIAL_OWNER"));
                setPreviousJobData("oldJobPriority", getStringFromRS(rs, "JOB_PRIORITY"));
                setPreviousJobData("oldMaxRuns", getStringFromRS(rs, "MAX_RUNS"));
                setPreviousJobData("oldMaxFailures", getStringFromRS(rs, "MAX_FAILURES"));
                setPreviousJobData("oldJobWeight", getStringFromRS(rs, "JOB_WEIGHT"));
                setPreviousJobData("oldStopOnWindowClose", getStringFromRS(rs, "STOP_ON_WINDOW_CLOSE"));
                // The follow-default-time-zone entry is filled from the FOLLOW_DEFAULT_TIMEZONE
                // column.
                setPreviousJobData("oldFollowDefaultTimeZone", getStringFromRS(rs, "FOLLOW_DEFAULT_TIMEZONE"));
                setPreviousJobData("oldLoggingLevel", getStringFromRS(rs, "LOGGING_LEVEL"));
                setPreviousJobData("oldInstanceId", getStringFromRS(rs, "INSTANCE_ID"));
                // The casts need an OracleResultSet; any other ResultSet throws
                // ClassCastException, which the caller's catch logs.
                setPreviousJobData("oldMaxRunDuration", getIntervalFromRS((OracleResultSet)rs, "MAX_RUN_DURATION"));
                setPreviousJobData("oldScheduleLimit", getIntervalFromRS((OracleResultSet)rs, "SCHEDULE_LIMIT"));
                setPreviousJobData("oldRaiseEvent", getStringFromRS(rs, "RAISE_EVENTS"));
                // The when-model reads its schedule columns from the same row, using the field
                // connection rather than the conn parameter.
                getWhenModel().initPropertiesFromRS((OracleResultSet)rs, this.connection);
            }
        }
    }

    /**
     * Only PARALLEL_INSTANCES is read; with several rows the last one wins.
     */
    protected void setParallelInstancesFromResultSet(ResultSet rs, Connection conn)  throws SQLException {
        if (rs != null)  {
            while(rs.next()) {
                setPreviousJobData("oldParallelInstances", getStringFromRS(rs, "PARALLEL_INSTANCES"));
            }
        }
    }

    /**
     * Keys on ARGUMENT_POSITION, so a repeated position keeps the last value, and a NULL position
     * becomes key 0.
     */
    protected void setJobArgsFromResultSet(ResultSet rs, Connection conn)  throws SQLException {
        if (rs != null)  {
            while(rs.next()) {
                // These reads discard their results, and getStringFromRS swallows errors, so a
                // missing column here changes nothing.
                getStringFromRS(rs, "JOB_NAME");
                getStringFromRS(rs, "ARGUMENT_NAME");
                int argNumber = getIntFromRS(rs, "ARGUMENT_POSITION");
                getStringFromRS(rs, "ARGUMENT_TYPE");
                String argValue = getStringFromRS(rs, "VALUE");
                setPreviousJobJobArgData(new Integer(argNumber), argValue);
            }
        }
    }

    /**
     * Any Throwable, such as a missing column or a value that cannot be read or converted, gives
     * null, which is then stored as the old interval.
     */
    private OraINTERVALDS getIntervalFromRS(OracleResultSet rs, String columnName) {
        try {
            INTERVALDS INTERVALDS = rs.getINTERVALDS(columnName);
            INTERVALDS.stringValue();
            OraINTERVALDS oraINTERVALDS = OraINTERVALDS.getInstance(INTERVALDS);
            oraINTERVALDS.toString();
            return(oraINTERVALDS);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * These helpers turn any failure into a default: null for strings, 0 for numbers and false for
     * booleans. A read error therefore looks the same as an empty value.
     */
    private String getStringFromRS(ResultSet rs, String columnName) {
        try {
           return(rs.getString(columnName));
        } catch (Throwable e) {
            return(null);
        }
    }
    
    private int getIntFromRS(ResultSet rs, String columnName) {
        try {
            return(rs.getInt(columnName));
         } catch (Throwable e) {
             return(0);
         }
    }

    private long getLongFromRS(ResultSet rs, String columnName) {
        try {
            return(rs.getLong(columnName));
        } catch (Throwable e) {
	        return(0);
	    }
	}

    private boolean getBooleanFromRS(ResultSet rs, String columnName) {
        try {
            return(rs.getBoolean(columnName));
        } catch (Throwable e) {
            return(false);
        }
    }




	/**
	 * Does nothing below 11.2. Otherwise it runs getNotificationData under the connection lock and
	 * skips the query when no SQL is found for the connection.
	 */
	public void setPreviousJobNotificationInformation()  {
    	if (!FeatureMin112()) {
    		return;
    	}
        String objectName = getJobObjectName();
        String objectOwner = getJobObjectOwner();
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            HashMap binds = new HashMap();
            binds.put("OBJECT_OWNER", objectOwner);
            binds.put("OBJECT_NAME", objectName);
            String sql = getQuery(conn, "getNotificationData");
            if (sql != null) {
                rs = dbUtil.executeOracleQuery(sql, binds);
				if (rs != null) {
					setNotificationDataFromResultSet(rs);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
        	Connections.getInstance().unlock(conn);
        }
    }
    }

    /**
     * With rows, recipients and events build up across rows while sender, body, subject and filter
     * keep the last row's text. With no rows, only the default subject and body are stored.
     */
    protected void setNotificationDataFromResultSet(ResultSet rs)  throws SQLException {
        if (rs != null)  {
            if (rs.next()) {
                // For example, rows (a, JOB_FAILED) and (b, JOB_BROKEN) give recipients "a , b"
                // and events "JOB_FAILED , JOB_BROKEN".
                do	{
                	setJobNotificationData("oldJobNotificationRecipient", getStringFromRS(rs, "RECIPIENT"),true);
                	setJobNotificationData("oldJobNotificationSender", getStringFromRS(rs, "SENDER"),false);
                	setJobNotificationData("oldJobNotificationBody", getStringFromRS(rs, "BODY"),false);
                	setJobNotificationData("oldJobNotificationSubject", getStringFromRS(rs, "SUBJECT"),false);
                	setJobNotificationData("oldJobNotificationFilterCondition", getStringFromRS(rs, "FILTER_CONDITION"),false);
                	setJobNotificationData("oldJobNotificationSelectedEvents", getStringFromRS(rs, "EVENT"),true);
                } 
        		while(rs.next());
        	} else {
                setJobNotificationData("oldJobNotificationSubject", notificationDefaultSubject,false);
                setJobNotificationData("oldJobNotificationBody", notificationDefaultBody,false);
        	}
            
        }
    }

	/**
	 * Reads the destination owner and name saved by setPreviousJobInformation, so it must run
	 * after that method; below 11.2 it does nothing.
	 */
	public void setPreviousJobDestinationInformation()  {
    	if (!FeatureMin112()) {
    		return;
    	}
    	String destinationOwner = (String) getPreviousJobData("oldDestinationOwner");
    	String destinationName = (String) getPreviousJobData("oldDestinationName");
    	// With no destination, the type is stored as "" and no query is run.
    	if (destinationName == null) {
            setPreviousJobDestinationData("oldJobDestinationType", "");           
    		return;
    	}
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            HashMap binds = new HashMap();
            binds.put("OBJECT_OWNER", destinationOwner);
            binds.put("OBJECT_DEST_OR_GROUP_NAME", destinationName);
            String sql = getQuery(conn, "getDestinationTypeData");
            if (sql != null) {
                rs = dbUtil.executeOracleQuery(sql, binds);
				if (rs != null) {
					setDestinationDataFromResultSet(rs);
                }
            }
        } catch (Exception e) {
        	// The exception is printed to standard error and logged as well, unlike in the other
        	// loaders.
        	e.printStackTrace();
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
        	Connections.getInstance().unlock(conn);
        }
    }
    }

    /**
     * Only the first row's DEST_TYPE is kept; an empty result leaves the map unchanged.
     */
    protected void setDestinationDataFromResultSet(ResultSet rs)  throws SQLException {
        if (rs != null)  {
            if (rs.next()) {
            	setPreviousJobDestinationData("oldJobDestinationType", getStringFromRS(rs, "DEST_TYPE"));
            }
            
        }
    }


}
