/*
 * Summary page for schema enabling. It builds a RestSchemaSummaryPanel once from the context's
 * RestSchemaData and the base class's script pane. It re-attaches listeners and refreshes the
 * panel on every entry, and detaches them on exit. It performs no validation and hands over the
 * script editor's current text for processing.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.autorest.model.RestSchemaData;
import oracle.dbtools.autorest.ui.RestSchemaSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizSchemaSummaryPanel  extends AbstractScriptRunnerTraversablePanel  {
    private transient RestSchemaData restSchemaDataModel;
    private RestSchemaSummaryPanel schemaSummaryPanel;
    private GridBagLayout gridBagLayout = new GridBagLayout();


    /**
     * Runs once. The model is taken from the context at first entry.
     */
    private void jbInit(TraversableContext context) {
        this.setName("RestWizSchemaSummaryPanel");//$NON-NLS-1$
        restSchemaDataModel =(RestSchemaData) context.get("KEY_REST_SCHEMA_DATA");
        schemaSummaryPanel =
                new RestSchemaSummaryPanel(restSchemaDataModel, getScriptProcessor().getScriptEditorTabName(), createScriptPane());
        
        this.setLayout(gridBagLayout);
        this.add(schemaSummaryPanel,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                        GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
    }

    /* (non-Javadoc)
     * @see oracle.ide.panels.Traversable#onEntry(oracle.ide.panels.TraversableContext)
     */
    public void onEntry(TraversableContext context) {
        if (schemaSummaryPanel == null) {
            jbInit(context);
        }
        // Runs on every entry, including the first, pairing with the removal in onExit.
        schemaSummaryPanel.addListeners();
        schemaSummaryPanel.updatePanel();
        context.getWizardCallbacks().wizardEnableButtons(true, false, true);
    }
    /* (non-Javadoc)
     * @see oracle.ide.panels.Traversable#onExit(oracle.ide.panels.TraversableContext)
     */
    public void onExit(TraversableContext context) throws TraversalException {
        // Assumes onEntry has already built the panel; a null panel fails here.
        schemaSummaryPanel.removeListeners();
    }

    @Override
    protected void validateData(TraversableContext context) throws TraversalException {}


    @Override
    protected String getTitle() {
        return "SummaryTitle";
    }

    @Override
    protected String getScriptForProcessing() {
        Object conn = null;
        // Returns the editor contents, so user edits to the script take effect.
        return scriptEditor.getText();
    }

}
