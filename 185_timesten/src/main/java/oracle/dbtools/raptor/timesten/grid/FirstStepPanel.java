package oracle.dbtools.raptor.timesten.grid;

import javax.swing.JScrollPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.ide.panels.TraversableContext;

/**
 * Scrollable base panel for the first wizard step, holding a grid info panel and a credentials panel
 */
public class FirstStepPanel extends JScrollPane {
    protected GridMgmtInfoPanel.GridInfoPanel _gridInfoPanel;
    protected CredentialsPanel _credPanel;
    protected JEWTDialog _dialog;
    protected TraversableContext dataContext;

    public FirstStepPanel(){

        // Scrolling moves 5 pixels per unit step so the long form scrolls smoothly.
        getVerticalScrollBar().setUnitIncrement(5);
        // Both sub-panels are built and initialized here, so subclasses and resetPwd can rely on
        // them being non-null.
        _gridInfoPanel = new GridMgmtInfoPanel.GridInfoPanel();
        _gridInfoPanel.initialize();

        _credPanel = new CredentialsPanel();
        _credPanel.initialize();

    }

    /**
     * Gets the JEWTDialog that this panel belongs to (if any)
     */
    public JEWTDialog getDialog(){
        return _dialog;
    }

    /**
     * Sets the JEWTDialog that this panel belongs to
     */
    public void setDialog(JEWTDialog dialog){
        _dialog = dialog;
    }

    /**
     * Sets the wizard traversal context
     */
    public void setDataContext(TraversableContext context){
        dataContext=context;
    }

    /**
     * @return the wizard traversal context
     */
    public TraversableContext getDataContext(){
        return dataContext;
    }

    /**
     * Validates the data entered in the panel; does nothing by default
     * @throws InvalidInputException
     */
    protected void validateInput() throws InvalidInputException {
    }


    /**
     * Sets the GridInfo with the data entered in the panel
     */
    protected void setGridData() {

    }

    /**
     * reset the password field to ""
     */
    public void resetPwd(){
        // Clears only the field's text; the save-password choice is left unchanged.
        this._credPanel.setPassword(new String(""));
    }

    /**
     * @return whether the CredentialsPanel is set to save the password
     */
    public boolean savePassword(){
         // onEntry uses this to decide whether the password is kept when the step is re-entered.
         return _credPanel.getSavePassword();
    }


}
