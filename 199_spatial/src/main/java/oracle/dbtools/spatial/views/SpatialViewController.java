package oracle.dbtools.spatial.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.tools.ISpatialTool;
import oracle.dbtools.spatial.tools.SpatialTool;
import oracle.dbtools.spatial.tools.SpatialToolRegistry;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;

/**
 * Spatial ViewController
 * UI State Handler
 */
public class SpatialViewController implements ActionListener, ContextMenuListener {
  // Singletons enforced:
  private SpatialViewController() {
    super();
  }

  private static class SingletonHolder {
    public static final SpatialViewController instance = new SpatialViewController();
  }

  /**
   * The holder class creates the instance on first access, and the JVM guarantees that creation
   * happens once.
   */
  public static synchronized SpatialViewController getInstance() {
    return SingletonHolder.instance;
  }
  public boolean update(IdeAction ideAction, Context context) {
    return false;
  }
  public void actionPerformed(ActionEvent e) {

  }
  public void menuWillShow(ContextMenu contextMenu) {       
  }
  public void menuWillHide(ContextMenu contextMenu) {
  }    

  public boolean handleDefaultAction(Context context) { return false; }
   
    
  private boolean modelEnable = false;

    
  private Toolbar geometryToolbar;
  private Toolbar baseToolbar;
  private JLabel sridLabel;
    
  /**
   * Installs the toolbar to be used for spatial
   *
   * @param bb toolbar
   */
  public void installToolbar(Toolbar bb) {

    baseToolbar = bb;
    // Buttons are added on the event thread; base actions start disabled until toggleToolbar or
    // another caller enables them.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (String type : SpatialToolRegistry.getTypes(SpatialTool.BASE)) {
          ISpatialTool tool = SpatialToolRegistry.getTool(type);
          IdeAction action = tool.getAction();
          action.setEnabled(false);
          handleButton(action, baseToolbar, tool.isVisible());
        }
      }
    });
  }
  /**
   * Installs the visualization tools into the image map view's toolbar
   *
   * @param bb toolbar
   */
  public void installVisualizationToolbar(Toolbar bb) {
    for (String type : SpatialToolRegistry.getTypes(SpatialTool.VISUALIZATION)) {
      ISpatialTool tool = SpatialToolRegistry.getTool(type);
      handleButton(tool.getAction(), bb, tool.isVisible());
    }
  }

  /**
   * Install the geometry toolbar into the properties panel
   *
   * @param _geomMd toolbar for geometry metadata
   * @param content <code>ArrayList<Component></code> for toolbar
   */
  public void installGeometryToolbar(Toolbar _geomMd, ArrayList<Component> content) {
    this.geometryToolbar = _geomMd;
    // Group 3 tools go on the geometry toolbar, and their enabled state is left unchanged here.
    for (String type : SpatialToolRegistry.getTypes(3)) {
      ISpatialTool tool = SpatialToolRegistry.getTool(type);
      handleButton(tool.getAction(), _geomMd, tool.isVisible());
    }
    // Each component gets a leading separator; a combo box is also preceded by a fixed 500x20
    // spacer panel.
    for (Component c : content) {
        geometryToolbar.addSeparator();
        if (c instanceof JComboBox) {
            JPanel srid = new JPanel();
            srid.setPreferredSize(new Dimension(500, 20));
            geometryToolbar.add(srid);
        }
      geometryToolbar.add(c, "After");
    }
  }

  /**
   * Handles the enabling and disabling of the toolbar
   * buttons depending on whether the table can be edited
   * or not. Also handles the disabling of the base
   * map if geometry is null
   */
  public void toggleToolbar() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    // Tools that are always enabled are switched on; render and base tools keep their current
    // state; other tools are disabled when the selected tab has no connection.
    for (String s : SpatialToolRegistry.getTypes()) {

      ISpatialTool tool = SpatialToolRegistry.getTool(s);
      if (!tool.isAlwaysEnabled()) {
        switch (tool.getGroup()) {
        case SpatialTool.RENDER:
        case SpatialTool.BASE:
          break;
        default:
          if (SpatialUtil.getPanel().getSelectedTabPage().isConnectionSet()) {
            // Delete query layer is enabled only when exactly one row is selected in a non-empty
            // table.
            if (tool.getType().equals("DELETE_QUERY_LAYER")) { //$NON-NLS-1$ 
              if (SpatialUtil.getTableModel().getRowCount() > 0 && SpatialUtil.getTableModel().getSelectedRowCount() == 1)
                tool.setEnabled(true);
              else tool.setEnabled(false);
            }
          } else tool.setEnabled(false);
          break;
        }
      } else tool.setEnabled(true);
    }
    SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getJComboBox().setEnabled(true);
    // Sets the model read-only before the connection check runs; it becomes editable only when
    // the connection is valid.
    SpatialUtil.getPanel().getSelectedModel().setEditable(false);
    try {
      if (MapViewerHelper.isConnectionValid(Connections.getInstance().getConnection(SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getCurrentConnectionName()))) SpatialUtil.getPanel().getSelectedModel().setEditable(true);
    } catch (DBException e) {
      // A failed connection lookup is only printed, and the toolbar state set above is kept.
      e.printStackTrace();
    }
      }});

  }
  public void lockUI() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    for (String s : SpatialToolRegistry.getTypes()) {
      // Disables every registered tool, including always-enabled ones, until toggleToolbar runs
      // again.
      SpatialToolRegistry.getTool(s).getAction().setEnabled(false);
    }
    SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getJComboBox().setEnabled(false);
    SpatialUtil.getPanel().getSelectedModel().setEditable(false);
      }});
  }
  /**
   * Add the provided control as a proxy later used to manipulate the enable / disable states.
   * @param action the action
   * @param bb the toolbar
   * @param b visible?
   */
  private void handleButton(IdeAction action, Toolbar bb, boolean b) {
    // The BUTTON value read here is overwritten by the component the toolbar returns.
    JComponent comp = (JComponent)action.getValue("BUTTON"); //$NON-NLS-1$ 
    comp = bb.add(action);
    comp.setVisible(b);
    comp.setName(action.getValue("Name").toString()); //$NON-NLS-1$ 
    comp.setFocusable(true);
    // Stores the button on the action so the button can be reached from the action later.
    action.putValue("BUTTON", comp); //$NON-NLS-1$ 
    UIUtils.setupAccelerator(action,"oracle/dbtools/spatial/accelerators.xml");
  }

  public void setModelEnable(boolean b) {
    modelEnable = b;
  }
}
