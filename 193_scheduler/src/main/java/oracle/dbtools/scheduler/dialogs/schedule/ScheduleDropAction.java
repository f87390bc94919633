/*
 * Builds a confirmation dialog for dropping a scheduler schedule and turns the user's choice into
 * a drop script. The constructor turns script editing off. createControls must run first: it
 * stores the quoted, schema-qualified schedule name in jobName and offers a read-only name box, a
 * force check box and a message label. getScript then combines that stored name with the submitted
 * force value and asks the code generator for the "SCHEDULE_DROP" template matching the object's
 * database version.
 */
package oracle.dbtools.scheduler.dialogs.schedule;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ScheduleDropAction extends ActionDialog
{
    /**
     * Control keys; FORCE is also how getScript reads back the check box value.
     */
    private static final String SCHEDULE_NAME = "name";
    private static final String FORCE = "force";
    private static final String DROP_MSG = "msg";
    /**
     * Holds the schedule's name, not a job's, e.g. "HR"."NIGHTLY"; null until createControls sets
     * it.
     */
    private String jobName;
    /**
     * Starting state of the check box only; the script uses the submitted value.
     */
    private boolean force = false;

    // ~ Constructors -------------------------------------------------------------------------------

    public ScheduleDropAction()
    {

        super();

        // initialize script tab state
        setScriptEditingEnabled(false);

    }

    // ~ Overridden Methods -------------------------------------------------------------------------

    @Override
    protected List<ActionControl> createControls(Connection conn)
    {

        try
        {
            // If the object name cannot be read, null is returned in place of the control list.
            jobName = "\"" + getObjectName() + "\"";
        }
        catch (Exception e)
        {
            return null;
        } 

        // make sure to include the schema in the name
        try
        {
            // The schema falls back to the DB object's own schema. An empty schema leaves the name
            // unqualified, and a failure here is swallowed so the bare quoted name is kept.
            String schema = getDBObjectSchemaName();
            if (schema == null)
                schema = this.getDBObject().getSchemaName();
            if (checkNull(schema) != null)
                jobName = "\"" + schema + "\"." + jobName;
        }
        catch (Exception e)
        {
        }

        TextBoxActionControl ed_name =
            new TextBoxActionControl(SCHEDULE_NAME, SchedulerArb.getString("SCHEDULE_DROP_NAME_LABEL"), jobName);
        LabelActionControl ed_dropmsg = new LabelActionControl(DROP_MSG, SchedulerArb.getString("SCHEDULE_DROP_LABEL"));
        BooleanCheckBoxActionControl ed_force = new BooleanCheckBoxActionControl(FORCE, SchedulerArb.getString("SCHEDULE_DROP_FORCE_LABEL"), force);

        List<ActionControl> controls = new Vector<ActionControl>();

        // The name cannot be edited, since the drop applies only to the selected schedule.
        ed_name.setEditable(false);
        controls.add(ed_name);
        controls.add(ed_force);
        controls.add(ed_dropmsg);

        return controls;

    }

    @Override
    protected String getScript(Values values)
    {

        String dbVersion = this.getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        // The force choice arrives as text and is passed on to the template as it is.
        String force = values.get(FORCE);

        Map<String, String> model = new TreeMap<String, String>();
        model.put("name", jobName);
        model.put("force", force);

        Map<String, Map<String, String>> scheme = new TreeMap<String, Map<String, String>>();
        scheme.put("model", model);

        Object options = null;

        // The template receives a scheme whose single "model" entry carries "name" and "force".
        return gen.generate(dbVersion, "SCHEDULE_DROP", scheme);
    }

    @Override
    protected String getTitle()
    {
        return SchedulerArb.getString("SCHEDULE_DROP_ACTION_TITLE");
    }

    // ~ Helper Methods -----------------------------------------------------------------------------

    public static String checkNull(String val)
    {
        // Turns an empty string into null; null and non-empty strings are returned unchanged.
        if (val != null && val.length() == 0)
            val = null;
        return val;
    }

    public static String checkQuotes(String val)
    {
        val = checkNull(val);
        // Doubles single quotes for a SQL string literal, e.g. it's becomes it''s; empty input
        // returns null.
        if (val != null && val.length() > 0)
            val = val.replace("'", "''");
        return val;
    }
    
}
