/*
 * Builds the dialog for creating a new DBMS_SCHEDULER file watcher, creating one from an existing
 * watcher, or updating one, and turns the dialog's values into a script. createControls loads the
 * existing watcher's attributes into the value fields when the operation is not CREATE_NEW, then
 * builds one control per attribute from those values. getScript reads the edited values back,
 * compares each with the value that was loaded, and passes both the new values ("model") and the
 * per-attribute change flags ("changes") to the code generator. The generator template is chosen
 * by operation. createControls must run before getScript, because getScript reads ownerCtl and the
 * loaded fields directly. ListFileWatchersTask separately lists existing watchers as OWNER.NAME
 * strings, and isEnabled limits the action to Oracle 11g or later.
 */
package oracle.dbtools.scheduler.panels.filewatcher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.dbtools.raptor.ui.controls.DirectoryPathActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.IntervalActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.ActionDialogBase;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.jdbc.OracleResultSet;
import oracle.sql.INTERVALDS;

/**
 * Action control for Create File Watcher Dialog
 */
public class FileWatcherCreateAction extends ActionDialogBase {
  
  /* Keys for fields in data structure */
  public static final String OWNER = "owner";
  /**
   * These keys serve three purposes: dialog value keys, keys in the generator's model and changes
   * maps, and (for owner and name) column labels read from the result sets.
   */
  public static final String FILE_WATCHER_NAME = "file_watcher_name";
  public static final String ENABLED = "enabled";
  // qualified name "schema"."name"
    public static final String DESTINATION = "destination";
    public static final String DIRECTORY_PATH = "directory_path";
   public static final String FILE_NAME = "file_name";
   /**
    * Like DESTINATION, this holds a quoted "owner"."name" pair, assembled in createControls from
    * the separate owner and name columns.
    */
   public static final String CREDENTIAL_NAME = "credential_name";
   // long
   public static final String MIN_FILE_SIZE = "min_file_size";
   /**
    * Read back from the dialog as a string and compared with the toString form of the loaded
    * OraINTERVALDS to decide whether it changed.
    */
   public static final String STEADY_STATE_DURATION = "steady_state_duration";
  // null or comment
  public static final String COMMENTS = "comments";
  DateTimeEditor dd;

  /**
   * Nothing shown sets this to true, so the owner control is normally left off the dialog and
   * replaced by a hidden text box that still carries the owner.
   */
  boolean showOwner = false;
  /* Values for fields in data structure */
  
  String owner = null;
  /**
   * These fields hold the state before editing, either loaded from the database or left at these
   * defaults. getScript compares the dialog's values against them to build the changes map.
   */
  String file_watcher_name = null;
  Boolean enabled = true;
  String destination = null;
  String directory_path = null;
  String file_name = null;
  String credential_name = null;
  /**
   * Stays 0 when nothing is loaded. getScript compares it, autoboxed to Long, with the parsed
   * dialog value, so an unchanged 0 does not count as a change.
   */
  long min_file_size = 0;
  /**
   * A null value means no duration is set. This leaves the optional duration checkbox off and
   * makes the old duration null in the change check.
   */
  OraINTERVALDS steady_state_duration = null;
  String comments = null;

  /* Action Controls for Create/Update Dialog */
  ActionControl ownerCtl = null;
  NameBoxActionControl file_watcher_nameCtl = null;
  ActionControl enabledCtl =null;
    
    /**
     * Populated by a list query run with the same bind map as the data query.
     */
    IdSqlComboBoxActionControl destinationCtl = null;
    DirectoryPathActionControl directory_pathCtl = null;
    ActionControl file_nameCtl =null;
    IdSqlComboBoxActionControl credential_nameCtl = null;
    ActionControl min_file_sizeCtl =null; // filesize
    ActionControl steady_state_durationCtl = null; // duration interval
    ActionControl commentsCtl =null;
    /**
     * Wraps steady_state_durationCtl. This wrapper, not the bare interval control, is the one put
     * into the dialog's control list.
     */
    ActionControl optional_steady_state_durationCtl = null;

  @Override
  protected String getTitle() {
    return SchedulerArb.getString("FILE_WATCHER_CREATEDIALOG_TITLE");
  }

  @Override
  protected String getQuery(Connection conn, String query) {
      // Resolves the named query for the connection's database version through the code generator,
      // then passes it through QueryUtils.promoteToDba for this connection.
      String ver = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
      query = DBMSSchedulerCodeGenerator.getInstance().generate(ver, query, null);
    query = QueryUtils.promoteToDba(query, conn);
    return query;
  }

  @Override
  protected boolean isCloseOnError() {
    return false;
  }
  
  @Override
  protected DatabaseQueryTask<List<String>> getListTask() {
    // Supplies the list of existing watchers as OWNER.NAME strings.
    return new ListFileWatchersTask();
  }

  @Override
  protected String getObjectType() {
    return "SCHFILEWATCHER";
  }

  /** The different operations supported by this action class. */
  private enum Operation {
    CREATE_NEW, CREATE_LIKE, UPDATE
  }
  
  /** Get the requested operation from the ArgSpec. */
  private Operation getOperation() {
    // The action argument must exactly match one of the enum constant names. Any other text makes
    // valueOf throw IllegalArgumentException.
    return Operation.valueOf(getArgs());
  }
  
  /**
   * Reads the column as an INTERVALDS and wraps it. stringValue and toString are called only so
   * that any failure in reading or formatting occurs inside the try, and their results are
   * discarded. Any throwable yields null, which then means "no duration".
   */
  private OraINTERVALDS getIntervalFromRS(OracleResultSet rs, String sDur){
      try {
          INTERVALDS dur = rs.getINTERVALDS(sDur);
          dur.stringValue();
          OraINTERVALDS duration = OraINTERVALDS.getInstance(dur);
          duration.toString();
          return duration;
      } catch (Throwable t) {
          // no readable interval
          return null;
      }
  }


  @Override
  protected List<ActionControl> createControls(Connection conn) {
    // This one bind map is shared by the FILE_WATCHER_DATA query and by the destination and
    // credential list queries.
    HashMap<String, String> binds = new HashMap<String, String>();
    Operation oper = getOperation();
      
      // parent object info to know where to create
      // used for CREATE_NEW initial value of owner and also as create parent for create like or update
      String objNm = null;
      // If the name can't be read, the literal string "null" is bound instead of a Java null.
      try {
          objNm = getObjectName();
      } catch (Exception e) {
          objNm="null";
      }
    String objSchNm = null;
    try {
        // Falls back to the DB object's own schema when no schema name is given. On any exception
        // the literal string "null" is used.
        objSchNm = getDBObjectSchemaName();
        if (objSchNm==null) {
            objSchNm = this.getDBObject().getSchemaName();
        }
    } catch (Exception e1) {
        objSchNm="null";
    }
    
    binds.put("OBJECT_OWNER",       objSchNm); 

    // Only CREATE_LIKE and UPDATE read an existing watcher. If the connection lock is not
    // obtained, every field keeps its default: name null, enabled true, owner null.
    if (oper != Operation.CREATE_NEW) {
      if (Connections.getInstance().lock(conn)) {
        ResultSet rs = null;
        try {
          // put the above filled objNm as name
          binds.put("OBJECT_NAME",        objNm); 
          
          DBUtil dbutil = DBUtil.getInstance(conn);
          // Any exception from here on is logged as a warning. Fields already assigned from the
          // row keep their new values, and the rest keep their defaults.
          dbutil.setRaiseError(true);
          rs = dbutil.executeOracleQuery(
                      getQuery(conn, "FILE_WATCHER_DATA"), 
                      binds);
          // Only the first row is used.
          if (rs != null && rs.next()) {
            
            owner = rs.getString(OWNER);
            // For CREATE_LIKE the name is blanked so that the user must enter a new one, while
            // every other attribute is copied.
            if (oper != Operation.UPDATE) {
              // dont copy name when using as base value for "Likes" 
              file_watcher_name = "";
            } else {
              file_watcher_name = rs.getString(FILE_WATCHER_NAME); 
            }
            String destOwn = rs.getString("DESTINATION_OWNER");
            String destNm = rs.getString("DESTINATION");
            // Owner SCOTT and name DEST1 give "SCOTT"."DEST1". A null destination name leaves
            // destination null even when an owner is present.
            if (destNm!=null) destination = "\""+destOwn+"\".\""+destNm+"\"";
              
            directory_path = rs.getString("DIRECTORY_PATH");
            file_name = rs.getString("FILE_NAME");
              
            String credOwn = rs.getString("CREDENTIAL_OWNER");
            String creNm = rs.getString("CREDENTIAL_NAME");
            if (creNm!=null) credential_name = "\""+credOwn+"\".\""+creNm+"\"";
              
            // JDBC getLong returns 0 for SQL NULL, so a watcher without a minimum size loads as 0.
            min_file_size = rs.getLong("MIN_FILE_SIZE");
              steady_state_duration = getIntervalFromRS((OracleResultSet)rs, "STEADY_STATE_DURATION");
              comments = rs.getString("COMMENTS");
              // Boolean.valueOf is true only for "true" in any letter case. A null or any other
              // text loads as false.
              enabled = Boolean.valueOf(rs.getString("ENABLED"));
          }
        } catch (Exception ex) {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        } finally {
          DBUtil.closeResultSet(rs);
          // Releases the lock in finally so that it is paired with the successful lock call even
          // when the query fails.
          Connections.getInstance().unlock(conn);
        }
      }
    } else {
        // A new watcher defaults to the parent object's schema, and the other fields keep their
        // declared defaults.
        owner = objSchNm;
        enabled = true;
    }

    // All three branches build the same set of controls from the fields. UPDATE shows owner and
    // name as read-only text. The create branches offer an owner combo from SCHEMAS_LIST, and
    // CREATE_LIKE starts with a blank name.
    switch (oper) {
    case UPDATE:
      ownerCtl = new TextBoxActionControl(
          OWNER, 
          SchedulerArb.getString("FILE_WATCHER_OWNER_LABEL"), owner);
      // display form of the name for the dialog
      String disName = ObjectNameValidator.displayName(file_watcher_name);
      file_watcher_nameCtl = new NameBoxActionControl(
          FILE_WATCHER_NAME, 
          SchedulerArb.getString("FILE_WATCHER_FILE_WATCHER_NAME_LABEL"), disName);
      destinationCtl = new IdSqlComboBoxActionControl(
          DESTINATION,
          SchedulerArb.getString("FILE_WATCHER_DESTINATION_LABEL"), 
          conn, getQuery(conn, "FILE_WATCHER_EXT_DESTINATION_LIST"), 
          binds,
          destination);

        directory_pathCtl = new DirectoryPathActionControl(
                DIRECTORY_PATH, 
                SchedulerArb.getString("FILE_WATCHER_DIRECTORY_PATH_LABEL"), 
                directory_path, 0);

        file_nameCtl = new TextBoxActionControl(
                FILE_NAME,
                SchedulerArb.getString("FILE_WATCHER_FILE_NAME_LABEL"), 
                file_name);
        
        credential_nameCtl = new IdSqlComboBoxActionControl(
                CREDENTIAL_NAME,
                SchedulerArb.getString("FILE_WATCHER_CREDENTIAL_NAME_LABEL"), 
                conn, getQuery(conn, "FILE_WATCHER_CRED_LIST"), 
                binds,
                credential_name);

          min_file_sizeCtl = new FileSizeActionControl(
                  MIN_FILE_SIZE, 
                  SchedulerArb.getString("FILE_WATCHER_MIN_FILE_SIZE_LABEL"), 
                  min_file_size);
          steady_state_durationCtl = new IntervalActionControl(
                  STEADY_STATE_DURATION,
                  SchedulerArb.getString("FILE_WATCHER_STEADY_STATE_DURATION_LABEL"), 
                  steady_state_duration, true, false);
          // checkbox is on only when a duration is set
          if (steady_state_duration!=null) {
              optional_steady_state_durationCtl = new OptionalActionControl(true, steady_state_durationCtl);
          } else {
              optional_steady_state_durationCtl = new OptionalActionControl(false, steady_state_durationCtl);
          }

          enabledCtl = new BooleanCheckBoxActionControl(
                  ENABLED,
                  SchedulerArb.getString("FILE_WATCHER_ENABLED_LABEL"),
                  enabled,
                  false
          );

          commentsCtl = new TextBoxActionControl(
                  COMMENTS,
                  SchedulerArb.getString("FILE_WATCHER_COMMENTS_LABEL"), 
                  comments);

      // An update cannot change the owner or the name, because both identify the watcher being
      // altered.
      ownerCtl.setEditable(false);
      file_watcher_nameCtl.setEditable(false);
      break;
    case CREATE_LIKE:
      // The owner combo is preselected with the loaded owner, so the copy defaults to the source
      // watcher's schema.
      ownerCtl = new SqlComboBoxActionControl(
          OWNER, 
          SchedulerArb.getString("FILE_WATCHER_OWNER_LABEL"), 
          conn, getQuery(conn, "SCHEMAS_LIST"), null,
          owner);
      file_watcher_nameCtl = new NameBoxActionControl(
          FILE_WATCHER_NAME, 
          SchedulerArb.getString("FILE_WATCHER_FILE_WATCHER_NAME_LABEL"), file_watcher_name);
      destinationCtl = new IdSqlComboBoxActionControl(
              DESTINATION,
              SchedulerArb.getString("FILE_WATCHER_DESTINATION_LABEL"), 
              conn, getQuery(conn, "FILE_WATCHER_EXT_DESTINATION_LIST"), 
              binds,
              destination);

      directory_pathCtl = new DirectoryPathActionControl(
              DIRECTORY_PATH, 
              SchedulerArb.getString("FILE_WATCHER_DIRECTORY_PATH_LABEL"), 
              directory_path, 0);
      file_nameCtl = new TextBoxActionControl(
              FILE_NAME,
              SchedulerArb.getString("FILE_WATCHER_FILE_NAME_LABEL"), 
              file_name);

      credential_nameCtl = new IdSqlComboBoxActionControl(
              CREDENTIAL_NAME,
              SchedulerArb.getString("FILE_WATCHER_CREDENTIAL_NAME_LABEL"), 
              conn, getQuery(conn, "FILE_WATCHER_CRED_LIST"), 
              binds,
              credential_name);
      min_file_sizeCtl = new FileSizeActionControl(
              MIN_FILE_SIZE, 
              SchedulerArb.getString("FILE_WATCHER_MIN_FILE_SIZE_LABEL"), 
              min_file_size);
          steady_state_durationCtl = new IntervalActionControl(
                  STEADY_STATE_DURATION,
                  SchedulerArb.getString("FILE_WATCHER_STEADY_STATE_DURATION_LABEL"),
                  steady_state_duration, true, false);
          if (steady_state_duration!=null) {
            optional_steady_state_durationCtl = new OptionalActionControl(true, steady_state_durationCtl);
          } else {
            optional_steady_state_durationCtl = new OptionalActionControl(false, steady_state_durationCtl);
          }

          enabledCtl = new BooleanCheckBoxActionControl(
                   ENABLED,
                   SchedulerArb.getString("FILE_WATCHER_ENABLED_LABEL"),
                   enabled,
                   false
           );

          commentsCtl = new TextBoxActionControl(
                   COMMENTS,
                   SchedulerArb.getString("FILE_WATCHER_COMMENTS_LABEL"), 
                   comments);

          break;
    case CREATE_NEW:
        // same as create like except for the initial values
         ownerCtl = new SqlComboBoxActionControl(
          OWNER, 
          SchedulerArb.getString("FILE_WATCHER_OWNER_LABEL"), 
          conn, getQuery(conn, "SCHEMAS_LIST"), null,
          owner);
      file_watcher_nameCtl = new NameBoxActionControl(
              FILE_WATCHER_NAME,
              SchedulerArb.getString("FILE_WATCHER_FILE_WATCHER_NAME_LABEL"),
              file_watcher_name);
        destinationCtl = new IdSqlComboBoxActionControl(
                DESTINATION,
                SchedulerArb.getString("FILE_WATCHER_DESTINATION_LABEL"),
                conn, getQuery(conn, "FILE_WATCHER_EXT_DESTINATION_LIST"),
                binds,
                destination);

        directory_pathCtl = new DirectoryPathActionControl(
                DIRECTORY_PATH,
                SchedulerArb.getString("FILE_WATCHER_DIRECTORY_PATH_LABEL"),
                directory_path, 0);
        file_nameCtl = new TextBoxActionControl(
                FILE_NAME,
                SchedulerArb.getString("FILE_WATCHER_FILE_NAME_LABEL"),
                file_name);

        credential_nameCtl = new IdSqlComboBoxActionControl(
                CREDENTIAL_NAME,
                SchedulerArb.getString("FILE_WATCHER_CREDENTIAL_NAME_LABEL"),
                conn, getQuery(conn, "FILE_WATCHER_CRED_LIST"),
                binds,
                credential_name);
        min_file_sizeCtl = new FileSizeActionControl(
                MIN_FILE_SIZE,
                SchedulerArb.getString("FILE_WATCHER_MIN_FILE_SIZE_LABEL"),
                min_file_size);
          steady_state_durationCtl = new IntervalActionControl(
                  STEADY_STATE_DURATION,
                  SchedulerArb.getString("FILE_WATCHER_STEADY_STATE_DURATION_LABEL"),
                  steady_state_duration, true, false);
          if (steady_state_duration!=null) {
              optional_steady_state_durationCtl = new OptionalActionControl(true, steady_state_durationCtl);
          } else {
              optional_steady_state_durationCtl = new OptionalActionControl(false, steady_state_durationCtl);
          }

          enabledCtl = new BooleanCheckBoxActionControl(
                  ENABLED,
                  SchedulerArb.getString("FILE_WATCHER_ENABLED_LABEL"),
                  enabled,
                  false
          );

        commentsCtl = new TextBoxActionControl(
                COMMENTS,
                SchedulerArb.getString("FILE_WATCHER_COMMENTS_LABEL"), 
                comments);

          break;
    default:
      break;
    }

    // The controls are added in this list order. The owner is included only when showOwner is set.
    List<ActionControl> ctls = new ArrayList<ActionControl>();
    if (showOwner) {
      ctls.add(ownerCtl);
    } else {
      // create as normal invisible control for tracking only
      ownerCtl = new TextBoxActionControl(
              OWNER,
              SchedulerArb.getString("FILE_WATCHER_OWNER_LABEL"),
              owner);
    }
      ctls.add(file_watcher_nameCtl);
      ctls.add(enabledCtl);
      ctls.add(commentsCtl);

      ctls.add(destinationCtl);
      ctls.add(directory_pathCtl);
      ctls.add(file_nameCtl);
      ctls.add(credential_nameCtl);
      ctls.add(min_file_sizeCtl);
      ctls.add(optional_steady_state_durationCtl);
    return ctls;
  }

  @Override
  protected String getScript(ActionDialog.Values values) {
    Operation oper = getOperation();
    // The script is generated for the version of the DB object, not the version of a passed
    // connection.
    String version = this.getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();

    // pick up all the values from the viewed page
    String newOwner = checkNull(new IdentifierImpl(ownerCtl.getValue().get()).getId(true));
    String newFNm = values.get(FILE_WATCHER_NAME);
    if (newFNm!=null) {
        // The name is validated and trimmed before being converted through IdentifierImpl. A null
        // name skips this step and reaches the model as null.
        newFNm = ObjectNameValidator.validateName(newFNm).trim();
        newFNm = new IdentifierImpl(newFNm).getId(true);
    }

    // new Boolean(String) is true only for "true" in any letter case. A missing value becomes
    // false.
    Boolean newEn = new Boolean(values.get(ENABLED));
    String newDe = values.get(DESTINATION);
    // checkNull turns blank text, "null" or "\"null\"" into a real null, so an empty combo
    // compares equal to a null loaded value.
    newDe = checkNull(newDe);
      
        String newDp = values.get(DIRECTORY_PATH);
        newDp = checkNull(newDp);


        String newFn = values.get(FILE_NAME);
        newFn = checkNull(newFn);


        String newCre = values.get(CREDENTIAL_NAME);
        newCre = checkNull(newCre);
      
        // size in bytes
        String sz = values.get("min_file_size/Bytes");
        Long newSize = new Long(sz);
            
        // string same as toString string OraINTERVALDS
        String newDur = values.get(STEADY_STATE_DURATION);
        
      
        // "null" or blank becomes null. This matches oldDur being null when no duration was
        // loaded, so clearing nothing is not counted as a change.
        newDur = checkNull(newDur);
        
        
      
    String newComments = values.get(COMMENTS);
    newComments = checkNull(newComments);
      
      
    
    TreeMap<String, Object> model = new TreeMap<String, Object>();
    model.put(OWNER, newOwner); 
    model.put(FILE_WATCHER_NAME, newFNm);
    model.put(ENABLED, newEn);
    model.put(DESTINATION, newDe);
    model.put(DIRECTORY_PATH, newDp);
      model.put(FILE_NAME, newFn);
      model.put(CREDENTIAL_NAME, newCre);
      model.put(MIN_FILE_SIZE, newSize);
      model.put(STEADY_STATE_DURATION, newDur);
      // Single quotes are doubled only in the model copy, so "it's" becomes "it''s". The change
      // check below still compares the unescaped text.
      model.put(COMMENTS, newComments == null ? null : newComments.replace("'", "''"));

    

    // context for tracking modifications applied by model into existing DB
    // for each attribute, track whether changed
    TreeMap<String, Boolean> changes = new TreeMap<String, Boolean>();
    // Each flag is true when the edited value differs from the loaded one. Owner and name are not
    // tracked. For example, a loaded size 0 and a dialog value "0" give Long 0 equal to Long 0, so
    // the flag is false.
    changes.put(ENABLED, !equals(newEn,enabled));
    changes.put(DESTINATION, !equals(newDe, destination));
    changes.put(DIRECTORY_PATH, !equals(newDp, directory_path));
      changes.put(FILE_NAME, !equals(newFn, file_name));
      changes.put(CREDENTIAL_NAME, !equals(newCre, credential_name));
      changes.put(MIN_FILE_SIZE, !equals(newSize, min_file_size));
      String oldDur = null;
      if (steady_state_duration!=null) oldDur = steady_state_duration.toString();
      // The old duration is compared in its toString form, the same string form in which the
      // dialog returns the new duration.
      changes.put(STEADY_STATE_DURATION, !equals(newDur, oldDur));
      changes.put(COMMENTS, !equals(newComments, comments));

    // The generator receives both maps under the keys "model" and "changes".
    TreeMap<String, Object> context = new TreeMap<String, Object>();
    context.put("model", model);
    context.put("changes", changes);

    // use the structure to generate the script
    String script = null;
    // Each operation has its own generator template. The same context is passed to all of them.
    switch (oper) {
    case UPDATE:
      script = generator.generate(version, "FILE_WATCHER_UPDATE", context);
      break;
    case CREATE_LIKE:
      script = generator.generate(version, "FILE_WATCHER_CREATE_LIKE", context);
      break;
    case CREATE_NEW:
      script = generator.generate(version, "FILE_WATCHER_CREATE", context);
      break;
    default:
      break;
    }
    return script;
  }

  /**
   * 
   * @param in
   * @return string with quotes stripped off front and back if there
   */
  private String stripQuotes(String in){
    String out = in;
    if (in==null) return null;
    if (in.startsWith("\"") && in.endsWith("\"")) {
        out = in.substring(1, in.length() - 1);
        out = out.trim();
    }
    
    return out;  
  }

  /**
   * A null-safe comparison: two nulls are equal, exactly one null is unequal, and otherwise
   * Object.equals decides. Because of this, Long 5 and Integer 5 would compare unequal.
   */
  private static Boolean equals(Object o1, Object o2) {
    if (o1 == null && o2 == null)
      return true;
    if (o1 == null || o2 == null)
      return false;
    return o1.equals(o2);
  }
  /**
   * The tests use trimmed text, case-insensitively, but any value that passes is returned
   * untrimmed. For example, "  NULL " gives null, while " x " is returned as " x ".
   */
  private static String checkNull(String in) {
      String out = in;
      if (in==null || 
              in.trim().length()==0 ||
              in.trim().equalsIgnoreCase("null") ||
              in.trim().equalsIgnoreCase("\"null\"")) out=null;
      return out;
  }


  @Override
  public boolean isEnabled(Context ctx) {
    // The action is offered only on Oracle 11g or later connections, and only if the base class
    // also enables it.
    Version minVersion = DBUtil.ORACLE11g_VERSION;
    boolean isValid = RaptorVersionTracker.checkVersion(this.getDBObject().getConnection(), null, minVersion);
    return (isValid && super.isEnabled(ctx));
  }

  @Override
  protected void initializeValues(JEWTDialog dialog) {
    // add button 4 to the dialog's button mask
    int butMask = dialog.getButtonMask();
    // The OR keeps every bit already in the mask. Applying it twice leaves the mask unchanged.
    butMask = butMask | 4;
    dialog.setButtonMask(butMask);

    HelpSystem help = HelpSystem.getHelpSystem();
    // The help topic is registered on the dialog's content component.
    help.registerTopic((JComponent) dialog.getContent(), "f1_newFileWatcherDialog_html" );
  }

  /**
   * Collects existing file watchers as OWNER.NAME strings, running its query without a GUI.
   */
  private class ListFileWatchersTask extends DatabaseQueryTask<List<String>> {

    public ListFileWatchersTask() {
      super("ListFileWatchersTask", IRaptorTaskRunMode.NO_GUI, false, false);
    }

    @Override
    public String getConnectionName() {
      return FileWatcherCreateAction.this.getDBObject().getConnectionName();
    }

    @Override
    public String getQuery() {
      // Builds the same kind of generated, DBA-promoted query as getQuery. The version and
      // connection come from the DB object.
      String query =
          DBMSSchedulerCodeGenerator.getInstance().generate(FileWatcherCreateAction.this.getDBObject().getDBVersion(),
                                                            "FILE_WATCHER_LIST", null);
      query = QueryUtils.promoteToDba(query, FileWatcherCreateAction.this.getDBObject().getConnection());
      return query;
    }

    @Override
    protected List<String> doWork() throws TaskException {
      List<String> exists = new Vector<String>();
      Connection conn = FileWatcherCreateAction.this.getDBObject().getConnection();
      // This uses LockManager rather than the Connections lock used in createControls. The unlock
      // in finally runs whether the query succeeds or fails.
      LockManager.lock(conn);
      try {
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(getQuery(), null);
        try {
          while (rs.next()) {
            // The names are joined unquoted, so owner SCOTT and watcher FW1 give SCOTT.FW1. A null
            // column appears as the text "null".
            String f = rs.getString(OWNER) + "." + rs.getString(FILE_WATCHER_NAME);
            exists.add(f);
          }
        } catch (Exception ex) {
          // Failures while reading rows are wrapped in TaskException. The result set is still
          // closed in finally.
          throw new TaskException(ex);
        } finally {
          DBUtil.closeResultSet(rs);
        }
      } finally {
        LockManager.unlock(conn);
      }
      return exists;
    }

  }

}
