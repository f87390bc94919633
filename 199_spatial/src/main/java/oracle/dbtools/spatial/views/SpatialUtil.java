package oracle.dbtools.spatial.views;

import javax.swing.JPanel;

import oracle.dbtools.spatial.SpatialAddinBeta;
import oracle.dbtools.spatial.mapviewer.MapViewer;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;

/**
 * Utility class for spatial
 */
public class SpatialUtil {
  // TODO: eliminate static modifier.
  /**
   * @return the current SpatialPanel
   */
  public static SpatialPanel getPanel() {
      // Each call asks the dockable for its GUI, which re-initializes the panel whenever the
      // window is visible.
      return (SpatialPanel) SpatialAddinBeta.getSpatialDockable().getGUI();
  }

  /**
   * @return the current TableModel
   */
  public static SpatialReorderableTableModel getTableModel() {
    // Every accessor goes through the current panel, so results follow whichever tab is selected
    // at call time.
    return getPanel()
      .getSelectedModel();
  }

  /**
   * @return the current rendering panel
   */
  public static JPanel getSelectedRenderingPanel() {
    return getPanel()
        .getSelectedRenderingPanel();      
  }
  /**
   * @return the current MapViewer
   */
  public static MapViewer getSelectedMapViewer() {  
    return getPanel()
      .getSelectedMapViewer();
  }

  /**
   * get a specific MapViewer
   * @param tabId id of the panel that hosts the mapViewer
   * we must pass the tabId not the index because of re-ordering of tabs
   * @return the current MapViewer
   */
  public static MapViewer getMapViewer(String tabId) {
    // Lookup is by tab id, which stays valid after tabs are reordered, unlike an index.
    return getPanel().getMapViewerByTabId(tabId);
  }
}
