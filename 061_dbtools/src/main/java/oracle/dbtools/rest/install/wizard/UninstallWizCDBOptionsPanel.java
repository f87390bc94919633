/*
 * Shows a CDB's containers for an ORDS uninstall and turns the user's selections into uninstall
 * parameters. On forward entry it reloads container data only when the product version or the
 * connection (db.url plus sys.user) has changed, or when nothing is cached. setupDisplayValues
 * adds one table row per container and decides from its open mode whether the row is selectable or
 * enabled. On forward exit it commits any pending cell edit. It then writes the selected rows and
 * the PDB opening options into ORDS_PARAMS and its INSTALL_KEY_PARAMS map.
 */
package oracle.dbtools.rest.install.wizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.RestVersionObject;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Wizard panel for restinstall: Uninstall CDB options.
 *
 */
public class UninstallWizCDBOptionsPanel extends WizBaseCDBOptionsPanel {

    private Logger logger = Logger.getLogger(UninstallWizCDBOptionsPanel.class.getName());

	/**
	 * Holds db.url concatenated with sys.user from the last forward entry that had key parameters;
	 * onEntry compares against it to decide whether to reload.
	 */
	private String m_prevConnInfo = "";
	private boolean m_init;

    public UninstallWizCDBOptionsPanel()  {
		super("UNINSTALL", "LABEL_LC_UNINSTALL", "WIZ_TITLE_CDB_UNINSTALL", "LABEL_UL_UNINSTALL");
    }
    
    /**
     * Each container's map must supply CON_ID as an integer string; OPEN_MODE and ORDS_VERSION may
     * be missing.
     */
    @Override
    protected void setupDisplayValues(Map<String, Map<String, String>> containers, boolean showMountedDB, boolean hide) throws Exception {

		String containerName;
		String openMode;
		String version;
		String versionDescrip;
		String versionLabel;
		String installType;
		boolean selectable;
		boolean enabled;
		int conId;
		
    	try {
    		if(containers != null) {

    			Iterator<String> keys = containers.keySet().iterator();
    			while(keys.hasNext()) {

    				containerName = keys.next();
    				
    				Map<String, String> rows = containers.get(containerName);

    				openMode = rows.get("OPEN_MODE");
    				// A null or non-numeric CON_ID throws here, and the catch below logs it and
    				// rethrows, so the remaining containers get no rows.
    				conId = Integer.parseInt(rows.get("CON_ID"));
    				version = rows.get("ORDS_VERSION");
    				selectable = false;
    				enabled = false;
    				versionLabel = version;
    				versionDescrip = version;
    				installType = "UNINSTALL";

    				if(openMode != null && !openMode.isEmpty()) {

    					// Mounted containers are left out entirely unless showMountedDB is set;
    					// when they are shown, the hide flag decides whether they are enabled.
    					if(openMode.equals("MOUNTED") && !showMountedDB) {
    						continue;
    					}
    					
    					// Examples: "READ WRITE" gives selectable=true, enabled=false; "READ ONLY"
    					// for PDB1 gives enabled=true, not selectable; "READ ONLY" for PDB$SEED
    					// gives selectable=true.
    					switch (openMode) {

    					// Display OK
    					case "READ WRITE":
    					case "MIGRATE":
    						selectable = true;
    						break;

    			        // Read-only: only the seed database is selectable
    					case "READ ONLY":
    						if (containerName.equals("PDB$SEED")) {
    							selectable = true;
    							break;
    						}
    						enabled = true;
    						break;

    					case "MOUNTED":
    						if (!hide) {
    							enabled = true;
    						}
    						break;

    					// Unknown
    					default:
    						// Any other non-empty mode keeps its own text as openMode but shows an
    						// unknown version label.
    						versionLabel = RestArb.getString("LABEL_UKNOWN");
    						break;
    					}
    					// ORDS version is not available
    					if(version == null || version.isEmpty()) {

    						// An empty version clears the label, and this overrides the unknown
    						// label set by the default case.
    						versionLabel = "";
    					}
    				}
    				// Open mode is unknown or not available
    				else {

    					// Unknown
    					openMode = RestArb.getString("LABEL_UKNOWN");
    					// versionDescrip still holds the raw ORDS_VERSION, so only the display
    					// label is replaced.
    					versionLabel = RestArb.getString("LABEL_UKNOWN");
    				}
    				
					// Add row
    				addRow(containerName, conId, openMode, versionDescrip, versionLabel, installType, selectable, enabled);
    			}
    		}
    		else {    			
    			logger.warning(this.getClass().getName() + " - the container information is null.");
    		}
		} catch (Exception e) {

			logger.warning(this.getClass().getName() + e.getLocalizedMessage());
			// The exception is logged and rethrown, so the caller still sees the failure.
			throw e;
		}
    }

	/*
	 * Update install parameter map
	 */
	private void uninstallParameterValues(@SuppressWarnings("unchecked") Map<String, Object> params) {

		@SuppressWarnings("unchecked")
		Map<String,String> keyParams = (Map<String,String>) params.get("INSTALL_KEY_PARAMS");
		// A null or empty table leaves params and keyParams untouched.
		String pdbList = "";
		String mode;
		String prodVersion;

		boolean pre31Uninstall;
		List<RestVersionObject> allPDBs = getTableModel().getData();

		if(allPDBs != null && allPDBs.size() > 0) {
			
			pdbList = "";
			List<String> pdbNames = new ArrayList<String>();
			List<RestVersionObject> cdbData = new ArrayList<RestVersionObject>();
			String cdbName;

			int totalCDBsUninstall = 0;
			
			prodVersion = (String) params.get("product.version");

			// For versions starting with "3.0.", only read-only non-seed PDBs are listed, and the
			// include-all checkbox is ignored.
			pre31Uninstall = prodVersion.startsWith("3.0.");

			for(RestVersionObject cdbInfo : allPDBs) {
				
				cdbName = cdbInfo.getName();
				mode = cdbInfo.getMode();
				String installType = cdbInfo.getInstallType();
				
				if(cdbInfo.isSelected()) {
					
					if(installType.equals("UNINSTALL")) {
						// This count only feeds the log line below.
						totalCDBsUninstall++;
					}
					
					cdbData.add(cdbInfo);
					
					if(pre31Uninstall) {
						if (mode.equals("READ ONLY") && !cdbName.equals("PDB$SEED")) {
							pdbNames.add(cdbInfo.getName());
						}
						// For 3.0 versions, this skips the checkbox branch for every selected row.
						continue;
					}
					else if(!m_includeAllCB.isSelected())  {
						// Example: when include-all is unchecked, selected rows PDB1 (MOUNTED),
						// PDB2 (READ ONLY) and PDB$SEED (READ ONLY) list PDB1 and PDB2.
						if(mode.equals("MOUNTED") || (mode.equals("READ ONLY") && !cdbName.equals("PDB$SEED"))) {
							pdbNames.add(cdbInfo.getName()); 
						}
					}
				}
			}

			// Both opening keys are cleared first, so choices from an earlier exit don't survive
			// when the new selection sets neither.
			keyParams.remove("pdb.open.asneeded");
			keyParams.remove("pdb.open.readwrite");
			// Include-all sets only pdb.open.asneeded and never writes a pdb.open.readwrite list.
			if(!pre31Uninstall && m_includeAllCB.isSelected()) {
				keyParams.put("pdb.open.asneeded", "true"); 

			} else if (!pdbNames.isEmpty()) {

				// The names are joined with commas, e.g. [PDB1, PDB2] becomes "PDB1,PDB2".
				for (int i = 0; i < pdbNames.size(); i++) {
					if (i == 0) {
						pdbList += pdbNames.get(i);
					} 
					else {
						pdbList += "," + pdbNames.get(i);
					}
				}
				keyParams.put("pdb.open.readwrite", pdbList);
			}
			// This stores every selected row, not just those named in the open list.
			params.put("cdb.pdb.list", cdbData);
			logger.info("Total CDB uinstall: " + totalCDBsUninstall);
			// These skip flags are set whenever the table has rows, whatever was selected.
			keyParams.put("pdb.skip.closed","true");
			keyParams.put("pdb.skip.readonly","true");
		}				
	}
    
    /**
     * Event handler for when the wizard panel is first initialized and made displayed to the end-user.
     * @param context - the Wizard transfer data.
     */
    @Override
	public void onEntry(TraversableContext context) {

		// The buttons are set on every entry, including backward returns.
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);
		
		// Going backward keeps the current table and the cached comparison values.
		if(context.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
			// Only act on forward traversal
			return;
		}
    	
		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) context.get("ORDS_PARAMS");
		
    	if(params != null && params.containsKey("INSTALL_KEY_PARAMS")) {
    		
    		@SuppressWarnings("unchecked")
			Map<String, String> keyParams = (Map<String, String>) params.get("INSTALL_KEY_PARAMS");

    		String connInfo = keyParams.get("db.url") + keyParams.get("sys.user");
    		
			String prodVersion = (String) params.get("product.version");

    		// Reload when the stored version is empty or differs; otherwise keep the data only if
    		// the connection matches and containers are cached.
    		if(m_productVersion.isEmpty() || !m_productVersion.equals(prodVersion)) {
    			m_init = true;
    		}
    		else if(connInfo.equals(m_prevConnInfo) && (m_containers != null && !m_containers.isEmpty())) {
    			m_init = false;
    		}
    		else {
    			m_init = true;
    		}

    		m_productVersion = (String) params.get("product.version");

    		if(m_init) {
    			init();
    			m_processDescrip.setVisible(true);
    			// The cached table is rebuilt for the current connection in keyParams.
    			retrieveCdbPdbInfo(keyParams, true);
    		}
    		// This is updated only when INSTALL_KEY_PARAMS is present, so entries without it keep
    		// the older value.
    		m_prevConnInfo = keyParams.get("db.url") + keyParams.get("sys.user");
    	}
	}

    /**
     * Event handler which informed the wizard panel that the panel has exited and the data contained within the wizard panel needs to be saved
     * or dropped.
     * @param context - the Wizard transfer data.
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException {

        if(context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
        	// Stopping the editor commits a pending checkbox edit into the table model before the
        	// selections are read.
        	if(getTable().getCellEditor() != null) {
        		getTable().getCellEditor().stopCellEditing();
        	}
    		@SuppressWarnings("unchecked")
    		Map<String, Object> params = (Map<String, Object>) context.get("ORDS_PARAMS");
        	uninstallParameterValues(params);
        	params.put("cdb.total.containers", m_totalContainers);
        }
    }
        
    /**
     * getExitTransition - the transition state which the main finite state machine of the wizard will utilized to proceed to the next panel.
     * 
     * @return the transition event which the FSM will utilized to proceed to the next panel.
     */
    @Override
    public Object getExitTransition()  {
        // The panel always exits to the summary state.
        return "Transition.Finish";
    }
}
