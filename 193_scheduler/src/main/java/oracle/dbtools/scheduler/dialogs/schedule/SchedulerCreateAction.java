/*
 * Drives one dialog that creates a new schedule, creates one like an existing schedule, or edits
 * one, with the mode taken from the dialog argument. createControls reads the existing schedule's
 * name, comments and timing into fields and a ScheduleWhenModel; for a new schedule it instead
 * defaults to a repeating event. It then builds a name box, a comments box and a timing control
 * bound to that model. getScript later merges the submitted values with that loaded state, escapes
 * quotes, records which values changed or are null, and picks the update, event-create or
 * plain-create template. ListTask separately lists existing schedules as OWNER.NAME strings.
 */
package oracle.dbtools.scheduler.dialogs.schedule;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenActionControl;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.jdbc.OracleResultSet;

public class SchedulerCreateAction extends ActionDialogBase
{
    /**
     * Control keys; SCHEDULE_WHEN is also the key getScript uses to read each timing sub-value.
     */
    private static final String SCHEDULE_NAME = "schedule_name";
    private static final String COMMENTS = "comments";
    private static final String SCHEDULE_WHEN = "schedule_when";
    /**
     * Unquoted owner set in createControls; getScript passes it raw as "schema" and quote-escaped
     * as the model "owner".
     */
    private String scheduleOwner;
    private String scheduleName;
    private String comments;
    /**
     * Comments as loaded, null for a new schedule; getScript compares the submitted text with it
     * to flag a change.
     */
    private String oldComments;
    private ScheduleWhenModel whenModel;
    private ScheduleWhenActionControl whenCtrl;

    /**
     * Null-safe equality: two nulls are equal, a single null is not, otherwise equals decides;
     * e.g. null and "x" give false.
     */
    protected static boolean areEqual(Object o1, Object o2)
    {
        return o1 == o2 || o1 != null && o2 != null && o1.equals(o2);
    }

    private enum Operation
    {
        CREATE_NEW, CREATE_LIKE, EDIT
    }

    public SchedulerCreateAction()
    {
        super();
        setScriptEditingEnabled(false);
    }

    /**
     * The dialog argument must match an enum name exactly, e.g. "EDIT"; any other name makes
     * valueOf throw IllegalArgumentException.
     */
    private Operation getOperation()
    {
        return Operation.valueOf(getArgs());
    }

    @Override
    protected List<ActionControl> createControls(Connection conn)
    {

        // A new model on each call keeps timing values from an earlier call out of this one.
        whenModel = new ScheduleWhenModel();

        // collect some info
        Operation op = getOperation();
        String obj_name;
        try
        {
            obj_name = getObjectName();
        }
        catch (Exception e)
        {
            // On failure the literal text "null" is used, and it is bound into the lookup query as
            // the name.
            obj_name = "null";
        }
        String obj_schema;
        try
        {
            obj_schema = getDBObjectSchemaName();
        }
        catch (Exception e)
        {
            obj_schema = "null";
        }

        // Only CREATE_LIKE and EDIT read an existing schedule. If the connection lock is not
        // obtained, the read is skipped and the dialog opens with empty values, even for EDIT.
        if (op != Operation.CREATE_NEW)
        {

            // get the existing schedule

            if (Connections.getInstance().lock(conn))
            {
                ResultSet rs = null;
                try
                {
                    HashMap<String, Object> bind_map = new HashMap<String, Object>();
                    bind_map.put("OBJECT_NAME", obj_name);
                    bind_map.put("OBJECT_OWNER", obj_schema);
                    oracle.dbtools.db.DBUtil dbUtil = oracle.dbtools.db.DBUtil.getInstance(conn);
                    dbUtil.setRaiseError(true);
                    rs = dbUtil.executeOracleQuery(getQuery(conn, "getScheduleData"), bind_map);
                    if (rs != null)
                    {
                        // Only the first row is used. For CREATE_LIKE scheduleName stays unset, so
                        // the name box starts empty while comments and timing are copied.
                        if (rs.next())
                        {
                            // name
                            if (op == Operation.EDIT)
                                scheduleName = rs.getString("SCHEDULE_NAME");
                            // comments
                            oldComments = rs.getString("COMMENTS");
                            comments = oldComments;
                            
                            // The timing properties come from the same row the name and comments
                            // were read from.
                            whenModel.initPropertiesFromRS((OracleResultSet)rs, conn);
                            
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Load errors are logged; an edit cannot continue without the existing
                    // schedule, so it is aborted, while other operations continue with what was read.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                    if (op == Operation.EDIT)
                        throw new IllegalStateException(ex);
                }
                finally
                {
                    // The result set is closed and the lock released on every path, including the
                    // aborted edit.
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        }
        else
        {
            // set default value
            whenModel.initProperty(ScheduleWhenModel.Property.EVENT_TYPE, ScheduleWhenModel.EventType.REPEATING);
        }

        // initialize the model from obtained (or default) values
        whenModel.doInitialize();

        // name
        try
        {
            // The owner follows the same fallback as the name lookup: the object's schema, then
            // the DB object's schema, and the literal "null" if either call fails.
            scheduleOwner = getDBObjectSchemaName();
            if (scheduleOwner == null)
                scheduleOwner = this.getDBObject().getSchemaName();
        }
        catch (Exception e)
        {
            scheduleOwner = "null";
        }
        String schedule_name = ObjectNameValidator.displayName(scheduleName);
        NameBoxActionControl ed_schedule_name =
            new NameBoxActionControl(SCHEDULE_NAME, SchedulerArb.getString("SCHEDULEUPDATE_NAME_LABEL"), schedule_name);

        // comments
        TextBoxActionControl ed_comments =
            new TextBoxActionControl(COMMENTS, SchedulerArb.getString("SCHEDULEUPDATE_COMMENTS_LABEL"), comments);

        // schedule_when
        whenCtrl =
            new ScheduleWhenActionControl(SCHEDULE_WHEN, null, CardLayoutPanel.Type.TITLE_BORDER, SchedulerArb.getString("SCHEDULEWHEN_CARD_TITLE_BORDER"),
                ScheduleWhenActionControl.FCOTarget.SCHEDULE,conn);
        // Binding the model lets the control show the loaded or default timing, and lets getScript
        // read the event type from whenModel.
        whenCtrl.setModel(whenModel);

        // The name is editable only when creating; an edit keeps the existing name as its target.
        ed_schedule_name.setEditable(op != Operation.EDIT);

        ArrayList<ActionControl> cntrl_list = new ArrayList<ActionControl>();
        cntrl_list.add(ed_schedule_name);
        cntrl_list.add(ed_comments);
        cntrl_list.add(whenCtrl);

        return cntrl_list;

    }

    @Override
    protected String getScript(Values values)
    {

        Operation op = getOperation();
        ScheduleWhenModel.EventType type = whenModel.getEventType();

        String dbVersion = this.getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

        String schedule_name = ObjectNameValidator.validateName(values.get(SCHEDULE_NAME));
        String comments = values.get(COMMENTS);

        // Each timing sub-value is fetched by the control key plus the property's value name.
        String repeat_interval = values.get(SCHEDULE_WHEN, ScheduleWhenModel.Property.REPEAT_INTERVAL.getValueName());

        String start_date = values.get(SCHEDULE_WHEN, ScheduleWhenModel.Property.START_DATE.getValueName());
        String end_date = values.get(SCHEDULE_WHEN, ScheduleWhenModel.Property.END_DATE.getValueName());

        String event_condition = values.get(SCHEDULE_WHEN, ScheduleWhenModel.Property.EVENT_CONDITION.getValueName());
        String queue_spec = values.get(SCHEDULE_WHEN, ScheduleWhenModel.QUEUE_SPEC);

        // Empty text becomes null so the templates see the value as absent and isnull can record
        // it.
        if (schedule_name != null && schedule_name.length() == 0)
            schedule_name = null;
        if (comments != null && comments.length() == 0)
            comments = null;

        Map<String, String> model = new TreeMap<String, String>();
        // wrapQuotes is applied only to owner, event condition, comments and repeat interval;
        // name, dates and queue spec go into the model unescaped.
        model.put("owner", wrapQuotes(scheduleOwner));
        model.put("name", schedule_name);
        model.put("event_condition", wrapQuotes(event_condition));
        model.put("end_date", end_date);
        model.put("start_date", start_date);
        model.put("queue_spec", queue_spec);
        model.put("comments", wrapQuotes(comments));
        model.put("repeat_interval", wrapQuotes(repeat_interval));

        // The comment entries below are added to the maps returned by whenModel, next to the
        // timing entries it reports.
        Map<String, Boolean> changes = whenModel.getChanges();
        Map<String, Boolean> isnull = whenModel.getIsNull();

        // Example: loaded "nightly" and a blank submission give null, so changes.comments is true
        // and isnull.comments is true, which lets an update clear the text. has_changes is only
        // ever set to true here, never reset.
        changes.put("comments", !areEqual(oldComments, comments));
        if(!areEqual(oldComments, comments)) {
        	changes.put("has_changes", true);
        }
        isnull.put("comments", comments == null);

        // The templates receive four entries: schema, model, changes and isnull.
        Map<String, Object> scheme = new TreeMap<String, Object>();
        scheme.put("schema", scheduleOwner);
        scheme.put("model", model);
        scheme.put("changes", changes);
        scheme.put("isnull", isnull);

        ResultSet options = null;

        String script = "";
        // EDIT always uses SCHEDULE_UPDATE whatever the type. Otherwise EVENT and FILE_WATCHER
        // schedule types use CREATE_EVENT_SCHEDULE, and a null or any other type uses
        // CREATE_SCHEDULE.
        if (op == Operation.EDIT)
        {

            script = gen.generate(dbVersion, "SCHEDULE_UPDATE", scheme);

        }
        else if (type != null
            && (type.getScheduleType() == ScheduleWhenModel.ScheduleType.EVENT || type.getScheduleType() == ScheduleWhenModel.ScheduleType.FILE_WATCHER))
        {

            script = gen.generate(dbVersion, "CREATE_EVENT_SCHEDULE", scheme);

        }
        else
        {

            script = gen.generate(dbVersion, "CREATE_SCHEDULE", scheme);
        }

        return script;
    }

    @Override
    protected String getTitle()
    {
        Operation op = getOperation();
        if (op == Operation.EDIT)
            return SchedulerArb.getString("SCHEDULEUPDATEDIALOG_TITLE");
        else
            return SchedulerArb.getString("SCHEDULECREATEDIALOG_TITLE");
    }

    @Override
    protected DatabaseQueryTask<List<String>> getListTask()
    {
        return new ListTask();
    }

    @Override
    protected String getObjectType()
    {
        return "SCHSCHEDULE";
    }

    @Override
    protected void initializeValues(JEWTDialog dialog)
    {

        // add button bit 4 to the dialog's button mask
        dialog.setButtonMask(dialog.getButtonMask() | 4);

        // help

        JComponent jc = (JComponent)dialog.getContent();
        // F1 help in the dialog content opens the create-schedule topic.
        HelpSystem.getHelpSystem().registerTopic(jc, "f1_createScheduleDialog_html");

    }

    @Override
    protected boolean isCloseOnError()
    {
        return false;
    }

    @Override
    public boolean isEnabled(Context context)
    {
        // The action is enabled only when the connection passes the version check against
        // ORACLE10g_VERSION and the base class also enables it.
        Version DB_VERSION = DBUtil.ORACLE10g_VERSION;
        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, DB_VERSION) && super.isEnabled(context);
    }

    // ~ List Task Inner Class -------------------------------------------------

    private class ListTask extends DatabaseQueryTask<List<String>>
    {
        public ListTask()
        {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        @Override
        public String getConnectionName()
        {
            return getDBObject().getConnectionName();
        }

          @Override
        public String getQuery()
        {
            // The list query comes from the SCHEDULE_LIST template, with no scheme, for the
            // object's database version.
            String query = DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "SCHEDULE_LIST", null);
                      
            return QueryUtils.promoteToDba(query,getDBObject().getConnection());
        }

        @Override
        protected List<String> doWork() throws TaskException
        {
            List<String> list = new Vector<String>();
            Connection conn = getDBObject().getConnection();
            // The lock covers both the query and the row reads, and is released in finally even if
            // the query throws.
            LockManager.lock(conn);
            try
            {
                ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(getQuery(), null);
                try
                {
                    while (rs.next())
                    {
                        // Each row becomes unquoted OWNER.SCHEDULE_NAME text, e.g. HR.NIGHTLY.
                        list.add(rs.getString("OWNER") + "." + rs.getString("SCHEDULE_NAME"));
                    }
                }
                catch (Exception ex)
                {
                    // Failures while reading rows are wrapped in TaskException; the result set is
                    // still closed.
                    throw new TaskException(ex);
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                }
            }
            finally
            {
                LockManager.unlock(conn);
            }
            return list;
        }
    }

    // ~ Helper Methods ---------------------------------------------------------

    private String wrapQuotes(String s)
    {
        // Doubles every single quote, e.g. it's becomes it''s; null is returned as null, and the
        // quote has no special meaning as a regex.
        return s != null ? s.replaceAll("'", "''") : s;
    }

}
