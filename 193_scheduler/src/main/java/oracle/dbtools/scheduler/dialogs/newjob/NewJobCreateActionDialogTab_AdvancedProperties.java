/*
 * Builds the advanced-properties tab of the new-job dialog: combo boxes, spinners, interval fields
 * and an events list for the job's scheduler attributes. The constructor seeds a set of value
 * fields with fixed defaults, or, when the NewJobModel is not creating a new job, with the
 * previous job's data. createControls then turns those values into controls, gating several of
 * them on the model's FeatureMin102, FeatureMin111, FeatureMin112 and FeatureMin121 checks, and
 * keeps each control in a field. A reset button calls resetToDefaults, which writes the literal
 * defaults back into those same controls under the same feature checks.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.ButtonActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.IntervalActionControl;
import oracle.dbtools.raptor.ui.controls.ListActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.scheduler.SchedulerArb;

public class NewJobCreateActionDialogTab_AdvancedProperties extends
                                                            ActionDialogTab {

    /**
     * Supplies previous job data to the constructor and the feature checks used by createControls
     * and resetToDefaults, both of which need it to be non-null.
     */
    private NewJobModel model;


    //Controls
    private ActionControl autoDropCtl = null;
    /**
     * Each control field is filled by createControls; a field whose feature check fails stays
     * null, which is why resetToDefaults repeats those checks before casting and setting.
     */
    private ActionControl restartableCtl = null;
    private ActionControl stopOnWindowCloseCtl = null;
    private ActionControl followDefaultTimeZoneCtl = null;
    private ActionControl parallelInstancesCtl = null;
    private ActionControl jobStyleCtl = null;
    private ActionControl jobPriorityCtl = null;
    private ActionControl jobWeightCtl = null;
    private ActionControl loggingLevelCtl = null;
    private ActionControl maxFailuresCtl = null;
    private ActionControl maxRunsCtl = null;
    private ActionControl storeOutputCtl = null;
    private ActionControl instanceIdCtl = null;
    /**
     * Kept as ListActionControl so resetToDefaults can call reset with an empty selection.
     */
    private ListActionControl raiseEventsCtl = null;
    private ActionControl maxRunDurationIntervalActionCtl = null;
    private ActionControl scheduleLimitActionCtl = null;
    private ActionControl resetToDefaultsCtl = null;
    /**
     * Each optional field wraps the spinner or interval control next to it; createControls
     * switches the wrapper on only when a stored value exists.
     */
    private ActionControl optionalMaxFailuresCtl = null;
    private ActionControl optionalInstanceIdCtl = null;
    private OptionalActionControl optionalMaxRunsCtl = null;
    private OptionalActionControl optionalMaxRunDurationCtl = null;
    private OptionalActionControl optionalScheduleLimitCtl = null;

    // defaults
    private String autoDropValue = "FALSE";
    /**
     * Starting values for the controls; the constructor overwrites all of them from previous job
     * data when the operation is not CREATE_NEW, while resetToDefaults restores these literals,
     * not the loaded values.
     */
    private String restartableValue = "FALSE";
    private String stopOnWindowCloseValue = "FALSE";
    private String followDefaultTimeZoneValue = "FALSE";
    private String parallelInstancesValue = "FALSE";
    private String jobStyleValue = "REGULAR";
    private String jobWeightValue = "1";
    private String jobPriorityValue = "3";
    /**
     * instanceIdValue, maxRunsValue and maxFailuresValue stay null for a new job; createControls
     * reads null as unset and starts the optional wrapper switched off with the spinner at 1.
     */
    private String instanceIdValue = null;
    private String maxRunsValue = null;
    private String storeOutputValue = "TRUE";
    /**
     * A null interval likewise starts its optional wrapper switched off.
     */
    private OraINTERVALDS maxRunDurationValue = null;
    private OraINTERVALDS scheduleLimitValue = null;
    private String maxFailuresValue = null;
    /**
     * Empty array: no raised events are preselected.
     */
    private String[] raiseEventValue = new String[0];
    private String loggingLevelValue = "DBMS_SCHEDULER.LOGGING_OFF";


    /**
     * A null model leaves every default in place.
     */
    public NewJobCreateActionDialogTab_AdvancedProperties(String name,
                                                          String title,
                                                          NewJobModel model) {
        super(name, title);
        this.model = model;
        // Any operation other than CREATE_NEW loads the previous job's settings by their "old..."
        // keys; the casts expect Strings, except for the two interval values, which are
        // OraINTERVALDS.
        if (this.model != null &&
            model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
            autoDropValue = (String)model.getPreviousJobData("oldAutoDrop");
            restartableValue =
                    (String)model.getPreviousJobData("oldRestartable");
            stopOnWindowCloseValue =
                    (String)model.getPreviousJobData("oldStopOnWindowClose");
            followDefaultTimeZoneValue =
                    (String)model.getPreviousJobData("oldFollowDefaultTimeZone");
            parallelInstancesValue =
                    (String)model.getPreviousJobData("oldParallelInstances");
            jobStyleValue = (String)model.getPreviousJobData("oldJobStyle");
            jobWeightValue = (String)model.getPreviousJobData("oldJobWeight");
            jobPriorityValue =
                    (String)model.getPreviousJobData("oldJobPriority");
            instanceIdValue =
                    (String)model.getPreviousJobData("oldInstanceId");
            storeOutputValue =
                    (String)model.getPreviousJobData("oldStoreOutput");
            maxRunsValue = (String)model.getPreviousJobData("oldMaxRuns");
            maxFailuresValue =
                    (String)model.getPreviousJobData("oldMaxFailures");
            maxRunDurationValue =
                    (OraINTERVALDS)model.getPreviousJobData("oldMaxRunDuration");
            scheduleLimitValue =
                    (OraINTERVALDS)model.getPreviousJobData("oldScheduleLimit");
            // Raised events and logging level come from dedicated model getters rather than the
            // key lookup.
            raiseEventValue =
                    model.getRaisedEventsPreviousJobDataEnums();
            loggingLevelValue = model.getLoggingLevelPreviousJobData();

        }
    }

    /**
     * Builds a new list on each call and reassigns the control fields, so resetToDefaults acts on
     * the controls from the latest call.
     */
    public List<ActionControl> createControls(Connection c) {

        // Boolean attributes are offered as the strings TRUE and FALSE, the same strings the
        // default fields hold.
        autoDropCtl =
                new ComboBoxActionControl("AUTO_DROP", SchedulerArb.getString("JOB_CREATE_PROPERTIES_AUTODROP_LABEL"), new String[] {
                                          "TRUE", "FALSE" }, autoDropValue);
        restartableCtl =
                new ComboBoxActionControl("RESTARTABLE", SchedulerArb.getString("JOB_CREATE_PROPERTIES_RESTARTABLE_LABEL"), new String[] {
                                          "TRUE", "FALSE" }, restartableValue);
        stopOnWindowCloseCtl =
                new ComboBoxActionControl("STOP_ON_WINDOW_CLOSE",
                                          SchedulerArb.getString("JOB_CREATE_PROPERTIES_STOP_ON_WINDOW_CLOSE_LABEL"), new String[] { "TRUE", "FALSE" },
                                          stopOnWindowCloseValue);
        // These two controls exist only when FeatureMin111 is true; the same test guards their use
        // in the list and in resetToDefaults.
        if (model.FeatureMin111()) {
            followDefaultTimeZoneCtl =
                    new ComboBoxActionControl("FOLLOW_DEFAULT_TIME_ZONE",
                                              SchedulerArb.getString("JOB_CREATE_PROPERTIES_FOLLOW_DEFAULT_TIME_ZONE_LABEL"),
                                              new String[] { "TRUE", "FALSE" },
                                              followDefaultTimeZoneValue);
            parallelInstancesCtl =
                    new ComboBoxActionControl("PARALLEL_INSTANCES", SchedulerArb.getString("JOB_CREATE_PROPERTIES_PARALLEL_INSTANCES_LABEL"), new String[] {
                                              "TRUE", "FALSE" }, parallelInstancesValue);
        }
        // LIGHTWEIGHT is offered only when FeatureMin111 is true; otherwise REGULAR is the only
        // choice.
        if (model.FeatureMin111()) {
            jobStyleCtl =
                    new ComboBoxActionControl("JOB_STYLE", SchedulerArb.getString("JOB_CREATE_PROPERTIES_JOB_STYLE_LABEL"), new String[] {
                                              "REGULAR", "LIGHTWEIGHT" }, jobStyleValue);
        } else {
            jobStyleCtl =
                    new ComboBoxActionControl("JOB_STYLE", SchedulerArb.getString("JOB_CREATE_PROPERTIES_JOB_STYLE_LABEL"), new String[] {
                                              "REGULAR" }, jobStyleValue);
        }
        // Priority is a choice of 1 to 5 as strings, defaulting to 3.
        jobPriorityCtl =
                new ComboBoxActionControl("JOB_PRIORITY", SchedulerArb.getString("JOB_CREATE_PROPERTIES_JOB_PRIORITY_LABEL"), new String[] {
                                          "1", "2", "3", "4", "5" }, jobPriorityValue);
        // Job weight is shown only when FeatureMin112 is false, so jobWeightCtl is null on newer
        // versions and resetToDefaults must test the same condition. A stored value must parse as an
        // integer, and a null one starts at 1; it is allowed from 1 to 100.
        if (!model.FeatureMin112()) {
            jobWeightCtl =
                    new SpinnerActionControl("JOB_WEIGHT", SchedulerArb.getString("JOB_CREATE_PROPERTIES_JOB_WEIGHT_LABEL"),
                                             jobWeightValue == null ? 1 :
                                             (new Integer(jobWeightValue)).intValue(), 1,
                                             100, 1);
        }
        // The full logging list needs FeatureMin111; otherwise the shorter LOGGING_LEVEL_LIST_MIN
        // is offered.
        if (model.FeatureMin111()) {
            loggingLevelCtl =
                    new ComboBoxActionControl("LOGGING_LEVEL", SchedulerArb.getString("JOB_CREATE_PROPERTIES_LOGGING_LEVEL_LABEL"),
                                              NewJobModel.LOGGING_LEVEL_LIST,
                                              loggingLevelValue);
        } else {
            loggingLevelCtl =
                    new ComboBoxActionControl("LOGGING_LEVEL", SchedulerArb.getString("JOB_CREATE_PROPERTIES_LOGGING_LEVEL_LABEL"),
                                              NewJobModel.LOGGING_LEVEL_LIST_MIN,
                                              loggingLevelValue);
        }
        // Store output exists only when FeatureMin121 is true and defaults to TRUE, unlike the
        // other boolean attributes.
        if (model.FeatureMin121()) {
            storeOutputCtl =
                    new ComboBoxActionControl("STORE_OUTPUT", SchedulerArb.getString("JOB_CREATE_PROPERTIES_STORE_OUTPUT_LABEL"), new String[] {
                                              "TRUE", "FALSE" }, storeOutputValue);
        }
        // With no stored value the spinner starts at 1 and the wrapper is off; otherwise the
        // stored string is parsed, so "25" gives 25 with the wrapper on. The range is 1 to 100000,
        // and a non-numeric string makes Integer.parseInt throw NumberFormatException.
        if (maxRunsValue == null) {
            maxRunsCtl =
                    new SpinnerActionControl("MAX_RUNS", SchedulerArb.getString("JOB_CREATE_PROPERTIES_MAX_RUNS_LABEL"), 1, 1,
                                             100000, 1);
            optionalMaxRunsCtl =
                    new OptionalActionControl(false, maxRunsCtl);
        } else {
            maxRunsCtl =
                    new SpinnerActionControl("MAX_RUNS", SchedulerArb.getString("JOB_CREATE_PROPERTIES_MAX_RUNS_LABEL"),
                                             maxRunsValue == null ? 0 :
                                             Integer.parseInt(maxRunsValue), 1,
                                             100000, 1);
            optionalMaxRunsCtl =
                    new OptionalActionControl(true, maxRunsCtl);
        }
        // Max failures follows the same pattern and range as max runs.
        if (maxFailuresValue == null) {
            maxFailuresCtl =
                    new SpinnerActionControl("MAX_FAILURES", SchedulerArb.getString("JOB_CREATE_PROPERTIES_MAX_FAILURES_LABEL"), 1, 1,
                                             100000, 1);
            optionalMaxFailuresCtl =
                    new OptionalActionControl(false, maxFailuresCtl);
        } else {
            maxFailuresCtl =
                    new SpinnerActionControl("MAX_FAILURES", SchedulerArb.getString("JOB_CREATE_PROPERTIES_MAX_FAILURES_LABEL"),
                                             maxFailuresValue == null ? 0 :
                                             Integer.parseInt(maxFailuresValue), 1,
                                             100000, 1);
            optionalMaxFailuresCtl =
                    new OptionalActionControl(true, maxFailuresCtl);
        }
        // Instance id exists only when FeatureMin111 is true; unlike the other spinners it passes
        // null as its maximum, and a stored value goes through new Integer, which throws
        // NumberFormatException for non-numeric text.
        if (model.FeatureMin111()) {
            if (instanceIdValue == null) {
                instanceIdCtl =
                        new SpinnerActionControl("INSTANCE_ID", SchedulerArb.getString("JOB_CREATE_PROPERTIES_INSTANCE_ID_LABEL"), 1, 1,
                                                 null, 1);
                optionalInstanceIdCtl =
                        new OptionalActionControl(false, instanceIdCtl);
            } else {
                instanceIdCtl =
                        new SpinnerActionControl("INSTANCE_ID", SchedulerArb.getString("JOB_CREATE_PROPERTIES_INSTANCE_ID_LABEL"),
                                                 (new Integer(instanceIdValue)).intValue(),
                                                 1, null, 1);
                optionalInstanceIdCtl =
                        new OptionalActionControl(true, instanceIdCtl);
            }
        }
        // The raise-events list is built only when FeatureMin102 is true, preselecting
        // raiseEventValue.
        if (model.FeatureMin102()) {
            raiseEventsCtl =
                    new ListActionControl("RAISE_EVENTS", SchedulerArb.getString("JOB_CREATE_PROPERTIES_RAISE_EVENTS_LABEL"),
                                          NewJobModel.JOBRAISEEVENT_LIST,
                                          raiseEventValue);
        }
        // Both interval controls are always built, even with a null value; only the wrapper's on
        // state depends on whether a stored interval exists.
        maxRunDurationIntervalActionCtl =
                new IntervalActionControl("MAX_RUN_DURATION", SchedulerArb.getString("JOB_CREATE_PROPERTIES_MAX_RUN_DURATION_LABEL"),
                                          maxRunDurationValue, true,
                                          false);
        if (maxRunDurationValue != null) {
            optionalMaxRunDurationCtl =
                    new OptionalActionControl(true,
                                              maxRunDurationIntervalActionCtl);
        } else {
            optionalMaxRunDurationCtl =
                    new OptionalActionControl(false,
                                              maxRunDurationIntervalActionCtl);
        }
        scheduleLimitActionCtl =
                new IntervalActionControl("SCHEDULE_LIMIT", SchedulerArb.getString("JOB_CREATE_PROPERTIES_SCHEDULE_LIMIT_LABEL"),
                                          scheduleLimitValue, true, false);
        if (scheduleLimitValue != null) {
            optionalScheduleLimitCtl =
                    new OptionalActionControl(true, scheduleLimitActionCtl);
        } else {
            optionalScheduleLimitCtl =
                    new OptionalActionControl(false, scheduleLimitActionCtl);
        }
        // This button is the only caller of resetToDefaults; the cast relies on
        // ButtonActionControl's UI being a JButton, and any other component would throw
        // ClassCastException.
        resetToDefaultsCtl =
                new ButtonActionControl("RESET_TO_DEFAULTS", null, SchedulerArb.getString("JOB_CREATE_PROPERTIES_RESET_TO_DEFAULTS_LABEL"));
        ((JButton)resetToDefaultsCtl.getUI()).addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    resetToDefaults();
                }
            });

        SideBySideActionControl resetToDefaultsSBS =
            new SideBySideActionControl(null, null, resetToDefaultsCtl, null,
                                        2);

        // Controls are returned in this order; each conditional add repeats the test used when the
        // control was created, so no null control enters the list. For example, with FeatureMin112
        // true and FeatureMin121 false, both jobWeightCtl and storeOutputCtl are left out.
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(autoDropCtl);
        actionControls.add(restartableCtl);
        actionControls.add(stopOnWindowCloseCtl);
        if (model.FeatureMin111()) {
            actionControls.add(followDefaultTimeZoneCtl);
            actionControls.add(parallelInstancesCtl);
        }
        actionControls.add(jobStyleCtl);
        actionControls.add(jobPriorityCtl);
        if (!model.FeatureMin112()) {
            actionControls.add(jobWeightCtl);
        }
        actionControls.add(loggingLevelCtl);
        // The optional wrappers go into the list, not the bare spinners and interval controls they
        // hold.
        actionControls.add(optionalMaxRunsCtl);
        actionControls.add(optionalMaxFailuresCtl);
        if (model.FeatureMin111()) {
            actionControls.add(optionalInstanceIdCtl);
        }
        if (model.FeatureMin102()) {
            actionControls.add(raiseEventsCtl);
        }
        actionControls.add(optionalMaxRunDurationCtl);
        actionControls.add(optionalScheduleLimitCtl);
        if (model.FeatureMin121()) {
            actionControls.add(storeOutputCtl);
        }
        // The reset button always comes last.
        actionControls.add(resetToDefaultsSBS);
        return actionControls;
    }


    /**
     * Writes the literal field defaults back into the current controls, not the values loaded from
     * a previous job, so on an edit those are discarded as well. Each guarded block uses the same
     * feature test as createControls, because the controls it casts are null when that test fails.
     * It must run after createControls, which the button listener ensures.
     */
    private void resetToDefaults() {
        ((ComboBoxActionControl)autoDropCtl).set("FALSE");
        ((ComboBoxActionControl)restartableCtl).set("FALSE");
        ((ComboBoxActionControl)stopOnWindowCloseCtl).set("FALSE");
        ((ComboBoxActionControl)jobStyleCtl).set("REGULAR");
        ((ComboBoxActionControl)jobPriorityCtl).set("3");
        if (!model.FeatureMin112()) {
            ((SpinnerActionControl)jobWeightCtl).set(1);
        }
        ((ComboBoxActionControl)loggingLevelCtl).set(NewJobModel.LOGGING_LEVEL_LIST[0]);
        // Only the optional wrappers are switched off; the numbers and intervals inside them keep
        // whatever the user entered.
        optionalMaxRunsCtl.set(false);
        ((OptionalActionControl)optionalMaxFailuresCtl).set(false);
        optionalScheduleLimitCtl.set(false);
        optionalMaxRunDurationCtl.set(false);
        // Raised events are cleared to an empty selection, matching the empty default array.
        if (model.FeatureMin102()) {
            raiseEventsCtl.reset(new String[0]);
        }
        if (model.FeatureMin111()) {
            ((OptionalActionControl)optionalInstanceIdCtl).set(false);
            ((ComboBoxActionControl)followDefaultTimeZoneCtl).set("FALSE");
            ((ComboBoxActionControl)parallelInstancesCtl).set("FALSE");
        }
        // Store output resets to TRUE, its default, not FALSE.
        if (model.FeatureMin121()) {
            ((ComboBoxActionControl)storeOutputCtl).set("TRUE");
        }
    }


    /**
     * Adds nothing to the base initialization; the controls come from createControls.
     */
    @Override
    public void initialize(Connection connection) {
        super.initialize(connection);
    }


}
