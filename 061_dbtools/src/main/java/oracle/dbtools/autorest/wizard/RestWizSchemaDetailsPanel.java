/*
 * Wizard page for editing schema-level REST settings, backed by the RestSchemaData under
 * "KEY_REST_SCHEMA_DATA". The first entry builds the details panel, and later entries re-attach
 * its listeners and refresh it. A forward exit validates the form, stores the panel's values back
 * into the context and detaches listeners. Unlike the object page, the button flags are fixed and
 * validateData does nothing. The exit transition leads to "Transition.Finish".
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.autorest.model.RestSchemaData;
import oracle.dbtools.autorest.ui.RestSchemaDetailsPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizSchemaDetailsPanel extends
        AbstractScriptRunnerTraversablePanel {
    private RestSchemaDetailsPanel schemaDetailsPanel;
    private transient RestSchemaData schemaDataModel;
    private GridBagLayout gridBagLayout = new GridBagLayout();

    @Override
    protected String getScriptForProcessing() {
        Object conn = null;
        return AutoRestCodeGenerator.getInstance().generate(schemaDataModel.getVersion(), "AUTO_REST_ENABLE_SCHEMA",
                "restSchemaData", schemaDataModel);
    }

    @Override
    protected void validateData(TraversableContext context) throws TraversalException {
    }

    @Override
    protected String getTitle() {
        return "DetailTitle";
    }

    private void jbInit(TraversableContext context) {
        this.setName("RestWizSchemaDetailsPanel");//$NON-NLS-1$

        schemaDataModel =
                (RestSchemaData) context.get("KEY_REST_SCHEMA_DATA");
        schemaDetailsPanel = new RestSchemaDetailsPanel(schemaDataModel);
        this.setLayout(gridBagLayout);
        this.add(schemaDetailsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(0, 0, 10, 0), 0, 0));
    }


    public void onEntry(TraversableContext context) {
        if (schemaDetailsPanel == null) {
            jbInit(context);
        } else {
            schemaDetailsPanel.addListeners();
            schemaDetailsPanel.updatePanel();
        }
        // Button flags do not depend on model state here.
        context.getWizardCallbacks().wizardEnableButtons(false, true, true);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        // 1 is the forward traversal direction
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            // Only forward moves are checked. An invalid form throws with the panel's message and
            // keeps the wizard here; otherwise the edited values go back into the context.
            if (schemaDetailsPanel != null) {
                if (schemaDetailsPanel.validInfo() == false) {
                    throw new TraversalException(
                            schemaDetailsPanel.getErrorMessage());
                }
                schemaDataModel = schemaDetailsPanel.getValues();
                context.put("KEY_REST_SCHEMA_DATA",
                        schemaDataModel);
                schemaDetailsPanel.removeListeners();
            }
        }
    }

    public Object getExitTransition() {
        return "Transition.Finish";
    }
    
}
