/*
 * Base panel shared by the listener settings editors. It holds the model being edited and, when
 * that model derives from another, the parent model whose values count as global. initSettings
 * decides which of the two the panel edits and whether a reset panel goes below the settings
 * panel. Subclasses load widgets in assignSettings, write them back in getSettings, and call the
 * update*Handler methods from highlightGlobalValues, which keep at most one highlight handler per
 * widget in _handlers. The default reset and update methods rely on the subclass overrides of
 * assignSettings and getSettings.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.ui.LayoutControl;

public abstract class ListenerSettings extends JPanel implements IListenerSettings {
  /**
   * _model is the model the widgets edit. _parentModel is set only when initSettings receives a
   * separate current model, and it stays null when the panel edits the global model directly.
   */
  protected ListenerModel _model;
  protected ListenerModel _parentModel;
  /**
   * Last GridBag row used on this panel; addSettingsPanel resets it to 0 and addResetPanel
   * advances it.
   */
  private int _row;
  /**
   * Highlight handlers are keyed by the component's hashCode. A second add call for the same
   * component replaces the map entry but leaves the earlier listener attached, which is why
   * highlighting goes through the update methods.
   */
  protected HashMap<Integer, Object> _handlers;
  private String _type;
  
  public ListenerSettings() {
    super();
    _handlers = new HashMap<Integer, Object>();
    // Starts empty rather than null, so getType returns a string even before initSettings runs.
    _type = "";
  }
  
  public void assignSettings(ListenerModel parentModel, ListenerModel model) {
  }
  
  public void assignSettings(ListenerModel model) {
  }
  
  public ListenerModel getSettings() {
    return null;
  }

  /**
   * Default will load parent model with original values. If no parent model exists
   * no action is performed.
   * @return boolean
   */
  public boolean resetSettings() {
    // Reloading goes through the subclass override of assignSettings(ListenerModel), which puts
    // the parent's values back into the widgets.
    boolean clean = false;
    if (_parentModel != null) {
      assignSettings(_parentModel);
      clean = true;
    }
    return clean;
  }
  
  /**
   * Default will update model with current UI values.
   * @return boolean
   */
  public boolean updateSettings() {
    // The returned model is discarded because overrides of getSettings write the widget values
    // into _model in place; the result is therefore always true.
    getSettings();
    return true;
  }
  
  /**
   * Default will return true.
   * @return boolean
   */
  public boolean validateInfo() {
    return true;
  }
  
  public void highlightGlobalValues() {
    // Passes _parentModel, which is null when the panel edits the global model. Overrides that
    // read the parent's settings, such as ListenerSecurityPanel's, depend on it being set.
    highlightGlobalValues(_parentModel);
  }
  
  public void highlightGlobalValues(ListenerModel baseModel) {
    return;
  }
  
  public boolean isGlobalSettingsChange() {
    return false;
  }
  
  public void setType(String type) {
    _type = type;
  }
  
  public String getType() {
    return _type;
  }

  protected void initSettings(ListenerModel parentModel, ListenerModel current, String type) {
    
    setType(type);
    
    // instantiate model if not already created
    if (current == null) {
      // The panel edits the global model directly: _parentModel keeps its previous value and no
      // reset panel is added. For example, initSettings(global, null, "Security") edits global
      // itself.
      _model = parentModel;
    } else {
      _model = current;
      _parentModel = parentModel;
      
      // type must be non-null because it is compared with equals. Report panels and connection
      // credential panels get no reset panel: "Security" with a current model gets one, "Reports"
      // does not. Every call that reaches this point adds another reset panel.
      if (!isReportType(type) && !isUserPasswordPanel(type) ) {
        addResetPanel();
      }
    }
  }
  
  /**
   * The panel must already use GridBagLayout, which subclasses set, because components are added
   * with GridBagConstraints. The settings panel takes row 0 and all the spare space.
   */
  protected void addSettingsPanel(JPanel panel) {
    _row = 0;
    this.add(panel, new GridBagConstraints(0, _row, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, 
                                           new Insets(8, 8, 8, 8), 0, 0));
  }
  
  protected void addResetPanel() {
    // create reset settings
    ListenerResetSettingsPanel rstPanel = new ListenerResetSettingsPanel(this);
    JPanel fillPanel = new JPanel(new GridBagLayout());
    fillPanel.add(rstPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, 
                                                             new Insets(0, 0, 0, 0), 0, 0));
    
    LayoutControl.GBC.addHSpring(rstPanel, 1);
    
    // ++_row places the reset panel below the settings panel, at row 1 when addSettingsPanel ran
    // first.
    this.add(rstPanel, new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, 
                                                       new Insets(15, 8, 8, 8), 0, 0));
  }
  
  protected void setLastRow(int row) {
    _row = row;
  }
  
  protected int getLastRow() {
    return _row;
  }
  
  protected void addTextHandler(JTextComponent txtComponent, String globalValue) {
    ListenerTextHandler handler = new ListenerTextHandler(txtComponent, globalValue);
    txtComponent.getDocument().addDocumentListener(handler);
    
    // The listener is attached to the document, so it sees both typing and setText changes. It is
    // stored here so updateTextHandler and removeTextHandler can find it later.
    _handlers.put(new Integer(txtComponent.hashCode()), handler);
  }
  
  protected void removeTextHandler(JTextComponent txtComponent) {
    if (txtComponent != null) {
      ListenerTextHandler handler = (ListenerTextHandler)_handlers.get(new Integer(txtComponent.hashCode()));
      if (handler != null) {
        // The handler is also dropped from _handlers, so a later update call registers a new one.
        txtComponent.getDocument().removeDocumentListener(handler);
        _handlers.remove(new Integer(txtComponent.hashCode()));
      }
    }
  }
  
  /**
   * Creates and registers a handler the first time. After that only its global value changes, so
   * repeated highlighting never stacks listeners on the document.
   */
  protected void updateTextHandler(JTextComponent txtComponent, String globalValue) {
    if (txtComponent != null) {
      ListenerTextHandler handler = (ListenerTextHandler)_handlers.get(new Integer(txtComponent.hashCode()));
      if (handler != null) {
        handler.updateGlobalValue(globalValue);
      } else {
        addTextHandler(txtComponent, globalValue);
      }
    }
  }
  
  protected void addComboBoxHandler(JComboBox comboBox, int globalIndex) {
    ListenerComboBoxHandler handler = new ListenerComboBoxHandler(comboBox, globalIndex);
    // Item events fire on selection changes, so the handler compares the new selection with
    // globalIndex.
    comboBox.addItemListener(handler);
    
    _handlers.put(new Integer(comboBox.hashCode()), handler);    
  }
  
  /**
   * Follows the same create-once-then-update pattern as updateTextHandler, with a selection index
   * as the global value.
   */
  protected void updateComboBoxHandler(JComboBox comboBox, int globalIndex) {
    if (comboBox != null) {
      ListenerComboBoxHandler handler = (ListenerComboBoxHandler)_handlers.get(new Integer(comboBox.hashCode()));
      if (handler != null) {
        handler.updateGlobalValue(globalIndex);
      } else {
        addComboBoxHandler(comboBox, globalIndex);
      }      
    }
  }
  
  protected void addNumericSpinBoxHandler(NumericSpinBox spinBox, int globalValue) {
    ListenerNumericSpinBoxHandler handler = new ListenerNumericSpinBoxHandler(spinBox, globalValue);
    spinBox.addChangeListener(handler);
    
    _handlers.put(new Integer(spinBox.hashCode()), handler);
  }
  
  /**
   * Follows the same create-once-then-update pattern, with a change listener on the spin box.
   */
  protected void updateNumericSpinBoxHandler(NumericSpinBox spinBox, int globalValue) {
    if (spinBox != null) {
      ListenerNumericSpinBoxHandler handler = (ListenerNumericSpinBoxHandler)_handlers.get(new Integer(spinBox.hashCode()));
      if (handler != null) {
        handler.updateGlobalValue(globalValue);
      } else {
        addNumericSpinBoxHandler(spinBox, globalValue);
      }      
    }
  }
  
  protected void addCheckBoxHandler(JCheckBox cbox, boolean globalValue) {
    ListenerCheckBoxHandler handler = new ListenerCheckBoxHandler(cbox, globalValue);
    cbox.addItemListener(handler);
    
    _handlers.put(new Integer(cbox.hashCode()), handler);
  }
  
  /**
   * Follows the same create-once-then-update pattern, with an item listener tracking the checked
   * state.
   */
  protected void updateCheckBoxHandler(JCheckBox cbox, boolean globalValue) {
    if (cbox != null) {
      ListenerCheckBoxHandler handler = (ListenerCheckBoxHandler)_handlers.get(new Integer(cbox.hashCode()));
      if (handler != null) {
        handler.updateGlobalValue(globalValue);
      } else {
        addCheckBoxHandler(cbox, globalValue);
      }      
    }
    
  }
  
  /**
   * Exact, case-sensitive match against the five report panel types.
   */
  protected boolean isReportType(String type) {
    boolean isReportType = false;
    
    if (type.equals("Reports") ||
        type.equals("ReportSummaryStatistics") ||
        type.equals("ReportSettingsStatistics") ||
        type.equals("ErrorTracking") ||
        type.equals("ReportLogging")) {  
      isReportType = true;
    }
    return isReportType;
  }
  
  /**
   * Matches the three connection panel types that initSettings leaves without a reset panel.
   */
  private boolean isUserPasswordPanel(String type) {
    boolean isUserPassword = false;
    
    if (type.equals("ORDSConnections") ||
        type.equals("PLSQLGatewayConnections") ||
        type.equals("APEXRESTConnections")) {  
      isUserPassword = true;
    }
    return isUserPassword;
  }
}
