/*
 * Drives a dialog for resolving version-control merge conflicts. The design's stored conflict list
 * is shown as table rows, each paired with a chosen action. processConflicts adds newly reported
 * conflicts to that list, links each new one to a tree node with the same file path, and shows the
 * dialog. It then applies each row's action and refreshes the affected tree nodes. The two edit
 * actions act at once through the combo-box listener, instead of being stored as row choices.
 * resolveConflict, shared by both paths, marks a file resolved and drops it from the list.
 */
package oracle.dbtools.crest.fcp.vcs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.dbtools.crest.fcp.Messages;
import oracle.dbtools.crest.fcp.vcs.svn.SVNClientHelper;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.metadata.XMLFromMapTransformer;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.compare.xmlmeta.XMLMetadataComparator;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.ide.Ide;

/**
 * Dialog for processing situations, where conflicts occurred during updating or merging changes in repository.
 */
public class MergeConflictsDialog extends ChooseActionDialog {

    private static final String ACTION_EDIT_CONFLICT = Messages.getString("MergeConflictsDialog.ActionEditConflict"); //$NON-NLS-1$
    private static final String ACTION_EDIT_CONFLICT_AS_TEXT = Messages.getString("MergeConflictsDialog.ActionEditConflictAsText"); //$NON-NLS-1$
    private static final String ACTION_RESOLVE_LATER = Messages.getString("MergeConflictsDialog.ActionResolveLater"); //$NON-NLS-1$
    private static final String ACTION_USE_LOCAL_VERSION = Messages.getString("MergeConflictsDialog.ActionUseLocalVersion"); //$NON-NLS-1$
    private static final String ACTION_USE_REMOTE_VERSION = Messages.getString("MergeConflictsDialog.ActionUseRemoteVersion"); //$NON-NLS-1$
    
    /**
     * The order here is the order the choices appear in the actions combo box.
     */
    private static final String[] ACTIONS = { 
    	ACTION_EDIT_CONFLICT,
    	ACTION_EDIT_CONFLICT_AS_TEXT,
        ACTION_RESOLVE_LATER,
        ACTION_USE_LOCAL_VERSION,
        ACTION_USE_REMOTE_VERSION 
    };

    protected final static SVNClientHelper SVN_CLIENT_HELPER = SVNClientHelper.getInstance();
    
    /**
     * A single shared instance, so the fields below carry state between calls; processConflicts
     * resets conflictActions before each showing.
     */
    private final static MergeConflictsDialog INSTANCE = new MergeConflictsDialog();

    private static final Logger LOGGER = new Logger(MergeConflictsDialog.class);
    
    /**
     * Action chosen per conflict; processConflicts reads it after the dialog closes to decide what
     * to do with each file.
     */
    private Map<MergeConflict, String> conflictActions = new HashMap<MergeConflict, String>();
    /**
     * Set by processConflicts to the design's own list, so removals made here change what the
     * design saves.
     */
    private List<MergeConflict> mergeConflicts;
    
	/**
	 * Filled by resolveConflict with the tree nodes of resolved conflicts.
	 */
	List<VersioningTreeNode> nodesForRefreshing = new ArrayList<VersioningTreeNode>();

    public static MergeConflictsDialog getInstance() {
        return INSTANCE;
    }
    
    @Override
    protected String getTitle() {
        return Messages.getString("MergeConflictsDialog.MergeConflicts"); //$NON-NLS-1$
    }
    
    /**
     * Only when the design already has stored conflicts and the user answers yes; no new conflicts
     * are passed, and an empty dialog is never forced.
     */
    public void checkForConflicts(Design design) {
        if (!design.getDLSettings().getMergeConflicts().isEmpty()) {
            if (JOptionPane.showConfirmDialog(Ide.getMainWindow(), Messages.getString("MergeConflictsDialog.ConflictFoundMessage"), Messages.getString("MergeConflictsDialog.ConflictFoundTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) { //$NON-NLS-1$ //$NON-NLS-2$
                processConflicts(design, null, null, false);
            }
        }
    }
    
    @Override
    protected String[] getActions() {
        return ACTIONS;
    }
    
    @Override
    protected ActionListener getActionsActionListener() {
        // Runs when a combo-box choice is made; only the two edit choices do anything, and they
        // act on the table's selected row.
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Object selectedItem = actionsComboBox.getSelectedItem();
                    if (ACTION_EDIT_CONFLICT.equals(selectedItem) || ACTION_EDIT_CONFLICT_AS_TEXT.equals(selectedItem)) {
                        // The selected row index is used directly as an index into mergeConflicts,
                        // so a row must be selected.
                        final MergeConflict mergeConflict = mergeConflicts.get(tbActions.getSelectedRow());
                        final File localFile = mergeConflict.getLocalFile();
                        Design design = ApplicationView.getInstance().getCurrentDesign();
                        String repositoryLabel = mergeConflict.getRepositoryLabel();
                        // The repository side is a sibling file whose name is the local file's
                        // path string with the repository label appended.
                        FileInputStream repositoryInputStream = new FileInputStream(new File(localFile + repositoryLabel));
                        String localLabel = Messages.getString("VCSHistoryWindow.LocalSaved"); //$NON-NLS-1$
                        FileInputStream localInputStream = new FileInputStream(localFile);
                        // If a file named with the local label as suffix exists, it replaces the
                        // working file as the local side of the comparison.
                        File patched = new File(localFile + mergeConflict.getLocalLabel());
                        if (patched.exists()) {
                        	localInputStream.close();
                        	localInputStream = new FileInputStream(patched);                        	
                        }
                        if (ACTION_EDIT_CONFLICT.equals(selectedItem)) {
                            XMLMetadataComparator comparator = new XMLMetadataComparator(design, null, repositoryInputStream, repositoryLabel, localInputStream, localLabel, true) ;
                            Map<Object, Object> newRepositoryMap = comparator.showModal();
                            // A non-null result is written over the local file, keeping the
                            // design's compression setting, and only then is the conflict marked
                            // resolved.
                            if (newRepositoryMap != null) {
                                XMLFromMapTransformer.transformMapToXMLFile(newRepositoryMap, localFile.getPath(), design.isCompressedDesign());
                                resolveConflict(mergeConflict);
                            }
                        } else {
                            // The conflict is resolved only when the text dialog saves, through
                            // the overridden afterSave.
                            VCSTextCompareDialog textCompare = new VCSTextCompareDialog(Ide.getMainWindow(), localFile, repositoryInputStream, repositoryLabel, localInputStream, localLabel, true, false) {
                                @Override
                                public void afterSave() {
                                    super.afterSave();
                                    resolveConflict(mergeConflict);
                                }
                            };
                            textCompare.setVisible(true);
                        }
                        // Both streams are closed only after the comparison dialog returns.
                        repositoryInputStream.close();
                        localInputStream.close();
                    }
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        };
    }

    /**
     * Uses the current design, passes no new conflicts, and shows the dialog even when the list is
     * empty.
     */
    public List<MergeConflict> processConflicts() {
        return processConflicts(ApplicationView.getInstance().getCurrentDesign(), null, null, true);
    }
    
    /**
     * Returns the design's conflict list as it stands afterwards, holding only the conflicts that
     * were not resolved.
     */
    public List<MergeConflict> processConflicts(Design design, List<MergeConflict> conflicts, List<VersioningTreeNode> nodesForRefreshing, boolean showDialogIfEmpty) {
        List<MergeConflict> mergeConflicts = design.getDLSettings().getMergeConflicts();
        List<VersioningTreeNode> nodesForRefresh = new ArrayList<VersioningTreeNode>();
        // The refresh list always starts with the objects from the last merge, whichever branch
        // runs below.
        nodesForRefresh.addAll(SVN_CLIENT_HELPER.getLastMergedObjects());
        if (conflicts != null) {
            for (MergeConflict mergeConflict : conflicts) {
                final File localFile = mergeConflict.getLocalFile();
                // A conflict already stored, by equals, is neither added again nor relinked to a
                // node.
                if (!mergeConflicts.contains(mergeConflict)) {
                    mergeConflicts.add(mergeConflict);
                    for (VersioningTreeNode versioningTreeNode : nodesForRefreshing) {
                        if (versioningTreeNode.getFilePath().equals(localFile)) {
                            mergeConflict.setNodeForRefreshing(versioningTreeNode);
                            break;
                        }
                    }
                }
            }
        }
        // No conflicts and no dialog wanted: only the last merged objects are refreshed, and
        // nothing is saved.
        if (mergeConflicts.isEmpty() && !showDialogIfEmpty) {
            VersioningTreeNode.refresh(nodesForRefresh, false, true);
        } else {
            this.mergeConflicts = mergeConflicts;
            // Old choices are cleared, then conflictActionsUpdate fills a default for every row,
            // so each conflict has an entry when actions are applied.
            conflictActions.clear();
            tbActions.updateUI();
            conflictActionsUpdate();
            if (showDialog()) {
                for (MergeConflict mergeConflict : conflictActions.keySet()) {
                    // Conflicts already resolved through an edit action were removed from the
                    // list, so their stale choices are skipped.
                    if (!mergeConflicts.contains(mergeConflict)) {
                        continue;
                    }
                    String action = conflictActions.get(mergeConflict);
                    if (ACTION_USE_LOCAL_VERSION.equals(action)) {
                        resolveConflict(mergeConflict);
                    } else if (ACTION_USE_REMOTE_VERSION.equals(action)) {
                        VCSClientHelper.replace(mergeConflict.getLocalFile(), mergeConflict.getRepositoryLabel());
                        resolveConflict(mergeConflict);
                    } else if (ACTION_RESOLVE_LATER.equals(action)) {
                        // Resolve later only passes the local label to replace; the conflict stays
                        // in the list and is saved again below.
                        VCSClientHelper.replace(mergeConflict.getLocalFile(), mergeConflict.getLocalLabel());
                    }
                }
                // Here nodesForRefreshing is the parameter, which shadows the field of the same
                // name.
                if (nodesForRefreshing != null && nodesForRefreshing.size() > 0) {
                	for (VersioningTreeNode versioningTreeNode : nodesForRefreshing) {
						nodesForRefresh.add(versioningTreeNode);
					}
                }
                VersioningTreeNode.refresh(nodesForRefresh, false, true);
            }
            // Saved whether or not showDialog returned true, so the current conflict list is
            // always persisted once the dialog branch runs.
            design.saveDesignLevelSettings();
        }
        return mergeConflicts;
    }
    
    /**
     * Uses the mergeConflicts field, so it depends on processConflicts having set it; the removal
     * also changes the design's stored list.
     */
    private void resolveConflict(MergeConflict mergeConflict) {
        final File localFile = mergeConflict.getLocalFile();
        VCS_CLIENT_HELPER.doResolved(localFile);
        mergeConflicts.remove(mergeConflict);
        tbActions.updateUI();
        VersioningTreeNode nodeForRefreshing = mergeConflict.getNodeForRefreshing();
        if (nodeForRefreshing != null) {
			nodesForRefreshing.add(nodeForRefreshing);
		}
    }
    
    @Override
    protected ActionsTableModel getActionsTableModel() {
        return new ActionsTableModel() {
            
            @Override
            public int getRowCount() {
                // Before the first processConflicts call the field is still null, so the table
                // shows no rows.
                return mergeConflicts == null ? 0 : mergeConflicts.size();
            }
            
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex == 0) {
                    return mergeConflicts.get(rowIndex).getStorableObjectStatus();
                } else if (columnIndex == 1) {
                    String value = conflictActions.get(mergeConflicts.get(rowIndex));
                    // A row with no stored choice displays Resolve later, which therefore becomes
                    // its default.
                    return value == null ? ACTION_RESOLVE_LATER : value;
                } else {
                    return super.getValueAt(rowIndex, columnIndex);
                }
            }
            
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                // The edit actions are never stored as a row choice; editing runs immediately
                // through the combo box listener instead.
                if (columnIndex == 1 && !ACTION_EDIT_CONFLICT.equals(aValue) && !ACTION_EDIT_CONFLICT_AS_TEXT.equals(aValue)) {
                    // Must reach the field's list, since the row index follows that list.
                    MergeConflict mergeConflict = mergeConflicts.get(rowIndex);
                    conflictActions.put(mergeConflict, (String) aValue);
                }
            }
            
        };
    }
    
    @Override
    protected String getActionsTableModelFirstColumnName() {
        return Messages.getString("MergeConflictsDialog.ChangedObject"); //$NON-NLS-1$
    }
    
    @Override
    protected DefaultTableCellRenderer getActionsCellRenderer() {
        return new DefaultTableCellRenderer() {
            
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Each cell this renderer draws must hold a StorableObjectStatus, as column 0 of
                // the model returns.
                StorableObjectStatus storableObjectStatus = (StorableObjectStatus) value;
                this.setText(storableObjectStatus.getStorableObjectName());
                this.setIcon(VCSClientHelper.getIcon(storableObjectStatus.getObjectClass()));
                return this;
            }
            
        };
    }
    
    /**
     * Stores each row's displayed action, the default for untouched rows, into conflictActions,
     * because processConflicts applies actions only to keys present in that map.
     */
    protected void conflictActionsUpdate() {
        for (int i = 0; i < tbActions.getRowCount(); i++) {
            MergeConflict mergeConflict = mergeConflicts.get(i);
            conflictActions.put(mergeConflict, (String) tbActions.getModel().getValueAt(i, 1));
        }
    }
    
}
