/*
 * Wizard page that hosts a RestObjectMembersPanel for the RestObjectData stored under
 * KEY_REST_OBJECT_DATA. The inner panel is built on the first entry and only refreshed on later
 * entries. On a forward exit it is validated, and the resulting model is written back under the
 * same key for later pages.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.autorest.ui.RestObjectMembersPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizObjectMembersPanel extends DefaultTraversablePanel {
    /*--------------------------------------------------------------
  Variables
 --------------------------------------------------------------*/

  private RestObjectMembersPanel objectColumnsPanel;
  /**
   * The context's object under KEY_REST_OBJECT_DATA, read once when the page is first built.
   */
  private transient RestObjectData objectDataModel;

  /*--------------------------------------------------------------
  UI Components
 --------------------------------------------------------------*/

  private GridBagLayout gridBagLayout = new GridBagLayout();

  public RestWizObjectMembersPanel() {
      super();
  }

  /**
   * Reads the model from the context, so the key must already hold a RestObjectData before the
   * page is first entered.
   */
  private void jbInit(TraversableContext tc) {
      this.setName("RestWizObjectMembersPanel");
      objectDataModel = (RestObjectData)tc.get("KEY_REST_OBJECT_DATA");
      objectColumnsPanel = new RestObjectMembersPanel(objectDataModel);
      this.setLayout(gridBagLayout);

      this.add(objectColumnsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                                                1.0, GridBagConstraints.FIRST_LINE_START,
                                                GridBagConstraints.BOTH,
                                                new Insets(0, 0, 10, 0), 0, 0));
  }

  /**
   * A null inner panel marks the first entry. Later entries reuse the panel, reattach its
   * listeners and refresh it from the model.
   */
  public void onEntry(TraversableContext tc) {
      if (objectColumnsPanel == null) {
          jbInit(tc);
      } else {
          objectColumnsPanel.addListeners();
          objectColumnsPanel.updatePanel();
      }
      tc.getWizardCallbacks().wizardEnableButtons(true, true, false);
  }

  /**
   * Only a forward move validates and saves. A backward move leaves the context unchanged and the
   * listeners attached.
   */
  public void onExit(TraversableContext tc) throws TraversalException {
      // direction 1: moving forward
      if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL &&
          objectColumnsPanel != null) {
          if (!objectColumnsPanel.validInfo()) {
              // Failing validation throws with the inner panel's collected messages, so the move
              // forward does not complete.
              throw new TraversalException(objectColumnsPanel.getErrorMessage());
          } else {
              objectDataModel = objectColumnsPanel.getValues();
              tc.put("KEY_REST_OBJECT_DATA", objectDataModel);
              objectColumnsPanel.removeListeners();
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
