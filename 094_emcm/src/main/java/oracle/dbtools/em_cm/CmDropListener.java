/*
 * Handles database objects dropped from the IDE navigator onto the change-management panel and
 * turns each one into a change-plan item. drop walks every TransferableContext flavor of the
 * transfer and every selected node. A node with no row in the current table gets a new item whose
 * action comes from the dialog built by getStateDialog. A node already listed is updated or synced
 * in place. The dialog reports back through the shared fields action, doAll and desc, so
 * getStateDialog must close before drop reads them, and sync results are shown once after all
 * nodes are processed.
 */
package oracle.dbtools.em_cm;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.util.Util;
import oracle.ide.Ide;
import oracle.ide.datatransfer.TransferableContext;
import oracle.ide.db.model.DBObjectNode;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangeItem;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangeItemInfo;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanAccessException;

public class CmDropListener implements DropTargetListener {
    /**
     * Radio choices are rebuilt on each dialog, and the listener reads whichever one is selected
     * to set action.
     */
    private  JRadioButton addAction;
    private  JRadioButton monitorAction;
    private  JRadioButton dropAction;
    private  ButtonGroup radioGroup;
    /**
     * Always created, but only placed in the dialog for multi-object drops; when it is not shown
     * it stays unchecked, so doAll comes back false.
     */
    private JCheckBox applyAll;
    /**
     * Description text that drop reads after the dialog closes; with doAll set, the last typed
     * text is reused for every later object in the same drop.
     */
    private JTextField desc;
    /**
     * The dialog from the latest getStateDialog call; each call replaces it, and the action
     * listener hides and disposes it.
     */
    JEWTDialog _dialog;
    /**
     * When true, drop skips the dialog and reuses the previous action and description for the
     * remaining new objects; it is reset at the start of every drop.
     */
    private  boolean doAll=false;
    /**
     * Result of the last dialog, one of ADD, MONITOR, DROP, UNKNOWN or CANCEL, set by the listener
     * or by the cancel check after the dialog closes.
     */
    private String action = new String();
    public CmDropListener() {
        super();
    }
    @Override
    public void dragEnter(DropTargetDragEvent dtde) { }                            // interface stubs
    @Override
    public void dragOver(DropTargetDragEvent dtde) { }
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) { }
    @Override
    public void dragExit(DropTargetEvent dte)  { }
    
    /**
     * Builds and shows the dialog asking what to do with one node, and leaves the answer in
     * action, doAll and desc instead of returning it. The object's name, type and schema are shown
     * as labels, and showApplyAll decides whether the apply-to-all checkbox is placed.
     */
    public void getStateDialog(DBObjectNode node,Boolean showApplyAll){
        final String title = CmAddinArb.getString("NEWITEMDIALOGTITLE");
        JPanel dialogPanel = new JPanel();
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_cmNewItem_html");
        dialogPanel.setLayout(new GridBagLayout());
        // ADD starts selected, so pressing apply without changing the choice yields ADD.
        addAction = new JRadioButton(CmAddinArb.getString("ADD_BUTTON"),true);
        monitorAction = new JRadioButton(CmAddinArb.getString("MONITOR_BUTTON"),false);
        dropAction = new JRadioButton(CmAddinArb.getString("DROP_BUTTON"),false);
        radioGroup = new ButtonGroup();
        radioGroup.add(addAction);
        radioGroup.add(monitorAction);
        radioGroup.add(dropAction);
        desc=new JTextField();
        
        dialogPanel.add(new JLabel(CmAddinArb.getString("INFO_LABEL")), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        JLabel objName=new JLabel(CmAddinArb.getString("NAME_LABEL") + node.getObjectName());
        JLabel objType=new JLabel(CmAddinArb.getString("TYPE_LABEL") + node.getObjectType());
        JLabel objSchema=new JLabel(CmAddinArb.getString("SCHEMA_LABEL") + node.getSchemaName());
        dialogPanel.add(objName, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 11, 2, new Insets(5, 0, 0, 0), 0, 0));
        dialogPanel.add(objType, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        dialogPanel.add(objSchema, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        dialogPanel.add(new JLabel(CmAddinArb.getString("REQUEST_ACTION_LABEL")), new GridBagConstraints(0, 4,2, 1, 0.0, 0.0, 11, 2, new Insets(10, 0, 0, 0), 0, 0));
        dialogPanel.add(addAction, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, 11, 2, new Insets(5, 0, 0, 0), 0, 0));
        dialogPanel.add(dropAction, new GridBagConstraints(0, 6,2, 1, 0.0, 0.0, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        dialogPanel.add(monitorAction, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        dialogPanel.add(new JLabel(CmAddinArb.getString("DESCR_LABEL")), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, 11, 0, new Insets(5, 0, 0, 0), 0, 0));
        dialogPanel.add(desc, new GridBagConstraints(1, 8, 1, 1, 1.0, 1.0, 11, 2, new Insets(5, 0, 0, 0), 0, 0));
        applyAll=new JCheckBox("Apply to all?");
        // Auto-unboxing means a null showApplyAll would throw here; drop always passes a non-null
        // Boolean.
        if (showApplyAll){
            dialogPanel.add(applyAll, new GridBagConstraints(1, 9,1, 1, 1.0, 1.0, 11, 2, new Insets(5, 0, 0, 0), 0, 0));
        }
        dialogPanel.setBackground(UIManager.getColor("EWTDialog.background"));
        _dialog = OnePageWizardDialogFactory.createJEWTDialog(dialogPanel,null, title, 14);   
      ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                // Only the apply command maps a radio choice to an action; every other command
                // from the dialog counts as CANCEL.
                if (actionCommand.equalsIgnoreCase("apply")) { 
                    // determine action type
                    if (addAction.isSelected()){
                        action="ADD";
                    } else if (monitorAction.isSelected()){
                        action="MONITOR";
                    } else if (dropAction.isSelected()){
                        action="DROP";
                    } else {
                       action="UNKNOWN";
                    }
                } else {
                    action="CANCEL";
                }
                // Read on every close, so the checkbox choice is kept for both apply and cancel.
                doAll=applyAll.isSelected();
                _dialog.setVisible(false);
             // clean up dialog
                _dialog.dispose();
            }
        };
        _dialog.addActionListener(listener);
 
        Dimension d = dialogPanel.getPreferredSize();
        // Pads the panel's preferred size so that the dialog frame fits around it; for example, a
        // 300x200 panel gives a 550x300 dialog.
        int h = (int)d.getHeight() + 100;
        int w = (int)d.getWidth() + 250;
        _dialog.setSize(w,h);
        _dialog.setPreferredSize(w, h);
        IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);

        _dialog.setVisible(true);
        // Once setVisible returns, a cancelled dialog overrides whatever the listener set, so
        // action is CANCEL even if the listener did not run.
        if (_dialog.isCancelled()){
           doAll= applyAll.isSelected();
            action= "CANCEL";
        }
              
    }
    /**
     * Each navigator object or PL/SQL node is either added as a new change item or, if it is
     * already in the table, updated or synced. Any other element is logged and causes the whole
     * drop to be rejected.
     */
    public void drop(DropTargetDropEvent dtde) {
        doAll=false; //set this each time a drop occurs t be on the safe side.
        StringBuilder sb=new StringBuilder();
        ChangeItem item=null;
        try {
            // Despite the name, true means the drop is accepted. It turns false once any selected
            // element is neither an ObjectNode nor a PlSqlNode; the other elements are still
            // processed, and the drop is then rejected at the end.
            boolean reject=true;
            Transferable t = dtde.getTransferable();  
            for (DataFlavor flavor:t.getTransferDataFlavors()) {
                Object transferData = t.getTransferData(flavor);
                if (transferData instanceof TransferableContext) {
                    Element[] selection = ((TransferableContext)t.getTransferData(flavor)).getContext().getSelection();    
                    // The dialog offers apply-to-all only when more than one element is selected.
                    Boolean multiObjects=false;
                    
                    if (selection.length >1) {
                        multiObjects=true;
                    }
                    for (Element e:selection) {
                        if (!(e instanceof ObjectNode) && !(e instanceof PlSqlNode)) {
                            reject = false;
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE,CmAddinArb.getString("NO_PROCESS")+e);
                        } else {
                            // Both accepted node kinds are treated as DatabaseNode for the name,
                            // type and schema lookups.
                            DatabaseNode dbN=((DatabaseNode)e);
                            String connName="";
                            if (e instanceof ObjectNode){
                                connName=((ObjectNode)e).getConnectionName();
                            } else if (e instanceof PlSqlNode){
                                connName=((PlSqlNode)e).getConnectionName();
                            }
                            // A value of -1 means there is no matching row, so the object is new
                            // to the plan; any other value is the row index of the existing item.
                            int index=CmUtil.getTableModel().rowExists(dbN.getObjectName(), dbN.getObjectType(), dbN.getSchemaName());
                            if (index==-1) {
                                // Once apply-to-all has been checked, later new objects skip the
                                // dialog and reuse action and desc from the earlier answer.
                                if (!doAll) {
                                    getStateDialog(dbN,multiObjects);
                                }
                                try{
                                    boolean cancel=false;
                                    // The action string selects the numeric code passed to
                                    // GetChangeitem: 1 for ADD, 4 for MONITOR and 3 for DROP.
                                    if (action.equals("ADD")) {
                                        item = CmUtil.GetChangeitem(connName, dbN.getObjectName(), dbN.getObjectType(), dbN.getSchemaName(),1,desc.getText());
                                    } else if (action.equals("MONITOR")) {
                                        item = CmUtil.GetChangeitem(connName, dbN.getObjectName(), dbN.getObjectType(), dbN.getSchemaName(),4 ,desc.getText());
                                    } else if (action.equals("DROP")) {
                                        item = CmUtil.GetChangeitem(connName, dbN.getObjectName(), dbN.getObjectType(), dbN.getSchemaName(),3,desc.getText());
                                    } else if (action.equals("CANCEL")) { // dialog canceled
                                        cancel=true;
                                    } 
                                    // A CANCEL answer skips only this object; if apply-to-all was
                                    // also checked, every later new object in the drop is skipped
                                    // as well.
                                    if (!cancel) {
                                        CmUtil.addChangeItem(item,CmUtil.getPlan());                   
                                    }
                                } catch (CmBadType b) {
                                    // A CmBadType ends the whole drop at once: the error is shown,
                                    // the drop is rejected and the remaining elements are left
                                    // unprocessed.
                                    MessageDialog.error(Ide.getMainWindow(),CmAddinArb.getString("DROP_ACTION_BAD_TYPE")+b.getLocalizedMessage(), CmAddinArb.getString("DROP_FAILED"), null);
                                    dtde.rejectDrop();// prevent objects transfer.
                                return;
                            }
                            } else { // deal with existing records for update or sync
                                ChangeItemInfo fi=CmUtil.getTableModel().getRow(index);
                                ChangeItem foundItem=CmUtil.getPlan().getOneChangeItem(fi);
                                // An existing item with action code 4 is switched to code 2
                                // through updateItem; any other existing item is synced and added
                                // to the summary text.
                                if (foundItem.getItemAction()==4) {
                                    CmUtil.updateItem(foundItem, 2,connName);
                                } else {
                                    CmUtil.syncItem(foundItem, connName);
                                    sb.append(foundItem.getObjectName()+ " - " + foundItem.getObjectType()+" - " + foundItem.getObjectSchema()+" - " + CmAddinArb.getString("POPUP_SYNC") + Util.getIdeNewLineChar());
                                }
                                
                                
                            }
                        }
                    }
                }
            }
            // The summary dialog appears only for accepted drops that synced at least one item.
            if (reject){
                if (sb.length()>0) {
                    MessageDialog.information(Ide.getMainWindow(), sb.toString(), CmAddinArb.getString("DROP_RESULTS_TITLE"), null);
                }
                dtde.dropComplete(true);
                
            } else {
                dtde.rejectDrop();
            }
        } catch (ChangePlanAccessException e) {
            // Plan access failures are shown to the user, while any other failure is only logged
            // with its first stack frame; both reject the drop.
            MessageDialog.information(Ide.getMainWindow(),e.getLocalizedMessage(), CmAddinArb.getString("DROP_FAILED"), null);
            dtde.rejectDrop();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,  CmAddinArb.getString("DROP_FAILED")+e.getStackTrace()[0].toString(), e);
            dtde.rejectDrop();
        } 
    }
}
