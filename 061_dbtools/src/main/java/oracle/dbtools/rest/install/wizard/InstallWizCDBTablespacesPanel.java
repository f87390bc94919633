/*
 * Wizard page where the user picks default and temporary tablespaces for two groups of settings
 * when installing into an Oracle multitenant database. On forward entry it reads connection
 * details from the shared "ORDS_PARAMS" map and builds a PDB filter query from the containers
 * selected for install. It then runs a modal background task that fills the four combo boxes with
 * only those tablespace names that exist in the root container and in every PDB being checked. A
 * reload is skipped when the URL and user match the last successful load. On forward exit the four
 * selections are written back to the map, and after a fresh load a database check decides whether
 * the migration transition is offered; getExitTransition reads the install type and installer
 * captured in onExit, so onExit must run first.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.dbtools.rest.install.RestVersionObject;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

public class InstallWizCDBTablespacesPanel extends DefaultTraversablePanel {
    
    /**
     * Instance logger, used for SQL failures during loading and for the empty PDB list case.
     */
    private Logger logger = Logger.getLogger(InstallWizCDBTablespacesPanel.class.getName());
    
    /**
     * The first pair of combos feeds the "schema.tablespace.*" keys in onExit, and the second pair
     * feeds the "user.tablespace.*" keys.
     */
    private JComboBox<String> m_defTblSpace1 = new JComboBox<>();
    private JComboBox<String> m_tmpTblSpace1 = new JComboBox<>();
    private JComboBox<String> m_defTblSpace2 = new JComboBox<>();
    private JComboBox<String> m_tmpTblSpace2 = new JComboBox<>();
    private RestInstallConstants.InstallType m_installType;
    private String m_installer;
    
    /**
     * Key of the last successful load, built as url + username; onEntry compares against it to
     * skip a reload. It is set only after all queries succeed, so a failed load forces a retry
     * next time.
     */
    private String m_prevConnInfo = "";
    
    /**
     * Query that maps each container name to its tablespace names; setupPdbTablespaceQuery
     * recomputes it on each fresh load, and doWork falls back to ALL_PDB_TBS_SQL when it is null.
     */
    private String m_PdbTablespaceQuery;

    /**
     * Returns root tablespace names (con_id 1) that also appear, by name, in at least one non-root
     * container.
     */
    private static final String FILTER_CDB_ROOT_TBS_SQL =
        "select a.name from v$tablespace a where (a.con_id=1) and a.name in (select y.name from  v$containers x, v$tablespace y  where (x.con_id != 1) and (y.name in (select t.name from v$tablespace t where t.con_id=1)) and (x.con_id = y.con_id)) order by 1";
    /*
     * NOTE: the first sql statement selects CDB root tablespace names.
     *       the second sql statement selects all tablespace names that in a PDB with the associated PDB names.
     *       It is used for conditions when only the selected PDBs for install exist in CDB.
     *       the third sql statement filters the PDBs from a list of CON_IDs
     */
    private static final String ALL_PDB_TBS_SQL =
        "select x.name, y.name from  v$containers x, v$tablespace y where (x.con_id != 1) and y.name in (select t.name from v$tablespace t where t.con_id=1) and (x.con_id = y.con_id) order by 1, 2";
    /**
     * "##REPLACE##" is swapped for a comma-separated con_id list, e.g. "3,5", by
     * setupPdbTablespaceQuery.
     */
    private static final String FILTER_PDBS_TBS_SQL =
        "select x.name, y.name from  v$containers x, v$tablespace y where (x.con_id in (##REPLACE##)) and y.name in (select t.name from v$tablespace t where t.con_id=1) and (x.con_id = y.con_id) order by 1, 2";
        
    /**
     * Preselection values for the first pair of combos; onEntry overwrites them from stored
     * parameters on a fresh load, so a user's earlier choice is preselected again.
     */
    private String m_defValue_defTbs1 = "SYSAUX";
    private String m_defValue_tmpTbs1 = "TEMP";                                     

    /**
     * Preselection values for the second pair, filled from the "user.tablespace.*" parameters in
     * the same way.
     */
    private String m_defValue_defTbs2 = "SYSAUX";
    private String m_defValue_tmpTbs2 = "TEMP";   

    /**
     * Result of the database check in onExit; getExitTransition uses it to choose the migrate
     * transition. It keeps its old value when onExit skips the check because no reload happened.
     */
    private boolean m_canMigrateAPEXRest;
    
    /**
     * True only when the last onEntry started a reload; onExit runs the migration check only in
     * that case.
     */
    private boolean m_init;

    
    public InstallWizCDBTablespacesPanel() {
        super();
        // The combos are seeded here with their single default value, so the page shows something
        // before the background load replaces the models.
        buildPanel();
    }
    
    private void buildPanel() {
        
        setLayout(new GridBagLayout());

        // One-item models make the defaults visible and selected until initTablespace installs the
        // filtered lists.
        m_defTblSpace1.setModel(new DefaultComboBoxModel<String>(new String[] {m_defValue_defTbs1}));
        m_tmpTblSpace1.setModel(new DefaultComboBoxModel<String>(new String[] {m_defValue_tmpTbs1}));
        m_defTblSpace2.setModel(new DefaultComboBoxModel<String>(new String[] {m_defValue_defTbs2}));
        m_tmpTblSpace2.setModel(new DefaultComboBoxModel<String>(new String[] {m_defValue_tmpTbs2}));

        

        JLabel lblDefTbs1 = new JLabel();
        JLabel lblTmpTbs1 = new JLabel();       
        JLabel lblDefTbs2 = new JLabel();
        JLabel lblTmpTbs2 = new JLabel();
        // resLabel links each label to its combo, so the label's mnemonic moves focus to the
        // matching combo.
        ResourceUtils.resLabel(lblDefTbs1, m_defTblSpace1, RestArb.getString("DEFAULT_TABLESPACE"));
        ResourceUtils.resLabel(lblTmpTbs1, m_tmpTblSpace1, RestArb.getString("TEMP_TABLESPACE"));        
        ResourceUtils.resLabel(lblDefTbs2, m_defTblSpace2, RestArb.getString("DEFAULT_TABLESPACE"));
        ResourceUtils.resLabel(lblTmpTbs2, m_tmpTblSpace2, RestArb.getString("TEMP_TABLESPACE"));                

        // Read-only, transparent, non-focusable text panes act as wrapping labels; this first one
        // is drawn bold by adding Font.BOLD to its current style.
        JTextPane textPane0 = new JTextPane();
        textPane0.setText(RestArb.getString("WIZ_NOT_EXIST_SCHEMA_DESCRIP"));
        textPane0.setEditable(false);
        textPane0.setOpaque(false);
        textPane0.setRequestFocusEnabled(false);
        textPane0.setFocusable(false);
        Font fontItalic0 = textPane0.getFont();
        textPane0.setFont(fontItalic0.deriveFont(fontItalic0.getStyle() | Font.BOLD, fontItalic0.getSize()));

        JTextPane textPane00 = new JTextPane();
        textPane00.setText(RestArb.getString("WIZ_CREATE_SCHEMA_DESCRIP"));
        textPane00.setEditable(false);
        textPane00.setOpaque(false);
        textPane00.setRequestFocusEnabled(false);
        textPane00.setFocusable(false);
                                        
        JTextPane textPane1 = new JTextPane();
        // The section text is formatted from a shared template, filled with the metadata wording
        // here and with the user wording in the second section.
        textPane1.setText(RestArb.format("WIZ_SELECT_TBS", RestArb.getString("WIZ_TBS_METADATA")));
        textPane1.setEditable(false);
        textPane1.setOpaque(false);
        textPane1.setRequestFocusEnabled(false);
        textPane1.setFocusable(false);

        // i is the running grid row inside the first section: description, then the default and
        // temporary rows.
        int i = 0;
        JPanel p2 = GBC.createPanel();
        p2.add(textPane1, GBC.gbc(0,
                                  i,
                                  2,
                                  1,
                                  GBC.Inset.FIRST_LINE_START_COMP,
                                  GBC.Fill.X,
                                  GBC.Spring.X));

        i++;
        p2.add(lblDefTbs1, GBC.gbc(0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p2.add(m_defTblSpace1, GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));


        i++;
        p2.add(lblTmpTbs1, GBC.gbc(0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p2.add(m_tmpTblSpace1, GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));

        // The horizontal spring in column 2 and the vertical spring in the last row absorb extra
        // space, so label and combo keep their preferred sizes and stay top-left.
        GBC.addHSpring(p2, 2);
        
        i++;
        GBC.addVSpring(p2, i);        

        JPanel tbsPanel1 = GBC.createTitledSubPanel(RestArb.getString("TABLESPACE"), p2);

        JTextPane textPane2 = new JTextPane();
        textPane2.setText(RestArb.format("WIZ_SELECT_TBS", RestArb.getString("WIZ_TBS_USER")));
        textPane2.setEditable(false);
        textPane2.setOpaque(false);
        textPane2.setRequestFocusEnabled(false);
        textPane2.setFocusable(false);

        // j tracks the rows of the second section in the same way.
        int j = 0;
        JPanel p3 = GBC.createPanel();
        p3.add(textPane2, GBC.gbc(0,
                                  j,
                                  2,
                                  1,
                                  GBC.Inset.FIRST_LINE_START_COMP,
                                  GBC.Fill.X,
                                  GBC.Spring.X));

        j++;
        p3.add(lblDefTbs2, GBC.gbc(0, j, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p3.add(m_defTblSpace2, GBC.gbc(1, j, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));


        j++;
        p3.add(lblTmpTbs2, GBC.gbc(0, j, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p3.add(m_tmpTblSpace2, GBC.gbc(1, j, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));

        GBC.addHSpring(p3, 2);
        
        j++;
        GBC.addVSpring(p3, j);        

        JPanel tbsPanel2 = GBC.createTitledSubPanel(RestArb.getString("TABLESPACE"), p3);

        // n tracks the rows of the page itself: two description panes, the two titled sections,
        // then a vertical spring.
        int n=0;
        add(textPane0,
            GBC.gbc(0, n, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

        n++;
        add(textPane00,
            GBC.gbc(0, n, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

        n++;
        add(tbsPanel1,
            GBC.gbc(0, n, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
        n++;
        add(tbsPanel2,
            GBC.gbc(0, n, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

        n++;
        GBC.addVSpring(this, n);

    }

    /**
     * Connects with the SYS credentials, queries all tablespaces, temp tablespaces, shared root
     * names and per-PDB names, filters them, and installs the results in the combos on the event
     * thread. A null tnsDir leaves the "oracle.net.tns_admin" system property untouched.
     */
    private void initTablespace(final String url, final String username, final String password, final String tnsDir) {
        // The wait cursor is shown just before the task is queued and hidden by every listener
        // outcome (cancelled, failed or finished).
        final WaitCursor wc = new WaitCursor(this);
        
        RaptorTask raptorTask =
            new RaptorTask<Void>(RestArb.getString("LOAD_TABLESPACES"), true,
                                 IRaptorTaskRunMode.MODAL) {

                // Runs inside RaptorTaskManager as a modal task, so Swing components are updated
                // only through invokeLater below.
                protected Void doWork() throws TaskException {
                    try {
                        if(m_PdbTablespaceQuery == null){
                            m_PdbTablespaceQuery = ALL_PDB_TBS_SQL;
                        }
                        String user = username;
                        String pw = password;
                        // The connection user is made SYSDBA by appending " AS SYSDBA", unless it
                        // is SYSTEM or already carries that suffix, in any letter case.
                        if (!user.toUpperCase().equals("SYSTEM") && !user.toUpperCase().contains(" AS SYSDBA")) {
                            user += " AS SYSDBA";
                        }
                        // A password starting with "@" is passed through Passwords.comingIn with
                        // the "@" removed; any other password is used as given.
                        if (pw != null && password.startsWith("@")) {
                            String passOFile = pw.substring(1);
                            pw = Passwords.comingIn(passOFile);
                        }
                        String prevTnsAdmin = null;
                        String _tnsDirectory = tnsDir;
                        if (!InstallUtils.nullOrEmpty(_tnsDirectory)) {
                            // The previous tns_admin value is kept so the finally block can
                            // restore it or clear it after the connection attempt.
                            prevTnsAdmin = System.getProperty("oracle.net.tns_admin");
                            if (InstallUtils.nullOrEmpty(prevTnsAdmin) || 
                                !_tnsDirectory.equalsIgnoreCase(prevTnsAdmin)) {
                                // if no tns.administrator system property is set, or the tns_admin directory is not the same as the current 
                                // tns_admin system property, set the tns_admin system property to the tns_admin directory the user specified.
                                System.setProperty("oracle.net.tns_admin", _tnsDirectory);
                            }
                        }
                        Connection conn = null;
                        try{
                            conn = DriverManager.getConnection(url, user, pw);
                            
                            // Four queries on one connection: all tablespaces, distinct temp-file
                            // tablespaces, root names shared with PDBs, and the per-PDB map. The
                            // two candidate lists are then narrowed by the same filter.
                            final List<String> defTblSpcNameList = getTablespaceNames(conn, "select tablespace_name from dba_tablespaces order by 1");
                            final List<String> tmpTblSpcNameList = getTablespaceNames(conn, "select distinct(tablespace_name) from dba_temp_files order by 1");
                            final List<String> tablespaceNames2 = getTablespaceNames(conn, FILTER_CDB_ROOT_TBS_SQL);
                            final Map<String, List<String>> pdbTablespaceNamesExistInCdb = getPDBTablespaceNamesExistInCdb(conn, 
                                                                                                                          m_PdbTablespaceQuery);
                            final List<String> filteredDefTbsNameList = getFilteredTablespaceNames(defTblSpcNameList, tablespaceNames2, pdbTablespaceNamesExistInCdb);
                            final List<String> filteredTempTbsNameList = getFilteredTablespaceNames(tmpTblSpcNameList, tablespaceNames2, pdbTablespaceNamesExistInCdb);

                            // Recorded before the combos are updated but only after every query
                            // has succeeded, so onEntry will not reload for the same URL and user.
                            m_prevConnInfo = url + username;
                            
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Copies the filtered lists into arrays for new combo models;
                                    // an empty filtered list leaves the combo empty, and its
                                    // selected item null, which onExit then stores.
                                    String[] defTblSpcNames = new String[filteredDefTbsNameList.size()];
                                    filteredDefTbsNameList.toArray(defTblSpcNames);
                                    String[] tmpTblSpcNames = new String[filteredTempTbsNameList.size()];
                                    filteredTempTbsNameList.toArray(tmpTblSpcNames);
                                    m_defTblSpace1.setModel(new DefaultComboBoxModel<String>(defTblSpcNames));
                                    // The preset is selected only if the unfiltered query result
                                    // contains it; otherwise the model's own first-item selection
                                    // stays.
                                    if (defTblSpcNameList.contains(m_defValue_defTbs1)) {
                                        m_defTblSpace1.setSelectedItem(m_defValue_defTbs1);
                                    }
                                    m_tmpTblSpace1.setModel(new DefaultComboBoxModel<String>(tmpTblSpcNames));
                                    if (tmpTblSpcNameList.contains(m_defValue_tmpTbs1)) {
                                        m_tmpTblSpace1.setSelectedItem(m_defValue_tmpTbs1);
                                    }
                                    m_defTblSpace2.setModel(new DefaultComboBoxModel<String>(defTblSpcNames));
                                    if (defTblSpcNameList.contains(m_defValue_defTbs2)) {
                                        m_defTblSpace2.setSelectedItem(m_defValue_defTbs2);
                                    }                                    
                                    m_tmpTblSpace2.setModel(new DefaultComboBoxModel<String>(tmpTblSpcNames));
                                    if (tmpTblSpcNameList.contains(m_defValue_tmpTbs2)) {
                                        m_tmpTblSpace2.setSelectedItem(m_defValue_tmpTbs2);
                                    }
                                    // validate and repaint make the new combo widths and contents
                                    // take effect on the panel.
                                    InstallWizCDBTablespacesPanel.this.validate();
                                    InstallWizCDBTablespacesPanel.this.repaint();
                                }
                            });
                        } catch (SQLException sqe) {
                            // The SQL error is logged and rethrown; the outer catch wraps it in a
                            // TaskException, which reaches the taskFailed listener.
                            logger.warning(sqe.getMessage());
                            throw sqe;
                        } finally {
                            try {
                            // Errors from closing the connection are swallowed, so they cannot
                            // replace the query result or exception.
                            if (conn != null){
                                conn.close();
                            }
                            } catch(Exception e){
                                
                            }
                            
                            // Undo the temporary tns_admin change: clear it if none was set
                            // before, or restore the old value if it differed. When the values
                            // were equal, nothing was changed and nothing is restored.
                            if (!InstallUtils.nullOrEmpty(_tnsDirectory)) {
                                // set back to the original tns_admin system property or clear the system property:
                                if (InstallUtils.nullOrEmpty(prevTnsAdmin)) {
                                    System.clearProperty("oracle.net.tns_admin");
                                } else if (!_tnsDirectory.equalsIgnoreCase(prevTnsAdmin)) {
                                    System.setProperty("oracle.net.tns_admin", prevTnsAdmin);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Every failure, including the rethrown SQLException, leaves the task as a
                        // TaskException.
                        throw new TaskException(ex);
                    }
                    return null;
                }
            };

        // The listener only routes errors and restores the cursor; loaded data reaches the combos
        // through the invokeLater inside doWork.
        raptorTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskCancelled(RaptorTaskEvent raptorTaskEvent) {
                    cleanup();
                }

                public void taskFailed(RaptorTaskEvent raptorTaskEvent) {
                    Throwable ex = raptorTaskEvent.getThrowable();
                    // Walks down the chain of DBException causes to the first cause that is not a
                    // DBException, stopping early when a cause is null or not an Exception, so the
                    // handler shows the underlying error.
                    while (ex instanceof DBException) {
                        Throwable cause = ex.getCause();
                        if (cause instanceof Exception) {
                            ex = cause;
                        } else {
                            break;
                        }
                    }
                    
                    ExceptionHandler.handleException((Exception)ex);
                    cleanup();                
                }

                public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
                    cleanup();
                }

                private void cleanup() {
                    // Hides the wait cursor on the event thread, since task events may arrive on a
                    // worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            wc.hide();
                        }
                    });
                }
            });
        
        wc.show();
        // The task is modal, so the user cannot act on the page while tablespaces load.
        RaptorTaskManager.getInstance().addTask(raptorTask);
    }

    /**
     * Keeps the names from tblSpcNameList that are in cdbTablespaceNames and in the list of every
     * container in the map. Example: list [SYSAUX, TEMP, USERS], root names [SYSAUX, USERS], map
     * {P1:[SYSAUX, USERS], P2:[SYSAUX]} gives counts SYSAUX=2, USERS=1 against pdbCount 2, so the
     * result is [SYSAUX]. An empty map gives pdbCount 0, and every name found in the root names is
     * kept.
     */
    private List<String> getFilteredTablespaceNames(final List<String> tblSpcNameList, 
                                                    final List<String> cdbTablespaceNames, 
                                                    final Map<String, List<String>> pdbTablespaceNamesExistInCdb) {
        List<String> filteredTblSpcNames = new ArrayList<>();
        // Counts, per candidate name, how many containers hold it; LinkedHashMap keeps the input
        // order while the counts are checked.
        Map<String, Integer> tblSpcNameCountInCdb = new LinkedHashMap<>();
        int pdbCount = pdbTablespaceNamesExistInCdb.size();
        for (String tblSpcName : tblSpcNameList) {
            if (cdbTablespaceNames.contains(tblSpcName)) {
                // in cdb root
                filteredTblSpcNames.add(tblSpcName);
                tblSpcNameCountInCdb.put(tblSpcName, 0);
            }
        }
        for (String schemaName : pdbTablespaceNamesExistInCdb.keySet()) {
            List<String> names = pdbTablespaceNamesExistInCdb.get(schemaName);
            for (String tblSpcName : filteredTblSpcNames) {
                if (names.contains(tblSpcName)) {
                    tblSpcNameCountInCdb.put(tblSpcName, tblSpcNameCountInCdb.get(tblSpcName) + 1);
                }
            }
        }
        Set<String> cdbTblSpcNameList = tblSpcNameCountInCdb.keySet();
        for (String tblSpcName : cdbTblSpcNameList) {
            Integer count = tblSpcNameCountInCdb.get(tblSpcName);
            // count unboxes to int here, so this is a numeric comparison; any name missing from at
            // least one container is removed.
            if (count != pdbCount) {
                filteredTblSpcNames.remove(tblSpcName);
            }
        }
        return filteredTblSpcNames;
    }

    /**
     * Delegates to InstallDBUtils.getNames, which returns the names produced by the given SQL on
     * the open connection.
     */
    private List<String> getTablespaceNames(final Connection conn, final String sql) {
        return InstallDBUtils.getNames(conn, sql);
    }
    
    
    /**
     * The map is consumed with the container name as the key and that container's tablespace names
     * as the value, matching the two columns of the PDB queries.
     */
    private Map<String, List<String>> getPDBTablespaceNamesExistInCdb(final Connection conn, final String sql) {
        return InstallDBUtils.getPdbsTablespaces(conn, sql);
    }

    private void validateValues() throws TraversalException {
    }
    
    @SuppressWarnings("unchecked")
    private void setupPdbTablespaceQuery(final Map<String, Object> ordsParameters) {
        int totalContainers = ((Integer)ordsParameters.get("cdb.total.containers")).intValue();
        // Reset first so a filter left from an earlier entry does not survive a change of
        // selection.
        m_PdbTablespaceQuery = null;
        final List<RestVersionObject> installVerList = (List<RestVersionObject>)ordsParameters.get("cdb.pdb.list");
        if(installVerList == null || installVerList.isEmpty()){
            logger.fine("installVerList is empty");
        }else{
            List<Integer> installPdbConIdList = new ArrayList<>();
            for(RestVersionObject rvo:installVerList){
                if(rvo.isSelected() && rvo.getInstallType().equals("INSTALL")){
                    // add pdb con_id
                    installPdbConIdList.add(rvo.getConId());
                }
            }
            // With no PDB selected for INSTALL, m_PdbTablespaceQuery stays null, so all PDBs
            // are checked.
            if(installPdbConIdList.isEmpty()){
                // nothing to do. 
            }else if(installPdbConIdList.size() == totalContainers){
                    m_PdbTablespaceQuery = ALL_PDB_TBS_SQL;
            } else if(installPdbConIdList.size() < 25){
                // Joins the con_ids with commas, e.g. [3, 5] becomes "3,5", giving "x.con_id in
                // (3,5)" after the replace.
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<installPdbConIdList.size(); i++){
                    if(i==0){
                        sb.append(installPdbConIdList.get(i));
                    } else{
                        sb.append(",").append(installPdbConIdList.get(i));
                    }
                }
                final String conIdStr = sb.toString();
                m_PdbTablespaceQuery = FILTER_PDBS_TBS_SQL;
                m_PdbTablespaceQuery = m_PdbTablespaceQuery.replace("##REPLACE##", conIdStr);
            }else{
                // by default, nothing to do here.
            } 
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onEntry(TraversableContext ctx) {
        ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        if (ctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL){   
            Map<String, Object> params = (Map<String, Object>)ctx.get("ORDS_PARAMS");
            Map<String, Object> ordsKeyParams = (Map<String, Object>)params.get("INSTALL_KEY_PARAMS");
            String url = (String)ordsKeyParams.get("db.url");
            String username = (String)ordsKeyParams.get("sys.user");
            String password = (String)ordsKeyParams.get("sys.password");
            // A match with the last successful load keeps the current lists and the user's
            // selections, and clears m_init so onExit skips the database check.
            if ((url + username).equals(m_prevConnInfo) && m_defTblSpace1.getModel() != null && 
                m_defTblSpace1.getModel().getSize() > 0) {
                m_init = false;
                return;
            } 
            m_init = true;
           
            // Presets are read only on a fresh load, so values already stored in the parameters
            // are preselected again after a reload.
            if(ordsKeyParams.get("schema.tablespace.default") != null){
                m_defValue_defTbs1 = (String)ordsKeyParams.get("schema.tablespace.default");
            }
            if(ordsKeyParams.get("schema.tablespace.temp") != null){
                m_defValue_tmpTbs1 = (String)ordsKeyParams.get("schema.tablespace.temp");
            }
            if(ordsKeyParams.get("user.tablespace.default") != null){
                m_defValue_defTbs2 = (String)ordsKeyParams.get("user.tablespace.default");
            }
            if(ordsKeyParams.get("user.tablespace.temp") != null){
                m_defValue_tmpTbs2 = (String)ordsKeyParams.get("user.tablespace.temp");
            }
            
            // Must run before initTablespace, because doWork reads m_PdbTablespaceQuery.
            setupPdbTablespaceQuery(params);
            
            String tnsDirectory = null;
            // A TNS directory is passed on only for the "tns" connection type with a non-empty
            // directory; otherwise null leaves tns_admin as it is.
            if ("tns".equals(ordsKeyParams.get("db.connectionType")) &&
                    !InstallUtils.nullOrEmpty((String)ordsKeyParams.get("db.tnsDirectory"))) {
                    tnsDirectory = (String)ordsKeyParams.get("db.tnsDirectory");
            }
        initTablespace(url, username, password, tnsDirectory);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onExit(TraversableContext ctx) throws TraversalException {
        if (ctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL){
            validateValues();
            Map<String, Object> params = (Map<String, Object>)ctx.get("ORDS_PARAMS");
            m_installType = (RestInstallConstants.InstallType)params.get("config.status");
            Map<String, Object> ordsKeyParams = (Map<String, Object>)params.get("INSTALL_KEY_PARAMS");
            m_installer = (String)ordsKeyParams.get("installer");
            ordsKeyParams.put("schema.tablespace.default", (String)m_defTblSpace1.getSelectedItem());
            ordsKeyParams.put("schema.tablespace.temp", (String)m_tmpTblSpace1.getSelectedItem());
            ordsKeyParams.put("user.tablespace.default", (String)m_defTblSpace2.getSelectedItem());
            ordsKeyParams.put("user.tablespace.temp", (String)m_tmpTblSpace2.getSelectedItem());

            // The migration check opens its own database calls, so it runs only after a fresh
            // load; otherwise the earlier m_canMigrateAPEXRest result is kept.
            if (m_init) {
                m_canMigrateAPEXRest = false;
                // The check applies only to the "install" installer with MIGRATE_V2 or
                // VERIFY_SCHEMA; every other case leaves m_canMigrateAPEXRest false.
                if (m_installer.equals("install") && 
                    (m_installType == RestInstallConstants.InstallType.MIGRATE_V2 || m_installType == RestInstallConstants.InstallType.VERIFY_SCHEMA)) {
                    String tnsDirectory = null;
                    if ("tns".equals(ordsKeyParams.get("db.connectionType")) &&
                            !InstallUtils.nullOrEmpty((String)ordsKeyParams.get("db.tnsDirectory"))) {
                        tnsDirectory = (String)ordsKeyParams.get("db.tnsDirectory");
                    }
                    String productVersionStr = (String)params.get("product.version");

                    m_canMigrateAPEXRest = 
                            InstallDBUtils.canMigrateAPEXRest((String)ordsKeyParams.get("db.url"), 
                                                              tnsDirectory,
                                                              InstallDBUtils.getDBAUsername((String)ordsKeyParams.get("sys.user")),
                                                              (String)ordsKeyParams.get("sys.password"),
                                                              productVersionStr);
                    // The version is looked up only when migration is possible, and "apex.version"
                    // is set only when a version was found.
                    if (m_canMigrateAPEXRest) {
                        String version = InstallDBUtils.getAPEXVersion((String)ordsKeyParams.get("db.url"),
                                                                       InstallDBUtils.getDBAUsername((String)ordsKeyParams.get("sys.user")),
                                                                       productVersionStr);
                        if (version != null) {
                            params.put("apex.version", version);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object getExitTransition() {
        switch (m_installType) {
            case REQUIRES_CONFIG:
                return "Transition.PLSQLGateway";
            case MIGRATE_V2:
                if(m_installer.equals("install") && m_canMigrateAPEXRest) {
                    return "Transition.Migrate";
                }
                return "Transition.Standalone";
            case VERIFY_SCHEMA:
                if(m_installer.equals("install") && m_canMigrateAPEXRest) {
                    return "Transition.Migrate";
                }
                return "Transition.Standalone";
            default:
                return "Transition.Standalone";
        }
    }
    
}
