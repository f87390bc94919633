/*
 * Builds the drop dialog for a scheduler window: a read-only name box, a force checkbox and a
 * message label. getScript passes the stored quoted name and the force value to the WINDOW_DROP
 * template. The name is built only in createControls, so that method must run before getScript.
 */
package oracle.dbtools.scheduler.panels.window;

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

public class WindowDropAction extends ActionDialog {

    private static final String WINDOW_NAME = "name";
    private static final String FORCE = "force";
    private static final String DROP_MSG = "msg";
    private String windowName ;
    /**
     * This is the initial state of the force checkbox.
     */
    private boolean force = false;

    public WindowDropAction() {
        super();
        setScriptEditingEnabled(false);
    }

    @Override
    protected List<ActionControl> createControls(Connection conn) {
        try{
            // The name is quoted and then qualified with SYS, so window W becomes "SYS"."W". If
            // getObjectName throws, the method returns no controls.
            windowName="\""+getObjectName()+"\"";}
        catch(Exception e){
            return null;
        }
        try{
            windowName = "\"SYS\"."+windowName;}
        catch (Exception e){
        }
        TextBoxActionControl nameCtl = new TextBoxActionControl(WINDOW_NAME,SchedulerArb.getString("WINDOW_DROP_NAME_LABEL"),
                                                                windowName);
        LabelActionControl messageCtl =  new LabelActionControl(DROP_MSG,SchedulerArb.getString("WINDOW_DROP_LABEL"));
        BooleanCheckBoxActionControl forceControl = new BooleanCheckBoxActionControl(FORCE,
                                                                                     SchedulerArb.getString("CHAIN_DROP_FORCE_LABEL"),
                                                                                     force);
        List<ActionControl> result = new Vector<ActionControl>();
        nameCtl.setEditable(false);
        result.add(nameCtl);
        result.add(forceControl);
        result.add(messageCtl);
        return result;
    }

    @Override
    protected String getScript(Values values) {
        String dbv = this.getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator g = DBMSSchedulerCodeGenerator.getInstance();
        // The checkbox value is passed to the template as its string, unchanged.
        String force =values.get(FORCE);
         Map<String,Object>  model = new TreeMap<String, Object>();
        model.put(WINDOW_NAME,windowName ); 
        model.put(FORCE,force); 
        String result = null;
        Map<String,Object> templateParamModel = new TreeMap<String,Object>();
        templateParamModel.put("model", model);
        result = g.generate(dbv, "WINDOW_DROP", templateParamModel);
        return result;
    }
    
    @Override
    protected String getTitle() {
        return SchedulerArb.getString("WINDOW_DROP_ACTION_TITLE");
    }

    /**
     * Only the empty string becomes null; whitespace-only text is kept.
     */
    public static String checkNull(String str){
        String res = str;
        if ((res != null) && (res.length()==0))
            res = null;
        return res;
    }

    /**
     * Doubles single quotes for use inside a SQL literal, so O'X becomes O''X; empty input gives
     * null.
     */
    public static String checkQuotes(String str){
        String res = checkNull(str);
        if ((res != null) && (res.length()>0))
            res = res.replace("'", "''");
        return res;
    }

}
