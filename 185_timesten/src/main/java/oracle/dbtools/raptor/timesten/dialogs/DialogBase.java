/*
 * Base panel for TimesTen object dialogs that prompt for SQL. It holds the object's dictionary,
 * connection name and database, plus a list of input components that the ISqlPromptPanel accessors
 * read. The full constructor runs a fixed sequence of hooks: initModel, otherInit and applicable,
 * then initHiddens and initGUI only when applicable, with initGUI run as non-cancelable work under
 * a progress title. The mode chooses whether aging or cache information is loaded into _model, and
 * the prefix of arg chooses the labels held in THING and ROOT.
 */
package oracle.dbtools.raptor.timesten.dialogs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.AgingInfo;
import oracle.dbtools.raptor.timesten.CacheInfo;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.sql.ISqlPromptPanel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.dialogs.ProgressException;
import oracle.ide.dialogs.ProgressRunnable;
import oracle.javatools.db.Database;

public abstract class DialogBase extends TTJPanel implements ISqlPromptPanel {
    static long lastTime = 0;
    protected String _mode = null;
    public final static String CACHE = "cache";
    public final static String AGING = "aging";
    public final static String NONE = "none";

    /**
     * is_table, THING and ROOT are set from the prefix of arg in the full constructor; a null arg,
     * or one with another prefix, keeps the table defaults.
     */
    protected boolean is_table;
    protected String THING;
    protected String ROOT;

    protected String _rootTableFullname;
    protected final Map<String, Object> _dict;
    protected final DBObject _dbObject;
    protected final Database _database;
    protected final String _conn;
    /**
     * When a list is passed in, it is used itself rather than copied, so the hidden fields that
     * initHiddens adds also appear in the caller's list.
     */
    protected List<JComponent> _textValues;

    protected Hashtable<String, String> _model = null;
    protected String _arg = null;

    protected final Logger _logger;
   
 
    protected DialogBase(DBObject dbobj, String arg, String logname) {
        this(dbobj, arg, logname, NONE, null);
    }

    protected DialogBase(DBObject dbobj, String arg, String logname, List<JComponent> e) {
         this(dbobj, arg, logname, NONE, e);
    }
    
    public String getUserName() {
        return this._dict.get("OBJECT_OWNER").toString();
    }

    public String getObjectName() {
        return this._dict.get("OBJECT_NAME").toString();
    }
    
    protected DialogBase(DBObject dbobj, String arg, String logname, String mode) {
        this(dbobj, arg, logname, mode, null);
        // This runs after the full constructor has returned, so initGUI has already run before
        // _rootTableFullname is set. Missing root names fall back to the object's own schema and
        // name; schema S with table T gives the double-quoted form "S"."T".
        if(mode != null && mode == DialogBase.AGING) {
            try {
                Hashtable m = CacheInfo.getCacheInfo(_dbObject);
                String rootTableName = (String)m.get("ROOT TABLE NAME");
                String rootTableSchema = (String)m.get("ROOT SCHEMA NAME");
                if (null == rootTableSchema) 
                    rootTableSchema = dbobj.getSchemaName();
                if (null == rootTableName) 
                    rootTableName = dbobj.getObjectName();
                _rootTableFullname = "\"" + rootTableSchema + "\".\"" + rootTableName + "\"";

            }catch (Exception e){
                _logger.log(Level.SEVERE, "Getting cache info failed", e);
            }
        }
    }
    
    protected DialogBase(DBObject dbobj, String arg, String logname, String mode,  List<JComponent> e) {
        _logger = Logger.getLogger(logname);
        _dbObject = dbobj;
        // getUserName and getObjectName read OBJECT_OWNER and OBJECT_NAME from this dictionary and
        // call toString on them, so both keys must be present.
        _dict = dbobj.getDictionary();

        _conn = dbobj.getConnectionName();
        _database = dbobj.getDatabase();
        _arg = arg;
        _mode = mode;
        _textValues = (e != null) ? e : new ArrayList<>();
        
        is_table = true;
        THING = Messages.getString("TimesTen.common.table");
        ROOT = "";
        // Prefixes are matched with startsWith, so an arg such as cacheGroup selects the cache
        // labels as well.
        if (arg != null) {
            if (arg.startsWith(CACHE)) {
                is_table = false;
                THING = Messages.getString("TimesTen.common.cacheGroup");
                ROOT = Messages.getString("TimesTen.common.root");
            } else if (arg.startsWith(NONE)) {
                is_table = false;
                THING = "";
                ROOT = "";
            }
        }
        initModel(dbobj);
        otherInit(arg);
        _applicable =  applicable(dbobj);
        if(_applicable) {
            initHiddens();
            ProgressRunnable t = new ProgressRunnable() {
                             protected Object doWork() throws Exception {
                                          initGUI();
                                          return null;
                                          }
                            };
            t.setTitle(Messages.getString("TimesTen.common.pleaseWait"));
            // A ProgressException from start is logged, and the panel can be left without its GUI.
            t.setCancelable(false);
            try {
              // start(true) runs the work built above; because cancel is disabled, the user cannot
              // stop initGUI part way through.
              t.start( true );
            } catch(ProgressException p) {
              _logger.log(Level.SEVERE, "Building the dialog GUI failed", p);
            }
        
        }
    }
    protected void initGUI() {};

    protected void otherInit(String arg){ };
    public void idleInit() { };

    public boolean applicable( DBObject  dbo) { 
      return true;
    };
    protected void initHiddens() {
        String r;
        // Throws NullPointerException when _mode is null. In aging mode _model is null here when
        // initModel failed, and the object name is used then.
        if (_mode.equalsIgnoreCase(AGING)){
            r = (_model != null) ? _model.get("ROOT_TABLE") : null;
            if (null == r) r = this._dict.get("OBJECT_NAME").toString();

            _textValues.add(new JTextField(r));
        }
    }

    protected void initModel(DBObject dbobj) {
        try {
            // _mode must be non-null here; NONE matches neither branch and leaves _model null. A
            // failure is logged with its first stack frame and also leaves _model null, which
            // initHiddens handles.
            if (_mode.equalsIgnoreCase(AGING))
                _model = AgingInfo.getAgingInfo(dbobj);

            else if (_mode.equalsIgnoreCase(CACHE))
                _model = CacheInfo.getCacheInfo(dbobj);

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Getting " + _mode + " info failed");
            _logger.log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
        }
    }
    
    /**
     * Index 0 is getCaller itself and index 1 is the method that called it, so index 2 is that
     * method's caller, returned as text giving its class, method and source position.
     */
    public static String getCaller() {
          Throwable t = new Throwable();
          StackTraceElement[] stes = t.getStackTrace();
          StackTraceElement ste = stes[2];
          String ret = ste.toString();
          return ret;
    }


    /**
     * True only if the text, trimmed as the statements take it, parses as a 32-bit int. Empty
     * text, decimals and values outside the int range all give false.
     */
    public static boolean isInt(JTextField t) {
        boolean ret = true;
        String s = t.getText();
        try {
            Integer.parseInt(s.trim());
        }catch(Exception e) {
            ret = false;
        }
        return ret;
    }
    public static void LOUD(String s) {
        Logger.getLogger("DialogBase").log(Level.INFO, s);
    }

    @Override
    public String getSql() {
        return "";
    }
    @Override
    public boolean validateValues() {
        return true;
    }
    @Override
    public Map<String, Object> getDictionary() {
        return _dict;
    }
    @Override
    public List<JComponent> getTextValues() {
        return _textValues;
    }
    @Override
    public List<String> getValues() {
        // The base version returns a new empty list on every call.
        return new ArrayList<String>();
    }
    @Override
    public DBObject getDbObject() {
        return _dbObject;
    }
}
