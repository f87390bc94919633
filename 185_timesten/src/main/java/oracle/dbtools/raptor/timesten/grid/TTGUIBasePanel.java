/*
 * Base panel for grid dialogs that optionally owns an OK button, the dialog hosting it, and the
 * grid that is current in the navigator root when the panel is built. Subclasses lay themselves
 * out in the GridBagLayout set here, and the host code passes in the dialog through setDialog.
 * Pressing OK disposes that dialog unless disposal was switched off. Two helpers show confirm or
 * info messages the user can suppress, with the choices kept by MessageDialog's persistence.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * TT Grid Create base panel
 */

public class TTGUIBasePanel extends JPanel implements ActionListener {
    protected static final long      serialVersionUID = 1L;
    protected JEWTDialog             _dialog;
    protected JButton                _okButton;
    protected GridObject             grid;
    protected TTGridRootNode         root;
    protected CustomProgressMonitor  _progressMonitor;
    protected boolean                oked;
    protected boolean                disposeDialog;

    public TTGUIBasePanel() {
        this(true);
    }
    
    /**
     * Without an OK button the button stays null and disposeDialog stays false, so actionPerformed
     * does nothing. The grid is looked up once here, so later changes to the current grid do not
     * reach this panel.
     */
    public TTGUIBasePanel(boolean hasOkButton) {
        super();
        setLayout(new GridBagLayout());
        if (hasOkButton){
            this.oked = false;
            this.disposeDialog = true;
            _okButton = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
            _okButton.setName(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
            _okButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
            _okButton.addActionListener(this);
        }
        root = TTGridRootNode.getInstance();
        grid = root.getGrid(root.getCurrentGrid());
    }
    
    public JButton getOkButton(){
        return this._okButton;
    }
    
    public boolean isOkd(){
        return this.oked;
    }
    
    public void setDisposeDialog(boolean disposeDialog) {
        this.disposeDialog = disposeDialog;
    }
    
    /**
     * Registered only on the OK button; while disposeDialog is true, setDialog must have been
     * called before it fires.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (disposeDialog) {
            _dialog.dispose();
        }
    }
    
    public void setDialog(JEWTDialog dialog){
        this._dialog = dialog;
    }
    
    public JEWTDialog getDialog(){
        return _dialog;
    }
   
    /**
     * Returns the answer stored under CreatePathID when one exists; otherwise it asks the user
     * with text built from extraMsg and location and returns that answer.
     */
    public static boolean showLocationMissingWarning(String extraMsg,String location) {
        String key = "CreatePathID";
        
        if (MessageDialog.getPersistence().getConfirmed(key) == null) {
            String title = Messages.getString("TimesTenGrid.pathDoesNotExistTitle");
            String text = MessageFormat.format(Messages.getString("TimesTenGrid.pathDoesNotExist"), extraMsg, location);
            return MessageDialog.optionalConfirm(key, Ide.getMainWindow(), text, title, null);
        }
       
        // a stored choice exists, return it
        return MessageDialog.getPersistence().getConfirmed(key);
        
    }
    
    
    /**
     * When the working model copy differs from the grid, the grid's node icon is updated with
     * false and an information message is shown, unless the user chose to suppress it under
     * ModelChangesID.
     */
    protected void showModelNeedsApplyWarning() {
        // show message if diff(modelcopy grid)
        if (grid.getGridCurrentModel().diff(grid).areDifferences()) {
            grid.getGridNode().updateIcon(false);
            // inform user if pref not set
            String key = "ModelChangesID";
            
            if (MessageDialog.getPersistence().getConfirmed(key) == null) {
                MessageDialog.optionalInformation(key, this,
                                                  Messages.getString("TimesTenGrid.applyChangesWarn"),
                                                  Messages.getString("TimesTenGrid.applyChanges"), null);
            }
        }
    }

}
