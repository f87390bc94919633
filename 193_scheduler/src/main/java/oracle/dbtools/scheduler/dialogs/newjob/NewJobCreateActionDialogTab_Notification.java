/*
 * Builds the notification part of the new-job dialog: recipients, an optional sender, a subject, a
 * body, an event list, an optional filter condition and a button that restores the defaults. The
 * constructor picks the starting values: model defaults for a new job, or the previous job's
 * notification data for any other operation. createControls turns those values into controls kept
 * in fields, so that resetToDefaults can later write new values through them.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.ButtonActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.ListActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;

 public class NewJobCreateActionDialogTab_Notification extends ActionDialogTab
 {
 private NewJobModel model;
  private ActionControl recipientsCtl = null;
  private ActionControl senderCtl = null;
  private ActionControl subjectCtl = null;
  private ActionControl bodyCtl = null;
  private ActionControl selectEventCtl = null;
  private ActionControl filterConditionCtl = null;
  private ActionControl resetToDefaultsCtl = null;
  
  private OptionalActionControl optionalFilterConditionCtl = null;
  private OptionalActionControl optionalSenderCtl = null;
  
  private boolean delayLoading = true;
  
  private String recipientValue = "";
  private String senderValue = "";
  /**
   * Model defaults used for a new job; for any other operation the constructor replaces them with
   * the previous job's data.
   */
  private String subjectValue = NewJobModel.notificationDefaultSubject;
  private String bodyValue = NewJobModel.notificationDefaultBody;
  private String selectedEventValue[] = NewJobModel.notificationDefaultEvents;
  /**
   * Stays null for a new job, which leaves the optional filter control unchecked.
   */
  private String filterConditionValue = null;
  
  public NewJobCreateActionDialogTab_Notification(String id, String name, NewJobModel newJobModel) 
  {
     super(id, name);
     model = newJobModel;
     if (model != null && model.getOperation() != NewJobModel.Operation.CREATE_NEW) {
        recipientValue = model.getJobNotificationData("oldJobNotificationRecipient");
        senderValue = model.getJobNotificationData("oldJobNotificationSender");
        subjectValue = model.getJobNotificationData("oldJobNotificationSubject");
        bodyValue = model.getJobNotificationData("oldJobNotificationBody");
        filterConditionValue = model.getJobNotificationData("oldJobNotificationFilterCondition");
        String tmp = model.getJobNotificationData("oldJobNotificationSelectedEvents");
        // The stored events are a comma-separated string, so "A, B" becomes {"A", "B"} after
        // trimming; a null string keeps the default events.
        if (tmp != null) {
          selectedEventValue = tmp.split(",");
          for (int i = 0; i < selectedEventValue.length; i++)
            selectedEventValue[i] = selectedEventValue[i].trim();
        }
        delayLoading = model.getDelayLoadingChoice();
     }
  }
  
  public List<ActionControl> createControls(Connection jdbcConnection)
  {
    recipientsCtl = new TextBoxActionControl("NOTIFICATION_RECIPIENTS",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_RECIPIENTS_LABEL"),
                       this.recipientValue);
    // The sender option starts checked in both branches; a null sender only makes its text start
    // empty.
    if (this.senderValue == null) {
      this.senderCtl = new TextBoxActionControl("NOTIFICATION_SENDER",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_SENDER_LABEL"), "");
      this.optionalSenderCtl = new OptionalActionControl(true, this.senderCtl);
    }
    else {
      this.senderCtl = new TextBoxActionControl("NOTIFICATION_SENDER",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_SENDER_LABEL"), 
                       this.senderValue);  
      this.optionalSenderCtl = new OptionalActionControl(true, this.senderCtl); 
    }    
    this.subjectCtl = new TextBoxActionControl("NOTIFICATION_SUBJECT",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_SUBJECT_LABEL"),
                       this.subjectValue);
    this.bodyCtl = new EditorActionControl("NOTIFICATION_BODY",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_BODY_LABEL"),
                       this.bodyValue, null);
    this.selectEventCtl = new ListActionControl("NOTIFICATION_SELECT_EVENTS",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_SELECT_EVENTS_LABEL"),
                       NewJobModel.JOBEVENT_LIST, this.selectedEventValue);
    // The filter option starts checked only when the previous job had a filter condition.
    if (filterConditionValue == null) {
      this.filterConditionCtl = new TextBoxActionControl("NOTIFICATION_FILTER_CONDITION",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_FILTER_CONDITION_LABEL"), "");
      this.optionalFilterConditionCtl = new OptionalActionControl(false, this.filterConditionCtl);
    }
    else {
      this.filterConditionCtl = new TextBoxActionControl("NOTIFICATION_FILTER_CONDITION",
                       SchedulerArb.getString("JOB_CREATE_NOTIFICATION_FILTER_CONDITION_LABEL"), 
                       this.filterConditionValue);
      this.optionalFilterConditionCtl = new OptionalActionControl(true, this.filterConditionCtl);
    }
    resetToDefaultsCtl = new ButtonActionControl("RESET_TO_DEFAULTS", null,
                          SchedulerArb.getString("JOB_CREATE_PROPERTIES_RESET_TO_DEFAULTS_LABEL"));
    ((JButton)resetToDefaultsCtl.getUI()).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        resetToDefaults();
      }                                                  
    });
    ActionControl actioncontrol = new SideBySideActionControl(null, null, resetToDefaultsCtl, null, 2);
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(recipientsCtl);
    controls.add(optionalSenderCtl);
    controls.add(subjectCtl);
    controls.add(bodyCtl);
    controls.add(selectEventCtl);
    controls.add(optionalFilterConditionCtl);
    controls.add(actioncontrol);
    return controls;
  }   

  /**
   * Restores the events, body and subject to the model defaults and sets the sender and filter
   * check states to the model's default flags; the recipients and the sender and filter texts keep
   * what the user typed.
   */
  private void resetToDefaults()
  {
    ((ListActionControl)selectEventCtl).reset(NewJobModel.notificationDefaultEvents);
    ((EditorActionControl)bodyCtl).set(NewJobModel.notificationDefaultBody);
    ((TextBoxActionControl)subjectCtl).set(NewJobModel.notificationDefaultSubject);
    optionalSenderCtl.set((Boolean)NewJobModel.notificationDefaultSender);
    optionalFilterConditionCtl.set((Boolean)NewJobModel.notificationDefaultFilterCondition);
  }   
  
  @Override
  public void initialize(Connection jdbcConnection)
  {
     super.initialize(jdbcConnection);
  }
 
}
