/*
 * Shows a dialog listing the current design's deleted files, with a Restore or Remove choice for
 * each. When confirmed, it restores or removes the files. Rows are read from the design settings
 * on every table call. Choices live in deletedFilesActions, and processDeletedFiles applies them
 * after the dialog returns true. Restored entries are copied back from version control and
 * refreshed in the tree. Changes to the list are saved in the design-level settings.
 */
package oracle.dbtools.crest.fcp.vcs;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableCellRenderer;

import oracle.dbtools.crest.fcp.Messages;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Dialog for processing deleted files list.
 */
public class RestoreDeletedFilesDialog extends ChooseActionDialog {

    private static final String ACTION_RESTORE = Messages.getString("RestoreDeletedFilesDialog.ActionRestore"); //$NON-NLS-1$
    private static final String ACTION_REMOVE = Messages.getString("RestoreDeletedFilesDialog.ActionRemove"); //$NON-NLS-1$
    
    private static final String[] ACTIONS = { ACTION_RESTORE, ACTION_REMOVE };
    
    private final static RestoreDeletedFilesDialog INSTANCE = new RestoreDeletedFilesDialog();

    private static final Logger LOGGER = new Logger(RestoreDeletedFilesDialog.class);
    
    private Map<DeletedFile, String> deletedFilesActions = new HashMap<DeletedFile, String>();
    
    public static RestoreDeletedFilesDialog getInstance() {
        return INSTANCE;
    }
    
    /**
     * Fetched anew on each call, so the table and processDeletedFiles always use the current
     * design's live list, and removals change it directly.
     */
    private List<DeletedFile> getDeletedFiles() {
        Design design = ApplicationView.getInstance().getCurrentDesign();
        List<DeletedFile> deletedFiles = design.getDLSettings().getDeletedFiles();
        return deletedFiles;
    }
    
    @Override
    protected String getTitle() {
        return Messages.getString("RestoreDeletedFilesDialog.RestoreDeletedFiles"); //$NON-NLS-1$
    }
    
    @Override
    protected String[] getActions() {
        return ACTIONS;
    }
    
    /**
     * No listener: choices are only recorded through setValueAt and applied after the dialog
     * closes.
     */
    @Override
    protected ActionListener getActionsActionListener() {
        return null;
    }
    
    @Override
    protected ActionsTableModel getActionsTableModel() {
        return new ActionsTableModel() {
            
            @Override
            public int getRowCount() {
                return getDeletedFiles().size();
            }
            
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex == 0) {
                    return getDeletedFiles().get(rowIndex).getLocalFile();
                } else if (columnIndex == 1) {
                    String value = deletedFilesActions.get(getDeletedFiles().get(rowIndex));
                    if (value != null) {
                        return value;
                    }
                    // Reading a row with no choice records Restore in the map, so rows that have
                    // been displayed become restored unless changed; processDeletedFiles only
                    // visits rows present in the map.
                    setValueAt(ACTION_RESTORE, rowIndex, columnIndex);
                    return ACTION_RESTORE;
                } else {
                    return super.getValueAt(rowIndex, columnIndex);
                }
            }
            
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                if (columnIndex == 1) {
                    DeletedFile deletedFile = getDeletedFiles().get(rowIndex);
                    deletedFilesActions.put(deletedFile, (String) aValue);
                } else {
                    super.setValueAt(aValue, rowIndex, columnIndex);
                }
            }
            
        };
    }
    
    @Override
    protected String getActionsTableModelFirstColumnName() {
        return Messages.getString("RestoreDeletedFilesDialog.DeletedFile"); //$NON-NLS-1$
    }
    
    @Override
    protected DefaultTableCellRenderer getActionsCellRenderer() {
        return null;
    }
    
    public void processDeletedFiles() {
        // Clears choices left from the last run, so only rows read or edited during this showing
        // are acted on.
        deletedFilesActions.clear();
        if (showDialog()) {
            List<VersioningTreeNode> nodesForRefresh = new ArrayList<VersioningTreeNode>();
            boolean needSave = false;
            for (DeletedFile deletedFile : deletedFilesActions.keySet()) {
                String action = deletedFilesActions.get(deletedFile);
                if (ACTION_REMOVE.equals(action)) {
                    getDeletedFiles().remove(deletedFile);
                    needSave = true;
                } else if (ACTION_RESTORE.equals(action)) {
                    StorableObjectStatus storableObjectStatus = deletedFile.getStorableObjectStatus();
                    // Copies the file back from its repository URL at the recorded revision to its
                    // local path, then sets the text status to "A" before building the tree node.
                    VCS_CLIENT_HELPER.doCopy(storableObjectStatus.getURL(), storableObjectStatus.getFilePath(), storableObjectStatus.getRevision());
                    storableObjectStatus.setTextStatus("A"); //$NON-NLS-1$
                    nodesForRefresh.add(new VersioningTreeNode(storableObjectStatus));
                    // Removing from the design's list is allowed here because the loop iterates
                    // the map's keys, not that list.
                    getDeletedFiles().remove(deletedFile);
                    needSave = true;
                }
            }
            if (!nodesForRefresh.isEmpty()) {
                VersioningTreeNode.refresh(nodesForRefresh, false, true);
            }
            // Settings are saved only when at least one entry was removed or restored.
            if (needSave) {
                ApplicationView.getInstance().getCurrentDesign().saveDesignLevelSettings();
            }
        }
    }
    
}
