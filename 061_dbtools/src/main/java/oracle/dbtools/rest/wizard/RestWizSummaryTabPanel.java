/*
 * Summary wizard page that shows the module and template from the wizard context in a
 * RestSummaryTabPanel beside a pane holding the generated SQL script. The first onEntry builds the
 * panel through jbInit. Later entries refresh the existing panel's tree and SQL text instead.
 * getCodeGenResults produces a full module script when a module exists, a template-only script
 * keyed by "REST_MODULE_NAME" when only a template exists, and null otherwise.
 */
package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizSummaryTabPanel extends ScriptRunnerTraversablePanel
{
  private RestSummaryTabPanel summaryTabPanel;

  private void jbInit(TraversableContext wizContext)
  {
    RestModule module = (RestModule)wizContext.get("REST_MODULE");
    RestTemplate template = (RestTemplate)wizContext.get("REST_TEMPLATE");
    // The handler argument is null because this page summarises only module and template, and the
    // script pane starts with the freshly generated SQL.
    this.summaryTabPanel = new RestSummaryTabPanel(module, template, null, createScriptPane(getCodeGenResults(wizContext)));

    setLayout(new GridBagLayout());
    add(this.summaryTabPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
  }

  private String getCodeGenResults(TraversableContext wizContext) {
    RestCodeGenResults results = new RestCodeGenResults();
    RestModule module = (RestModule)wizContext.get("REST_MODULE");
    RestTemplate template = (RestTemplate)wizContext.get("REST_TEMPLATE");
    String sqlString = null;
    // A module takes precedence; its script also covers the template, which may be null here.
    if (module != null) {
      sqlString = results.generateModuleTemplate(module, template, true);
    }
    else if (template != null) {
      // Without a module object, the template's script needs the module name string stored in the
      // context.
      String moduleName = (String)wizContext.get("REST_MODULE_NAME");
      sqlString = results.generateTemplate(moduleName, template, true);
    }
    return sqlString;
  }

  protected String getTitle() {
    return "SummaryTitle";
  }

  /**
   * Left empty, so no check blocks leaving this page.
   */
  protected void validateData(TraversableContext wizContext) throws TraversalException
  {
  }

  public void onEntry(TraversableContext wizContext) {
    // The panel is created lazily on first entry because its contents depend on the wizard
    // context.
    if (this.summaryTabPanel == null) {
      jbInit(wizContext);
    } else {
      RestModule module = (RestModule)wizContext.get("REST_MODULE");
      RestTemplate template = (RestTemplate)wizContext.get("REST_TEMPLATE");
      this.summaryTabPanel.buildSummaryTree(module, template, null);
      this.summaryTabPanel.setSqlEditorCode(getCodeGenResults(wizContext));
    }

    wizContext.getWizardCallbacks().wizardEnableButtons(true, false, true);
  }
}
