/*
 * Runs a wizard page for importing an APEX application export. On entry it starts a modal
 * background database task that checks the target workspace, reads the export file's metadata and
 * checks whether its application id is free. It then builds a form with workspace, name, alias,
 * run mode, id choice, overwrite and install-script options. The task and the UI share state
 * through the varsForTask map: onEntry fills it from the wizard context and panel fields, doWork
 * reads and updates it off the event thread, and cleanup copies the results into fields on the
 * event thread before onEntryAfterTask builds the form with init and setModels. onExit writes the
 * user's choices back into the wizard context, where a later Back entry reads them to restore
 * selections and recheck a chosen id.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

public class ApexImportIDPanel extends DefaultTraversablePanel {
    private JComboBox _workspaces;
    private JComboBox _run;
    private JComboBox _id;
    /**
     * Metadata parsed from the export file by ApexImporter.getInfo, read here under the keys p_id,
     * p_name, p_alias, p_build_status and APP_NAME; it is replaced only when the task reparses a
     * different file.
     */
    private Map<String, String> _info;
    /**
     * Export file the form was last built for; a match lets the task skip reparsing and
     * onEntryAfterTask skip rebuilding, so edits survive a Forward then Back round trip.
     */
    private String _filename;
    /**
     * Shared layout cursor that addPair advances row by row; init replaces it so every rebuild
     * starts from the top.
     */
    private GridBagConstraints _gbc;
    private JTextField _newId;
    private JTextField _newName;
    private JTextField _newAlias;
    /**
     * Result of ApexImporter.checkAvail for the file's own id; starting at -1 keeps that id out of
     * the id choices until a task has checked it, and setModels offers it only when it is 0 or
     * more.
     */
    private int _availId = -1;
    private JCheckBox _overwrite;
    private JLabel _appName;
    private String _username;
    private ApexImporter.ScriptStatus _scriptStatus;
    private JCheckBox _runScript;
    /**
     * Rows from the workspace-name query; setModels reads the WORKSPACE_NAME value of each entry.
     */
    private List<Map<String, ?>> _workspaceList;
    /**
     * True when the wizard entered this page moving forward (direction 1); init creates default
     * widgets only in that case, and the task rechecks the chosen id only when it is false.
     */
    private boolean _forward = true;
    /**
     * Set when cancel or failure replaced the form with a message label, which forces
     * onEntryAfterTask to rebuild even when the file is unchanged.
     */
    private boolean _dirty = false;
    
    public ApexImportIDPanel() {
      super();
      setDefaultTitle(ApexImportArb.getString("ID_TITLE"));
      setLayout(new GridBagLayout());
    }

    @Override
    public void onEntry(final TraversableContext context) {
        
        context.getWizardCallbacks().wizardEnableButtons(false, false, false);
        final TraversableContext localDataContext = context;
        _forward = localDataContext.getDirection() == 1;

        Context ctx = (Context)localDataContext.get("CONTEXT");
        final DBObject dbObject = (DBObject)ctx.getProperty("DB_OBJECT");
        // Snapshot handed to the background task: doWork reads its inputs from it and writes its
        // results back, and cleanup later copies them into the panel's fields on the event thread,
        // so the task never assigns those fields directly.
        final Map varsForTask = new HashMap();
        varsForTask.put("APEX_DBO", dbObject);
        varsForTask.put("p_id", localDataContext.get("p_id"));
        varsForTask.put("APEX_FROM_DEPLOY", localDataContext.get("APEX_FROM_DEPLOY"));
        varsForTask.put("connection", localDataContext.get("connection"));
        varsForTask.put("FILENAME", context.get("FILENAME"));
        varsForTask.put("SCRIPT.ENCODING", context.get("SCRIPT.ENCODING"));
        varsForTask.put("SCRIPT.STATUS", _scriptStatus);
        varsForTask.put("APEX_INFO", _info);
        varsForTask.put("APEX_AVAILID", _availId);
        varsForTask.put("APEX_WORKSPACELIST", _workspaceList);
        varsForTask.put("SEL", context.get("SEL"));
        varsForTask.put("APEX_LOCKCONNNAME", dbObject.getConnectionName());
       
        final DatabaseQueryTask task = new DatabaseQueryTask<String>(ApexImportArb.getString("ID_TITLE"), IRaptorTaskRunMode.MODAL, false, true) {
            // Captured once so getConnectionName reports the source object's connection for the
            // task.
            private String connName = (String)varsForTask.get("APEX_LOCKCONNNAME");
            @Override
            protected String doWork() throws TaskException {
             
                String sgid = null; 
                try {
                    
                    Connection dbReadConn = null;
                    Connection dbWorkConn = null;
                    int availId;
                    List workspaceList;
                    Map info;
                    final DBObject dbObject = (DBObject)varsForTask.get("APEX_DBO");
                    Connection c;
                    {
                        availId = (Integer)varsForTask.get("APEX_AVAILID");
                        workspaceList = (List)varsForTask.get("APEX_WORKSPACELIST");
                        info = (Map)varsForTask.get("APEX_INFO");
                        // The object's connection is fetched while holding the lock on its named
                        // connection, and the finally block releases the lock even if
                        // getConnection throws.
                        c = Connections.getInstance().getConnection(dbObject.getConnectionName());
                        if (Connections.getInstance().lock(c)) {
                            try { 
                                dbReadConn = dbObject.getConnection();
                            } finally {
                                Connections.getInstance().unlock(c);
                            }
                        }
                    }

                    // The null check comes first because unboxing an absent flag would throw. When
                    // deploying, the object is first saved to the file named by FILENAME. The
                    // named target connection must then pass the version check and have at least
                    // one row in APEX_WORKSPACE_SCHEMAS, or a TraversalException with the matching
                    // message ends the task.
                    if (varsForTask.get("APEX_FROM_DEPLOY") != null && (Boolean)varsForTask.get("APEX_FROM_DEPLOY")) {
                        if (Connections.getInstance().lock(c)) {
                            try { 
                                ApexImporter.saveToFile(dbObject, new File((String)varsForTask.get("FILENAME")));
                            } finally {
                                Connections.getInstance().unlock(c);
                            }
                        }
                        if (!ApexImporter.validateApexVersion((String)varsForTask.get("connection"))) {
                            throw new TraversalException(ApexImportArb.getString("APEX_301_REQUIRED"));
                        }
                        int count = Integer.parseInt(DBUtil.getInstance((String)varsForTask.get("connection")).executeReturnOneCol("select count(1) from APEX_WORKSPACE_SCHEMAS ", Collections.emptyList()));
                        if (count == 0)
                            throw new TraversalException(ApexImportArb.getString("NO_WORKSPACE"));
                    }
                    // use the named connection if one is given, otherwise the object's own connection
                    if (varsForTask.get("connection") == null) {
                        // Without a named target connection, reads and writes share the object's
                        // connection. If the named lookup throws, a warning is logged and the task
                        // fails with that error.
                        dbWorkConn = dbReadConn;
                    } else {
                        try {
                            dbWorkConn = Connections.getInstance().getConnection((String)varsForTask.get("connection"));
                        } catch (DBException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex); 
                            throw ex;
                        }
                    }
                    varsForTask.put("APEX_USERNAME", null);
                    
                    try {
                        // The user name is read from the work connection's metadata under its
                        // lock; the form shows it as the parse-as schema.
                        if (Connections.getInstance().lock(dbWorkConn)) {
                            try { 
                                DatabaseMetaData md = dbWorkConn.getMetaData();
                                varsForTask.put("APEX_USERNAME", md.getUserName());
                            } finally {
                                Connections.getInstance().unlock(dbWorkConn);
                            }
                        }
                        
                    } catch (SQLException ex) {
                        throw ex;
                        
                    }
                    DBUtil dbUtil = DBUtil.getInstance(dbWorkConn);
                    // Raising is switched off for this helper, and the null and empty checks below
                    // are what turn a missing workspace into the NO_WORKSPACE message.
                    dbUtil.setRaiseError(false);
                    // The single value read here becomes the task result and the first numeric
                    // argument to checkAvail, getAppName and validateId.
                    sgid = dbUtil.executeReturnOneCol("select workspace_id from APEX_WORKSPACE_SCHEMAS ", Collections.emptyList());
                    if (sgid == null)
                        throw new TraversalException(ApexImportArb.getString("NO_WORKSPACE"));
                    
                    // This list, not the workspaceList copied in earlier, is what the task
                    // publishes for the workspace combo.
                    List workspaceList1 = dbUtil.executeReturnList("select workspace_name from  apex_workspace_schemas ws", null);
                    if (workspaceList1 == null || workspaceList1.isEmpty()) 
                        throw new TraversalException(ApexImportArb.getString("NO_WORKSPACE"));
                    
                    // The file is reparsed only when it differs from the one the form was built
                    // for; otherwise info and availId keep the values copied from the panel's
                    // fields into varsForTask. On the first entry _filename is null, so parsing
                    // always happens then.
                    if (_filename == null || (!_filename.equals(varsForTask.get("FILENAME")))) {
                        String fileName = (String)varsForTask.get("FILENAME");
                        info = ApexImporter.getInfo(fileName, (String)varsForTask.get("SCRIPT.ENCODING"));
                        ApexImporter.ScriptStatus scriptStatus = ApexImporter.getScriptStatus(fileName, (String)varsForTask.get("SCRIPT.ENCODING"));
                        varsForTask.put("SCRIPT.STATUS", scriptStatus);
                        // The file's p_id is stored as text and parsed to a long; a non-numeric
                        // value throws here and fails the task.
                        availId = ApexImporter.checkAvail(dbWorkConn, Long.parseLong(sgid), Long.parseLong((String)info.get("p_id")));

                        // The name of any existing application with that id is looked up on the
                        // read connection and kept under APP_NAME for the current-application
                        // label.
                        info.put("APP_NAME", ApexImporter.getAppName(dbReadConn, Long.parseLong(sgid), Long.parseLong((String)info.get("p_id"))));
                    }
                    // When returning with Back, SEL and p_id come from the earlier forward onExit.
                    // The label and checkbox are cleared first, and both this call and validateId
                    // queue their UI work through invokeLater in order, so the validation result
                    // lands after the clearing. With AUTO_NEW_ID there is no id to check;
                    // otherwise a value such as 12a fails Long.parseLong and raises INVALID_ID.
                    if (!_forward) {
                        noExceptionClearAppNameAndOverwrite();
                        if (!((String) varsForTask.get("SEL")).equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
                            String appId = (String) varsForTask.get("p_id");
                            try {
                                Long.parseLong(appId);
                            } catch (Exception ex) {
                                throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
                            }
                            validateId(dbWorkConn, dbReadConn, Long.parseLong(sgid), Long.parseLong((String) varsForTask.get("p_id")));
                        }
                    }

                    // Published for cleanup, which copies these into fields only when the task
                    // succeeds.
                    varsForTask.put("sgid",sgid);
                    varsForTask.put("APEX_INFO", info);
                    varsForTask.put("APEX_AVAILID", availId);
                    varsForTask.put("APEX_WORKSPACELIST", workspaceList1);
                } catch (Exception ex) {
                    // Every failure, including the TraversalExceptions thrown above, leaves doWork
                    // wrapped in a TaskException and reaches the taskFailed listener.
                    throw new TaskException(ex);
                }
                return sgid;
            }
            @Override
            public String getQuery() {
                return ApexImportArb.getString("ID_TITLE");
            }

            @Override
            public String getConnectionName() {
                return connName;
            }
        };
        
        
        // Cancel, failure and a successful result each end in cleanup, which does the UI work on
        // the event thread.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                cleanup(true, false, null);
            }
            @Override
            public void taskFailed(RaptorTaskEvent event) {
                Throwable ex = event.getThrowable();
                // Peels DBException layers while their cause is an Exception, so a
                // TraversalException wrapped in a DBException is shown as a plain message dialog.
                // If a cause is null or an Error, the loop stops at the DBException.
                while (ex instanceof DBException) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof Exception) {
                        ex = cause;
                    } else {
                        break;
                    }
                } 
                
                final Throwable failure = ex; 
                if (failure instanceof TraversalException) {
                    Runnable uiRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ((TraversalException)failure).showMessageDialog(ApexImportIDPanel.this);
                        }
                    };
                    // The dialog is Swing UI, so it is shown directly only on the event thread and
                    // queued there otherwise.
                    if(!SwingUtilities.isEventDispatchThread()) {
                        SwingUtilities.invokeLater(uiRunnable);
                    } else {
                        uiRunnable.run();
                    }
                    
                } else {
                    ExceptionHandler.handleException((Exception)failure);  
                }
                // Failure passes anException=true, so the panel shows the back-or-cancel label
                // and enables Back; the anException branch is only reached with
                // anException=true.
                cleanup(false, true, null);
            }
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                 String sgid = null;
                try {
                    // getResult yields the value doWork returned; if it throws, the exception is
                    // handled here and cleanup is not called.
                    sgid = (String)task.getResult();
                    cleanup(false, false, sgid);
                } catch (InterruptedException ex) {
                    ExceptionHandler.handleException(ex);
                } catch (ExecutionException ex) {
                   ExceptionHandler.handleException(ex);
                }
            }
            private void cleanup(final boolean cancel,  final boolean anException, final String sgid) {
              
              // ensure this runs on the UI thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On success the fields must be assigned before onEntryAfterTask,
                            // because init and setModels read _info, _availId, _workspaceList,
                            // _username and _scriptStatus. _dirty is cleared only afterward, since
                            // onEntryAfterTask uses it to decide whether to rebuild.
                            if (!(cancel || anException)) {
                                localDataContext.put("sgid",sgid);
                                _username = (String)varsForTask.get("APEX_USERNAME");
                                _scriptStatus = (ApexImporter.ScriptStatus)varsForTask.get("SCRIPT.STATUS");
                                _availId = (Integer)varsForTask.get("APEX_AVAILID");
                                _workspaceList = (List)varsForTask.get("APEX_WORKSPACELIST");
                                localDataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
                                _info = (Map)varsForTask.get("APEX_INFO");
                                ApexImportIDPanel.this.onEntryAfterTask(localDataContext);   
                                _dirty = false;
                            } else if (cancel ) {
                                // Cancel replaces the form with a message and marks the panel
                                // dirty so the next successful entry rebuilds it.
                                _dirty = true;
                                removeAll();
                                setLayout(new GridBagLayout());
                                ApexImportIDPanel.this.add(new JLabel(ApexImportArb.getString("CANCEL_LABEL")));
                            } else if (anException) {
                                _dirty = true;
                                removeAll();
                                setLayout(new GridBagLayout());
                                localDataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
                                ApexImportIDPanel.this.add(new JLabel(ApexImportArb.getString("BACK_OR_CANCEL_LABEL")));
                            }
                            // Only a replaced form needs a relayout here; the success path already
                            // revalidates inside onEntryAfterTask when it rebuilds.
                            if (_dirty) {
                                ApexImportIDPanel.this.revalidate();
                                ApexImportIDPanel.this.repaint();
                            }
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                            
                        }
                    }
                });
                       
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
        // cleanup queues its UI work with invokeLater, so when onEntry runs on the event thread
        // this disabling happens before the task's outcome sets the buttons again.
        context.getWizardCallbacks().wizardEnableButtons(false, false, false);
    }
    
    /**
     * Finishes entry once the task's results are in the fields; cleanup calls it on the event
     * thread.
     */
    public void onEntryAfterTask(final TraversableContext context) {
        super.onEntry(context);
        // The script status is reread from the current file only after a first build; on the first
        // entry the value cleanup copied from the task is used.
        if (_filename != null) 
            _scriptStatus = ApexImporter.getScriptStatus((String)context.get("FILENAME"), (String)context.get("SCRIPT.ENCODING"));
        
        context.put("SCRIPT.STATUS", _scriptStatus);
        // Rebuilds when the form was replaced by a message or the file changed; for example,
        // Forward then Back with the same file and a clean panel keeps the existing widgets and
        // their edits.
        if (_dirty || (_filename == null || (!_filename.equals(context.get("FILENAME"))))) {
            _filename = (String)context.get("FILENAME");
            // don't refresh the GUI if the filename is the same (Forward -> Back - don't create new GUI)
            removeAll();
            init(context);
            setModels();
            // On Back, selections are restored from the values the last forward onExit stored.
            // When setSelectedItem changes the id combo's selection, its item listener re-enables
            // the custom id field or overwrite box as that choice requires.
            if (!_forward) {
                _id.setSelectedItem(context.get("SEL"));
                _workspaces.setSelectedItem(context.get("workspace_name"));
                _run.setSelectedItem(context.get("p_build_status"));
            }
            this.revalidate();
            this.repaint();
        }
       
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }
    
    
    
    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // The overwrite flag is stored in both directions; the remaining choices are stored only
        // when leaving with Next.
        boolean overwrite = _overwrite.isSelected();
        context.put("ISOVERWRITE", overwrite);
        if (context.getDirection() == 1) {
            String sel = (String)_id.getSelectedItem();
            context.put("SEL", sel);
            // A custom id is taken from the text field together with a random offset,
            // Math.round(Math.random() * 10^10), a long from 0 to 10000000000. Keeping the file's
            // own id stores that id with offset "0" as a string. Choosing AUTO_NEW_ID writes
            // neither key, so values from an earlier exit stay in the context.
            if (sel.equals(ApexImportArb.getString("CUSTOM_ID"))) {
                context.put("p_id", _newId.getText());
                context.put("offset", Math.round(Math.random() *  Math.pow(10, 10)));
            } else if (sel.equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
                
            } else {
                context.put("p_id", _info.get("p_id"));
                context.put("offset", "0");
            }
            if (_info.get("p_alias").equals(_newAlias.getText())) {
                context.put("p_alias", _newAlias.getText());
            } else {
                context.put("p_alias", _newAlias.getText());
            }
            context.put("p_name", _newName.getText());
            context.put("p_build_status", _run.getSelectedItem());
            // toString needs a selection, which setModels sets to the first workspace.
            context.put("workspace_name",_workspaces.getSelectedItem().toString());
            // _runScript is added to the form only when the file has an install script; otherwise
            // it stays unchecked and SCRIPT.RUN is false.
            context.put("SCRIPT.RUN", _runScript.isSelected());
        }
    }
    
    /**
     * Fills the three combo boxes from the task's results; init must have created them first.
     */
    public void setModels() {
        Map schemaMap = new HashMap();
        schemaMap.put("SCHEMA", _username);
        
        ArrayList<String> workSpaceList1 = new ArrayList<String>();
        for(int i=0; i< _workspaceList.size();i++){
            workSpaceList1.add((String)_workspaceList.get(i).get("WORKSPACE_NAME"));
        }
        DefaultComboBoxModel w = new DefaultComboBoxModel(workSpaceList1.toArray(new String[workSpaceList1.size()]));
        // The task fails with NO_WORKSPACE on an empty workspace list, so element 0 exists
        // whenever this runs after success.
        w.setSelectedItem(w.getElementAt(0));
        _workspaces.setModel(w);
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        m.addElement("RUN_ONLY");
        m.addElement("RUN_AND_BUILD");
        _run.setModel(m);
        // Preselects the file's build status; any other value leaves RUN_ONLY, the first item,
        // selected.
        if (_info.get("p_build_status").equals("RUN_AND_BUILD"))
            _run.setSelectedIndex(1);
        m = new DefaultComboBoxModel();
        m.addElement(ApexImportArb.getString("AUTO_NEW_ID"));
        // The file's own id is offered only when checkAvail returned 0 or more; for example, with
        // _availId -1 the choices are just AUTO_NEW_ID and CUSTOM_ID.
        if (_availId >= 0) m.addElement(_info.get("p_id"));
        m.addElement(ApexImportArb.getString("CUSTOM_ID"));
        _id.setModel(m);
    }
    
    
    /**
     * Lays out one form row, bumping gridy first, so with init's starting value of 0 the first row
     * lands at y=1. The prompt goes in column 0 and the value in column 1; a String value becomes
     * a label, and anything else is added as a component. Without a third component the value
     * spans columns 1 and 2; otherwise comp takes column 2. For example, addPair(prompt,
     * _workspaces, null) puts the combo at x=1 with width 2.
     */
    public void addPair(String prompt, Object value, Component comp) {
        _gbc.gridy++;
        add(new JLabel(prompt), _gbc);
        _gbc.gridx++;
        if (comp == null) _gbc.gridwidth = 2;
        if (value instanceof String)
            add(new JLabel(value.toString()), _gbc);
        else 
            add((Component)value, _gbc);
        _gbc.gridx++;
        if (comp != null)
            add(comp, _gbc);
        _gbc.gridwidth = 1;
        _gbc.gridx = 0;
    }
    
    /**
     * Builds the form rows in display order. It must run after cleanup has set the fields from the
     * task, since it reads _info, _username and _scriptStatus.
     */
    public void init(TraversableContext c) {
        _gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 1,2,0), 0, 0);
        // workspace
        _workspaces = new JComboBox();
        addPair(ApexImportArb.getString("WORKSPACE_PROMPT"), _workspaces, null);
        addPair(ApexImportArb.getString("PARSE_AS"), _username, null);

        // Application Name/Alias
        _newName = new JTextField(_info.get("p_name"));
        // Clicking selects the whole text so a new value can be typed over it.
        _newName.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
              _newName.setSelectionStart(0);
              _newName.setSelectionEnd(_newName.getText().length());
          }  
        });
        addPair(ApexImportArb.getString("APP_NAME"), _info.get("p_name"), _newName);
        _newAlias = new JTextField(_info.get("p_alias"));
        _newAlias.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
              _newAlias.setSelectionStart(0);
              _newAlias.setSelectionEnd(_newAlias.getText().length());
          }  
        });
        addPair(ApexImportArb.getString("ALIAS_NAME"), _info.get("p_alias"), _newAlias);
        _run = new JComboBox();
        addPair(ApexImportArb.getString("RUN_OPTIONS"), _info.get("p_build_status"), _run);

        _id = new JComboBox();
        _newId = new JTextField();
        _newId.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
              _newId.setSelectionStart(0);
              _newId.setSelectionEnd(_newId.getText().length());
          }  
        });
        // The custom id field starts disabled and only the listener below enables it.
        _newId.setEnabled(false);
        addPair(ApexImportArb.getString("ID_OPTIONS"), _id, _newId);
        _newId.setEnabled(false);
        // A DESELECTED event always falls to the else branches and disables both widgets. The
        // SELECTED event for the new item then decides: only CUSTOM_ID enables the id field, and
        // only the file's own id enables the overwrite box.
        _id.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED &&
                    _id.getSelectedItem().equals(ApexImportArb.getString("CUSTOM_ID")))
                    _newId.setEnabled(true);
                else 
                    _newId.setEnabled(false);
                if (event.getStateChange() == ItemEvent.SELECTED && 
                    _id.getSelectedItem().equals(_info.get("p_id")))
                    _overwrite.setEnabled(true);
                else 
                    _overwrite.setEnabled(false);
            }
        });
        
        // defaults
        if (_forward) {
          // Defaults are created only on a forward build. On Back, the label and checkbox from the
          // earlier build are reused with their current state, and the id field starts empty.
          _overwrite = new JCheckBox(ApexImportArb.getString("OVERWRITE_ID"));
          _overwrite.setSelected(false);
          _overwrite.setEnabled(false);
          
          // A missing app name or id shows as empty text.
          String contentsStr = _info.get("APP_NAME");
          
          if (contentsStr == null) {
                contentsStr = "";
          }
          _appName = new JLabel();
          _appName.setText(contentsStr);
          String appIdStr = _info.get("p_id");
          if (appIdStr == null)
              appIdStr = "";
          _newId.setText(appIdStr);
        }
   
        
        // validateId later updates both the label text and the checkbox's enabled state on this
        // row.
        addPair(ApexImportArb.getString("CURRENT_APPLICATION"), _appName, _overwrite);
        
        // The install-script row appears only for the two statuses that mark a script in the file;
        // for any other status the checkbox is created but never shown.
        _runScript =new JCheckBox(ApexImportArb.getString("RUN_INSTALL"));
        if (_scriptStatus == ApexImporter.ScriptStatus.NONCONDITIONAL) {
            addPair(ApexImportArb.getString("INSTALL_SCRIPT"), ApexImportArb.getString("CONTAINS_INSTALL_SCRIPT"), _runScript);
        } else if (_scriptStatus == ApexImporter.ScriptStatus.CONDTIONAL) {
            addPair(ApexImportArb.getString("INSTALL_SCRIPT"), ApexImportArb.getString("CONTAINS_CONDITIONAL_INSTALL_SCRIPT"), _runScript);
        }
        
        
    }
    
    /**
     * The background task calls this on Back. The reset runs at once when already on the event
     * thread and is queued there otherwise.
     */
    public void noExceptionClearAppNameAndOverwrite() {
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                _appName.setText("");
                _overwrite.setEnabled(false);
            }
        };
        if( SwingUtilities.isEventDispatchThread()) {
            uiRunnable.run();
        } else {
            SwingUtilities.invokeLater(uiRunnable);
        }
    }
    
    /**
     * Checks whether appId can be used in the workspace and shows the result in the form: 1 shows
     * the existing application's name and enables overwrite, 0 clears the name and disables
     * overwrite, and any other code shows the ID_UNAVAIL text with overwrite disabled. Both
     * lookups run on the calling thread before any UI work, and the code is also returned.
     */
    public int validateId(Connection dbWriteConnection, Connection dbReadConnection, Long sgid, Long appId){
      
        final int avail = ApexImporter.checkAvail(dbWriteConnection, sgid, appId);
        final String appName = ApexImporter.getAppName(dbReadConnection, sgid, appId);
    
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                if (avail == 1) {
                    _appName.setText(appName);
                    _overwrite.setEnabled(true);
                } else if (avail == 0) {
                    _appName.setText("");
                    _overwrite.setEnabled(false);
                } else {
                    _appName.setText(ApexImportArb.getString("ID_UNAVAIL"));
                    _overwrite.setEnabled(false);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()){
            uiRunnable.run();
        } else {
           SwingUtilities.invokeLater(uiRunnable);  
        }
        return avail;
    }
}
