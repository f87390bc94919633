/*
 * Builds the dialog that creates a scheduler window from scratch, creates one like an existing
 * window, or updates one, with the mode taken from the dialog argument. In the two modes that
 * start from an existing window, createControls reads that window's row into fields while holding
 * the connection lock, then builds the controls from those fields. getScript later compares the
 * submitted values against the same fields to mark which properties changed. It passes a value
 * map, a change map and a null map to a code generator template chosen by mode and by whether a
 * named schedule is set. getScript relies on createControls having run first, because whenModel
 * and the loaded values are set only there.
 */
package oracle.dbtools.scheduler.panels.window;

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
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.IntervalActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenActionControl;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.jdbc.OracleResultSet;
import oracle.sql.INTERVALDS;

public class WindowCreateAction extends ActionDialogBase {

    /**
     * Each key names a control, so values.get returns that control's input, and is also a key in
     * the model map handed to the generator templates.
     */
    public static final String ENABLED = "enabled";
    public static final String NAME = "window_name";
    public static final String RESOURCEPLAN = "resource_plan";
    public static final String DURATION = "duration";
    public static final String WINDOW_PRIORITY = "window_priority";
    public static final String WINDOW_WHEN = "window_when";

    public static final String COMMENTS = "comments";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String REPEAT_INTERVAL = "repeat_interval";
    public static final String SCHEDULESPEC ="schedule_spec";
    
    //parameters fetched from database
    String window_name=null;
    /**
     * Loaded values stay at these defaults for CREATE_NEW, and also when the lock is not taken or
     * the query finds no row or fails. getScript compares submitted values against them.
     */
    String comments=null;
    String resourceplanValue=null;
    OraINTERVALDS durationValue=null;
    /**
     * The default matches the first priority option, but a loaded row can replace it with null
     * when the column is empty or unreadable.
     */
    String windowPriorityValue="LOW";
    Boolean enabled = true;
    ActionControl windowPriorityCtl,durationCtl;
    ActionControl enabledCtl = null;
    NameBoxActionControl nameCtl = null;
    ActionControl commentsCtl = null;
    IdSqlComboBoxActionControl resourcePlanCtl = null;
    ScheduleWhenActionControl whenCtl = null;
    ScheduleWhenModel whenModel = null;

    public WindowCreateAction() {
        super();
        setScriptEditingEnabled(false);
    }

    @Override
    protected String getTitle() {
        return SchedulerArb.getString("WINDOW_CREATE_TITLE");
    }

    protected DatabaseQueryTask<List<String>> getListTask() {
        return new ListTask();
    }

    protected String getObjectType() {
        return "SCHWINDOW";
    }

    /**
     * The dialog argument must be exactly one of these names, because getOperation parses it with
     * Enum.valueOf, which throws IllegalArgumentException for any other text.
     */
    private enum Operation {
        CREATE_NEW,
        CREATE_LIKE,
        UPDATE;

    };

    private Operation getOperation() {
        return Operation.valueOf(this.getArgs());
    }

    /**
     * Generates the named template for the connection's database version with no parameters, then
     * passes the text through QueryUtils.promoteToDba for this connection.
     */
    protected String getQuery(Connection conn, String query) {
        String dbv = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
        return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(dbv, query, null), conn);
    }
    
    /**
     * Looks up a query stored for this class by name; createControls uses it for getWindowData and
     * getResourcePlans.
     */
    protected String getActionQuery(Connection conn, String query) {
        return Utils.getQuery(this.getClass(),conn, query);
    }
    /**
     * Any Throwable while reading is swallowed and yields null, so one bad column leaves its field
     * null instead of stopping the load of the rest.
     */
    private String getStringFromRS(OracleResultSet rs,String column){
        String value=null;
        try {
            value = rs.getString(column);
        } catch (Throwable e1) {
            //do nothing 
        }
        return value;
        
    }
    /**
     * A null interval makes i.stringValue() throw, which is caught, so the result is null. If
     * oi.toString() throws, oi has already been assigned and is still returned.
     */
    private OraINTERVALDS getIntervalFromRS(OracleResultSet rs,String column){
        OraINTERVALDS oi=null;
        try {
            INTERVALDS i = rs.getINTERVALDS(column);
            i.stringValue();
            oi = OraINTERVALDS.getInstance(i);
            oi.toString();
        } catch (Throwable e1) {
            //do nothing 
        }
        return oi;
    }

    /**
     * Loads existing values for CREATE_LIKE and UPDATE, then builds every control from the fields,
     * so the same code prefills the edit and copy forms and leaves the new form at its defaults.
     */
    protected List<ActionControl> createControls(Connection conn) {
        OracleResultSet rs = null;
        Operation operation = getOperation();
        whenModel=new ScheduleWhenModel();
        if (operation != Operation.CREATE_NEW) {
            String name = getObjectName();
            //get existing values
            if (LockManager.lock(conn)){
                // This block runs only when the lock was taken; otherwise every field silently
                // keeps its default. The finally closes the result set and releases the lock on
                // every exit from this block.
                try {
                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    dbUtil.setRaiseError(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The window name is bound as OBJECT_NAME for the getWindowData query.
                    params.put("OBJECT_NAME",name );
                    rs = (OracleResultSet) dbUtil.executeOracleQuery(getActionQuery(conn, "getWindowData"), params);
                    // Only the first row is read; with no row, every field keeps its default.
                    if ( (rs!=null) && (rs.next()) ){
                        window_name = getStringFromRS(rs,"WINDOW_NAME");
                        comments = getStringFromRS(rs,"COMMENTS");
                        resourceplanValue = getStringFromRS(rs,"RESOURCE_PLAN");
                        durationValue = getIntervalFromRS(rs,"DURATION");
                        windowPriorityValue= getStringFromRS(rs,"WINDOW_PRIORITY");
                        // Unlike the helper-read columns, a failure here jumps to the catch and
                        // skips whenModel's initialisation. Boolean.valueOf gives true only for
                        // "true" in any case, so null or other text gives false.
                        enabled=Boolean.valueOf(rs.getString("ENABLED"));
                        // The schedule part of the form (start, repeat, end, named schedule) is
                        // read by the model from the same row.
                        whenModel.initPropertiesFromRS(rs,conn);
                    }
                }
                catch (Exception e) {
                    // The first stack frame is the log message; the loading error does not stop
                    // the dialog from opening.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    DBUtil.closeResultSet(rs);
                    LockManager.unlock(conn);
                }
            }
            
        }
        // CREATE_LIKE prefills the copied name too; only UPDATE makes it read-only below.
        String displayname = ObjectNameValidator.displayName(window_name);
        nameCtl = new NameBoxActionControl(NAME,SchedulerArb.getString("WINDOW_WINDOW_NAME_LABEL"),displayname);
        if (operation == Operation.UPDATE)
            nameCtl.setEditable(false);
        commentsCtl = new TextBoxActionControl(COMMENTS, SchedulerArb.getString("WINDOW_COMMENTS_LABEL"), comments); 
        String sql = getActionQuery(conn, "getResourcePlans"); 
        // The resource plan choices come from the getResourcePlans query on this connection.
        resourcePlanCtl = new IdSqlComboBoxActionControl(RESOURCEPLAN, SchedulerArb.getString("WINDOW_RESOURCE_PLAN_LABEL"), conn, sql, null, "", true, false);
        // Preselects the loaded plan; it is null for CREATE_NEW.
        resourcePlanCtl.setSelected(resourceplanValue); 
        whenCtl = new ScheduleWhenActionControl(WINDOW_WHEN, null, CardLayoutPanel.Type.PLAIN, SchedulerArb.getString("WINDOW_WHEN_LABEL"), 
                ScheduleWhenActionControl.FCOTarget.WINDOW, conn);
        // The model is initialised after it was filled from the row and before it is attached, so
        // the control receives a ready model.
        whenModel.doInitialize();
        whenCtl.setModel(whenModel);
 
        durationCtl = new IntervalActionControl(DURATION, SchedulerArb.getString("WINDOW_DURATION_LABEL"), 
                durationValue, true, false);
        windowPriorityCtl = new ComboBoxActionControl(WINDOW_PRIORITY,SchedulerArb.getString("WINDOW_PRIORITY_LABEL"),
                new String[]{"LOW","HIGH"}, windowPriorityValue);
        enabledCtl = new BooleanCheckBoxActionControl(ENABLED, SchedulerArb.getString("WINDOW_ENABLED_LABEL"), enabled, false);
        
        // The controls are returned in this order.
        ArrayList<ActionControl> slList = new ArrayList<ActionControl>();
        slList.add(nameCtl);
        slList.add(enabledCtl);
        slList.add(commentsCtl);
        // Only the control is left out for connections with the "xe" feature; getScript still
        // reads RESOURCEPLAN and passes whatever comes back through checkNull.
        if (!DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(conn), "xe"))
            slList.add(resourcePlanCtl);
        slList.add(durationCtl);
        slList.add(windowPriorityCtl);
        slList.add(whenCtl);
        return slList;
    }

    @Override
    protected String getScript(ActionDialog.Values values) {
        Operation operation = getOperation();
        String dbv = this.getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator g = DBMSSchedulerCodeGenerator.getInstance();
        String name = values.get(NAME);
        // A null name skips validation and goes into the model as null.
        if (name != null) {
            String nameId = ObjectNameValidator.validateName(name).trim();
            name = new IdentifierImpl(nameId).getId(new Boolean(true));
        }
        // new Boolean(String) is true only for "true" in any case; null gives false.
        boolean enable = new Boolean(values.get(ENABLED));
        // checkNull turns blank text, null, "null" and "\"null\"" into Java null, so each of these
        // counts as no value.
        String resourcePlanId = checkNull(values.get(RESOURCEPLAN));
        String duration = checkNull(values.get(DURATION));
        String pri = checkNull(values.get(WINDOW_PRIORITY));
        String comments = checkNull(values.get(COMMENTS));
        // The schedule values are nested under the when control and read by the model's property
        // value names.
        String startDate = checkNull(values.get(WINDOW_WHEN, ScheduleWhenModel.Property.START_DATE.getValueName()));
        String repInt = checkNull(values.get(WINDOW_WHEN, ScheduleWhenModel.Property.REPEAT_INTERVAL.getValueName()));
        String endDate = checkNull(values.get(WINDOW_WHEN, ScheduleWhenModel.Property.END_DATE.getValueName()));
        String schedName = checkNull(values.get(WINDOW_WHEN, ScheduleWhenModel.SCHEDULE_SPEC));
        Map<String,Object>  model = new TreeMap<String, Object>();
        model.put(NAME,name); 
        model.put(ENABLED,enable); 
        model.put(RESOURCEPLAN,resourcePlanId) ;
        model.put(DURATION,duration) ;
        model.put(WINDOW_PRIORITY,pri) ;
        // Doubling single quotes lets the text sit inside a SQL string literal, so it's becomes
        // it''s. A null comment leaves the key out of the map.
        if (comments != null)
            model.put(COMMENTS,comments.replaceAll("'",  "''")) ;
        model.put(END_DATE,endDate) ;
        model.put(START_DATE,startDate) ;
        model.put(REPEAT_INTERVAL,repInt) ;
        model.put(SCHEDULESPEC,schedName) ;
        
        // Both maps stay empty for CREATE_NEW.
        Map<String,Boolean> changeModel = new TreeMap<String, Boolean>();
        TreeMap<String, Boolean> isNullModel = new TreeMap<String, Boolean>();

        if (operation != Operation.CREATE_NEW) {
            changeModel.put(ENABLED, ! equals(enable, enabled));
            // The submitted plan may carry surrounding double quotes, so a value of "\"PLAN_A\""
            // is compared as PLAN_A against the loaded name.
            changeModel.put(RESOURCEPLAN, ! equals(stripQuotes(resourcePlanId), resourceplanValue));
            // The loaded interval is compared by its text form against the submitted duration
            // string.
            changeModel.put(DURATION, ! equals(duration, durationValue != null ? durationValue.toString() : null)); // the text the control shows
            changeModel.put(WINDOW_PRIORITY, ! equals(pri, windowPriorityValue));
            // The local comments holds the unescaped text, because quote doubling went only into
            // the model, so it is compared against the loaded value as typed.
            changeModel.put(COMMENTS, ! equals(comments, this.comments));
            // The when model adds its own change flags and null flags into these maps.
            this.whenModel.getChanges(changeModel);
            this.whenModel.getIsNull(isNullModel);
        }
        Map<String,Object> templateParamModel = new TreeMap<String,Object>();
        templateParamModel.put("model", model);
        templateParamModel.put("changes", changeModel);
        templateParamModel.put("isnull", isNullModel);
        String result = null;
        // Both create modes pick the template the same way: a named schedule selects
        // CREATE_WINDOW_SCHEDULE, otherwise CREATE_WINDOW_BASIC. UPDATE always uses WINDOW_UPDATE.
        switch (operation) {

            case UPDATE:
                result = g.generate(dbv, "WINDOW_UPDATE", templateParamModel);
                break;

            case CREATE_LIKE:
                if(schedName==null)
                    result = g.generate(dbv,"CREATE_WINDOW_BASIC", templateParamModel);
                else
                    result = g.generate(dbv,"CREATE_WINDOW_SCHEDULE", templateParamModel);
                break;

            case CREATE_NEW:
                if(schedName==null) 
                    result = g.generate(dbv,"CREATE_WINDOW_BASIC", templateParamModel);
                else 
                    result = g.generate(dbv,"CREATE_WINDOW_SCHEDULE", templateParamModel);
                break;
        }
        return result;
    }
    
    /**
     * Removes one pair of enclosing double quotes and trims what is inside, for example "\" X \""
     * gives X. Text quoted at only one end is returned unchanged.
     */
    private String stripQuotes (String str){
        String res = str;
        if (res == null) {
            return null;
        }
        if ((res.startsWith("\"")) && (res.endsWith("\"")))
            res = res.substring(1, res.length()-1).trim();
        return res;
    }
    
    /**
     * Examples: "  " gives null, "NULL" gives null, "\"null\"" gives null, "\"\"" gives null, and
     * " a " is returned untrimmed.
     */
    private static String checkNull(String str){
        String res = str;
        if (res != null) {
            if ((res.trim().length() == 0) || (res.trim().equalsIgnoreCase("null"))
                || (res.trim().equalsIgnoreCase("\"null\""))) {
                return null;
            }
            if (res.equals("\"\"")) {
                return null;
            }
        }
        return res;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null is unequal to anything else.
     */
    private static Boolean equals(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null)
            return Boolean.TRUE;
        if (obj1 == null || obj2 == null)
            return Boolean.FALSE;
        return obj1.equals(obj2);
    }

    @Override
    protected boolean isCloseOnError() {
        return false;
    }

    /**
     * The action is offered only when the connection passes the version check against the 10g
     * constant and the base class also enables it.
     */
    @Override
    public boolean isEnabled(Context context) {
        Version v = DBUtil.ORACLE10g_VERSION;

        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, v) && super.isEnabled(context);
    }

    @Override
    protected void initializeValues(JEWTDialog dialog) {
        // add the help button
        dialog.setButtonMask(dialog.getButtonMask() | 4);
        // CREATE_NEW registers the new-window help topic; CREATE_LIKE and UPDATE share the update
        // topic.
        Operation operation = getOperation();
        if (operation == Operation.CREATE_NEW)
            HelpSystem.getHelpSystem().registerTopic((JComponent) dialog.getContent(), "f1_newWindowDialog_html");
        else
            HelpSystem.getHelpSystem().registerTopic((JComponent) dialog.getContent(), "f1_updateWindowDialog_html");
    }

    /**
     * Background task with no GUI that lists every window the WINDOW_LIST template returns, as
     * OWNER.WINDOW_NAME, for example A.W for owner A and window W.
     */
    private class ListTask extends DatabaseQueryTask<List<String>> {
        public ListTask() {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        public String getConnectionName() {
            return getDBObject().getConnectionName();
        }

        public String getQuery() {
            return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "WINDOW_LIST", null), getDBObject().getConnection());
        }

        @Override
        protected List<String> doWork() throws TaskException {
            List<String> names = new Vector<String>();
            Connection conn = getDBObject().getConnection();
            ResultSet rs = null;

            // lock database so that only one executing thread uses it
            LockManager.lock(conn);

            // The finally unlocks on every path, including when the query throws. The lock's
            // return value is not checked here.
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                rs = dbUtil.executeOracleQuery(getQuery(), null); // use template
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String name = rs.getString("OWNER") + "." + rs.getString("WINDOW_NAME");
                            names.add(name);
                        }
                    }
                    finally {
                        DBUtil.closeResultSet(rs);
                    }
                }
            }
            catch (Throwable e) {
                // Any failure, including Errors, reaches the task framework wrapped in a
                // TaskException.
                throw new TaskException(e);
            }
            finally {
                LockManager.unlock(conn);
            }

            return names;
        }
    }
}
