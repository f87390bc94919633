/*
 * Builds DBMS_SCHEDULER PL/SQL scripts that create or edit a scheduler job from the values of the
 * job dialog's pages. For a create, getScriptParams reads the pages into three maps: "model" with
 * the template values, "changes" with a Boolean for each attribute that differs from
 * attributesDefaults, and "isnull" for values to be set to NULL. getScript then runs
 * DBMSSchedulerCodeGenerator templates one after another inside a single BEGIN ... END block. For
 * an edit, getEditScript fills the same maps by comparing the page values with the previous job
 * data held by the NewJobModel, then appends argument, notification and enable sections.
 * getSummary reuses the create parameters for a short text summary, and the small get... helpers
 * each read one control by its slash-separated path, usually turning blank text into null.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.EventType;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.Property;

/**
 * This class is used to generate the pl/sql script (creation and update) for the required object.
 */
@SuppressWarnings("unchecked")
public class NewJobScriptGenerator {
    /**
     * Reference values for a new job's attributes. getScriptParams marks an attribute in "changes"
     * only when the page value differs from its entry here, so the create script sets only the
     * altered attributes. getPropertyJobWeight also falls back to the "job_weight" entry when its
     * control is empty.
     */
    private HashMap<String, String> attributesDefaults = new HashMap<String, String>() {
        {
            put("auto_drop", "FALSE");
            put("restartable", "FALSE");
            put("job_style", "REGULAR");
            put("job_priority", "3");
            put("job_weight", "1");
            put("parallel_instances", "FALSE");
            put("logging_level", "DBMS_SCHEDULER.LOGGING_OFF");
            put("stop_on_window_close", "FALSE");
            put("follow_default_time_zone", "FALSE");
            // Null entries mean no default: checkequals treats two nulls as equal, so these
            // attributes are flagged only when the page gives a value. For example, max_runs "5"
            // differs from null and sets changes.max_runs to true.
            put("instance_id", null);
            put("max_runs", null);
            put("store_output", "TRUE");
            put("connect_credential_name", null);
            put("max_failures", null);
            put("max_run_duration", null);
            put("schedule_limit", null);
        }
    };

    /**
     * Bit value of each raise-event name. Each value is a distinct power of two, so
     * getPropertyRaiseEvents can add the selected ones into one mask without overlap: job_started
     * plus job_failed gives 1 + 4 = 5, and all nine together give 511. The keys must match the
     * item names the RAISE_EVENTS list returns.
     */
    private Hashtable<String, Integer> raiseEvents = new Hashtable<String, Integer>() {
        {
            put("job_started", 1);
            put("job_succeeded", 2);
            put("job_failed", 4);
            put("job_broken", 8);
            put("job_completed", 16);
            put("job_stopped", 32);
            put("job_sch_lim_reached", 64);
            put("job_disabled", 128);
            put("job_chain_stalled", 256);
        }
    };

    /**
     * Source of the schema name and database version for both scripts and, for an edit, of the
     * previous job's values that populateChangedInformation compares against.
     */
    private NewJobModel jobModel;

    public NewJobScriptGenerator(NewJobModel jobModel) {
        this.jobModel = jobModel;
    }

    /**
     * Gets the template parameters for the create operation.
     *
     * @param values ActionValues representing the page controls
     * @return the parameters holding the "model", "changes" and "isnull" maps
     */
    public Map<String, Object> getScriptParams(ActionValues values) {
        // When the object's schema and the model's schema are both null, or the first call throws,
        // the owner entry in the model ends up null.
        String schemaName = null;
        try {
            schemaName = jobModel.getDBObjectSchemaName();
            if (schemaName == null) {
                schemaName = jobModel.getSchema();
            }
        } catch (Exception e) {
        }

        // Outer map returned to callers; it holds the three maps under the keys "model", "changes"
        // and "isnull", which is how the templates read them.
        Map props = new Hashtable<>();

        // The job name is passed through ObjectNameValidator before it reaches the model, and its
        // result is stored as is.
        String name = ObjectNameValidator.validateName(values.get("JOB_NAME"));
        String comments = values.get("COMMENTS");
        String jobClass = values.get("JOB_CLASS");
        // The default job class is mapped to null, so the model carries no job_class for it; any
        // other class string passes through unchanged. The JOB_CLASS control must hold a value,
        // since equals is called on it directly.
        if (jobClass.equals("\"SYS\".\"DEFAULT_JOB_CLASS\"")) { //$NON-NLS-1$
            jobClass = null;
        }

        // What
        String what = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME");

        // When
        String repeatInterval = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.REPEAT_INTERVAL.getValueName());

        String startDate = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.START_DATE.getValueName());

        String endDate = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.END_DATE.getValueName());

        String eventCondition = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.EVENT_CONDITION.getValueName());

        String queueSpec = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", ScheduleWhenModel.QUEUE_SPEC);

        String scheduleSpec = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", ScheduleWhenModel.SCHEDULE_SPEC);

        // Empty strings from the When panel become null here, so the model holds null rather than
        // "" for each unset schedule value. The edit path gets the same result through the
        // get...FromAC helpers.
        if (eventCondition != null && eventCondition.length() == 0) {
            eventCondition = null;
        }
        if (endDate != null && endDate.length() == 0) {
            endDate = null;
        }
        if (startDate != null && startDate.length() == 0) {
            startDate = null;
        }
        if (repeatInterval != null && repeatInterval.length() == 0) {
            repeatInterval = null;
        }
        if (queueSpec != null && queueSpec.length() == 0) {
            queueSpec = null;
        }
        if (scheduleSpec != null && scheduleSpec.length() == 0) {
            scheduleSpec = null;
        }

        //
        // Set as null or retrieve parameter values
        //
        TreeMap isNull = new TreeMap();

        // Credentials
        String credential = getCredential(what, values);

        // The connect credential comes only from the script destination card, whatever the job
        // type, while credential and destination depend on the job type held in what.
        String connectCredential = getConnectCredential(values);
        String destination = getDestination(what, values);

        //
        // Arguments
        //
        getJobArgumentName(what, values);
        // Argument values exist only for named programs, executables, and local and remote stored
        // procedures. For the other job types jobArguments is null and number_of_arguments becomes
        // 0.
        String[] jobArguments = getJobArguments(what, values);

        int num_arguments = 0;
        if (jobArguments != null) {
            num_arguments = jobArguments.length;
        }

        // Notification Page
        String notificationRecipients = getNotificationRecipients(values);
        if (notificationRecipients != null) {
            notificationRecipients = notificationRecipients.trim();
        }
        String notificationSender = getNotificationSender(values);
        // isnull always gets sender and filter_condition entries for a create: true when the page
        // left them blank, false otherwise.
        if (notificationSender == null) {
            isNull.put("sender", new Boolean(true));
        } else {
            isNull.put("sender", new Boolean(false));
        }
        String notificationBody = getNotificationBody(values);
        String notificationSubject = getNotificationSubject(values);
        String notificationSelectedEvents = getNotificationSelectedEvents(values);
        String notificationFilterCondition = getNotificationFilterCondition(values);
        if (notificationFilterCondition == null) {
            isNull.put("filter_condition", new Boolean(true));
        } else {
            isNull.put("filter_condition", new Boolean(false));
        }

        //
        // Properties
        //
        // Properties Startup
        String propertyAutoDrop = getPropertyAutoDrop(values);
        String propertyRestartable = getPropertyRestartable(values);
        String propertyStoreOutput = getPropertyStoreOutput(values);

        // Properties Advanced
        String propertyJobStyle = getPropertyJobStyle(values);
        String propertyJobPriority = getPropertyJobPriority(values);
        String propertyJobWeight = getPropertyJobWeight(values);
        String propertyParallelInstances = getPropertyParallelInstances(values);
        String propertyLoggingLevel = getPropertyLoggingLevel(values);
        String propertyStopOnWindowClose = getPropertyStopOnWindowClose(values);
        String propertyFollowDefaultTimeZone = getPropertyFollowDefaultTimeZone(values);
        String propertyInstanceID = getPropertyInstanceID(values);
        String propertyMaxRuns = getPropertyMaxRuns(values);
        String propertyMaxRunDuration = getPropertyMaxRunDuration(values);
        String propertyScheduleLimit = getPropertyScheduleLimit(values);
        String propertyMaxFailures = getPropertyMaxFailures(values);
        // Mask of the selected raise events; 0 means none is selected.
        int propertyRaiseEvents = getPropertyRaiseEvents(values);

        // Each entry is a Boolean. Some keys are put only when their page value is non-null or
        // differs from the default, so a template can find no entry at all for store_output,
        // parallel_instances, follow_default_timezone, the nullable attributes or raise_events.
        Map changes = new TreeMap();

        //
        // Mark the attributes that differ from their defaults, and those that are null.
        //
        changes.put("auto_drop", !propertyAutoDrop.equals(this.attributesDefaults.get("auto_drop")));
        changes.put("restartable", !propertyRestartable.equals(this.attributesDefaults.get("restartable")));
        changes.put("job_style", !propertyJobStyle.equals(this.attributesDefaults.get("job_style")));
        // These comparisons call equals on the page value, so AUTO_DROP, RESTARTABLE, JOB_STYLE,
        // JOB_PRIORITY and STOP_ON_WINDOW_CLOSE must be present. Example: a priority of "3" equals
        // the default and stores false, while "1" stores true.
        changes.put("job_priority", !propertyJobPriority.equals(this.attributesDefaults.get("job_priority")));
        // job_weight uses the null-aware checkequals. getPropertyJobWeight already substitutes "1"
        // for a missing value, so an unset weight compares equal to the default and stores false.
        changes.put("job_weight", !(checkequals(propertyJobWeight, this.attributesDefaults.get("job_weight"))));
        // store_output, parallel_instances and follow_default_timezone are compared only when
        // their control returned a value; otherwise they get no changes entry.
        if (propertyStoreOutput != null) {
            changes.put("store_output", !propertyStoreOutput.equals(this.attributesDefaults.get("store_output")));
        }
        // For the attributes whose default is null, a change is flagged exactly when the page
        // supplies a value, because checkequals counts two nulls as equal.
        if (!checkequals(connectCredential, this.attributesDefaults.get("connect_credential_name"))) {
            changes.put("connect_credential_name", new Boolean(true));
            if (connectCredential == null) {
                isNull.put("connect_credential_name", new Boolean(true));
            }
        }
        if (propertyParallelInstances != null) {
            changes.put("parallel_instances", !propertyParallelInstances.equals(this.attributesDefaults.get("parallel_instances")));
        }
        changes.put("stop_on_window_close", !propertyStopOnWindowClose.equals(this.attributesDefaults.get("stop_on_window_close")));
        if (propertyFollowDefaultTimeZone != null) {
            // The changes and model key here is "follow_default_timezone", while the defaults key
            // is "follow_default_time_zone"; templates read the former.
            changes.put("follow_default_timezone", !propertyFollowDefaultTimeZone.equals(this.attributesDefaults.get("follow_default_time_zone")));
        }
        if (!checkequals(propertyInstanceID, this.attributesDefaults.get("instance_id"))) {
            changes.put("instance_id", new Boolean(true));
            if (propertyInstanceID == null) {
                isNull.put("instance_id", new Boolean(true));
            }
        }

        if (!checkequals(propertyMaxRuns, this.attributesDefaults.get("max_runs"))) {
            changes.put("max_runs", new Boolean(true));
            if (propertyMaxRuns == null) {
                isNull.put("max_runs", new Boolean(true));
            }
        }
        if (!checkequals(propertyMaxFailures, this.attributesDefaults.get("max_failures"))) {
            changes.put("max_failures", new Boolean(true));
            if (propertyMaxFailures == null) {
                isNull.put("max_failures", new Boolean(true));
            }
        }
        // Unlike its neighbours, max_run_duration always gets a changes entry, false when no
        // duration is given. When a duration is given, isnull also records false for it.
        if (!checkequals(propertyMaxRunDuration, this.attributesDefaults.get("max_run_duration"))) {
            changes.put("max_run_duration", new Boolean(true));
            if (propertyMaxRunDuration == null) {
                isNull.put("max_run_duration", new Boolean(true));
            } else {
                isNull.put("max_run_duration", new Boolean(false));
            }
        } else {
            changes.put("max_run_duration", new Boolean(false));
        }
        if (!checkequals(propertyScheduleLimit, this.attributesDefaults.get("schedule_limit"))) {
            changes.put("schedule_limit", new Boolean(true));
            if (propertyScheduleLimit == null) {
                isNull.put("schedule_limit", new Boolean(true));
            }
        }

        // raise_events is flagged only for a non-zero mask, but the model receives the mask even
        // when it is 0.
        if (propertyRaiseEvents != 0) {
            changes.put("raise_events", new Boolean(true));
        }

        // Collect the keys and values into template arguments.
        Map model = new TreeMap();
        // The model carries every value for the templates, including those whose changes flag is
        // false. Values placed inside SQL string literals have their apostrophes doubled here; for
        // example, a comment of It's becomes It''s.
        model.put("name", name);
        // Double quotes inside the owner are doubled for the quoted identifier, so a schema A"B is
        // stored as A""B.
        model.put("owner", schemaName == null ? null : schemaName.replace("\"", "\"\"")); // quoted in the statement, as the name
        if (comments != null) {
            model.put("comments", comments.replaceAll("'", "''"));
        } else {
            model.put("comments", comments);
        }

        model.put("job_class", jobClass);
        // job_type is null for a named program, which sets program_name instead.
        model.put("job_type", getJobType(what, values));
        String jobaction = getJobAction(what, values);
        if (jobaction != null) {
            // Apostrophes in the action are doubled like those in the comments, so a PL/SQL block
            // containing 'x' is stored containing ''x''.
            model.put("job_action", jobaction.replaceAll("'", "''"));
        } else {
            model.put("job_action", jobaction);
        }

        model.put("program_name", getProgramName(what, values));
        // number_of_arguments counts every argument, empty or not, while getScript sets only the
        // non-empty ones by position.
        model.put("number_of_arguments", new Integer(num_arguments));
        // The event condition goes through wrapQuotes to double its apostrophes; the dates, queue
        // spec, repeat interval and schedule spec are passed unchanged.
        model.put("event_condition", wrapQuotes(eventCondition));
        model.put("end_date", endDate);
        model.put("start_date", startDate);
        model.put("queue_spec", queueSpec);
        model.put("repeat_interval", repeatInterval);
        model.put("credential_name", credential);
        model.put("destination_name", destination);
        model.put("auto_drop", propertyAutoDrop);
        model.put("restartable", propertyRestartable);
        model.put("job_style", propertyJobStyle);
        model.put("job_priority", propertyJobPriority);
        model.put("job_weight", propertyJobWeight);
        model.put("parallel_instances", propertyParallelInstances);
        model.put("logging_level", propertyLoggingLevel);
        model.put("stop_on_window_close", propertyStopOnWindowClose);
        model.put("follow_default_timezone", propertyFollowDefaultTimeZone);
        model.put("instance_id", propertyInstanceID);
        model.put("max_runs", propertyMaxRuns);
        model.put("store_output", propertyStoreOutput);
        model.put("connect_credential_name", connectCredential);
        model.put("max_failures", propertyMaxFailures);
        model.put("max_run_duration", propertyMaxRunDuration);
        model.put("schedule_limit", propertyScheduleLimit);
        model.put("raise_events", propertyRaiseEvents);
        // The notification texts are stored as entered here. getScript doubles their apostrophes
        // through wrapNotificationQuotes just before the notification template runs, so a caller
        // adjusting params sees the plain text.
        model.put("recipients", notificationRecipients);
        model.put("sender", notificationSender);
        model.put("subject", notificationSubject);
        model.put("body", notificationBody);
        model.put("events", notificationSelectedEvents);
        model.put("filter_condition", notificationFilterCondition);
        model.put("schedule_spec", scheduleSpec);

        props.put("model", model);
        props.put("changes", changes);
        props.put("isnull", isNull);

        return props;
    }

    /**
     * Gets the script for the create operation.
     *
     * @param values ActionValues representing the page controls
     * @return the generated script
     */
    public String getScript(ActionValues values) {
        return getScript(values, getScriptParams(values));
    }

    /**
     * Gets the script for the create operation.
     * 
     * this version uses parameters pre-selected using getScriptParams. This allows the caller to modify the parameters before calling this method.
     * 
     * @param values ActionValues representing the page controls
     * @param params loaded previously
     * @return the generated script
     */
    protected String getScript(ActionValues values, Map<String, Object> params) {
        // Only the model is read directly here; params as a whole is what each template receives.
        Map model = (Map) params.get("model");

        // The job type and event type that choose the main create template come from the page
        // values, not from params, so editing params cannot change which template is used.
        String what = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME");

        String enum_event_type = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.EVENT_TYPE.getValueName());
        // EventType.valueOf needs the exact name of an EventType constant and throws
        // IllegalArgumentException otherwise. A missing value gives null, which makes the template
        // choice null.
        EventType eventType = enum_event_type != null ? EventType.valueOf(enum_event_type) : null ;
            
        // The arguments are read again from the pages rather than from params, so their values do
        // not follow changes a caller made to the model.
        String[] jobArguments = getJobArguments(getJobWhatFromAC(values), values);
        String notificationRecipients = (String) model.get("recipients");

        //
        // Enable
        //
        boolean enabled = new Boolean(values.get("ENABLED")).booleanValue();

        // get AND create template.
        final DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        String version = jobModel.getDBVersion();
        // The main template's output is trimmed so that the END check below sees its closing
        // keyword even when trailing whitespace or newlines follow it.
        String result = generator.generate(version, getDBMSSchedulerCreateJobCodeGeneratorOption(what, eventType), params).trim();

        // The closing END; or END is cut off so that the argument, credential, attribute,
        // notification and enable statements below land inside the same block, which is closed
        // again at the end. Text ending in "END;" loses four characters; text ending in "END"
        // loses three.
        if (result.endsWith("END;")) {
            result = result.substring(0, result.length() - 4);
        } else if (result.endsWith("END")) {
            result = result.substring(0, result.length() - 3);
        }

        // Set each non-empty argument by position
        if (jobArguments != null && jobArguments.length > 0) {
            String jobCreateSetArgumentByPositionOption = "JOB_CREATE_SET_ARGUMENT_BY_POSITION";
            for (int i = 0; i < jobArguments.length; i++) {
                String argument_value = jobArguments[i];
                Integer argument_position = new Integer(i + 1);

                // Positions count from 1 over the whole array, so skipped empty values leave gaps:
                // ["a", "", "c"] sets positions 1 and 3 and emits nothing for position 2.
                if (argument_value != null && argument_value.length() > 0) {
                    // Each argument gets its own small parameter map: args holds the value with
                    // doubled apostrophes and its position, and the shared model is passed
                    // alongside.
                    Map args = new Hashtable();
                    args.put("argument_value", wrapQuotes(argument_value));
                    args.put("argument_position", argument_position);

                    Map properties = new TreeMap();
                    properties.put("args", args);
                    properties.put("model", model);

                    // Each generated call is appended on a new line after the earlier output.
                    result += "\n" + generator.generate(version, jobCreateSetArgumentByPositionOption, properties);
                }
            }
        }

        // Credential
        String addCredentialString = generator.generate(version, "CREATE_JOB_DESTINATION_CREDENTIAL", params);
        // The credential template's output is added only when the generator returns text, whereas
        // the attribute template below is appended unconditionally.
        if (addCredentialString != null) {
            result += "\n" + addCredentialString;
        }

        // Every create script sets attributes through this template after the create call; it
        // receives params with the changes flags computed against attributesDefaults.
        String create_job_attributes = generator.generate(version, getDBMSSchedulerCreateJobAttributeCodeGeneratorOption(), params);
        result += "\n" + create_job_attributes;

        // Notification
        if (notificationRecipients != null && notificationRecipients.length() > 0) {
            // wrapNotificationQuotes rewrites the notification entries of the model inside params
            // in place. Running the script again on the same params would double the apostrophes a
            // second time, turning O'Neil into O''Neil and then O''''Neil.
            wrapNotificationQuotes(model);
            String create_job_notifications = generator.generate(version, getDBMSSchedulerCreateJobEmailNotificationCodeGenertorOption(), params);
            result += "\n" + create_job_notifications;
        }
        // Enable
        if (enabled) {
            // The enable call comes after the attributes and the notification have been set.
            String create_job_enabled = generator.generate(version, getDBMSSchedulerCreateJobExplicitEnableCodeGenertorOption(), params);
            result += "\n" + create_job_enabled;
        }
        // The block is closed here because the template's own closing keyword was cut off above.
        result += "\nEND;\n";

        return result;
    }

    /**
     * Gets a summary of the object definition as it will be when created
     *
     * @return the summary text
     */
    public String getSummary(ActionValues values) {
        return getSummary(values, getScriptParams(values));
    }

    /**
     * Gets a summary of the object definition as it will be when created
     * 
     * this version uses parameters pre-populated using getScriptParams. This allows the caller to modify params before calling this method.
     *
     * @param values ActionValues representing the page controls
     * @param params pre-populated
     * @return the summary text
     */
    protected String getSummary(ActionValues values, Map<String, Object> params) {
        // The model supplies the name, comments and job class; the other summary lines come
        // straight from the page values.
        Map model = (Map) params.get("model");

        // WHAT
        String what = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME");

        // When
        String when = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.EVENT_TYPE.getValueName());

        // Where - optional
        ActionValuesLookup avl;
        String destination = null;
        // The destination line appears only when the destination tab exists, and it shows the
        // executable card's choice whatever the job type.
        if ((avl = values.getTabLookup("job_destination_panel")) != null) {
            destination = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME");
        }

        //
        // Enable
        //
        boolean enabled = new Boolean(values.get("ENABLED")).booleanValue();

        String propertyAutoDrop = getPropertyAutoDrop(values);

        StringBuilder summary = new StringBuilder();

        summary.append(formatSummaryProp(false, SchedulerArb.getString("JOB_CREATE_DETAILS_JOB_NAME_LABEL"), (String) model.get("name")));
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_DETAILS_ENABLED_LABEL"), Boolean.toString(enabled)));
        String summaryComments = (String) model.get("comments");
        // The model's comments already have doubled apostrophes, so they are undone for display:
        // It''s is shown as It's.
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_DETAILS_DESCRIPTION_LABEL"), summaryComments == null ? null : summaryComments.replace("''", "'")));
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_DETAILS_JOB_CLASS_LABEL"), (String) model.get("job_class")));
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_DETAILS_WHAT_PANEL_TITLE"), what));
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_DETAILS_WHEN_PANEL_TITLE"), when));
        if (destination != null) {
            summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_TAB_DESTINATION"), destination));
        }
        // Boolean.parseBoolean gives false for null and for any text other than a case-insensitive
        // true, so this line shows true or false even when AUTO_DROP is missing.
        summary.append(formatSummaryProp(true, SchedulerArb.getString("JOB_CREATE_PROPERTIES_AUTODROP_LABEL"), Boolean.toString(Boolean.parseBoolean(propertyAutoDrop))));

        return summary.toString();
    }

    /**
     * Produces one "label - value" line, starting with a newline when nl is set so that later
     * lines are separated from earlier ones. A null value prints as the text null.
     */
    protected String formatSummaryProp(boolean nl, String name, String value) {
        return (nl ? "\n" : "") + name + " - " + value;
    }

    private void printSet(Set<String> l, String name) {
    }

    /**
     * Maps the job type and schedule type to the create template name. A named program uses the
     * PROG templates, and the six inline job types use the INLINE_PROG templates or
     * CREATE_JOB_BASIC. Null is returned when either input is null, the job type is none of these,
     * or the schedule type falls outside the listed cases.
     */
    private String getDBMSSchedulerCreateJobCodeGeneratorOption(final String sJobWhatFromAC, EventType ejobWhereFromAC) {

        final String sJobTypePLSQLBlock = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
        final String sJobTypeChain = NewJobModel.JOB_TYPE_CHAIN;
        final String sJobTypeStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        final String sJobTypeRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;
        final String sJobTypeNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM;
        final String sJobTypeExecutable = NewJobModel.JOB_TYPE_EXECUTABLE;
        final String sJobTypeScript = NewJobModel.JOB_TYPE_SCRIPT;

        //
        // Decide on template
        //
        if (ejobWhereFromAC != null && sJobWhatFromAC != null) {
            //
            // NAMED PROGRAM
            //
            if (sJobWhatFromAC.equals(sJobTypeNamedProgram)) {

                // The three groups of schedule types pick the schedule, inline-schedule and event
                // variants of the named-program template.
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "CREATE_JOB_PROG_AND_SCHEDULE";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "CREATE_JOB_PROG_AND_INLINE_SCHEDULE";

                case EVENT:
                case FILE_WATCHER:
                    return "CREATE_JOB_PROG_AND_EVENT";
                }
            }
            //
            // CHAIN || PLSQL_BLOCK || STORED PROCEDURE || REMOTE STORED PROCEDURE || EXECUTABLE || SCRIPT
            //
            else if (sJobWhatFromAC.equals(sJobTypeChain) || sJobWhatFromAC.equals(sJobTypePLSQLBlock) || sJobWhatFromAC.equals(sJobTypeStoredProcedure)
                || sJobWhatFromAC.equals(sJobTypeRemoteStoredProcedure) || sJobWhatFromAC.equals(sJobTypeExecutable) || sJobWhatFromAC.equals(sJobTypeScript)) {
                // The inline job types share one mapping, with immediate, once and calendar
                // schedules going to CREATE_JOB_BASIC.
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "CREATE_JOB_INLINE_PROG_AND_SCHEDULE";
                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "CREATE_JOB_BASIC";
                case EVENT:
                case FILE_WATCHER:
                    return "CREATE_JOB_INLINE_PROG_AND_EVENT";
                }
            }
        }

        //
        // unknown - cannot decide
        //
        return null;
    }

    private String getDBMSSchedulerCreateJobAttributeCodeGeneratorOption() {
        return "JOB_CREATE_SET_ATTRIBUTES";
    }

    private String getDBMSSchedulerCreateJobExplicitEnableCodeGenertorOption() {
        return "JOB_CREATE_SET_ATTRIBUTES_EXPLICIT_ENABLE";
    }

    /**
     * Returns the action text for the selected job type by reading only that type's panel; unknown
     * types leave the result null. The job type must be non-null, since equals is called on it.
     */
    private String getJobAction(final String sJobWhatFromAC, ActionValues values) {
        String result = null;

        final String sJobActionPLSQLBlock = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
        final String sJobActionExecutable = NewJobModel.JOB_TYPE_EXECUTABLE;
        final String sJobActionScript = NewJobModel.JOB_TYPE_SCRIPT;
        final String sJobActionStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        final String sJobActionRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;
        final String sJobActionChain = NewJobModel.JOB_TYPE_CHAIN;
        // Named programs have no action value

        if (sJobWhatFromAC.equals(sJobActionPLSQLBlock)) { // PLSQL page
            result = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_PANEL/WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK");
        } else if (sJobWhatFromAC.equals(sJobActionExecutable)) { // Executable page
            result = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_EXECUTABLE_PANEL/WHAT_JOB_TYPE_PANEL_EXECUTABLE");
        } else if (sJobWhatFromAC.equals(sJobActionScript)) { // Script page
            result = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_SCRIPT_PANEL/WHAT_JOB_TYPE_PANEL_SCRIPT");
        } else if (sJobWhatFromAC.equals(sJobActionStoredProcedure)) { // Stored procedure page
            // The stored procedure is the only action built from two controls: its schema and name
            // are joined by makeIdentifier, while a remote stored procedure is read as a single
            // value.
            result = makeIdentifier(values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_STORED_PROCEDURE_PANEL/WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE_SCHEMA"),
                values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_STORED_PROCEDURE_PANEL/WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE"));
        } else if (sJobWhatFromAC.equals(sJobActionRemoteStoredProcedure)) {
            result = (values).get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_REMOTE_STORED_PROCEDURE_PANEL/REMOTE_STORED_PROCEDURE");

        } else if (sJobWhatFromAC.equals(sJobActionChain)) { // Chain page
            result = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_CHAIN_PANEL/WHAT_JOB_TYPE_PANEL_CHAIN");
        }

        return result;
    }

    /**
     * Translates the page's job type into the job_type value for the templates. Local and remote
     * stored procedures both become STORED_PROCEDURE, and named programs or unrecognised types
     * give null. A null input returns null at once.
     */
    private String getJobType(final String sJobTypeCombo, ActionValues values) {
        String result = null;

        if (sJobTypeCombo == null) {
            return result;
        }

        final String sJobActionPLSQLBlock = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
        final String sJobActionExecutable = NewJobModel.JOB_TYPE_EXECUTABLE;
        final String sJobActionScript = NewJobModel.JOB_TYPE_SCRIPT;
        final String sJobActionStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        final String sJobActionRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;
        final String sJobActionChain = NewJobModel.JOB_TYPE_CHAIN;
        final String sJobActionNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM;

        if (sJobTypeCombo.equals(sJobActionPLSQLBlock)) { // PLSQL page
            result = "PLSQL_BLOCK";
        } else if (sJobTypeCombo.equals(sJobActionExecutable)) { // Executable page
            result = "EXECUTABLE";
        } else if (sJobTypeCombo.equals(sJobActionScript)) { // Script page
            // A script's job_type depends on the script sub-panel's type choice, not on the job
            // type alone.
            result = getScriptType(sJobTypeCombo, values);
        } else if (sJobTypeCombo.equals(sJobActionStoredProcedure)) { // Stored procedure page
            result = "STORED_PROCEDURE";
        } else if (sJobTypeCombo.equals(sJobActionRemoteStoredProcedure)) {
            result = "STORED_PROCEDURE";
        } else if (sJobTypeCombo.equals(sJobActionChain)) { // Chain page
            result = "CHAIN";
        } else if (sJobTypeCombo.equals(sJobActionNamedProgram)) { // Named program page
            result = null;
        }

        return result;
    }

    /**
     * Reads the program name only for a named program; any other type gives null. The caller must
     * pass a non-null type.
     */
    private String getProgramName(final String sJobTypeCombo, ActionValues values) {
        String result = null;

        final String sJobActionNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM;

        if (sJobTypeCombo.equals(sJobActionNamedProgram)) { // Named program page
            result = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_NAME_PROGRAM_PANEL/WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM");
        }

        return result;
    }

    /**
     * Maps the script panel's type choice to SQL_SCRIPT, BACKUP_SCRIPT or EXTERNAL_SCRIPT; any
     * other choice gives null. The script type control must hold a value whenever the job type is
     * a script.
     */
    private String getScriptType(final String sJobTypeCombo, ActionValues values) {
        String result = null;

        final String sJobActionScript = NewJobModel.JOB_TYPE_SCRIPT;

        if (sJobTypeCombo.equals(sJobActionScript)) { // Script Option page
            String scriptType = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_SCRIPT_PANEL/WHAT_JOB_TYPE_PANEL_SCRIPT_TYPE");
            if (scriptType.equals(NewJobModel.SCRIPT_TYPE_SQLPLUS)) {
                result = "SQL_SCRIPT";
            } else if (scriptType.equals(NewJobModel.SCRIPT_TYPE_BACKUP)) {
                result = "BACKUP_SCRIPT";
            } else if (scriptType.equals(NewJobModel.SCRIPT_TYPE_EXTERNAL)) {
                result = "EXTERNAL_SCRIPT";
            }
        }

        return result;
    }

    /**
     * Collects argument values from the arguments tab into an array in list order, taken from the
     * new-value column of the table that matches the job type. Named programs use the
     * named-program table, executables and remote stored procedures share the executable table,
     * and local stored procedures have their own table. Other job types, or a null column list,
     * give null, and null cells stay null in the array.
     */
    private String[] getJobArguments(final String sJobTypeCombo, ActionValues values) {
        String[] result = null;

        final String sJobActionNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM;
        final String sJobActionExecutable = NewJobModel.JOB_TYPE_EXECUTABLE;
        final String sJobActionStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        final String sJobActionRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;

        ActionValuesLookup avl;
        avl = values.getTabLookup("job_arguments_panel");
        if (sJobTypeCombo.equals(sJobActionNamedProgram)) {
            List<String> namedProgramArgumentName = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_PROGRAM/NAMED_PROGRAM_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNAME_LABEL"));
            List<String> namedProgramArgumentValue = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_PROGRAM/NAMED_PROGRAM_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGDEFAULTVALUE_LABEL"));
            List<String> namedProgramArgumentType = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_PROGRAM/NAMED_PROGRAM_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGTYPE_LABEL"));
            List<String> namedProgramArgumentValueNew = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_PROGRAM/NAMED_PROGRAM_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));

            if (namedProgramArgumentName != null) {
                Iterator its = namedProgramArgumentName.iterator();
                if (its != null) {
                    while (its.hasNext()) {
                        String t = (String) its.next();
                    }
                }
            }
            if (namedProgramArgumentValue != null) {
                Iterator its = namedProgramArgumentValue.iterator();
                if (its != null) {
                    while (its.hasNext()) {
                        String t = (String) its.next();
                    }
                }
            }
            if (namedProgramArgumentType != null) {
                Iterator its = namedProgramArgumentType.iterator();
                if (its != null) {
                    while (its.hasNext()) {
                        String t = (String) its.next();
                    }
                }
            }
            if (namedProgramArgumentValueNew != null) {
                Iterator its = namedProgramArgumentValueNew.iterator();
                if (its != null) {
                    // The array is sized from the list and filled through its iterator, so element
                    // i holds row i; the create and edit scripts use i + 1 as its position.
                    result = new String[namedProgramArgumentValueNew.size()];
                    int i = 0;
                    while (its.hasNext()) {
                        String t = (String) its.next();
                        result[i] = t;
                        i++;
                    }
                }
            }
        } else if (sJobTypeCombo.equals(sJobActionExecutable) || sJobTypeCombo.equals(sJobActionRemoteStoredProcedure)) {
            List<String> executableValues = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_EXECUTABLE/EXECUTABLE_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));

            if (executableValues != null) {
                Iterator its = executableValues.iterator();
                if (its != null) {
                    result = new String[executableValues.size()];
                    int i = 0;
                    while (its.hasNext()) {
                        String t = (String) its.next();
                        result[i] = t;
                        i++;
                    }
                }
            }
        } else if (sJobTypeCombo.equals(sJobActionStoredProcedure)) {
            List<String> ssPValues = avl.getList("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_STORED_PROCEDURE/STORED_PROCEDURE_TABLE", SchedulerArb
                .getString("JOB_CREATE_JOB_ARGUMENT_PROGRAM_ARG_TABLE_COLUMN_ARGNEWVALUE_LABEL"));
            if (ssPValues != null) {
                Iterator its = ssPValues.iterator();
                if (its != null) {
                    result = new String[ssPValues.size()];
                    int i = 0;
                    while (its.hasNext()) {
                        String t = (String) its.next();
                        result[i] = t;
                        i++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the name control of the arguments tab for the given job type; a remote stored
     * procedure reads the same field as a local one, and other types give null.
     */
    private String getJobArgumentName(final String sJobTypeCombo, ActionValuesLookup avl) {
        String result = null;

        final String sJobActionNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM;
        final String sJobActionExecutable = NewJobModel.JOB_TYPE_EXECUTABLE;
        final String sJobActionStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE;
        final String sJobActionRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;

        if (sJobTypeCombo.equals(sJobActionNamedProgram)) { // Named program page
            result = avl.get("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_PROGRAM/NAMED_PROGRAM_NAME");
        } else if (sJobTypeCombo.equals(sJobActionExecutable)) {
            result = avl.get("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_EXECUTABLE/EXECUTABLE_NAME");
        } else if (sJobTypeCombo.equals(sJobActionStoredProcedure)) {
            result = avl.get("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_STORED_PROCEDURE/STORED_PROCEDURE_NAME");
        } else if (sJobTypeCombo.equals(sJobActionRemoteStoredProcedure)) {
            result = avl.get("JOB_ARGUMENT_PANEL/JOB_ARGUMENT_PANEL_STORED_PROCEDURE/STORED_PROCEDURE_NAME");
        }

        return result;
    }

    /**
     * A missing notification tab, a null value, or text that is blank after trimming all give
     * null; other text is returned trimmed.
     */
    private String getNotificationRecipients(ActionValues values) {
        String Recipients = null;
        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        Recipients = avl.get("NOTIFICATION_RECIPIENTS");
        if (Recipients != null) {
            Recipients = Recipients.trim();
            if (Recipients.length() == 0) {
                Recipients = null;
            }
        }

        return Recipients;
    }

    /**
     * Same rule as for the recipients: a missing tab or blank text gives null, and other text is
     * returned trimmed.
     */
    private String getNotificationSender(ActionValues values) {
        String Sender = null;
        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        Sender = avl.get("NOTIFICATION_SENDER");
        if (Sender != null) {
            Sender = Sender.trim();
            if (Sender.length() == 0) {
                Sender = null;
            }
        }
        return Sender;
    }

    /**
     * Same trimming and blank-to-null rule, applied to the subject.
     */
    private String getNotificationSubject(ActionValues values) {
        String Subject = null;
        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        Subject = avl.get("NOTIFICATION_SUBJECT");
        if (Subject != null) {
            Subject = Subject.trim();
            if (Subject.length() == 0) {
                Subject = null;
            }
        }
        return Subject;
    }

    /**
     * Same trimming and blank-to-null rule, applied to the body.
     */
    private String getNotificationBody(ActionValues values) {
        String Body = null;
        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        Body = avl.get("NOTIFICATION_BODY");
        if (Body != null) {
            Body = Body.trim();
            if (Body.length() == 0) {
                Body = null;
            }
        }
        return Body;
    }

    /**
     * Joins the selected notification events with ", ", and a missing tab gives null. The
     * "selected" list must be non-null, since its iterator is taken directly.
     */
    private String getNotificationSelectedEvents(ActionValues values) {
        String SelectedEvents = null;

        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        List<String> selectedEvent = avl.getList("NOTIFICATION_SELECT_EVENTS", "selected");
        Iterator itse = selectedEvent.iterator();

        StringBuffer sbe = new StringBuffer();
        while (itse.hasNext()) {
            String t = (String) itse.next();
            sbe.append(t + ", ");
        }

        // drop the trailing comma
        SelectedEvents = sbe.toString();
        SelectedEvents = SelectedEvents.trim();
        // With no selected events the result is null. Otherwise the
        // trim removes the trailing space and this cuts the final comma: "A, B, " becomes "A, B".
        if (SelectedEvents.length() == 0) {
            return null;
        }
        SelectedEvents = SelectedEvents.substring(0, SelectedEvents.length() - 1);

        return SelectedEvents;
    }

    /**
     * Same trimming and blank-to-null rule, applied to the filter condition.
     */
    private String getNotificationFilterCondition(ActionValues values) {
        String FilterCondition = null;
        ActionValuesLookup avl = values.getTabLookup("job_email_notification_panel");
        if (avl == null) {
            return null;
        }
        FilterCondition = avl.get("NOTIFICATION_FILTER_CONDITION");
        if (FilterCondition != null) {
            FilterCondition = FilterCondition.trim();
            if (FilterCondition.length() == 0) {
                FilterCondition = null;
            }
        }
        return FilterCondition;
    }

    /**
     * Picks the credential for the job's destination. Executables and external scripts read the
     * executable card, other scripts read the script card, and the remaining job types read the
     * non-executable card, where only the remote and multiple choices have a credential. Within a
     * card, the local, remote or multiple choice selects the control.
     */
    private String getCredential(final String sJobTypeCombo, ActionValues values) {
        String result = null;

        ActionValuesLookup avl;
        avl = values.getTabLookup("job_destination_panel");
        if (avl == null) {
            return null;
        }

        // A missing script type becomes "" so that the equals test below works for non-script
        // jobs.
        String scriptType = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_SCRIPT_PANEL/WHAT_JOB_TYPE_PANEL_SCRIPT_TYPE");
        if (scriptType == null) {
            scriptType = "";
        }

        // The three card choices are read up front. The one used by the matching branch below must
        // be non-null, since equals is called on it.
        String execWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME");

        String nonexecWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME");

        String scriptWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME");

        if (sJobTypeCombo.equals(NewJobModel.JOB_TYPE_EXECUTABLE) || scriptType.equals(NewJobModel.SCRIPT_TYPE_EXTERNAL)) {
            // Executables and external scripts
            if (execWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME/JOB_WHERES_EXEC_LOCAL_CRED");
            } else if (execWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME/JOB_WHERES_EXEC_REMOTE_CRED");
            } else if (execWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME/JOB_WHERES_EXEC_MULTIPLE_CRED");
            }

            // Both "" and "\"\"" count as no credential; the second is an empty name inside double
            // quotes.
            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }

        } else if (sJobTypeCombo.equals(NewJobModel.JOB_TYPE_SCRIPT)) {
            // Scripts
            if (scriptWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_LOCAL_PANEL/JOB_WHERES_EXEC_LOCAL_CRED");
            } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_REMOTE_PANEL/JOB_WHERES_REMOTE_CRED");
            } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_MULTIPLE_PANEL/JOB_WHERES_MULTIPLE_CRED");
            }

            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }

        } else {
            // Other job types
            if (nonexecWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME/WHERE_REMOTE_PANEL/JOB_WHERES_REMOTE_CRED");
            } else if (nonexecWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME/WHERE_MULTIPLE_PANEL/JOB_WHERES_MULTIPLE_CRED");
            }

            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads the connect credential only from the script card. A missing destination tab or script
     * choice gives null, and so does an empty or empty-quoted value.
     */
    private String getConnectCredential(ActionValues values) {
        String result = null;

        ActionValuesLookup avl;
        avl = values.getTabLookup("job_destination_panel");
        if (avl == null) {
            return null;
        }

        String scriptWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME");

        if (scriptWhere == null) {
            return null;
        }
        if (scriptWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
            // Local
            result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_LOCAL_PANEL/CONNECT_CREDENTIAL_NAME");
        } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
            // Remote
            result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_REMOTE_PANEL/CONNECT_CREDENTIAL_NAME");
        } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
            // Multiple
            result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_MULTIPLE_PANEL/CONNECT_CREDENTIAL_NAME");
        }

        if (result != null && (result.equals("") || result.equals("\"\""))) {
            result = null;
        }

        return result;

    }

    /**
     * Follows the same branch order as getCredential but reads the destination control of the
     * remote or multiple choice; the executable, script and non-executable cards each map a local
     * choice to null.
     */
    private String getDestination(final String sJobTypeCombo, ActionValues values) {
        String result = null;

        ActionValuesLookup avl;
        avl = values.getTabLookup("job_destination_panel");
        if (avl == null) {
            return null;
        }

        String scriptType = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME/WHAT_SCRIPT_PANEL/WHAT_JOB_TYPE_PANEL_SCRIPT_TYPE");
        if (scriptType == null) {
            scriptType = "";
        }

        String execWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME");

        String nonexecWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME");

        String scriptWhere = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME");

        // The destination stays null when the job runs locally.
        if (sJobTypeCombo.equals(NewJobModel.JOB_TYPE_EXECUTABLE) || scriptType.equals(NewJobModel.SCRIPT_TYPE_EXTERNAL)) {
            // Executables and external scripts
            if (execWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
                result = null;
            } else if (execWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME/JOB_WHERES_EXEC_REMOTE_DEST");
            } else if (execWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_EXEC_CARDPANEL_NAME/JOB_WHERES_EXEC_MULTIPLE_DEST");
            }

            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }
        } else if (sJobTypeCombo.equals(NewJobModel.JOB_TYPE_SCRIPT)) {
            // Scripts
            if (scriptWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
                result = null;
            } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_REMOTE_PANEL/JOB_WHERES_REMOTE_DEST");
            } else if (scriptWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_SCRIPT_CARDPANEL_NAME/WHERE_MULTIPLE_PANEL/JOB_WHERES_MULTIPLE_DEST");
            }

            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }
        } else {
            // Other job types
            if (nonexecWhere.equals(NewJobModel.JOB_WHERE_LOCAL)) {
                result = null;
            } else if (nonexecWhere.equals(NewJobModel.JOB_WHERE_REMOTE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME/WHERE_REMOTE_PANEL/JOB_WHERES_REMOTE_DEST");
            } else if (nonexecWhere.equals(NewJobModel.JOB_WHERE_MULTIPLE)) {
                result = avl.get("WHERE_TOP_PANEL/DESTINATION_NONEXEC_CARDPANEL_NAME/WHERE_MULTIPLE_PANEL/JOB_WHERES_MULTIPLE_DEST");
            }

            if (result != null && (result.equals("") || result.equals("\"\""))) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Each property getter below reads one control of the advanced properties tab and returns its
     * text unchanged, possibly null. The tab itself must exist, since the lookup is used without a
     * null check.
     */
    private String getPropertyAutoDrop(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("AUTO_DROP");
    }

    private String getPropertyRestartable(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("RESTARTABLE");
    }

    private String getPropertyJobStyle(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("JOB_STYLE");
    }

    private String getPropertyJobPriority(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("JOB_PRIORITY");
    }

    /**
     * Unlike the other property getters, a missing weight becomes the default "1", so the model
     * and both comparison paths see "1" rather than null.
     */
    private String getPropertyJobWeight(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        String jobWeight = avl.get("JOB_WEIGHT");
        if (jobWeight == null) {
            return this.attributesDefaults.get("job_weight");
        }
        return jobWeight;
    }

    private String getPropertyParallelInstances(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("PARALLEL_INSTANCES");
    }

    private String getPropertyLoggingLevel(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("LOGGING_LEVEL");
    }

    private String getPropertyStopOnWindowClose(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("STOP_ON_WINDOW_CLOSE");
    }

    private String getPropertyFollowDefaultTimeZone(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("FOLLOW_DEFAULT_TIME_ZONE");
    }

    private String getPropertyInstanceID(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("INSTANCE_ID");
    }

    private String getPropertyMaxRuns(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("MAX_RUNS");
    }

    private String getPropertyStoreOutput(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("STORE_OUTPUT");
    }

    private String getPropertyConnectCredentialName(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("CONNECT_CREDENTIAL_NAME");
    }

    private String getPropertyScheduleLimit(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("SCHEDULE_LIMIT");
    }

    private String getPropertyMaxRunDuration(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("MAX_RUN_DURATION");
    }

    private String getPropertyMaxFailures(ActionValues values) {
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        return avl.get("MAX_FAILURES");
    }

    /**
     * Sums the bit flags of the selected raise events.
     */
    private int getPropertyRaiseEvents(ActionValues values) {
        // A missing tab or selection list gives 0. Each selected item must be a key of
        // raiseEvents, since its value is unboxed directly. Example: job_succeeded and
        // job_completed give 2 + 16 = 18.
        ActionValuesLookup avl = values.getTabLookup("job_advanced_properties_panel");
        if (avl == null) {
            return 0;
        }
        List selectedEvents = avl.getList("RAISE_EVENTS", "selected");
        if (selectedEvents == null) {
            return 0;
        }
        Iterator its = selectedEvents.iterator();
        int result = 0;
        while (its.hasNext()) {
            result += this.raiseEvents.get(its.next()).intValue();
        }
        return result;
    }

    /**
     * Chooses the update template for the job type and schedule type.
     * 
     * @param sJobWhatFromAC the job type
     * @param ejobWhereFromAC the schedule event type
     * @return the template name
     */
    private String getDBMSSchedulerEditJobGeneratorOption(final String sJobWhatFromAC, EventType ejobWhereFromAC) {

        // Unlike the create choice, this never returns null: missing inputs, an unknown job type,
        // or a schedule type outside the cases fall through to JOB_UPDATE_BASIC.
        final String sJobTypePLSQLBlock = NewJobModel.JOB_TYPE_PLSQL_BLOCK; // PLSQL_BLOCK
        final String sJobTypeChain = NewJobModel.JOB_TYPE_CHAIN; // CHAIN
        final String sJobTypeStoredProcedure = NewJobModel.JOB_TYPE_STORED_PROCEDURE; // STORED PROCEDURE
        final String sJobTypeRemoteStoredProcedure = NewJobModel.JOB_TYPE_REMOTE_STORED_PROCEDURE;
        final String sJobTypeNamedProgram = NewJobModel.JOB_TYPE_NAMED_PROGRAM; // NAMED PROGRAM
        final String sJobTypeExecutable = NewJobModel.JOB_TYPE_EXECUTABLE; // EXECUTABLE
        final String sJobTypeScript = NewJobModel.JOB_TYPE_SCRIPT;

        // Decide on template

        if (ejobWhereFromAC != null && sJobWhatFromAC != null) {

            // NAMED PROGRAM
            if (sJobWhatFromAC.equals(sJobTypeNamedProgram)) {

                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_PROG_INLINE_SCHED";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_PROG_EVENT";
                }
            }
            // CHAIN
            else if (sJobWhatFromAC.equals(sJobTypeChain)) { // CHAIN
                // A chain on a named, window or window-group schedule uses JOB_UPDATE_PROG_SCHED,
                // the same template as a named program, whereas the other inline types use
                // JOB_UPDATE_INLINE_PROG_SCHED.
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_BASIC";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_INLINE_PROG_EVENT";
                }
            }
            // PLSQL_BLOCK
            else if (sJobWhatFromAC.equals(sJobTypePLSQLBlock)) { // PLSQL_BLOCK
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_INLINE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_BASIC";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_INLINE_PROG_EVENT";
                }
            }
            // EXECUTABLE
            else if (sJobWhatFromAC.equals(sJobTypeExecutable)) {
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_INLINE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_BASIC";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_INLINE_PROG_EVENT";
                }
            }
            //SCRIPT
            else if (sJobWhatFromAC.equals(sJobTypeScript)) {
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_INLINE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_BASIC";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_INLINE_PROG_EVENT";
                }
            }
            // STORED PROCEDURE
            else if (sJobWhatFromAC.equals(sJobTypeStoredProcedure) || sJobWhatFromAC.equals(sJobTypeRemoteStoredProcedure)) {
                switch (ejobWhereFromAC.getScheduleType()) {
                case NAMED:
                case WINDOW:
                case WINDOW_GROUP:
                    return "JOB_UPDATE_INLINE_PROG_SCHED";

                case IMMEDIATE:
                case ONCE:
                case CALENDAR:
                    return "JOB_UPDATE_BASIC";

                case EVENT:
                case FILE_WATCHER:
                    return "JOB_UPDATE_INLINE_PROG_EVENT";
                }
            }
        }

        // DEFAULT
        return "JOB_UPDATE_BASIC";
    }

    private String getSchedulerEditGeneratorOption_Basic() {
        return "JOB_UPDATE_BASIC";
    }

    private String getSchedulerEditGeneratorOption_Program_Schedule() {
        return "JOB_UPDATE_PROG_SCHED";
    }

    private String getSchedulerEditGeneratorOption_Program_Event() {
        return "JOB_UPDATE_PROG_EVENT";
    }

    private String getSchedulerEditGeneratorOption_Program_InlineSchedule() {
        return "JOB_UPDATE_PROG_INLINE_SCHED";
    }

    private String getSchedulerEditGeneratorOption_InlineProgram_Event() {
        return "JOB_UPDATE_INLINE_PROG_EVENT";
    }

    private String getSchedulerEditEnableGeneratorOption() {
        return "JOB_UPDATE_ENABLED";
    }

    /**
     * Writes section separators to standard output and passes the value names of the main lookup
     * and of the destination, arguments, notification and advanced-property tabs to printSet. The
     * arguments and advanced-properties tabs must exist, as they are used without a null check.
     */
    public void printActionControlNames(ActionValues values) {

        ActionValuesLookup tvl;
        System.out.println("Data Collection Begins =================================");
        System.out.println("=================================");
        printSet(values.getListNames(), "listNames");
        System.out.println("---------------------------------");
        printSet(values.getNames(), "names");
        System.out.println("---------------------------------");
        printSet(values.getTabNames(), "tabnames");
        System.out.println("---------------------------------");
        tvl = values.getTabLookup("job_destination_panel");
        if (tvl != null) {
            Set<String> job_dests = tvl.getNames();
            System.out.println("------------");
            printSet(job_dests, "job_dests");
            Set<String> job_dest_list = tvl.getListNames();
            printSet(job_dest_list, "job_dest_list");
        }
        System.out.println("---------------------------------");
        tvl = values.getTabLookup("job_arguments_panel");
        Set<String> job_jas = tvl.getNames();
        printSet(job_jas, "job_jas");

        job_jas = tvl.getListNames();
        printSet(job_jas, "job_jas_list");

        job_jas = tvl.getNames();
        System.out.println("---------------------------------");

        tvl = values.getTabLookup("job_email_notification_panel");
        if (tvl != null) {
            Set<String> notification_names = tvl.getNames();
            printSet(notification_names, "not_names");
            System.out.println("---------------------------------");
        }

        Set<String> ap_names = values.getTabLookup("job_advanced_properties_panel").getNames();
        printSet(ap_names, "ap_names");
        System.out.println("=================================");
        System.out.println("Data Collection ends =================================");
    }

    /**
     * Null-aware string equality: two nulls are equal, a null and a non-null are not, and
     * otherwise String.equals decides. Example: checkequals(null, "") is false, so an empty string
     * is not treated like an absent value here.
     */
    private boolean checkequals(String a, String b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;

        } else if (b == null) {
            return false;
        }
        return a.equals(b);
    }

    //pass the user defined arguments and compare against the ones in DB. For same number of args and same arg names present, the arguments match
    private boolean checkequals(String[] a, String[] b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;
        } else if (b == null) {
            return false;
        }
        int sizea = a.length;
        int sizeb = b.length;
        // Number of arguments defined not matching
        if (sizea != sizeb) {
            return false;
        }
        // Each element of a is counted once if any element of b equals it after trimming, so order
        // does not matter: {"JOB_FAILED", " JOB_STARTED"} matches {"JOB_STARTED", "JOB_FAILED"}.
        // Elements must be non-null, since trim is called on them.
        int match = 0;
        for (int outer = 0; outer < sizea; outer++) {
            for (int inner = 0; inner < sizeb; inner++) {
                if (a[outer].trim().equals(b[inner].trim())) {
                    match += 1;
                    break;
                }
            }
        }
        if (match == sizea) {
            return true;
        }
        return false;
    }

    /**
     * Position-by-position comparison after trimming each element, so {"a","b"} and {"b","a"} are
     * unequal here, though the array form of checkequals treats them as equal. Two nulls are
     * equal, while one null or differing lengths are not. Elements must be non-null, which is why
     * getEditScript calls replaceNullWithString first.
     */
    private boolean checkEquality(String a[], String b[]) {
        boolean retVal = true;
        if (a == null) {
            if (b == null) {
                return true;
            } else {
                return false;
            }
        } else if (b == null) {
            return false;
        }
        int sizea = a.length;
        int sizeb = b.length;
        // Number of arguments defined not matching
        if (sizea != sizeb) {
            return false;
        }
        for (int outer = 0; outer < sizea; outer++) {
            if (!((a[outer].trim()).equals(b[outer].trim()))) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    //Compare Properties attributes

    private void populatePropertyChanges(ActionValues values, NewJobModel jobModel, Map model, Map changes, Map isNull) {
        // Compares each advanced property on the page with the value the job had, read from the
        // model's previous job data. A changed value sets its changes flag and puts the new value
        // in the model, and an unchanged one puts the old value. For the nullable attributes, a
        // value cleared on the page is recorded in isNull instead of the model.
        String propertyAutoDrop = getPropertyAutoDrop(values);
        String propertyRestartable = getPropertyRestartable(values);
        String propertyJobPriority = getPropertyJobPriority(values);
        String propertyJobWeight = getPropertyJobWeight(values);
        getPropertyJobStyle(values);
        String propertyParallelInstances = getPropertyParallelInstances(values);
        String propertyLoggingLevel = getPropertyLoggingLevel(values);
        String propertyStopOnWindowClose = getPropertyStopOnWindowClose(values);
        String propertyFollowDefaultTimeZone = getPropertyFollowDefaultTimeZone(values);
        String propertyInstanceID = getPropertyInstanceID(values);
        String propertyMaxRuns = getPropertyMaxRuns(values);
        String propertyStoreOutput = getPropertyStoreOutput(values);
        // The connect credential is read from the destination tab's script card through
        // getConnectCredential, not from the CONNECT_CREDENTIAL_NAME control of the advanced tab.
        String propertyConnectCredentialName = getConnectCredential(values);

        String propertyMaxRunDuration = getPropertyMaxRunDuration(values);
        String propertyScheduleLimit = getPropertyScheduleLimit(values);
        String propertyMaxFailures = getPropertyMaxFailures(values);
        int propertyRaiseEvents = getPropertyRaiseEvents(values);

        // DBMS
        String old_auto_drop = (String) jobModel.getPreviousJobData("oldAutoDrop");
        String old_restartable = (String) jobModel.getPreviousJobData("oldRestartable");
        String old_job_priority = (String) jobModel.getPreviousJobData("oldJobPriority");

        String old_job_weight = (String) jobModel.getPreviousJobData("oldJobWeight");

        String old_parallel_instances = ((String) jobModel.getPreviousJobData("oldParallelInstances"));

        // The logging level and the raise-events mask come from dedicated model accessors rather
        // than from getPreviousJobData.
        String old_logging_level = jobModel.getLoggingLevelPreviousJobData();

        String old_stop_on_window_close = (String) jobModel.getPreviousJobData("oldStopOnWindowClose");

        String old_follow_default_timezone = (String) jobModel.getPreviousJobData("oldFollowDefaultTimeZone");

        String old_instance_id = (String) jobModel.getPreviousJobData("oldInstanceId");

        // The old durations are held as OraINTERVALDS objects and compared through their toString
        // text, so a page value matches only when it is written exactly as that text.
        OraINTERVALDS tmp_old_max_run_duration = (OraINTERVALDS) jobModel.getPreviousJobData("oldMaxRunDuration");
        String old_max_run_duration = null;
        if (tmp_old_max_run_duration != null) {
            old_max_run_duration = tmp_old_max_run_duration.toString();
        }
        OraINTERVALDS tmp_old_schedule_limit = (OraINTERVALDS) jobModel.getPreviousJobData("oldScheduleLimit");
        String old_schedule_limit = null;
        if (tmp_old_schedule_limit != null) {
            old_schedule_limit = tmp_old_schedule_limit.toString();
        }

        String old_max_runs = (String) jobModel.getPreviousJobData("oldMaxRuns");

        String old_store_output = (String) jobModel.getPreviousJobData("oldStoreOutput");

        String old_connect_credential_name_owner = (String) jobModel.getPreviousJobData("oldConnectCredentialOwner");
        String old_connect_credential_name_name = null;
        if (old_connect_credential_name_owner != null) {
            // The old connect credential is rebuilt in the form "OWNER"."NAME" before the
            // comparison; without an owner it stays null.
            old_connect_credential_name_name = "\"" + old_connect_credential_name_owner + "\".\"" + ((String) jobModel.getPreviousJobData("oldConnectCredentialName")) + "\"";
        }

        String old_max_failures = (String) jobModel.getPreviousJobData("oldMaxFailures");

        int old_raise_events = jobModel.getRaisedEventsPreviousJobData();

        // autodrop
        if (!checkequals(propertyAutoDrop, old_auto_drop)) {
            changes.put("auto_drop", new Boolean(true));
            model.put("auto_drop", propertyAutoDrop); // use the new value
        } else {
            changes.put("auto_drop", new Boolean(false));
            model.put("auto_drop", old_auto_drop);
        }

        // restartable
        if (!checkequals(propertyRestartable, old_restartable)) {
            changes.put("restartable", new Boolean(true));
            model.put("restartable", propertyRestartable);
        } else {
            changes.put("restartable", new Boolean(false));
            model.put("restartable", old_restartable);
        }

        // job_priority
        if (!checkequals(propertyJobPriority, old_job_priority)) {
            changes.put("job_priority", new Boolean(true));
            model.put("job_priority", propertyJobPriority);
        } else {
            changes.put("job_priority", new Boolean(false));
            model.put("job_priority", old_job_priority);
        }

        // job weight
        if (!checkequals(propertyJobWeight, old_job_weight)) {
            changes.put("job_weight", new Boolean(true));
            model.put("job_weight", propertyJobWeight);
        } else {
            changes.put("job_weight", new Boolean(false));
            model.put("job_weight", old_job_weight);
        }

        // parallel instances
        if (propertyParallelInstances != null) {
            if (!checkequals(propertyParallelInstances, old_parallel_instances)) {
                changes.put("parallel_instances", new Boolean(true));
                model.put("parallel_instances", propertyParallelInstances);
            } else {
                changes.put("parallel_instances", new Boolean(false));
                model.put("parallel_instances", old_parallel_instances);
            }
        }

        else {
            isNull.put("parallel_instances", new Boolean(true));
        }

        // logging level

        if (!checkequals(propertyLoggingLevel, old_logging_level)) {
            changes.put("logging_level", new Boolean(true));
            model.put("logging_level", propertyLoggingLevel);
        } else {
            changes.put("logging_level", new Boolean(false));
            model.put("logging_level", old_logging_level);
        }

        // stop on window close
        if (!checkequals(propertyStopOnWindowClose, old_stop_on_window_close)) {
            changes.put("stop_on_window_close", new Boolean(true));
            model.put("stop_on_window_close", propertyStopOnWindowClose);
        } else {
            changes.put("stop_on_window_close", new Boolean(false));
            model.put("stop_on_window_close", old_stop_on_window_close);
        }

        // Follow Default Time Zone

        if (jobModel.FeatureMin112()) {
            if (propertyFollowDefaultTimeZone != null) {
                if (!checkequals(propertyFollowDefaultTimeZone, old_follow_default_timezone)) {
                    changes.put("follow_default_timezone", new Boolean(true));
                    model.put("follow_default_timezone", propertyFollowDefaultTimeZone);
                } else {
                    changes.put("follow_default_timezone", new Boolean(false));
                    model.put("follow_default_timezone", old_follow_default_timezone);
                }
            } else {
                isNull.put("follow_default_timezone", new Boolean(true));
            }
        }

        // instance id
        if (!(checkequals(propertyInstanceID, old_instance_id))) {
            changes.put("instance_id", new Boolean(true));
            if (propertyInstanceID != null) {
                model.put("instance_id", propertyInstanceID);
            } else {
                isNull.put("instance_id", new Boolean(true));
            }
        } else {
            changes.put("instance_id", new Boolean(false));
            model.put("instance_id", old_instance_id);
        }

        // store output
        if (!checkequals(propertyStoreOutput, old_store_output)) {
            changes.put("store_output", new Boolean(true));
            model.put("store_output", propertyStoreOutput);
        } else {
            changes.put("store_output", new Boolean(false));
            model.put("store_output", old_store_output);
        }

        // connect credential name
        if (!checkequals(propertyConnectCredentialName, old_connect_credential_name_name)) {
            changes.put("connect_credential_name", new Boolean(true));
            if (propertyConnectCredentialName != null) {
                model.put("connect_credential_name", propertyConnectCredentialName);
            } else {
                isNull.put("connect_credential_name", new Boolean(true));
            }
        } else {
            changes.put("connect_credential_name", new Boolean(false));
            model.put("connect_credential_name", old_connect_credential_name_name);
        }

        // max run
        if (!checkequals(propertyMaxRuns, old_max_runs)) {
            changes.put("max_runs", new Boolean(true));
            if (propertyMaxRuns != null) {
                model.put("max_runs", propertyMaxRuns);
            } else {
                isNull.put("max_runs", new Boolean(true));
            }
        } else {
            changes.put("max_runs", new Boolean(false));
            model.put("max_runs", old_max_runs);
        }

        // Max Run Duration

        if (!checkequals(propertyMaxRunDuration, old_max_run_duration)) {
            changes.put("max_run_duration", new Boolean(true));
            if (propertyMaxRunDuration != null) {
                model.put("max_run_duration", propertyMaxRunDuration);
            } else {
                isNull.put("max_run_duration", new Boolean(true));
            }
        } else {
            changes.put("max_run_duration", new Boolean(false));
            model.put("max_run_duration", old_max_run_duration);
        }

        // Schedule Limit

        if (!checkequals(propertyScheduleLimit, old_schedule_limit)) {
            changes.put("schedule_limit", new Boolean(true));
            if (propertyScheduleLimit != null) {
                model.put("schedule_limit", propertyScheduleLimit);
            } else {
                isNull.put("schedule_limit", new Boolean(true));
            }
        } else {
            changes.put("schedule_limit", new Boolean(false));
            model.put("schedule_limit", old_schedule_limit);
        }

        // Max Failures

        if (!checkequals(propertyMaxFailures, old_max_failures)) {
            changes.put("max_failures", new Boolean(true));
            if (propertyMaxFailures != null) {
                model.put("max_failures", propertyMaxFailures);
            } else {
                isNull.put("max_failures", new Boolean(true));
            }
        } else {
            changes.put("max_failures", new Boolean(false));
            model.put("max_failures", propertyMaxFailures);
        }

        // Events
        if (propertyRaiseEvents != old_raise_events) {
            changes.put("raise_events", new Boolean(true));
            model.put("raise_events", propertyRaiseEvents);
        } else {
            changes.put("raise_events", new Boolean(false));
            model.put("raise_events", old_raise_events);
        }

    }

    //Compare Notification attributes
    private void populateNotificationChanges(ActionValues values, NewJobModel jobModel, Map model, Map changes, Map isNull) {

        // Every path below puts a changes flag for recipients, sender, subject, body, events and
        // filter_condition, which getEditScript unboxes without null checks. A changed field puts
        // the new value in the model and an unchanged one the old value; sender and
        // filter_condition also get isNull entries when changed.
        String old_recipients = jobModel.getJobNotificationData("oldJobNotificationRecipient");
        String recipients = getNotificationRecipients(values);
        if (!checkequals(old_recipients, recipients)) {
            changes.put("recipients", new Boolean(true));
            model.put("recipients", recipients); // use the new value
        } else {
            changes.put("recipients", new Boolean(false));
            model.put("recipients", old_recipients);
        }

        String old_sender = jobModel.getJobNotificationData("oldJobNotificationSender");

        String sender = getNotificationSender(values);
        if (!checkequals(old_sender, sender)) {
            changes.put("sender", new Boolean(true));
            model.put("sender", sender); // use the new value
            if (sender == null) {
                isNull.put("sender", new Boolean(true));
            } else {
                isNull.put("sender", new Boolean(false));
            }

        } else {
            changes.put("sender", new Boolean(false));
            model.put("sender", old_sender);
        }

        // Subject attributes
        String old_subject = jobModel.getJobNotificationData("oldJobNotificationSubject");

        String subject = getNotificationSubject(values);
        if (!checkequals(old_subject, subject)) {
            changes.put("subject", new Boolean(true));
            model.put("subject", subject); // use the new value
        } else {
            changes.put("subject", new Boolean(false));
            model.put("subject", old_subject);
        }

        // Body attributes
        String old_body = jobModel.getJobNotificationData("oldJobNotificationBody");

        String body = getNotificationBody(values);

        // remove line terminators coming from db
        String old_body_removed_lt = null;
        String body_removed_lt = null;
        if (body != null) {
            // Line breaks are removed from both bodies before the comparison, so text that differs
            // only in line endings counts as unchanged, and the model then keeps the old body with
            // its breaks.
            body_removed_lt = body.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }
        if (old_body != null) {
            old_body_removed_lt = old_body.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }

        if (!checkequals(old_body_removed_lt, body_removed_lt)) {
            changes.put("body", new Boolean(true));
            model.put("body", body); // use the new value
        } else {
            changes.put("body", new Boolean(false));
            model.put("body", old_body);
        }

        // Event attributes
        // Get select events old
        String old_selected_events = jobModel.getJobNotificationData("oldJobNotificationSelectedEvents");
        String old_selected_events_a[] = null;
        if (old_selected_events != null) {
            // The stored list is split on commas as it stands, so "JOB_STARTED, JOB_FAILED" gives
            // "JOB_STARTED" and " JOB_FAILED"; checkequals trims each element, so the leading
            // space does not matter.
            old_selected_events_a = old_selected_events.split(",");
        }

        String selected_events = getNotificationSelectedEvents(values);
        String selected_events_a[] = null;
        if (selected_events != null) {
            selected_events = selected_events.trim();
            // Only the page list is upper-cased before splitting; the stored list is compared in
            // its own case.
            selected_events = selected_events.toUpperCase();
            selected_events_a = selected_events.split(",");
        }
        if (old_selected_events_a != null) {
            if (!checkequals(old_selected_events_a, selected_events_a)) {
                changes.put("events", new Boolean(true));
                model.put("events", selected_events); // use the new value
            } else {
                changes.put("events", new Boolean(false));
                model.put("events", old_selected_events);
            }
        } else if (recipients != null && recipients.length() > 0 && selected_events_a != null && selected_events_a.length > 0) {
            changes.put("events", new Boolean(true));
            model.put("events", selected_events);
        } else {
            changes.put("events", new Boolean(false));
            model.put("events", old_selected_events);
        }

        // Filter Condition attributes
        String old_filter_condition = jobModel.getJobNotificationData("oldJobNotificationFilterCondition");

        String filter_condition = getNotificationFilterCondition(values);
        if (!checkequals(old_filter_condition, filter_condition)) {
            changes.put("filter_condition", new Boolean(true));
            model.put("filter_condition", filter_condition); // use the new value
            if (filter_condition == null) {
                isNull.put("filter_condition", new Boolean(true));
            } else {
                isNull.put("filter_condition", new Boolean(false));
            }
        } else {
            changes.put("filter_condition", new Boolean(false));
            model.put("filter_condition", old_filter_condition);
        }
    }

    /**
     * Populates model, changes and isnull
     * 
     * @param values ActionValues for control settings
     * @param jobModel information from DB
     * @param schema receives the schema entry
     * @param model
     * @param changes
     * @param isnull
     */
    private void populateChangedInformation(ActionValues values, NewJobModel jobModel, Map schema, Map model, Map changes, Map isNull) {

        // Fills the three maps for an edit. It starts from the job's name and owner, then compares
        // the enabled state, comments, class, type, action, program, credential, destination and
        // argument count with the previous job data. The When page values are always taken as new,
        // and the notification and property comparisons run last. The schema map receives the
        // fixed text held in old_owner.
        String old_owner = "owner";

        // Previous Job Control
        String old_job_name = (String) jobModel.getPreviousJobData("oldObjectName");
        String old_job_owner = (String) jobModel.getPreviousJobData("oldOwner");
        // Name and owner always come from the previous job data, so the edit targets the job as it
        // was loaded; the owner's double quotes are doubled as in the create path.
        model.put("name", old_job_name);
        model.put("owner", old_job_owner == null ? null : old_job_owner.replace("\"", "\"\""));
        schema.put("schema", old_owner);

        // Enable details
        boolean old_enabled = new Boolean((String) jobModel.getPreviousJobData("oldEnabled")).booleanValue();
        boolean enabled = getEnabledFromAC(values);
        if (old_enabled != enabled) {
            changes.put("enabled", new Boolean(true));
        } else {
            changes.put("enabled", new Boolean(false));
        }

        if (enabled) {
            model.put("enabled", new Boolean(true));
        } else {
            model.put("enabled", new Boolean(false));
        }
        // comments
        String old_comments = (String) jobModel.getPreviousJobData("oldComments");
        // getJobDesciptionFromAC turns "" into null, so clearing the description compares null
        // with the old text, flags a change and records isNull.comments.
        String comments = getJobDesciptionFromAC(values);
        if (!checkequals(old_comments, comments)) {
            changes.put("comments", new Boolean(true));
            if (comments == null || comments.length() == 0) {
                isNull.put("comments", new Boolean(true));
                model.put("comments", comments);
            } else {
                model.put("comments", comments.replaceAll("'", "''"));
            }
        } else {
            changes.put("comments", new Boolean(false));
            model.put("comments", old_comments);
        }

        // Job Class
        String old_job_class = (String) jobModel.getPreviousJobData("oldJobclass");
        String job_class = getJobClassFromAC(values);
        // An empty or null class is flagged in isNull but still stored in the model as given.
        if (!checkequals(old_job_class, job_class)) {
            changes.put("job_class", new Boolean(true));
            if (job_class == null || job_class.equals("")) {
                isNull.put("job_class", new Boolean(true));
            }
            model.put("job_class", job_class); // use the new value
        } else {
            changes.put("job_class", new Boolean(false));
            model.put("job_class", old_job_class);
        }

        // Job Type
        String old_job_type = (String) jobModel.getPreviousJobData("oldJobType");
        String job_type = getJobType(getJobWhatFromAC(values), values);
        if (!checkequals(old_job_type, job_type)) {
            changes.put("job_type", new Boolean(true));
            if (job_type == null) {
                isNull.put("job_type", new Boolean(true));
            }
            model.put("job_type", job_type); // use the new value
        } else {
            changes.put("job_type", new Boolean(false));
            model.put("job_type", old_job_type);
        }

        // Jobaction
        String old_job_action = (String) jobModel.getPreviousJobData("oldJobAction");
        // A missing old action becomes "" before the comparison, and that "" becomes the model
        // value when nothing changed.
        if (old_job_action == null) {
            old_job_action = "";
        }

        String job_action = getJobAction(getJobWhatFromAC(values), values);

        // remove line terminators coming from db
        String old_job_action_removed_lt = null;
        String job_action_removed_lt = null;
        if (job_action != null) {
            job_action_removed_lt = job_action.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }
        if (old_job_action != null) {
            old_job_action_removed_lt = old_job_action.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }

        if (!checkequals(old_job_action_removed_lt, job_action_removed_lt)) {
            changes.put("job_action", new Boolean(true));
            if (job_action == null) {
                isNull.put("job_action", new Boolean(true));
                model.put("job_action", job_action); //isnull
            } else {
                model.put("job_action", job_action.replaceAll("'", "''"));
            }
        } else {
            changes.put("job_action", new Boolean(false));
            model.put("job_action", old_job_action);
        }

        // program_name
        String old_program_name = (String) jobModel.getPreviousJobData("oldProgramName");
        // The comparison uses the bare program name, because getOnlyProgramName drops the owner
        // and the quotes: "HR"."PROG_1" becomes PROG_1. When the name changed, the model gets the
        // full page value.
        String program_name = getOnlyProgramName(getProgramName(getJobWhatFromAC(values), values));
        if (!checkequals(old_program_name, program_name)) {
            changes.put("program_name", new Boolean(true));
            if (program_name == null) {
                isNull.put("program_name", new Boolean(true));
            }
            model.put("program_name", getProgramName(getJobWhatFromAC(values), values)); // use the new value, as listed ("OWNER"."NAME")
        } else {
            changes.put("program_name", new Boolean(false));
            model.put("program_name", old_program_name);
        }

        // event_condition attributes
        String event_condition = getJobEventConditionFromAC(values);
        // The When page values go into the model without comparison; the When model's getChanges
        // and getIsNull below decide which of them changed and add their entries to the same maps.
        model.put("event_condition", wrapQuotes(event_condition)); // use the new value

        // end_date
        String end_date = getJobEventEndDateFromAC(values);
        model.put("end_date", end_date); // use the new value

        //start_date
        String start_date = getJobEventStartDateFromAC(values);
        model.put("start_date", start_date); // use the new value

        // queue_spec
        String queue_spec = getJobQueueSpecFromAC(values);
        model.put("queue_spec", queue_spec); // use the new value

        // repeat_interval
        String repeat_interval = getJobRepeatIntervalFromAC(values);
        model.put("repeat_interval", repeat_interval); // use the new value

        // schedule_spec
        String schedule_spec = getJobScheduleSpecFromAC(values);
        model.put("schedule_spec", schedule_spec); // use the new value

        // add the when page changes
        jobModel.getWhenModel().getChanges(changes);
        jobModel.getWhenModel().getIsNull(isNull);

        //
        // Credentials
        //
        if (jobModel.FeatureMin111() && !jobModel.FeatureisXE()) {
            // Credentials and destinations are compared only when FeatureMin111 is true and
            // FeatureisXE is false; otherwise neither key is put.
            String old_credential_name = (String) jobModel.getPreviousJobData("oldCredentialName");
            String old_credential_owner = (String) jobModel.getPreviousJobData("oldCredentialOwner");

            // a blank old credential name counts as no credential
            String old_credential;
            if (old_credential_name == null || old_credential_name.trim().length() == 0) {
                old_credential = null;
            } else {
                // The old credential is quoted as "OWNER"."NAME" before it is compared with the
                // page value, and a blank old name counts as no credential.
                old_credential = "\"" + old_credential_owner + "\".\"" + old_credential_name + "\"";
            }
            String credential = getCredential(getJobWhatFromAC(values), values);

            if (!checkequals(old_credential, credential)) {
                changes.put("credential_name", new Boolean(true));
                if (credential == null) {
                    isNull.put("credential_name", new Boolean(true));
                }
                model.put("credential_name", credential); // use the new value
            } else {
                changes.put("credential_name", new Boolean(false));
                model.put("credential_name", old_credential);
            }

            String old_destination_name = (String) jobModel.getPreviousJobData("oldDestinationName");
            String old_destination_owner = (String) jobModel.getPreviousJobData("oldDestinationOwner");

            String old_destination;
            if (old_destination_name == null || old_destination_name.trim().length() == 0) {
                old_destination = null;
            } else {
                old_destination = "\"" + old_destination_owner + "\".\"" + old_destination_name + "\"";
            }
            String destination = getDestination(getJobWhatFromAC(values), values);

            if (!checkequals(old_destination, destination)) {
                changes.put("destination_name", new Boolean(true));
                if (destination == null || destination.equals("")) {
                    isNull.put("destination_name", new Boolean(true));
                }
                model.put("destination_name", destination); // use the new
                // value
            } else {
                changes.put("destination_name", new Boolean(false));
                model.put("destination_name", old_destination);
            }
        }
        // NumArgs
        int old_number_of_arguments = new Integer(((Integer) jobModel.getPreviousJobData("oldNumArgs")).intValue()).intValue();
        String jobArguments[] = getJobArguments(getJobWhatFromAC(values), values);
        int num_arguments = 0;
        if (jobArguments != null) {
            num_arguments = jobArguments.length;
        }
        if (old_number_of_arguments != num_arguments) {
            changes.put("number_of_arguments", new Boolean(true));
            model.put("number_of_arguments", new Integer(num_arguments)); // use the new value
        } else {
            changes.put("number_of_arguments", new Boolean(false));
            model.put("number_of_arguments", new Integer(old_number_of_arguments));
        }
        // NOTIFICATIONS
        populateNotificationChanges(values, jobModel, model, changes, isNull);

        // PROPERTIES
        populatePropertyChanges(values, jobModel, model, changes, isNull);

    }

    private String getJobNameFromAC(ActionValues values) {
        String job_name = values.get("NAME_ENABLED/JOB_NAME");
        return job_name;
    }

    private boolean getEnabledFromAC(ActionValues values) {
        // Anything other than a case-insensitive true, including null, gives false.
        boolean enabled = new Boolean(values.get("ENABLED")).booleanValue();
        return enabled;
    }

    private String getJobDesciptionFromAC(ActionValues values) {
        // Empty text becomes null so that a cleared description compares equal to a job with no
        // comment.
        String description = values.get("COMMENTS");
        if (description != null && description.length() == 0) {
            description = null;
        }
        return description;
    }

    private String getJobClassFromAC(ActionValues values) {
        String description = values.get("JOB_CLASS");
        return description;
    }

    private String getJobWhatFromAC(ActionValues values) {
        String job_what = values.get("WHAT_WHEN/WHAT_JOB_TYPE_PANEL_NAME");
        return job_what;
    }

    private ScheduleWhenModel.EventType getJobWhereFromAC(ActionValues values) {
        // The stored event type must be the exact name of an EventType constant, or valueOf
        // throws; a missing value gives null.
        String enum_event_type = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.EVENT_TYPE.getValueName());
        EventType eventType = enum_event_type != null ? EventType.valueOf(enum_event_type) : null ;
        return eventType;
    }

    private String getJobEventConditionFromAC(ActionValues values) {
        // Each When getter below reads one value of the When panel and turns "" into null,
        // matching what getScriptParams does inline for the create path.
        String event_condition = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.EVENT_CONDITION.getValueName());
        if (event_condition != null && event_condition.length() == 0) {
            event_condition = null;
        }
        return event_condition;
    }

    private String getJobEventEndDateFromAC(ActionValues values) {
        String end_date = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.END_DATE.getValueName());
        if (end_date != null && end_date.length() == 0) {
            end_date = null;
        }
        return end_date;
    }

    private String getJobEventStartDateFromAC(ActionValues values) {
        String start_date = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.START_DATE.getValueName());
        if (start_date != null && start_date.length() == 0) {
            start_date = null;
        }
        return start_date;
    }

    private String getJobQueueSpecFromAC(ActionValues values) {
        String queue_spec = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", ScheduleWhenModel.QUEUE_SPEC);
        if (queue_spec != null && queue_spec.length() == 0) {
            queue_spec = null;
        }
        return queue_spec;
    }

    private String getJobRepeatIntervalFromAC(ActionValues values) {
        String Repeat_interval = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", Property.REPEAT_INTERVAL.getValueName());
        if (Repeat_interval != null && Repeat_interval.length() == 0) {
            Repeat_interval = null;
        }
        return Repeat_interval;
    }

    private String getJobScheduleSpecFromAC(ActionValues values) {
        String schedule_spec = values.get("WHAT_WHEN/WHEN_JOB_TYPE_PANEL_NAME", ScheduleWhenModel.SCHEDULE_SPEC);
        if (schedule_spec != null && schedule_spec.length() == 0) {
            schedule_spec = null;
        }
        return schedule_spec;
    }

    /**
     * Gets the script for the edit operation.
     * 
     * @param values ActionValues representing the page controls
     * @return the generated script
     */
    public String getEditScript(ActionValues values) {

        // result starts as the trimmed output of the update template and then gains the argument,
        // notification and enable calls. At the end, the whole text is wrapped again in one BEGIN
        // ... END block followed by a slash line.
        String result = null;

        // props gets four maps: the three of the create path plus "schema".
        Map props = new Hashtable();

        // setup map keys for what needs to changes
        TreeMap schemaTm = new TreeMap();
        TreeMap modelTm = new TreeMap();
        Map changesTm = new TreeMap();
        TreeMap isnulls = new TreeMap();

        // Populate maps items based on the users choices with respect to the original model
        populateChangedInformation(values, jobModel, schemaTm, modelTm, changesTm, isnulls);

        props.put("schema", schemaTm);
        props.put("model", modelTm);
        props.put("changes", changesTm);
        props.put("isnull", isnulls);

        // update template for job and schedule.
        final DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        String version = jobModel.getDBVersion();
        result = generator.generate(version, getDBMSSchedulerEditJobGeneratorOption(getJobWhatFromAC(values), getJobWhereFromAC(values)), props).trim();

        // The template's own BEGIN and the character after it (six characters in all) are cut,
        // along with a closing END; or END, so the pieces below can be joined into one new block.
        // For example, "BEGIN\n x;\nEND;" becomes "x;".
        if (result.startsWith("BEGIN")) {
            result = result.substring(6).trim();
        }
        if (result.endsWith("END;")) {
            result = result.substring(0, result.length() - 4).trim();
        } else if (result.endsWith("END")) {
            result = result.substring(0, result.length() - 3).trim();
        }
        // When the arguments changed, reset the old ones and set the new ones by position
        String oldJobArguments[] = jobModel.getPreviousJobJobArgData();
        // Nulls become "" in both arrays, in place, so that checkEquality can trim every element;
        // a missing array stays null.
        oldJobArguments = replaceNullWithString(oldJobArguments, "");
        String jobArguments[] = getJobArguments(getJobWhatFromAC(values), values);
        jobArguments = replaceNullWithString(jobArguments, "");
        // The arguments are compared by position, so reordering values counts as a change. When
        // they differ, every old position is reset and then every new value is set, empty ones
        // included: 2 old and 3 new arguments give 2 resets and 3 sets.
        boolean rc = checkEquality(oldJobArguments, jobArguments);
        if (!rc) {
            if (oldJobArguments != null && oldJobArguments.length > 0) {
                String jobResetArgByPositionOption = "JOB_EDIT_RESET_ARGUMENT_BY_POSITION";
                for (int i = 0; i < oldJobArguments.length; i++) {
                    Integer argument_position = new Integer((i + 1));
                    Map args = new Hashtable();
                    args.put("argument_position", argument_position);
                    Map properties = new TreeMap();
                    properties.put("args", args);
                    properties.put("model", modelTm);
                    result += "\n" + generator.generate(version, jobResetArgByPositionOption, properties);
                }
            }
            if (jobArguments != null && jobArguments.length > 0) {
                String jobCreateSetArgumentByPositionOption = "JOB_CREATE_SET_ARGUMENT_BY_POSITION";
                for (int i = 0; i < jobArguments.length; i++) {
                    String argument_value = jobArguments[i];
                    if (argument_value == null) {
                        argument_value = "";
                    }
                    Integer argument_position = new Integer((i + 1));

                    Map args = new Hashtable();
                    args.put("argument_value", wrapQuotes(argument_value));
                    args.put("argument_position", argument_position);

                    Map properties = new TreeMap();
                    properties.put("args", args);
                    properties.put("model", modelTm);

                    result += "\n" + generator.generate(version, jobCreateSetArgumentByPositionOption, properties);
                }
            }
        }

        // All six notification flags must be present as Booleans; populateNotificationChanges puts
        // each of them on every path.
        boolean changed = ((Boolean) changesTm.get("recipients")).booleanValue() || ((Boolean) changesTm.get("sender")).booleanValue()
            || ((Boolean) changesTm.get("filter_condition")).booleanValue() || ((Boolean) changesTm.get("subject")).booleanValue()
            || ((Boolean) changesTm.get("body")).booleanValue() || ((Boolean) changesTm.get("events")).booleanValue();

        // Notification
        if (changed) {
            // A changed notification is replaced as a whole: the remove template clears it, and
            // the add template writes it again from the model, whose texts get their apostrophes
            // doubled between the two calls.
            result += "\n" + generator.generate(version, getDBMSSchedulerRemoveJobEmailNotificationCodeGenertorOption(), props);
            wrapNotificationQuotes(modelTm);
            result += "\n" + generator.generate(version, getDBMSSchedulerCreateJobEmailNotificationCodeGenertorOption(), props);
        }

        // The enable template is appended on every edit; it receives props, where changes.enabled
        // and model.enabled hold the change flag and the new state.
        result += "\n" + generator.generate(version, getSchedulerEditEnableGeneratorOption(), props).trim();
        if (result.trim().length() > 0) {
            // The slash line after END; ends the PL/SQL block the way SQL*Plus-style script
            // runners expect.
            result = "BEGIN\n" + result + "\nEND; \n/";
        }

        return result;
    }

    private String getDBMSSchedulerRemoveJobEmailNotificationCodeGenertorOption() {
        return "JOB_CLEAR_REMOVE_EMAIL_NOTIFICATION";
    }

    private String getDBMSSchedulerCreateJobEmailNotificationCodeGenertorOption() {
        return "JOB_CREATE_ADD_EMAIL_NOTIFICATION";
    }

    /**
     * Extracts the bare name from a dotted program name. One token gives that token, two give the
     * part after the dot, and more leave the whole text; surrounding double quotes are then
     * removed. StringTokenizer skips empty tokens, so ".P1" counts as the single token P1.
     */
    private String getOnlyProgramName(final String pName) {
        if (pName == null) {
            return null;
        }
        String result = null;
        if (pName.contains(".")) {
            StringTokenizer st = new StringTokenizer(pName, ".");
            int tokenCount = st.countTokens();
            switch (tokenCount) {
            case 1:
                result = st.nextToken().trim();
                break;
            case 2:
                st.nextToken().trim();
                result = st.nextToken().trim();
                break;
            default:
                result = pName;
            }
            if (result.startsWith("\"") && result.endsWith("\"")) {
                result = result.substring(1, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Removes one pair of surrounding double quotes and trims what was inside, so "\" P1 \"" gives
     * P1; other text is returned as is, and null stays null.
     */
    private String stripQuotes(String pName) {
        if (pName == null) {
            return null;
        }
        String result = pName;
        if (result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1).trim();
        }
        return result;
    }

    /**
     * Joins schema and name with a dot and returns the id that QualifiedIdentifier gives for that
     * text.
     */
    private String makeIdentifier(String pSchema, String pName) {
        String result = pSchema + "." + pName;
        if (result != null && result.trim().length() == 0) {
            result = null;
        }
        if (result != null) result = new QualifiedIdentifier(result).getId();
        return result;
    }

    /**
     * double any apostrophe (') chars that exist in the string
     * 
     * @param pName
     * @return
     */
    private String wrapQuotes(String pName) {
        // Example: it's becomes it''s, so the text can sit inside a SQL string literal; null is
        // returned unchanged.
        return pName != null ? pName.replaceAll("'", "''") : pName;
    }

    /** Doubles the apostrophes of the notification's texts, which its template puts in string literals. */
    private void wrapNotificationQuotes(Map model) {
        // The model is changed in place, and null entries stay null because wrapQuotes passes null
        // through.
        for (String key : new String[] { "recipients", "sender", "subject", "body", "filter_condition" }) {
            model.put(key, wrapQuotes((String) model.get(key)));
        }
    }

    /**
     * Replaces null elements in an array with a value
     * 
     * @param array
     * @param replacement
     * @return array
     */
    private String[] replaceNullWithString(String[] array, String replacement) {
        // The given array is changed in place and returned, so the caller's array has its nulls
        // replaced too; a null array is returned as null.
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                array[i] = replacement;
            }
        }
        return array;
    }

}
