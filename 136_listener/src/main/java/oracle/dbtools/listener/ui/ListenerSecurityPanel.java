/*
 * Edits the security settings of a listener model: a check box for verifying SSL requests and a
 * spin box for the maximum cache entries, grouped under a titled cache border. The constructor
 * builds the widgets once. assignSettings then binds the panel to its models through the base
 * class and copies the model values into the widgets, and getSettings copies them back into that
 * same model. When a parent model is bound, highlightGlobalValues uses the base class handlers to
 * compare each widget with the parent's values.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerSecuritySettings;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.util.ResourceUtils;

public class ListenerSecurityPanel extends ListenerSettings {
  private NumericSpinBox _maxCacheEntries;
  private JCheckBox _verifySSLRequests;
  
  public ListenerSecurityPanel() {
    super();
    init();
  }
  
  private void init() {
    // The panel itself uses GridBagLayout because the base class adds the settings panel and any
    // reset panel with GridBagConstraints.
    setLayout(new GridBagLayout());
    _verifySSLRequests = new JCheckBox();
    
    _maxCacheEntries = new NumericSpinBox(2000, 100000);
    
    JLabel spinnerLbl = new JLabel();
    JLabel spacerLbl = new JLabel();
    
    ResourceUtils.resLabel(spinnerLbl, _maxCacheEntries, ListenerArb.getString("MAX_CACHE_ENTRIES"));
    ResourceUtils.resButton(_verifySSLRequests, ListenerArb.getString("VERIFY_SSL_REQUESTS"));
    
    JPanel cachePanel = new JPanel(new GridBagLayout());
    int cacheRow = 0;
    cachePanel.add(spinnerLbl, new GridBagConstraints(0, cacheRow, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                                                      new Insets(8, 8, 0, 6), 0, 0));
    // cacheRow++ runs after the constraint is built, so the spin box shares row 0 with its label
    // and the spacer goes to row 1.
    cachePanel.add(_maxCacheEntries, new GridBagConstraints(1, cacheRow++, 1, 1, 0.0, 0.0,
                                                            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                                            new Insets(8, 0, 0, 8), 0, 0));
    // The empty spacer label adds only its 8-pixel bottom inset, which keeps space between the
    // spin box and the bottom of the titled border.
    cachePanel.add(spacerLbl, new GridBagConstraints(0, cacheRow++, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                                                     new Insets(8, 8, 8, 6), 0, 0));
    
    UIUtils.makeTitledBorder(cachePanel, ListenerArb.getString("SECURITY_CACHE_TITLE"));  
    
    int row = 0;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(_verifySSLRequests, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                                         new Insets(8, 8, 0, 8), 0, 0));
    // The cache group spans two columns and sits below the check box, which is in column 0.
    panel.add(cachePanel, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
                                                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,                                                            
                                                 new Insets(15, 8, 0, 8), 0, 0));
    
    Component verticalGuleSpacer = Box.createGlue();
    // The glue row is the only cell with nonzero weights, so it takes all spare space and keeps
    // the rows above pinned to the top-left.
    panel.add(verticalGuleSpacer, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0,
                                                      GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                                                      new Insets(0, 0, 0, 0), 0, 0));
    
    addSettingsPanel(panel);
  }
  
  public void assignSettings(ListenerModel parentModel, ListenerModel model) {
    // instantiate model if not already created
    initSettings(parentModel, model, "Security");
    // initSettings has already chosen _model: the given model, or the parent when model is null.
    // The widgets therefore show whichever model this panel edits.
    assignSettings(_model);
  }

  public void assignSettings(ListenerModel model) {    
    if (model != null && model.getSecuritySettings() != null) {
      ListenerSecuritySettings settings = model.getSecuritySettings();
      
      _maxCacheEntries.setIntValue(settings.getMaximumCacheEntries());
      _verifySSLRequests.setSelected(settings.isVerifySSLRequests());
      
      // Highlighting applies only when editing a model derived from a parent; when the panel edits
      // the global model itself there is nothing to compare against.
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }
    
  /**
   * Writes the widget values into the bound model and returns it. If the model has no security
   * settings, _model is returned unchanged, and it may be null.
   */
  public ListenerModel getSettings() {
    if (_model != null && _model.getSecuritySettings() != null) {
      ListenerSecuritySettings settings = _model.getSecuritySettings();
      
      settings.setMaximumCacheEntries(_maxCacheEntries.getIntValue());
      settings.setVerifySSLRequests(_verifySSLRequests.isSelected());
      
    }
    return _model;
  }
  
  public void highlightGlobalValues(ListenerModel globalModel) {
    // globalModel and its security settings must be non-null. The first call registers a change
    // handler for each widget; later calls only replace the value that handler compares against.
    ListenerSecuritySettings global = globalModel.getSecuritySettings();
    
    updateNumericSpinBoxHandler(_maxCacheEntries, global.getMaximumCacheEntries());
    updateCheckBoxHandler(_verifySSLRequests, global.isVerifySSLRequests());
  }
  
  /**
   * The comparison runs only when this panel edits the global model, that is, when there is no
   * parent. For example, a stored value of 2000 with the spin box at 5000 returns true. Call this
   * before getSettings: once the widget values are written into the model they match it, and this
   * returns false.
   */
  public boolean isGlobalSettingsChange() {
    if (_parentModel == null) {
      ListenerSecuritySettings global = _model.getSecuritySettings();
      if (_maxCacheEntries.getIntValue() != global.getMaximumCacheEntries() ||
          _verifySSLRequests.isSelected() != global.isVerifySSLRequests()) {
        return true;
      }
    }
    return false;
  }
}
