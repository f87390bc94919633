/*
 * Builds and reads the container table for the repair wizard's container-options step. On a
 * forward entry, onEntry compares the product version and the connection key (db.url plus
 * sys.user) with the previous entry to decide whether to rebuild the panel, fetch container data
 * again and re-attach its button and checkbox listeners. setupDisplayValues, an override of the
 * base panel's hook, turns each container's open mode and recorded version into one table row. On
 * a forward exit, onExit first commits any pending cell edit. repairParameterValues then turns the
 * checked rows into the "cdb.pdb.list" entry and the open and skip flags in the shared
 * "ORDS_PARAMS" map.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.RestVersionObject;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RepairWizCDBOptionsPanel extends WizBaseCDBOptionsPanel {
	
	private Logger logger = Logger.getLogger(RepairWizCDBOptionsPanel.class.getName());

	/**
	 * Connection key (db.url concatenated with sys.user) saved on each forward entry; the next
	 * forward entry compares against it to decide whether the container list must be fetched
	 * again.
	 */
	private String m_prevConnInfo = "";
	/**
	 * Set on every forward entry that finds "INSTALL_KEY_PARAMS"; true means the panel is
	 * re-initialised and the containers are retrieved again.
	 */
	private boolean m_init = false;

	/**
	 * Both listeners are kept so that a rebuild can detach the old instance before adding a new
	 * one.
	 */
	private ActionListener m_showClosedListener = null;
	private ItemListener m_includeAllListener = null;
	
    public RepairWizCDBOptionsPanel() {
        // Passes the action name "REPAIR" and the resource keys for the labels and title to the
        // base panel.
        super("REPAIR", "LABEL_LC_REPAIR", "WIZ_TITLE_CDB_REPAIR", "LABEL_UL_REPAIR");
    }

    /**
     * Adds one row per container, keyed by container name. A row gets action REPAIR and canRepair
     * only when ORDS_VERSION equals m_productVersion exactly; every other case stays SKIP.
     * Example: a READ WRITE container whose version equals m_productVersion becomes REPAIR with
     * canOpen false, while one with an older version stays SKIP.
     */
    @Override
    protected void setupDisplayValues(Map<String, Map<String, String>> m_containers,
                                      boolean reload, boolean doSilentInstall) throws Exception {
        // Any exception is logged as a warning and rethrown, so the loop stops at the failing
        // container; a missing or non-numeric CON_ID does this through parseInt's
        // NumberFormatException.
        try {
            if( m_containers != null ) {
                for(String cName : m_containers.keySet() ) {
                    Map<String, String> cData = m_containers.get(cName);
                    String openMode = cData.get("OPEN_MODE");
                    // The CON_ID will be a string number, so convert to int
                    int conID = Integer.parseInt(cData.get("CON_ID"));
                    String version = cData.get("ORDS_VERSION");
                    // Determine if repair is required.
                    String installAction = "SKIP";
                    String versionDisplay = version;

                    boolean canRepair = false;
                    boolean canOpen = false;

                    // With no open mode, both the mode and version columns show the unknown label,
                    // and the row is still added with SKIP.
                    if( openMode == null || openMode.isEmpty()) {
                        openMode = RestArb.getString("LABEL_UKNOWN");
                        versionDisplay = RestArb.getString("LABEL_UKNOWN");
                    } else {
                        // MOUNTED containers are dropped unless reload is true, so the MOUNTED
                        // branch of the switch below runs only on a reload.
                        if( openMode.equals("MOUNTED") && reload == false ) {
                            continue;
                        }						
                        switch(openMode) {
                        case "READ WRITE":
                        case "MIGRATE":
                            // An empty version shows the "none" label unless isCommonUser holds
                            // for the container; in that case the raw empty or null value stays as
                            // the display text.
                            if( version == null || version.isEmpty() ) {
                                if( isCommonUser(cName, cData) == false) {
                                    versionDisplay = RestArb.getString("LABEL_NONE");
                                }
                            } else if( version.equals("UNKNOWN")) {
                                // do nothing
                            } else if( version.equals(m_productVersion)) {
                                canRepair = true;
                                installAction = "REPAIR";
                            } else if( !InstallDBUtils.isEarlierVersion(version, m_productVersion)) {
                                // do nothing
                            }
                            break;
                        case "READ ONLY":
                            if( version == null || version.isEmpty() ) {
                                if( isCommonUser(cName, cData) == false) {
                                    versionDisplay = RestArb.getString("LABEL_NONE");
                                }
                            } else if( version.equals("UNKNOWN")) {
                                // do nothing
                            } else if( version.equals(m_productVersion)) {
                                installAction = "REPAIR";
                                canRepair = true;
                                // A read-only container with a matching version can be opened,
                                // except PDB$SEED, which is still repairable but keeps canOpen
                                // false.
                                if( !cName.equals("PDB$SEED") ) {
                                    canOpen = true;
                                }
                            } else if( !InstallDBUtils.isEarlierVersion(version, m_productVersion)) {
                                // do nothing
                            }
                            break;
                        case "MOUNTED":
                            if( version == null || version.isEmpty() ) {
                                if( isCommonUser(cName, cData) == false) {
                                    versionDisplay = RestArb.getString("LABEL_NONE");
                                }
                            } else if( version.equals("UNKNOWN")) {
                                // do nothing
                            } else if( version.equals(m_productVersion)) {
                                installAction = "REPAIR";
                                canRepair = true;
                                // A mounted container with a matching version is both repairable
                                // and openable.
                                canOpen = true;
                            } else if( !InstallDBUtils.isEarlierVersion(version, m_productVersion)) {
                                // do nothing
                            }
                            break;
                        // Any other open mode keeps SKIP and shows the unknown label in the
                        // version column.
                        default:
                            versionDisplay = RestArb.getString("LABEL_UKNOWN");
                            break;
                        }						
                    }
                    // The raw version and its display text are both stored, so later code can
                    // compare the real value while the user sees the label.
                    addRow(cName, conID, openMode, version, versionDisplay, installAction, canRepair, canOpen);
                }
            }
        } catch(Exception e) {
            this.logger.warning(e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Walks the table rows. Every checked row joins the list to process, rows whose action is
     * REPAIR are counted, and the names of containers needing a read-write open are collected. If
     * no checked row has action REPAIR, a TraversalException stops the wizard from leaving the
     * page. If the table is empty, nothing is written to params and nothing is thrown.
     * "product.version" must be present, since startsWith on null throws NullPointerException.
     */
    private void repairParameterValues(Map<String, Object> params) throws TraversalException {
        Map<String, String> messageParams = (Map<String, String>)params.get("INSTALL_KEY_PARAMS");
        List<RestVersionObject> pdbs = getTableModel().getData();
        if( pdbs != null && pdbs.size() > 0) {
            List<String> rreqPDBs = new ArrayList<String>();
            List<RestVersionObject> pdbsToUpgrade = new ArrayList<RestVersionObject>();
            int totalToUpgrade = 0;
            String versionToRepair = (String)params.get("product.version");
            // For a "3.0." version, only READ ONLY non-seed containers are listed and the
            // include-all checkbox is ignored. For other versions, MOUNTED and READ ONLY non-seed
            // containers are listed only while include-all is unchecked.
            boolean is30 = versionToRepair.startsWith("3.0.");
            for( RestVersionObject pdb : pdbs ) {
                String pdbName = pdb.getName();
                String openMode = pdb.getMode();
                String installAction = pdb.getInstallType();
                // The row's checkbox value decides whether the container is processed at all.
                boolean canOpen = pdb.isSelected();

                if( canOpen ) {
                    if( installAction.equals("REPAIR") ) {
                        totalToUpgrade++;
                    } 
                    // A checked row is passed on even when its action is SKIP; only the count
                    // depends on REPAIR.
                    pdbsToUpgrade.add(pdb);
                    if( is30 ) {
                        if( openMode.equals("READ ONLY") && !pdbName.equals("PDB$SEED")) {
                            rreqPDBs.add(pdb.getName());
                        }						
                    } else if( m_includeAllCB.isSelected() == false && (openMode.equals("MOUNTED") ||
                            (openMode.equals("READ ONLY") && !pdbName.equals("PDB$SEED")))) {
                        rreqPDBs.add(pdb.getName());
                    } 					
                }
            }
            // Example: two rows checked, both SKIP, gives a total of 0, so the warning is raised
            // with the product version in its text.
            if( totalToUpgrade == 0 ) {
                String msg = RestArb.format("WARNING_REPAIR_SCHEMA_NOT_EXIST", versionToRepair);
                throw new TraversalException(msg);
            }
            // Both keys are cleared first, so values from an earlier exit do not survive after the
            // user goes back and changes the selection.
            messageParams.remove("pdb.open.asneeded");
            messageParams.remove("pdb.open.readwrite");
            // With include-all (outside 3.0), only the as-needed flag is set and no name list is
            // written. Otherwise the collected names are joined with commas, for example PDB1 and
            // PDB2 become "PDB1,PDB2".
            if( is30 == false && m_includeAllCB.isSelected() ) {
                messageParams.put("pdb.open.asneeded", "true");
            } else if( rreqPDBs.isEmpty() == false ) {
                StringBuilder sb = new StringBuilder();
                for( int i = 0; i < rreqPDBs.size(); i++ ) {
                    if( i == 0 ) {
                        sb.append(rreqPDBs.get(i));
                    } else {
                        sb.append(",").append(rreqPDBs.get(i));
                    }
                }
                messageParams.put("pdb.open.readwrite", sb.toString() );
            }
            // The selected rows, not just their names, are handed to later steps through the
            // shared map.
            params.put("cdb.pdb.list", pdbsToUpgrade);
            this.logger.info("Total CDB repair: " + totalToUpgrade );
            // Turn on skip flags
            messageParams.put("pdb.skip.closed", "true");
            messageParams.put("pdb.skip.readonly", "true");
        }

    }

    /**
     * Only forward traversal can reload; returning to this page with Back keeps the current table
     * and selections.
     */
    @Override
    public void onEntry(TraversableContext tc) {
        tc.getWizardCallbacks().wizardEnableButtons(true, true, false);
        if( tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL ) {
            Map<String, Object> params = (Map<String, Object>)tc.get("ORDS_PARAMS");
            if( params != null && params.containsKey("INSTALL_KEY_PARAMS") ) {
                final Map<String, String> kp = (Map<String, String>)params.get("INSTALL_KEY_PARAMS");
                // The key is db.url concatenated with sys.user, so changing only the user name
                // still counts as a new connection.
                String connInfo = kp.get("db.url") + kp.get("sys.user");					
                String productVersion = (String)params.get("product.version");
                if( m_productVersion.isEmpty() || !m_productVersion.equals(productVersion) ) {
                    // Always do when version changes
                    m_init = true;
                } else if( !connInfo.equals(m_prevConnInfo) || m_containers == null || m_containers.isEmpty() ) {
                    // Just do it if the state has changed since the previous entry
                    m_init = true;
                } else {
                    m_init = false;
                }
                // Updated after the comparison above, so the next entry compares against this
                // entry's version.
                m_productVersion = (String)params.get("product.version");
                if( m_init ) {
                    // init and retrieveCdbPdbInfo run before the listeners are re-attached;
                    // retrieveCdbPdbInfo is passed false for reload.
                    init();
                    m_processDescrip.setVisible(true);
                    this.retrieveCdbPdbInfo(kp, false);
                    // The listeners from the previous rebuild are removed first, so one click
                    // runs the handler once.
                    if( m_showClosedListener != null ) {
                        m_showClosedBtn.removeActionListener(m_showClosedListener);
                    }
                    // Fetches closed containers using the key map captured at this entry, then
                    // disables the button so it cannot run again until the next rebuild.
                    m_showClosedListener = new ActionListener() {
						@Override
                        public void actionPerformed(ActionEvent e) {
                            showClosedPDBs(kp);
                            m_showClosedBtn.setEnabled(false);
                        }
                    };
                    m_showClosedBtn.addActionListener(m_showClosedListener);
                    if( m_includeAllListener != null ) {
                        m_includeAllCB.removeItemListener(m_includeAllListener);
                    }
                    // Each toggle of include-all re-runs updateProcessSelection.
                    m_includeAllListener = new ItemListener() {
						@Override
                        public void itemStateChanged(ItemEvent evt) {
                            updateProcessSelection();
                        }                	
                    };
                    m_includeAllCB.addItemListener(m_includeAllListener);

                }
                // Recorded even when nothing was reloaded, so the next comparison always uses the
                // latest connection.
                m_prevConnInfo = kp.get("db.url") + kp.get("sys.user");					
            }
        }
    }

    /**
     * Stopping the cell editor first commits a checkbox still being edited into the model, so
     * repairParameterValues sees the user's last click. A TraversalException from
     * repairParameterValues propagates and keeps the wizard on this page, and then the container
     * total is not stored.
     */
    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
        if( tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL ) {
            if( this.getTable().getCellEditor() != null ) {
                this.getTable().getCellEditor().stopCellEditing();
            } 
            Map<String, Object> params = (Map<String, Object>)tc.get("ORDS_PARAMS");
            repairParameterValues(params);
            params.put("cdb.total.containers", this.m_totalContainers);
        }
    }
    /**
     * Next from this page always leads to the summary state.
     */
    @Override
    public Object getExitTransition() {
        return RestInstallWizard.TRANSITION_FINISH;
    }
}
