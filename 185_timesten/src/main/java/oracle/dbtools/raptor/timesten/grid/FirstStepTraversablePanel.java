package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class FirstStepTraversablePanel extends DefaultTraversablePanel {
    protected FirstStepPanel _firstStepPanel;

    public FirstStepTraversablePanel(){
        setLayout(new GridBagLayout());
        addComponentListener(new Common.WizComponentListener());
    }

    /**
     * The subclass must assign _firstStepPanel before calling this, or a null component is added.
     */
    protected void addImplPanel(){
        add(_firstStepPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Removing "Ready" here keeps a key left by a later step from making onExit skip validation.
     */
    public void onEntry(TraversableContext context) {
        //remove any previous ready key
        context.remove("Ready");
        //there is no previous "last step"
        context.remove("TT_GROUP");
        context.getWizardCallbacks().wizardEnableButtons(false,true,false);
        // With direction 2 and no saved password, the password is cleared.
        if(context.getDirection()==TraversableContext.BACKWARD_TRAVERSAL && _firstStepPanel.savePassword()==false){
            _firstStepPanel.resetPwd();
        }
        _firstStepPanel.setDataContext(context);
    }

    /**
     * Without a "Ready" key the input is validated and a TraversalException carrying
     * the error message is thrown if it is invalid; otherwise the entered data is
     * stored in the grid info.
     * @param context
     * @throws TraversalException
     */
    public void onExit(TraversableContext context) throws TraversalException {
        // Invalid input raises a TraversalException, which keeps the wizard on this step.
        if(context.get("Ready")==null){// go to the next screen
            try {
                _firstStepPanel.validateInput();
            }
            catch (InvalidInputException e) {
                throw new TraversalException(e.getMessage());
            }
        }
        else{//click finish
            _firstStepPanel.setGridData();
        }
    }

    public Object getExitTransition() {
        return getTransition();
    }

    /**
     * Subclasses override this to exit to a step other than "DataInstances".
     */
    protected Object getTransition() {
        return "DataInstances";
    }
}
