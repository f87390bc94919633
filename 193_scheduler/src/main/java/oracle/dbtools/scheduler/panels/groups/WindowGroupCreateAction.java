package oracle.dbtools.scheduler.panels.groups;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

/**
 * Create LIKE... New Window Group Action
 */
public class WindowGroupCreateAction extends GroupCreateAction
{
    
    public WindowGroupCreateAction()
    {
        // This dialog is used without script editing.
        setScriptEditingEnabled(false);
    }
  
    /**
     * Get the dialog title for New Window Group
     *
     * @return String - New Window Group
     */
    protected String getTitle()
    {
        return SchedulerArb.getString("GROUP_WINDOW_CREATE_LIKE_TITLE");
    }

    /**
     * Return group type WINDOW
     *
     * @return String - "WINDOW"
     */
    @Override
    protected String getType()
    {
        return "WINDOW";
    }

    /**
     * Return object type SCHWINDOWGROUP
     *
     * @return String - "SCHWINDOWGROUP"
     */
    @Override
    protected String getObjectType()
    {
        return "SCHWINDOWGROUP";
    }

    /**
     * Override the isEnabled(Context) method to return true only for database
     * versions 10gR1 and above.
     *
     * @param context The current context.
     *
     * @return boolean True if the action should be visible to the user.
     *                 For scheduler database versions 10gR1 and above. False
     *                 for scheduler database versions older than 10g.
     */
    @Override
    public boolean isEnabled(Context context) {
    
        // Enabled only when the connection reports at least version 10.1 and the inherited check
        // also passes. The version check runs first.
        Version requiredVersion = new Version ("10.1");
        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(),
                                                 null, requiredVersion) &&
	       super.isEnabled(context);
    }

    @Override
    protected boolean isSchemaIncluded()
    {
        return true;
    }
    
    @Override
    protected String getMemberListQuery()
    {
        // The query text is generated for the object's database version from the GROUP_WINDOW_LIST
        // key, then passed through promoteToDba with the connection.
        return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(this.getDBObject().getDBVersion(), "GROUP_WINDOW_LIST", null), getDBObject().getConnection());
    }    
    
    protected void initializeValues(JEWTDialog dialog)
    {   
        // ORing in 4 keeps every existing button bit and adds this one.
        dialog.setButtonMask(dialog.getButtonMask()|
                                              4);
        HelpSystem helpSystem = HelpSystem.getHelpSystem();
        // Attaches the window group help topic to the dialog content.
        helpSystem.registerTopic((JComponent)dialog.getContent(),
                                                "f1_newWindowGroupDialog_html");
    }
    
    @Override
    protected String getSchema()
    {
        // Window groups are always placed in SYS, and isSchemaIncluded returns true.
        return "SYS";
    }

}
