/*
 * Exposes the content component, tab strip and list model that CustomTabbedPane holds, so spatial
 * views can reach them. The constructors only forward their arguments.
 */
package oracle.dbtools.spatial.views;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;

public final class SpatialCustomTabbedPanel extends CustomTabbedPane {
  public SpatialCustomTabbedPanel(ListModel model, int tabPlacemen) {
    super(model, tabPlacemen);
  }

  public SpatialCustomTabbedPanel(int tabPlacement) {
    super(tabPlacement);

  }

  public SpatialCustomTabbedPanel() {
    super();
  }
  public Component getContent(){
    return _content;
  }   
  public Component getTabs(){
    return _customTab;
  }
  /**
   * The model comes back typed as DefaultListModel, so callers can add or remove tabs.
   */
  public DefaultListModel getTabbedPanelListModel(){
    return _model;
  }
}
