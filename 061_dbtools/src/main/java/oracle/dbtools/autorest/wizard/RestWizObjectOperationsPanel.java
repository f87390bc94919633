/*
 * Wizard page that hosts a RestObjectOperationsPanel for the RestObjectData kept in the wizard
 * context under KEY_REST_OBJECT_DATA. The first entry builds the inner panel from the context, and
 * every later entry reattaches its listeners and refreshes it instead. Leaving forward validates
 * the inner panel and stores its model back under the same key, so the next page sees the edits.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.autorest.ui.RestObjectOperationsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizObjectOperationsPanel extends DefaultTraversablePanel {
        /*--------------------------------------------------------------
          Variables
         --------------------------------------------------------------*/
         
         private RestObjectOperationsPanel objectOperationsPanel;
         /**
          * The model read from the context on the first entry, then replaced by the inner panel's
          * values on a forward exit.
          */
         private transient RestObjectData objectDataModel;

         /*--------------------------------------------------------------
          UI Components
         --------------------------------------------------------------*/

         private GridBagLayout gridBagLayout = new GridBagLayout();

         public RestWizObjectOperationsPanel() {
             super();
         }

         /**
          * Runs only once, on the first entry. The context must already hold a RestObjectData
          * under the key, since the cast and the inner panel both depend on it.
          */
         private void jbInit(TraversableContext tc) {
             this.setName("RestWizObjectOperationsPanel");
             objectDataModel = (RestObjectData)tc.get("KEY_REST_OBJECT_DATA");
             objectOperationsPanel = new RestObjectOperationsPanel(objectDataModel);
             this.setLayout(gridBagLayout);

             this.add(objectOperationsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                                                       1.0, GridBagConstraints.FIRST_LINE_START,
                                                       GridBagConstraints.BOTH,
                                                       new Insets(0, 0, 10, 0), 0, 0));
         }

         /**
          * The inner panel doubles as the built flag: null means the page has never been shown, so
          * it is built now rather than refreshed.
          */
         public void onEntry(TraversableContext tc) {
             if (objectOperationsPanel == null) {
                 jbInit(tc);
             } else {
                objectOperationsPanel.addListeners();
                objectOperationsPanel.updatePanel();
             }
             tc.getWizardCallbacks().wizardEnableButtons(true, true, false);
         }

         /**
          * Validation and write-back happen only when moving forward and after the page has been
          * built; moving back skips both and keeps the listeners.
          */
         public void onExit(TraversableContext tc) throws TraversalException {
             // direction 1: moving forward
             if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL &&
                 objectOperationsPanel != null) {
                 if (!objectOperationsPanel.validInfo()) {
                     // Throwing carries the joined error messages of the inner panel back to the
                     // wizard.
                     throw new TraversalException(objectOperationsPanel.getErrorMessage());
                 } else {
                     objectDataModel = objectOperationsPanel.getValues();
                     // Writes under the same key that jbInit read from, so the context keeps the
                     // panel's current model object.
                     tc.put("KEY_REST_OBJECT_DATA", objectDataModel);
                     objectOperationsPanel.removeListeners();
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
