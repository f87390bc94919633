/*
 * Editor for a repository backup or export node, built on TTBaseEditor with a summary tab and an
 * instances tab. updateContent finds the repository through the parent node's short label and
 * picks the backup or export by the node's own label. updateContentHelper then passes the
 * BACKUP_SUMMARY labels and the matching values to the summary panel through context properties,
 * and hands the backup to the instances panel.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.help.HelpInfo;

public class RepositoryBackupEditor
  extends TTBaseEditor
{
  protected SummaryPanel               _summaryPanel;
  protected RepositoryBackupInstancesPanel  _instancesPanel;
  protected RepositoryObject  currentRepository;      
  protected RepositoryObject.Backup   currentBackup;
  
  // Attribute names shown on the summary tab
  static List<String> BACKUP_SUMMARY = new ArrayList<String>();
  static {
    // Order matters: getValues fills indexes 0 to 4 in exactly this order, so adding or reordering
    // a label needs the same change there.
    BACKUP_SUMMARY.add(Messages.getString("TimesTen.common.name"));
    BACKUP_SUMMARY.add(Messages.getString("TimesTenGrid.dbNameLabel"));
    BACKUP_SUMMARY.add(Messages.getString("TimesTenGrid.RepositoryObjectName"));
    BACKUP_SUMMARY.add(Messages.getString("TimesTen.common.state"));
    BACKUP_SUMMARY.add(Messages.getString("TimesTenGrid.Started"));
  };  
  
  private static Logger logger          = Logger.getLogger(RepositoryBackupEditor.class.getName());

  public RepositoryBackupEditor()
  {
    super();
    init();
  }

  protected void init()
  {
    super.init();
    // super.init() runs first; the initialized flag stops the tabs and help info from being added
    // a second time if init is called again.
    if (!initialized) {
      _summaryPanel = new SummaryPanel();
      this._tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel);
      _instancesPanel = new RepositoryBackupInstancesPanel();
      this._tabbedPane.addTab(Messages.getString("TimesTenGrid.instances"), _instancesPanel);
      helpInfo = new HelpInfo(TimesTenHelpID.REPOSITORY_BACKUP_EDITOR.toString());

      this.initialized = true;
    }
  }

  // The node is either a backup or an export; both are looked up
  // in the repository of the parent node
  public void updateContent()
  {
    AbstractNode me = (AbstractNode)context.getNode();
    AbstractNode parent = me.getParentNode();
    // The parent node's short label names the repository. Any node that is not a backup node is
    // looked up as an export.
    currentRepository = currentGrid.getRepository(parent.getShortLabel());    
    if (me.isBackupNode()){        
          currentBackup = currentRepository.getBackup(context.getNode().getShortLabel());
    }else  {      
        currentBackup = currentRepository.getExport(context.getNode().getShortLabel());         
    }
    updateContentHelper();
  }

  /**
   * Starts from BACKUP_SUMMARY.size() empty strings, then sets the five positions by index, so
   * each value lines up with its label.
   */
  public List<String> getValues(){
    List<String> vals = new ArrayList<String>();
    int nAttrs = BACKUP_SUMMARY.size();
    for (int i = 0; i < nAttrs; i++) {
      vals.add("");
    }
    vals.set(0, currentBackup.getName());
    vals.set(1, currentBackup.getDbName());
    vals.set(2, currentBackup.getRepository());
    vals.set(3, currentBackup.getState());
    vals.set(4, currentBackup.getWhenStarted());
    return vals;
  }

  protected void updateContentHelper()
  {
    ArrayList<String> attrs = new ArrayList<String>(BACKUP_SUMMARY);
    List<String> values = getValues();
    // The labels go in as a copy of BACKUP_SUMMARY, so later changes to the passed list cannot
    // alter the static one.
    context.setProperty("SummaryAttr", attrs);
    context.setProperty("SummaryVals", values);
    _summaryPanel.loadContent(context);
    _instancesPanel.update(currentBackup);
  }
  
}
