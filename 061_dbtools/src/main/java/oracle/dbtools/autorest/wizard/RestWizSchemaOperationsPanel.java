/*
 * Wizard page that hosts a RestSchemaOperationsPanel for the RestSchemaData kept in the wizard
 * context under KEY_REST_SCHEMA_DATA. The first entry reads that object and builds the inner
 * panel, which registers itself on the model. Later entries only reattach listeners and refresh
 * the table. A forward exit validates the panel and stores its model back under the same key for
 * following pages.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.autorest.model.RestSchemaData;
import oracle.dbtools.autorest.ui.RestSchemaOperationsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizSchemaOperationsPanel extends DefaultTraversablePanel {
        /*--------------------------------------------------------------
          Variables
         --------------------------------------------------------------*/
         
        private RestSchemaOperationsPanel schemaOperationsPanel;
        /**
         * Holds the schema model taken from the context and, after a forward exit, the object
         * returned by the inner panel.
         */
        private transient RestSchemaData restSchemaDataModel;

         /*--------------------------------------------------------------
          UI Components
         --------------------------------------------------------------*/

         private GridBagLayout gridBagLayout = new GridBagLayout();

         public RestWizSchemaOperationsPanel() {
             super();
         }

         /**
          * Builds the page on the first entry only. The inner panel registers a listener on the
          * model it receives, so a missing context entry fails here.
          */
         private void jbInit(TraversableContext tc) {
             this.setName("RestWizSchemaOperationsPanel");
             restSchemaDataModel = (RestSchemaData)tc.get("KEY_REST_SCHEMA_DATA");
             schemaOperationsPanel = new RestSchemaOperationsPanel(restSchemaDataModel);
             this.setLayout(gridBagLayout);

             this.add(schemaOperationsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                                                       1.0, GridBagConstraints.FIRST_LINE_START,
                                                       GridBagConstraints.BOTH,
                                                       new Insets(0, 0, 10, 0), 0, 0));
         }

         /**
          * A null inner panel means the page has not been built yet. Otherwise, addListeners and
          * updatePanel make the table re-read the model, which may have been changed since the
          * last visit.
          */
         public void onEntry(TraversableContext tc) {
             if (schemaOperationsPanel == null) {
                 jbInit(tc);
             } else {
                 schemaOperationsPanel.addListeners();
                 schemaOperationsPanel.updatePanel();
             }
             tc.getWizardCallbacks().wizardEnableButtons(true, true, false);
         }

         /**
          * Nothing is validated or stored when moving backward or before the page exists.
          */
         public void onExit(TraversableContext tc) throws TraversalException {
             // direction 1: moving forward
             if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL &&
                 schemaOperationsPanel != null) {
                 if (!schemaOperationsPanel.validInfo()) {
                     // The inner panel's validInfo must run before getErrorMessage, which this
                     // order keeps.
                     throw new TraversalException(schemaOperationsPanel.getErrorMessage());
                 } else {
                     restSchemaDataModel = schemaOperationsPanel.getValues();
                     // Puts the model back under the same key it was read from, so the context
                     // ends up holding the edited object.
                     tc.put("KEY_REST_SCHEMA_DATA", restSchemaDataModel);
                     schemaOperationsPanel.removeListeners();
                 }
             }
         }

         /**
          * Returns the fixed transition name "Transition.Finish".
          */
         public Object getExitTransition() {
           return "Transition.Finish";
         }
}
