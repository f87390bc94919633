/*
 * Adds two grid context-menu items for SDO_GEOMETRY cells: one draws a single geometry's shape in
 * a dialog, the other highlights the selected geometries in the map. canShow collects every
 * selected cell that holds an MDSYS.SDO_GEOMETRY struct while the current tab's connection is
 * valid. createAndShowMenu enables the shape item only for exactly one geometry, and the identify
 * item only when a map tab is selected. For the shape command, a background task loads the
 * geometry and renders a 2D polygon or multipolygon into a 100x100 icon; the Swing thread then
 * shows either that icon or a warning. The shared singleton keeps selectedGeometries, geom and img
 * between calls.
 */
package oracle.dbtools.spatial.actions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.sdovis.XFViewPort;
import oracle.sdovis.style.StyleColor;
import oracle.spatial.geometry.JGeometry;

public class SpatialShowGeometry extends GridContextMenuItem {
    private static SpatialShowGeometry _instance;
    public static final String SPATIAL_SHOW_GEOMETRY_TITLE = "SpatialShowGeometry";
    public static final int SPATIAL_SHOW_GEOMETRY_ID =
        Ide.findOrCreateCmdID(SPATIAL_SHOW_GEOMETRY_TITLE);
    /**
     * Static and created once in initAction, so this action and IDENTIFY_GEOMETRY_IN_MAP are
     * shared by every instance.
     */
    protected static IdeAction SPATIAL_SHOW_GEOMETRY = null;
    public static final String IDENTIFY_GEOMETRY_TITLE_IN_MAP = "IdentifyGeometryInMap";
    public static final int IDENTIFY_GEOMETRY_ID_IN_MAP =
        Ide.findOrCreateCmdID(IDENTIFY_GEOMETRY_TITLE_IN_MAP);
    protected static IdeAction IDENTIFY_GEOMETRY_IN_MAP = null;
    
    /**
     * Written by the background task and read on the Swing thread in taskFinished; handleEvent
     * resets it before each run.
     */
    JGeometry geom = null;
    /**
     * Stays null unless rendering succeeded for a 2D polygon or multipolygon.
     */
    ImageIcon img = null;
    /**
     * Filled by canShow, then read by createAndShowMenu and handleEvent.
     */
    private ArrayList<Struct> selectedGeometries;
    /**
     * Reused by both dialog methods; each close listener disposes whatever dialog this field holds
     * at that moment.
     */
    JEWTDialog dlg = null;
    
    private SpatialShowGeometry() {
        this.initAction();
    }

    private void initAction() {
        // The list is created before the actions, so canShow can always clear it.
        selectedGeometries =
                new ArrayList<Struct>();
        if (SPATIAL_SHOW_GEOMETRY == null) {
            SPATIAL_SHOW_GEOMETRY =
                this.createAction(SPATIAL_SHOW_GEOMETRY_ID, StringUtils.stripMnemonic(SpatialArb.getString("ShowGeometry")),
                                  null);
        }
        if (IDENTIFY_GEOMETRY_IN_MAP == null) {
            IDENTIFY_GEOMETRY_IN_MAP =
                this.createAction(IDENTIFY_GEOMETRY_ID_IN_MAP, StringUtils.stripMnemonic(SpatialArb.getString("IdentifyGeometry")),
                                  null);
        }
    }

    public static SpatialShowGeometry getInstance() {
        if (_instance == null) {
            _instance = new SpatialShowGeometry();
        }
        return _instance;
    }

    protected boolean canShow(ContextMenu menu) {
        int rowNumber = 0, colNumber = 0;
        Object value;
        Connection cnx;
        Struct struct;
        // Cleared on every menu request so geometries from an earlier selection cannot enable the
        // items.
        selectedGeometries.clear();
        if (menu.getContext().getEvent().getSource() instanceof ResultSetTable) {
            Point p = ((MouseEvent)menu.getContext().getEvent()).getPoint();
            rowNumber = _table.rowAtPoint(p);
            colNumber = _table.columnAtPoint(p);
            rowNumber = _table.convertRowIndexToModel(rowNumber);
            colNumber = _table.convertColumnIndexToModel(colNumber);
            value = _table.getModel().getValueAt(rowNumber, colNumber);
            // Test if we have a valid SDO_GEOMETRY selected?..
            int[] rows = _table.getSelectedRows();
            int[] columns = _table.getSelectedColumns();
            Object[] allValues = new Object[rows.length];
            // Every pair of selected row and selected column is checked through model indices; for
            // example, 2 rows and 3 columns test 6 cells.
            for (int i = 0; i < rows.length; ++i) {
                for (int j = 0; j < columns.length; ++j) {
                    int k = rows[i], l = columns[j];
                    Object aValue =  _table.getModel().getValueAt(_table.convertRowIndexToModel(k),
                                                                  _table.convertColumnIndexToModel(l));
                    if ((aValue) instanceof java.sql.Struct) {
                        struct = (aValue instanceof Struct ? (Struct)aValue : null);
                        try {
                            // The current tab's connection is checked once per cell; if it is not
                            // valid, no cell is collected and the menu stays hidden.
                            cnx =
                                    MapViewerHelper.getCurrentTabCnx();
                            if (struct.getSQLTypeName().equals("MDSYS.SDO_GEOMETRY") &&
                                MapViewerHelper.isConnectionValid(cnx)) {
                                selectedGeometries.add(struct);
                            }
                        } catch (SQLException e) {
                            // A failing cell is logged and skipped, and the scan goes on with the
                            // next cell.
                            Logger.getLogger(this.getClass().getName()).log( Level.SEVERE,   e.getStackTrace()[0].toString(), e );

                        } catch (Exception e) {
                            Logger.getLogger(this.getClass().getName()).log( Level.SEVERE,   e.getStackTrace()[0].toString(), e );
                        }
                    }
                }
            }
            // The items appear if at least one geometry was collected.
            if (selectedGeometries.size() > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    protected void createAndShowMenu(ContextMenu menu) {
        JMenuItem menuItem =
            menu.createMenuItem(SPATIAL_SHOW_GEOMETRY);
        menuItem.setText(SpatialArb.getString("ShowGeometryShape"));
        menu.add(menuItem);
        JMenuItem menuItem1 =
            menu.createMenuItem(IDENTIFY_GEOMETRY_IN_MAP);
        menuItem1.setText(SpatialArb.getString("IdentifyShapeInMap"));
        menu.add(menuItem1);
        // Two or more selected geometries disable the shape item; the identify item still works
        // with all of them.
        if (selectedGeometries.size() != 1) {
            menuItem.setEnabled(false);
        }
        // Identifying needs a selected map tab; without one, the identify item is disabled.
        if (SpatialUtil.getPanel().getSelectedTabPage() == null) {
            menuItem1.setEnabled(false);
        }
    }
    
    //Renders the geometry into a 100x100 icon, or returns null if it cannot be drawn
    private ImageIcon generateGeometryIcon(JGeometry geom) {
        ImageIcon retVal;
        StyleColor styleColor = new StyleColor(Color.red, Color.black);
                int width = 100;
                int height = 100;
                Image image =
                    new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
                imageGraphics.setColor(Color.white);
                // A white background is painted first, so areas outside the shape show white
                // rather than the image's initial pixels.
                imageGraphics.fillRect(0, 0, width, height);
                XFViewPort aViewPort = new XFViewPort();
                // The device view leaves a 2-pixel margin, so drawing uses a 96x96 area that
                // starts at (2,2).
                aViewPort.setDeviceView(new Rectangle2D.Double(2, 2, (width - 4),
                                                               (height - 4)));
                // Indices 0 to 3 are used as minX, minY, maxX and maxY; for example, an MBR of
                // (10,20,30,60) gives a data view 20 wide and 40 high, mapped onto the 96x96 area.
                double[] jgeomMBR = geom.getMBR();
                double dataViewWidth =
                    jgeomMBR[2] - jgeomMBR[0];
                double dataViewHeight =
                    jgeomMBR[3] - jgeomMBR[1];
                aViewPort.setDataView(new Rectangle2D.Double(jgeomMBR[0], jgeomMBR[1],
                                                             dataViewWidth, dataViewHeight));
                // The shape is built with the viewport's transform from data coordinates to device
                // coordinates.
                Shape theShape = geom.createShape(aViewPort.getAffineTransform(), true);
                try {
                    styleColor.apply(null, imageGraphics, theShape, geom.getType(),
                                     null);
                } catch (Exception ex) {
                    // If styling fails, the failure is logged and null is returned, and
                    // showGeomShape then shows the warning instead of an image.
                    Logger.getLogger(this.getClass().getName()).log( Level.WARNING,   ex.getStackTrace()[0].toString(), ex );
                    return null;
                }
                imageGraphics.dispose();
                retVal =
                        new ImageIcon(image);
        return retVal;
    }
    
    /**
     * Shows the message centred in a one-page dialog whose close action disposes it.
     */
    private void warnGeomShapeNotDisplayed(String message) {
        PropertyPanel propPanel = new PropertyPanel();
        String title = SpatialArb.getString("GenerateImageError");
        propPanel.addSingleComp(new JLabel(message, JLabel.CENTER));
        propPanel.setBackground(UIManager.getColor("EWTDialog.background"));
        dlg =
                OnePageWizardDialogFactory.createJEWTDialog(propPanel, null, title,
                                                                        1);
        dlg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dlg.dispose();
                }
            });

        Dimension dim = propPanel.getPreferredSize();
        // The dialog is 100 pixels larger than the panel each way; for example, a 120x40 panel
        // gives a 220x140 dialog.
        int h = (int)dim.getHeight() + 100;
        int w = (int)dim.getWidth() + 100;
        dlg.setSize(w, h);
        dlg.setPreferredSize(w, h);
        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
        dlg.setVisible(true);
    }

    private void showGeomShape() {
        PropertyPanel propPanel = new PropertyPanel();
        String title = SpatialArb.getString("GenerateImage");
            // img is null here when rendering failed, so the user gets the warning instead of an
            // empty dialog.
            if (img == null) {
                warnGeomShapeNotDisplayed(SpatialArb.getString("Only2DShapes"));
                return;
            }
                propPanel.addSingleComp(new JLabel(img, JLabel.CENTER));
            propPanel.setBackground(UIManager.getColor("EWTDialog.background"));
        dlg =
                OnePageWizardDialogFactory.createJEWTDialog(propPanel, null, title,
                                                                        1);
        dlg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dlg.dispose();
                }
            });

        Dimension dim = propPanel.getPreferredSize();
        int h = (int)dim.getHeight() + 100;
        int w = (int)dim.getWidth() + 100;
        dlg.setSize(w, h);
        dlg.setPreferredSize(w, h);
        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
        dlg.setVisible(true);
    }

    public boolean handleEvent(IdeAction ideAction, Context context) {
        // Reset so that results from an earlier run are never shown again.
        geom = null;
        img = null;
        if (ideAction.getCommandId() == SPATIAL_SHOW_GEOMETRY_ID) {
            // Copied so that a later canShow, which clears the shared list, cannot change the list
            // this task reads.
            final ArrayList<Struct> taskGeometries = new ArrayList<Struct>(selectedGeometries);
            RaptorTask<Object> task =
                new RaptorTask<Object>("", false, IRaptorTaskRunMode.IDE_STATUSBAR) {
                    @Override
                    protected Object doWork() throws TaskException {
                        try {
                            // Only the first geometry is loaded; the shape item is enabled only
                            // when exactly one geometry is selected.
                            geom = JGeometry.loadJS(taskGeometries.get(0));
                            // An icon is rendered only for 2D polygons and multipolygons; any
                            // other geometry leaves img null.
                            if (geom.getDimensions() == 2) {
                                int type = geom.getType();
                                if (type == JGeometry.GTYPE_POLYGON || type == JGeometry.GTYPE_MULTIPOLYGON)
                                    img = generateGeometryIcon(geom);
                            }
                        } catch(Throwable e) {
                            Logger.getLogger(this.getClass().getName()).log( Level.WARNING,   e.getStackTrace()[0].toString(), e );
                        }
                        return null;
                    }
                };
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                    @Override
                    public void taskFailed(RaptorTaskEvent raptorTaskEvent) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                                                       RaptorTaskUtils.getErrorMessage(raptorTaskEvent.getThrowable()));
                    }
                    
                    @Override
                    public void taskCancelled(RaptorTaskEvent raptorTaskEvent) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                                                       RaptorTaskUtils.getErrorMessage(raptorTaskEvent.getThrowable()));
                    }

                    public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
                        // The dialogs are built on the Swing thread.
                        SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        try {
                                            // Repeats doWork's checks to choose between the shape
                                            // dialog and the warning.
                                            if (geom.getDimensions() ==  2) {
                                                int type = geom.getType();
                                                if (type == JGeometry.GTYPE_POLYGON || type == JGeometry.GTYPE_MULTIPOLYGON) {
                                                    showGeomShape();
                                                } else {
                                                    warnGeomShapeNotDisplayed(SpatialArb.getString("Only2DShapes"));
                                                }
                                            } else {
                                                warnGeomShapeNotDisplayed(SpatialArb.getString("Only2DShapes"));
                                            }
                                        } catch (Exception e ) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                           e.getStackTrace()[0].toString(), e);                                        }
                                    }
                                }
                        );
                    }
                }
            );
            RaptorTaskManager.getInstance().addTask(task);
            return true;
        } else if (ideAction.getCommandId() == IDENTIFY_GEOMETRY_ID_IN_MAP) {
            try {
                // Passes every collected geometry; for example, three selected geometry cells are
                // highlighted together.
                Struct[] geometries =
                    new Struct[selectedGeometries.size()];
                highLightExternalGeometryInMap(selectedGeometries.toArray(geometries));
                return true;
            } catch(Throwable e) {
                Logger.getLogger(this.getClass().getName()).log( Level.WARNING,   e.getStackTrace()[0].toString(), e );
                return false;
            }
        }
        return false;
    }
    public boolean update(IdeAction ideAction, Context context) {
        // Always true; the enabled states are set in createAndShowMenu instead.
        return true;
    }
    
    private void highLightExternalGeometryInMap(Struct[] geometries) {
        try {
            // Works on the map viewer of the selected tab; exceptions are logged here, so
            // handleEvent's catch sees only errors raised before this call.
            SpatialUtil.getSelectedMapViewer().getMapViewerContoller().highLiteGeometries(geometries, true);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
    }
}
