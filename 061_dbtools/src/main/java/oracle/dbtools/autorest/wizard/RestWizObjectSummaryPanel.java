/*
 * Summary page for a single object. It wraps the context's RestObjectData and a script pane from
 * the base class in a RestObjectSummaryPanel, and refreshes that panel on every entry. When the
 * object is enabled, validateData rejects member names outside a letter-led identifier pattern.
 * The script it hands over for processing is whatever the editor currently contains.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Pattern;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.autorest.ui.RestObjectSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizObjectSummaryPanel extends AbstractScriptRunnerTraversablePanel {
  private transient RestObjectData objectDataModel;
  private RestObjectSummaryPanel objectSummaryPanel;
  private GridBagLayout gridBagLayout = new GridBagLayout();

  /**
   * Built once. The model is captured from the context at that time.
   */
  private void jbInit(TraversableContext context) {
      this.setName("RestWizObjectSummaryPanel");//$NON-NLS-1$

     
      objectDataModel = (RestObjectData)context.get("KEY_REST_OBJECT_DATA");
      objectSummaryPanel =
        new RestObjectSummaryPanel(objectDataModel, getScriptProcessor().getScriptEditorTabName(),
            createScriptPane());

      this.setLayout(gridBagLayout);
      this.add(objectSummaryPanel,
               new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                      GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
  }

  /* (non-Javadoc)
   * @see oracle.ide.panels.Traversable#onEntry(oracle.ide.panels.TraversableContext)
   */
  public void onEntry(TraversableContext context) {
      if (objectSummaryPanel == null) {
          jbInit(context);
      }
      objectSummaryPanel.addListeners();
      objectSummaryPanel.updatePanel();
      context.getWizardCallbacks().wizardEnableButtons(true, false, true);
  }

  /* (non-Javadoc)
   * @see oracle.ide.panels.Traversable#onExit(oracle.ide.panels.TraversableContext)
   */
  public void onExitImpl(TraversableContext context) throws TraversalException {
    objectSummaryPanel.removeListeners();
  }
 
  @Override
  protected void validateData(TraversableContext context) throws TraversalException {
      // Reads the model from the context rather than the field, so it sees the instance that the
      // details page last stored.
      RestObjectData objectData = (RestObjectData) context.get("KEY_REST_OBJECT_DATA");
      if (objectData.isEnabled()) {
          // matches() needs the whole name to fit: a letter first, then letters, digits, '#', '$'
          // or '_'. "EMP_1" passes, while "1EMP" and "EMP-NAME" throw. Null names and a null list
          // are skipped.
          Pattern pattern = Pattern.compile("\\p{Alpha}([[\\p{Alnum}]#$_])*$");
          if (objectData.getMemberNames() != null) {
              for (String name : objectData.getMemberNames()) {
                  if (name != null) {
                      if (!pattern.matcher(name).matches()) {
                          throw new TraversalException(AutoRestArb.format("PANEL_OBJECT_SUMMARY_UNSUPPORTED_MEMBER_NAME", name));
                      }
                  }
              }
          }
      
      }
  }

  @Override
  protected String getTitle() {
      return "ObjectSummaryTitle";
  }
  
  @Override
  protected String getScriptForProcessing() {
      Object conn = null;
      // Uses the editor text, so any edits the user made to the generated script are what gets
      // processed.
      return scriptEditor.getText();
  }
}
