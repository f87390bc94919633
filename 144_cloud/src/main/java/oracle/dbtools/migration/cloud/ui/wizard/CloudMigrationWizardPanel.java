/*
 * Base class for the wizard pages that keeps each page in step with the shared migration model.
 * The constructor sets a BorderLayout and then calls the subclass's initGui. On entry a page
 * refreshes its controls from the model singleton. On a forward exit it writes its controls into
 * the model found in the traversal context and then validates. Backward moves skip both steps.
 */
package oracle.dbtools.migration.cloud.ui.wizard;

import java.awt.BorderLayout;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public abstract class CloudMigrationWizardPanel extends DefaultTraversablePanel implements LayoutControl  {
  
// constructors
    public CloudMigrationWizardPanel() {
        super();
        this.setLayout(new BorderLayout());
        // initGui runs inside this constructor, before the subclass's field initializers, so
        // fields that a subclass assigns in their declarations are still unset while initGui runs.
        initGui();
    }
    
    protected abstract void initGui();
    
    /**
     * Reads the singleton rather than the context, which in this wizard is the same instance that
     * getNamespace stores under KEY.
     */
    public void onEntry(TraversableContext ctx) {
        updateUIFromModel(CloudMigrationModel.getInstance());
    }
    
    protected abstract void updateUIFromModel(CloudMigrationModel model);
    
    public void onExit(TraversableContext ctx) throws TraversalException {
        // only update and validate when moving forward
        if (ctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            // The model is written before validatePage runs, so validation checks the values just
            // entered; a TraversalException from validation propagates out of onExit.
            updateModelFromUI((CloudMigrationModel)ctx.get(CloudMigrationModel.KEY));
            validatePage(ctx);
        }
    }

    protected abstract void updateModelFromUI(CloudMigrationModel model);
    
    /**
     * Not called from this class; subclasses decide when to use it.
     */
    protected abstract void updateModelFromController(CloudMigrationController controller);
    
    protected abstract void validatePage(TraversableContext ctx) throws TraversalException;
    
    protected String nls(String name) {
        return CloudMigrationsResources.get(name);
    }

}
