/*
 * Hosts the spatial map panel as a dockable IDE window. The tab and title share one localized
 * label. getGUI creates the panel on first use.
 */
package oracle.dbtools.spatial.views;

import java.awt.Component;

import javax.swing.Icon;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableWindow;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;

public class SpatialDockableView extends DockableWindow {

  public static final String VIEW_ID = "SPATIAL_VIEW_ID"; //$NON-NLS-1$
  private SpatialPanel _ui;
    
  public SpatialDockableView() {
      // The window id is "SPATIAL_VIEW_TYPE.SPATIAL_VIEW_ID", built by getViewId.
      super(getViewId());  }
             
  public static String getViewId() {
    return "SPATIAL_VIEW_TYPE." + VIEW_ID; } //$NON-NLS-1$

  @Override
  public String getTabName() {
    // The mnemonic marker is stripped from the label so it doesn't show in the tab.
    return StringUtils.stripMnemonic(SpatialArb.getString("MapView")); //$NON-NLS-1$

  }

  @Override
  public String getTitleName() {
    return getTabName();
  }

  @Override
  public Icon getTabIcon() {
    return SpatialArb.getIcon("MAP_ICON"); //$NON-NLS-1$
  }

  @Override
  public Component getGUI() {
    // The first call creates the panel. Each later call made while the window is visible runs
    // initialize again, and SpatialUtil.getPanel goes through this method on every lookup.
    if (_ui == null) {
      _ui = new SpatialPanel();
    }else if (_ui != null && isVisible()) {
        _ui.initialize();
    }     
    return _ui; 
  }

  @Override
  public HelpInfo getHelpInfo() {
    return new HelpInfo("f1_mapview_html");
  }

  /**
   * _ui is only set by getGUI, so that method must run before this one.
   */
  public Toolbar getToolbar(){
    return _ui.getToolbar();
  }
    
  @Override
  public int getDefaultVisibility (Layout layout)
  {
    return 0;
  }

}
