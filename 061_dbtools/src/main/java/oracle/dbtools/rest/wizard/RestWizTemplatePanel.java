/*
 * Wizard page for entering a REST template through a RestTemplatePanel. The first onEntry creates
 * the panel from the context's template and "USE_ORDS_API" flag, sets the URI example from the
 * module prefix and, when present, a database object's schema name, and passes in the existing
 * URIs. A forward exit validates the input, stores the edited template back under "REST_TEMPLATE",
 * removes the panel's listeners and records whether "KEY_DIALOG" is in the context.
 * getExitTransition uses that record to choose between the finish transition and the handler page.
 */
package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.ui.RestTemplatePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class RestWizTemplatePanel extends DefaultTraversablePanel
{
  private RestTemplatePanel _templatePanel;
  private RestTemplate _template;
  /**
   * Set on each forward exit; false until then, so the default transition is to the handler page.
   */
  private boolean m_TransitionFinish;

  private void init(TraversableContext wizContext)
  {
    this._template = ((RestTemplate)wizContext.get("REST_TEMPLATE"));
    // "USE_ORDS_API" must be in the context; a missing value makes the unboxing throw
    // NullPointerException.
    boolean use_ords = ((Boolean)wizContext.get("USE_ORDS_API")).booleanValue();
    this._templatePanel = new RestTemplatePanel(this._template, use_ords);
    String modURIPrefix = getModuleURIPrefix(wizContext);
    if (wizContext.contains("KEY_DBOBJECT")) {
      String ownerName = ((DBObject)wizContext.get("KEY_DBOBJECT")).getSchemaName();
      this._templatePanel.setModuleURIExample(modURIPrefix, ownerName);
    } else {
      this._templatePanel.setModuleURIExample(modURIPrefix);
    }
    this._templatePanel.setExistingURIs((List)wizContext.get("REST_EXISTING_URIS"));
    setLayout(new GridBagLayout());
    add(this._templatePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
  }

  private String getModuleURIPrefix(TraversableContext wizContext) {
    RestModule module = (RestModule)wizContext.get("REST_MODULE");
    // Prefix order: the module's URI prefix, else "REST_MODULE_URI" from the context, else the
    // default resource string; for example, with no module and no stored URI the default is used.
    String uriPrefix = module != null ? module.getURIPrefix() : (String)wizContext.get("REST_MODULE_URI");
    if (uriPrefix == null) {
      uriPrefix = RestArb.getString("URI_MODULE_DEFAULT");
    }
    return uriPrefix;
  }

  public void onEntry(TraversableContext wizContext)
  {
    if (this._templatePanel == null) {
      init(wizContext);
    } else {
      // Listeners removed on forward exit are re-added here. Only the URI example is refreshed,
      // with the owner name when a database object is in the context.
      this._templatePanel.addListeners();
      String modURIPrefix = getModuleURIPrefix(wizContext);
      if (wizContext.contains("KEY_DBOBJECT")) {
        this._templatePanel.setModuleURIExample(modURIPrefix, ((DBObject)wizContext.get("KEY_DBOBJECT")).getSchemaName());
      } else {
        this._templatePanel.setModuleURIExample(modURIPrefix);
      }
    }

    wizContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
  }

  public void onExit(TraversableContext wizContext) throws TraversalException
  {
    if ((wizContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) && 
      (this._templatePanel != null)) {
      // Invalid input aborts the forward exit with the panel's own error message, so nothing is
      // stored in the context.
      if (!this._templatePanel.validInfo()) {
        throw new TraversalException(this._templatePanel.getErrorMessage());
      }
      // The panel's values replace both the cached template and the context entry that later pages
      // read.
      this._template = this._templatePanel.getValues();
      wizContext.put("REST_TEMPLATE", this._template);
      this._templatePanel.removeListeners();
      // Records whether the wizard runs inside a dialog; getExitTransition reads this after the
      // exit.
      this.m_TransitionFinish = wizContext.contains("KEY_DIALOG");
    }
  }

  /**
   * Returns "Transition.Finish" if the last forward exit found "KEY_DIALOG" in the context, and
   * "Transition.Handler" otherwise.
   */
  public Object getExitTransition()
  {
    if (this.m_TransitionFinish) {
      return "Transition.Finish";
    }
    return "Transition.Handler";
  }
}
