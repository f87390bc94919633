/*
 * Drives the wizard page that chooses which containers of a multitenant database get the REST
 * schema installed or upgraded. On forward entry, onEntry compares the product version and
 * connection with the previous visit to decide whether to rebuild the container table, and
 * re-registers listeners when it does. setupDisplayValues turns each container's open mode and
 * recorded version into a table row with an action and enabled/selected flags. On forward exit,
 * installUpgradeParameterValues writes the chosen containers and PDB-opening options into the
 * shared ORDS_PARAMS map. getExitTransition then picks the next page from m_installer,
 * m_tablespaceRequired and m_installType, which onEntry and onExit set beforehand.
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
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.dbtools.rest.install.RestVersionObject;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class InstallWizCDBOptionsPanel extends WizBaseCDBOptionsPanel {
  private Logger logger = Logger.getLogger(InstallWizCDBOptionsPanel.class.getName());
  /**
   * Config status copied from ORDS_PARAMS "config.status" on every forward entry;
   * getExitTransition switches on it when no tablespace page is needed.
   */
  private RestInstallConstants.InstallType m_installType;
  /**
   * db.url followed by sys.user from the last forward entry; a different value on the next entry
   * forces the table to be rebuilt.
   */
  private String m_prevConnInfo = "";
  /**
   * True when the current forward entry must rebuild the container table and its listeners.
   */
  private boolean m_init;
  /**
   * Set by onExit when at least one selected row is INSTALL, and reset to false on every rebuild;
   * it sends upgrade installers to the tablespace page.
   */
  private boolean m_tablespaceRequired;
  /**
   * Kept so the next rebuild can remove it before adding a new one, so clicks never fire handlers
   * from older rebuilds.
   */
  private ActionListener m_showClosedListener;
  private ItemListener m_includeAllListener;
  
  public InstallWizCDBOptionsPanel() {
    super("INSTALL", "LABEL_LC_INSTALL_UPGRADE", "WIZ_TITLE_INSTALL_UPGRADE", "LABEL_UL_INSTALL");
  }

  /**
   * Adds one row per container from its OPEN_MODE, CON_ID and ORDS_VERSION entries; a null map
   * adds nothing. Every row starts as SKIP, unselected and disabled. It becomes UPGRADE only when
   * the version is present, not "UNKNOWN", differs from m_productVersion and isEarlierVersion
   * reports it as older; it becomes INSTALL when no version is recorded and isCommonUser is false.
   */
  @SuppressWarnings("unchecked")
  protected void setupDisplayValues(Map<String, Map<String, String>> containers, boolean isCdbAdmin, boolean isCommonUser) throws Exception {
    try {
      if (containers != null) {
        for (String containerName : containers.keySet()) {
         Map<String, String> container = containers.get(containerName);
         String openMode = container.get("OPEN_MODE");
         // A missing or non-numeric CON_ID throws NumberFormatException, which the catch below
         // logs and rethrows, so no later containers get rows.
         int conId = Integer.parseInt(container.get("CON_ID"));
         String ordsVersion = container.get("ORDS_VERSION");
         boolean enabled = false;
         boolean selected = false;
         String installType = "SKIP";
         String installVersion = ordsVersion;
         String installedVersion = ordsVersion;

         // With no open mode the row shows unknown for mode and installed version and stays SKIP.
         if (openMode == null || openMode.isEmpty()) {
           openMode = RestArb.getString("LABEL_UKNOWN");
           installedVersion = RestArb.getString("LABEL_UKNOWN");
         }
         else {
           if (openMode.equals("MOUNTED") && !isCdbAdmin) // mounted containers are skipped unless the user is a cdb admin
             continue;
           else {
             switch (openMode) {
               // Writable or migrating containers get an enabled but unticked row for UPGRADE or
               // INSTALL, so the user must opt in.
               case "READ WRITE" :
               case "MIGRATE" :
                 if (ordsVersion != null && !ordsVersion.isEmpty()) {
                   if (!ordsVersion.equals("UNKNOWN") && !ordsVersion.equals(m_productVersion)) {
                     if (InstallDBUtils.isEarlierVersion(ordsVersion, m_productVersion)) {
                       enabled = true;
                       installType = "UPGRADE";
                     }
                   }
                 }
                 else if (!isCommonUser(containerName, container)) {
                   //ords_version is empty
                   enabled = true;
                   installType = "INSTALL";
                   installedVersion = RestArb.getString("LABEL_NONE");
                 }
                 break;
                 
               // A read-only container needing an upgrade is enabled and unticked. With no
               // version, PDB$SEED is enabled but unticked, while any other read-only container is
               // marked selected with enabled left false.
               case "READ ONLY" :
                 if (ordsVersion != null && !ordsVersion.isEmpty()) {
                   if (!ordsVersion.equals("UNKNOWN") && !ordsVersion.equals(m_productVersion)) {
                     if (InstallDBUtils.isEarlierVersion(ordsVersion, m_productVersion)) {
                       selected = false;
                       enabled = true;
                       installType = "UPGRADE";
                     }
                   }
                 }
                 else if (!isCommonUser(containerName, container)) { //ords_version is empty
                   installType = "INSTALL";
                   if (containerName.equals("PDB$SEED"))
                     enabled = true;
                   else
                     selected = true;
                   installedVersion = RestArb.getString("LABEL_NONE");
                 }
                 break;
                 
               // For a CDB admin a mounted container is treated the same way as a writable one.
               case "MOUNTED" :
                 if (isCdbAdmin) {
                   if (ordsVersion != null && !ordsVersion.isEmpty()) {
                     if (!ordsVersion.equals("UNKNOWN") && !ordsVersion.equals(m_productVersion)) {
                       if (InstallDBUtils.isEarlierVersion(ordsVersion, m_productVersion)) {
                         enabled = true;
                         installType = "UPGRADE";
                       }
                     }
                   }
                   else if (!isCommonUser(containerName, container)) {
                     //ords_version is empty
                     enabled = true;
                     installType = "INSTALL";
                     installedVersion = RestArb.getString("LABEL_NONE");
                   }
                 }
                 else {
                   if (ordsVersion != null && !ordsVersion.isEmpty()) {
                     if (!ordsVersion.equals("UNKNOWN") && !ordsVersion.equals(m_productVersion)) {
                       if (InstallDBUtils.isEarlierVersion(ordsVersion, m_productVersion)) {
                         enabled = true;
                         installType = "UPGRADE";
                       }
                     }
                   }
                   else if (!isCommonUser(containerName, container)) { //ords_version is empty
                     installType = "INSTALL";
                     if (containerName.equals("PDB$SEED")) {
                       enabled = false;
                     }
                     installedVersion = RestArb.getString("LABEL_NONE");
                   }                  
                 }
                 break;
                 
                 // Any other open mode keeps SKIP and shows the installed version as unknown.
                 default :
                   installedVersion = RestArb.getString("LABEL_UKNOWN");
             }
           }
         }

         // installVersion still holds the container's recorded ORDS_VERSION here, not the product
         // version.
         addRow(containerName, conId, openMode, installVersion, installedVersion, installType, enabled, selected);
       }
     }
   }
    catch (Exception e) {
      // Logged and rethrown so the caller still sees the failure.
      logger.warning(e.getLocalizedMessage());
      throw e;
    }
  }

  /**
   * Sets up ords parameters
   * 
   * @param ordsParams
   *          the ords params
   */
  @SuppressWarnings("unchecked")
  private void installUpgradeParameterValues(Map<String, Object> ordsParams) {
    // Entries are changed in place in the INSTALL_KEY_PARAMS map held inside ordsParams.
    Map keyParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
    List<RestVersionObject> files = getTableModel().getData();

    // An empty table writes nothing, leaving cdb.pdb.list and the pdb.* options as they were.
    if (files != null && files.size() > 0) {
      RestVersionObject root = null;
      List<String> pdbReadwriteNames = new ArrayList<String>();
      List<RestVersionObject> selectedContainers = new ArrayList<RestVersionObject>();
      int selectedInstall = 0;
      int selectedUpgrade = 0;
      String product = (String)ordsParams.get("product.version");
      // For 3.0.x products, every selected read-only container other than PDB$SEED is listed to be
      // opened read-write, whatever the include-all checkbox says.
      boolean setupProduct30 = product.startsWith("3.0.");
      String fullDbVersion = null;
      
      for (RestVersionObject file : files) {
        String containerName = file.getName();
        String openMode = file.getMode();
        String installType = file.getInstallType();
        
        if (file.isSelected()) {
          if (installType.equals("INSTALL"))
            ++selectedInstall;
          else if (installType.equals("UPGRADE"))
            ++selectedUpgrade;
            
          selectedContainers.add(file);
          if (setupProduct30) {
            if (openMode.equals("READ ONLY") && !containerName.equals("PDB$SEED")) {
              pdbReadwriteNames.add(file.getName());
            }
          }
          else if (!m_includeAllCB.isSelected() && (openMode.equals("MOUNTED") || openMode.equals("READ ONLY") && !containerName.equals("PDB$SEED"))) {
            pdbReadwriteNames.add(file.getName());
          }
        }
        else if (containerName.equals("CDB$ROOT")) {
          root = file;
        }
      }
      
      // Both options are cleared first so exactly one choice from this exit is left in the map.
      keyParams.remove("pdb.open.asneeded");
      keyParams.remove("pdb.open.readwrite");
      // Selected names A and B give pdb.open.readwrite "A,B"; with include-all checked on a
      // non-3.0 product, pdb.open.asneeded is set to "true" instead.
      if (setupProduct30 || !m_includeAllCB.isSelected()) {
        if (!pdbReadwriteNames.isEmpty()) {    
          StringBuilder builder = new StringBuilder();
          for (int i = 0; i < pdbReadwriteNames.size(); i++) {
            if (i == 0)
              builder.append(pdbReadwriteNames.get(i));
            else
              builder.append(",").append(pdbReadwriteNames.get(i));
          }
          keyParams.put("pdb.open.readwrite", builder.toString());
        }
      }
      else
        keyParams.put("pdb.open.asneeded", "true");
      
      // Any fresh install requires a tablespace and appends the unselected root to the end of the
      // container list.
      if (selectedInstall > 0) {
        m_tablespaceRequired = true;
        if (root != null) {
          selectedContainers.add(root);
        }
      }
      
      
      ordsParams.put("cdb.pdb.list", selectedContainers);
      
      // schema.only is only set when the root was left unselected and some container was chosen.
      if (root != null && (selectedInstall + selectedUpgrade) > 0)
        ordsParams.put("schema.only", Boolean.TRUE);
      
      logger.info("Total CDB install: " + selectedInstall + " upgrade: " + selectedUpgrade);
      // Both skip options are written as "true" on every exit with rows.
      keyParams.put("pdb.skip.closed", "true"); //default is to  skip closed pdbs
      keyParams.put("pdb.skip.readonly", "true"); //default is to  skip readonly pdbs

      // For products other than 3.0.x and 17.4.x, cdb.common.schema is "true" only when the
      // database version starts with 12.1.0.1.
      if (!setupProduct30 && !product.startsWith("17.4.")) {
        fullDbVersion = (String)keyParams.get("full.db.version");
        if (fullDbVersion != null && fullDbVersion.startsWith("12.1.0.1.")) {
          keyParams.put("cdb.common.schema", "true");
        }
        else
          keyParams.put("cdb.common.schema", "false");
      }
    }
  }
 
  /* (non-Javadoc)
   * @see oracle.dbtools.rest.install.wizard.WizBaseCDBOptionsPanel#onEntry(oracle.ide.panels.TraversableContext)
   */
  @SuppressWarnings("unchecked")
  public void onEntry(TraversableContext context) {
    context.getWizardCallbacks().wizardEnableButtons(true, true, false);

    // Backward navigation leaves the table and listeners as they are.
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      Map<String, Object> ordsParams = (Map)context.get("ORDS_PARAMS");
      if (ordsParams != null && ordsParams.containsKey("INSTALL_KEY_PARAMS")) {
        Map<String, String> keyParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
        m_installer = keyParams.get("installer");
        
        // A missing key is appended as "null", which still compares consistently with
        // m_prevConnInfo.
        String currentConnInfo = keyParams.get("db.url") + keyParams.get("sys.user");
        String product = (String)ordsParams.get("product.version");
        // Rebuild when the product version is new or changed, the connection changed, or no
        // containers were loaded; otherwise the user's earlier choices stay.
        if (m_productVersion.isEmpty() ||!m_productVersion.equals(product))
          m_init = true;
        else if (!currentConnInfo.equals(m_prevConnInfo) || m_containers == null || m_containers.isEmpty())
          m_init = true;
        else
          m_init = false;
        
        // Updated only after the comparison above, which needs the previous value.
        m_productVersion = (String)ordsParams.get("product.version");
        m_installType = (RestInstallConstants.InstallType) ordsParams.get("config.status");
        if (m_init) {
          init();
          m_tablespaceRequired = false;
          boolean commonUser = true;
          String fullDbVersion = keyParams.get("full.db.version");
          // Databases at 12.1.0.1.x never use the migrate mode, since commonUser becomes false.
          if (fullDbVersion != null && fullDbVersion.startsWith("12.1.0.1.")) {
            commonUser = false;
          }
          // The migrate flag picks which of the two panels is visible and is passed to
          // retrieveCdbPdbInfo.
          m_isMigrateCdb = commonUser && isMigrateCdb(keyParams);
          if (m_isMigrateCdb) {
            m_migratePanel.setVisible(true);
            m_processDescrip.setVisible(false);
          }
          else {
            m_processDescrip.setVisible(true);
            m_migratePanel.setVisible(false);
          }
          
          retrieveCdbPdbInfo(keyParams, m_isMigrateCdb);
          // Old listeners are removed before new ones are added, so one click runs one handler.
          if (m_showClosedListener != null) {
            m_showClosedBtn.removeActionListener(m_showClosedListener);
            m_showClosedListener = null;
          }
          if (m_includeAllListener != null) {
            m_includeAllCB.removeItemListener(m_includeAllListener);
            m_includeAllListener = null;
          }
          if (!m_isMigrateCdb) {
            // Listeners are added only while re-initialising; each rebuild replaces the
            // listeners added by the previous one.
            m_showClosedListener = new ActionListener() {
              // Captures the key parameters of this rebuild for later clicks.
              final Map<String, String> params = keyParams;
              
              @Override
              public void actionPerformed(ActionEvent e) {
                showClosedPDBs(params);
                // Disabled after a click so the closed containers are fetched once.
                m_showClosedBtn.setEnabled(false);
              }
            };
            m_showClosedBtn.addActionListener(m_showClosedListener);
            
            m_includeAllListener = new ItemListener() {
              @Override
              public void itemStateChanged(ItemEvent e) {
                // Toggling include-all calls updateProcessSelection each time.
                updateProcessSelection();
              }
            };
            m_includeAllCB.addItemListener(m_includeAllListener);
          }
        }
        
        // Recorded after both the rebuild and the no-rebuild paths so the next entry compares
        // against this visit.
        m_prevConnInfo = keyParams.get("db.url") + keyParams.get("sys.user");
      }
    }
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.rest.install.wizard.WizBaseCDBOptionsPanel#onExit(oracle.ide.panels.TraversableContext)
   */
  @SuppressWarnings("unchecked")
  public void onExit(TraversableContext context)
      throws TraversalException { 
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      // Ends any cell edit in progress so the last checkbox change reaches the table model before
      // its data is read.
      if (getTable().getCellEditor() != null)
        getTable().getCellEditor().stopCellEditing();
      
      Map<String, Object> ordsParams = (Map)context.get("ORDS_PARAMS");
      installUpgradeParameterValues(ordsParams);
      // Total count is passed on alongside the selected list.
      ordsParams.put("cdb.total.containers", m_totalContainers);
    }

  }
  
  @Override
  public Object getExitTransition() {
    String nextStep = "";
    
    // The tablespace page follows when the installer is "install", or is "upgrade" or
    // "cdb.upgrade" with a selected INSTALL row; an upgrade-only run skips it.
    if (!m_installer.equals("install") 
        && !((m_installer.equals("upgrade") || m_installer.equals("cdb.upgrade")) && m_tablespaceRequired)) {
      // REQUIRES_CONFIG leads to the PL/SQL gateway page; every other status leads to the
      // standalone page.
      switch (m_installType) {
        case REQUIRES_CONFIG:
          nextStep = "Transition.PLSQLGateway";
          break;
        case MIGRATE_V2: 
          nextStep = "Transition.Standalone";
          break;
        case VERIFY_SCHEMA:
          nextStep = "Transition.Standalone";
          break;
        default:
          nextStep = "Transition.Standalone";   
      }
    }
    else {
      nextStep = "Transition.CdbTablespaces";
    }
    
    return nextStep;
  }
}
