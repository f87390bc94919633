/*
 * Builds a Swing map view around a MapCanvas: a background layer, a feature-selection
 * configuration layer, a pick tool and a selection listener. Data layers arrive through
 * addGeometrySetLayer, each fed by a MainCanvasDataSource. The model maps each logical layer
 * position to three canvas positions (sublayer indexes 0, 1 and 2), so moveLayer and removeLayer
 * shift layers in groups of three and then call setLastLayerSelectable to re-tag them. The
 * selection listener records the key of the first selected object, and the geometry-context menu
 * item and getSelectedObjKey read it. Only the model-taking constructor creates the canvas; the
 * other constructors leave canvas and panelModel unset.
 */
package oracle.dbtools.spatial.mapviewer.view;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImagingOpException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.ShowContextDialog;
import oracle.dbtools.spatial.mapviewer.model.MainCanvasDataSource;
import oracle.dbtools.spatial.mapviewer.model.RenderingPanelModel;
import oracle.maps.core.GeoObject;
import oracle.maps.core.Layer;
import oracle.maps.core.MapCanvas;
import oracle.maps.core.SelectionEvent;
import oracle.maps.core.SelectionListener;
import oracle.maps.layer.ui.SimpleBGLayer;
import oracle.maps.tools.FeaturePickTool;
import oracle.maps.tools.configurable.FeatureSelectionConfigurable;
import oracle.mdeditor.MapConstants;
import oracle.spatial.edit.layer.GeometrySetLayer;

/**
 * View for rendering the map image.
 * */
public class RenderingPanelView extends JPanel {

	private static final long serialVersionUID = 3992440415662781441L;
	/**
	 * Holds every layer, tool and listener; getMapPanel and getCanvas both return it.
	 */
	private MapCanvas canvas;
	private transient RenderingPanelModel panelModel;
	
	/**
	 * Built once in initContextMenu and then appended to the canvas popup by each data layer's
	 * event handler, which also enables or disables it.
	 */
	JMenuItem geomContextMenu;
	transient FeaturePickTool pickTool;
	transient SelectionListener selListener;
	/**
	 * Written by the selection listener and read by the menu action, by getSelectedObjKey and by
	 * the menu enabling check; cleared by clearSelectedObjKey or by any selection event the
	 * listener does not accept.
	 */
	String selectedObjKey;
	/**
	 * Size of the last accepted selection; the context item is enabled only when this is exactly
	 * 1.
	 */
	int selectionCount;
	/**
	 * Holds the selection highlight colours; addGeometrySetLayer and setLastLayerSelectable
	 * overwrite them from layer properties.
	 */
	FeatureSelectionConfigurable configurationLayer;

	/**
	 * Initializes a new {@link RenderingPanelView} instance.
	 * */
	public RenderingPanelView(RenderingPanelModel panelModel) {
		this.panelModel = panelModel;
		canvas = new MapCanvas();

		// Must exist before initBgLayer runs, because that method adds this layer to the layer
		// manager.
		configurationLayer = new FeatureSelectionConfigurable(canvas);
		initBgLayer();
	    initContextMenu();
	    	
	    initLsnrs();
	}
	/**
	 * The item text and mnemonic both come from the same resource string, so a translation that
	 * moves the mnemonic marker updates both.
	 */
	public void initContextMenu () {
		      
		        geomContextMenu = new JMenuItem();
		        geomContextMenu.setText(StringUtils.stripMnemonic(SpatialArb.getString("MapViewerImagePanelShowGeometryContext")));
		        geomContextMenu.setName("ShowGeometryContextMenuItem");
		        geomContextMenu.setAction(new AbstractAction() {

		            @Override
		            public void actionPerformed(ActionEvent ae) {
		                // With no recorded key, choosing the item does nothing.
		                if (selectedObjKey != null) {		                	

		                    // A throwaway frame is the dialog owner; the dialog gets true as its
		                    // second argument, and the finally releases the frame even if showing
		                    // the dialog throws.
		                    JFrame owner = new JFrame();
		                    try {
		                        new ShowContextDialog(owner, true, selectedObjKey, panelModel.getTableModel()).setVisible(true);
		                    } finally {
		                        owner.dispose();
		                    }
		                }
		            }
		        });
		        
		        geomContextMenu.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("MapViewerImagePanelShowGeometryContext")));
		        
		     
		     
	}
	
	public void initLsnrs() {
		// The pick tool is wrapped so that every mouse event is rebuilt with altered modifiers
		// before the base tool sees it.
		pickTool = new FeaturePickTool(canvas) {
			
			@Override
	        public boolean handleEvent(EventObject evt)
	        {

	            if(evt instanceof MouseEvent)
	            {
	                MouseEvent mouseEvt = (MouseEvent)evt;
	                // A right click replaces all modifiers with BUTTON1_MASK; shift is then added
	                // back. For example, shift plus right click reaches the base tool as
	                // BUTTON1_MASK | SHIFT_MASK.
	                int buttonInput=mouseEvt.getModifiers();
	                // treat a right click as a left click for picking
	                if(mouseEvt.getButton() == MouseEvent.BUTTON3)
	                {
	                    buttonInput=MouseEvent.BUTTON1_MASK;
	                }
	                // When shift is held, the shift modifier is kept on the event that is passed on.
	                if(mouseEvt.isShiftDown())
	                {
	                    buttonInput= buttonInput | MouseEvent.SHIFT_MASK;
	                }
	                super.handleEvent(new MouseEvent(mouseEvt.getComponent(), mouseEvt.getID(), mouseEvt.getWhen(), buttonInput, mouseEvt.getX(), mouseEvt.getY(), mouseEvt.getClickCount(), mouseEvt.isPopupTrigger()));
	            }
	            // Returns true for every event, including non-mouse events, which are never passed
	            // to the base tool.
	            return true;
	        }
		};
		// Single selection keeps the selected list to at most one object in normal picking, which
		// is what the context menu expects.
		pickTool.setMultiSelection(false);
		
		selListener = new SelectionListener() {
			 public void selectionChanged(SelectionEvent selectionevent) { 
				 Layer layer2 = selectionevent.getSource();
		            // Only type 0 events from a visible GeometrySetLayer are accepted; any other
		            // event clears the key. An accepted empty selection, or one whose first key is
		            // not a String, updates selectionCount but keeps the previous key.
		            if ( (selectionevent.getType() == 0) && (layer2 instanceof GeometrySetLayer) && layer2.isVisible()) { 		                    		                        
		                    List<GeoObject> selectedObjects = ((GeometrySetLayer)layer2).getSelection();
		                    selectionCount = selectedObjects.size();
		                    if ((selectionCount > 0) && (selectedObjects.get(0).getKey() instanceof String)) {
		                        selectedObjKey = (String)selectedObjects.get(0).getKey();
		                    }
		               
		            } else { selectedObjKey = null;}
			 	}			
		};
	}
	public RenderingPanelView(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public RenderingPanelView(LayoutManager layoutMgr) {
		super(layoutMgr);
	}

	public RenderingPanelView(LayoutManager layoutMgr, boolean isDoubleBuffered) {
		super(layoutMgr, isDoubleBuffered);
	}

	private void initBgLayer() {
		// The model's array is read as xMin, yMin, xMax, yMax, so it must hold at least four
		// values.
		double[] initialDataWindow = panelModel.getInitialDataWindow();
		Layer layer = new SimpleBGLayer(canvas);
	    canvas.setPreferredSize(panelModel.getInitialDimension());
		
		setDataWindow(initialDataWindow[0], initialDataWindow[1],
				initialDataWindow[2], initialDataWindow[3]);

		// Both layers go into the background slot; the tag lets other code find the configuration
		// layer by name.
		canvas.getLayerManager().add(layer, MapConstants.POSITION_BACKGROUND_LAYERS);
		canvas.getLayerManager().add(configurationLayer, MapConstants.POSITION_BACKGROUND_LAYERS);
		canvas.getLayerManager().tag(configurationLayer, "featureSelectionConfigLayer");

		
		// The background layer's own menu items are matched by their English text and replaced
		// with resource strings; items with any other text are left as they are.
		ArrayList items = ((SimpleBGLayer) layer).getMenuItems();
		for (int i = 0; i < items.size(); ++i) {	
			JMenuItem menuItem = (JMenuItem) items.get(i);
			if (menuItem.getText().equals("Center here")) {
				menuItem.setText(StringUtils.stripMnemonic(SpatialArb.getString("CenterHere")));
				menuItem.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("CenterHere")));
				menuItem.setName("CenterhereMenuItem");
			}
			else if (menuItem.getText().equals("Zoom in")) {
				menuItem.setText(StringUtils.stripMnemonic(SpatialArb.getString("ZoomIn")));
				menuItem.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("ZoomIn")));
				menuItem.setName("ZoominMenuItem");
			}
			else if (menuItem.getText().equals("Zoom out")) {
				menuItem.setText(StringUtils.stripMnemonic(SpatialArb.getString("ZoomOut")));
				menuItem.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("ZoomOut")));
				menuItem.setName("ZoomoutMenuItem");
			}
		}
		


	}

	/**
	 * Example: (0, 0, 100, 50) gives buffer 1 and the window (-1, -1, 102, 52). A single point
	 * (10, 20) has zero extent, so xBuffer is 0.1 and yBuffer 0.2, giving (9.9, 19.8, 0.2, 0.4). A
	 * point at the origin still gets a zero-size window.
	 */
	public void setDataWindow(double xMin, double yMin, double xMax, double yMax) {
	    // create data window with a slight buffer around the actual geometry
		double buffer = Math.max(xMax - xMin, yMax - yMin) * 0.01; // 1% of the geometry's size; a point's, of its place
		double xBuffer = buffer > 0 ? buffer : Math.abs(xMax) * 0.01, yBuffer = buffer > 0 ? buffer : Math.abs(yMax) * 0.01; // on each side
		Rectangle2D.Double dataWindow = new Rectangle2D.Double(xMin - xBuffer, yMin - yBuffer, xMax - xMin + 2 * xBuffer, yMax - yMin + 2 * yBuffer);
		canvas.getMapRegion().setDataWindow(dataWindow);
	}

	/**
	 * Each call adds another listener; earlier ones stay registered.
	 */
	public void setChangeListener(ChangeListener listener) {
		canvas.addChangeListener(listener);
	}

	public void setMouseListener(MouseListener listener) {
		canvas.addMouseListener(listener);
	}

	/**
	 * The data layers' handlers add the geometry-context item to whatever menu the canvas holds at
	 * event time.
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		canvas.setPopupMenu(popupMenu);
	}

	/**
	 * Add a layer to the map canvas
	 * @param renderProperties rendering properties for a layer
	 * @param index index of the layer
	 * @param layerGeomKeys list of geom keys of the layer
	 * @param layerGeometryMap map of geometry to be rendered optional
	 * @param labelMap map of labels to be rendered optional 
	 */
	public void addGeometrySetLayer(Properties renderProperties, int index, List<String> layerGeomKeys, Map layerGeometryMap, HashMap<String, String> labelMap) {

		boolean isVisible = Boolean.parseBoolean(renderProperties
				.getProperty("true"));
		
		// The data layer's handler manages the shared context item. On the first event it appends
		// the item, enabled. On later events it enables the item only for exactly one selected
		// object with a key. It reports every event as handled.
		GeometrySetLayer layer = new GeometrySetLayer() {
			@Override
			public boolean handleEvent(EventObject event) {
				boolean eventHandled = true;
				JPopupMenu popupMenuPicked = canvas.getPopupMenu();
				if (popupMenuPicked != null) {
					Component[] menuItemsPicked = popupMenuPicked.getComponents();
					if (menuItemsPicked != null) {
						List menuList = new ArrayList(Arrays.asList(menuItemsPicked));	
					 	boolean containMenuItem =  menuList.contains(geomContextMenu);
					 	if (!containMenuItem) {						 		
					 		// First time add
					 		geomContextMenu.setText(StringUtils.stripMnemonic(SpatialArb.getString("MapViewerImagePanelShowGeometryContext")));
					 		popupMenuPicked.add(geomContextMenu);
					 		geomContextMenu.setEnabled(true);
					 		geomContextMenu.setVisible(true);
					 	}
					 	else {		 		
					 		if ((selectionCount == 1) && (selectedObjKey != null)){					 			
					 			geomContextMenu.setEnabled(true); 	
					 		}
					 		else {
					 			geomContextMenu.setEnabled(false); 	
					 		}
					 	}
						
					}
							
				}
				
			 return eventHandled;
				 
			}
		};

		// The data source receives the connection, keys, geometries and labels before init, which
		// reads the render properties.
		MainCanvasDataSource dataSource = new MainCanvasDataSource(layer);
		
		
		dataSource.setLayerConnection(panelModel.getConnection());
		dataSource.setGeomKeys(layerGeomKeys);
		dataSource.setGeometryMap(layerGeometryMap);
		dataSource.setLabelMap(labelMap);
		// When init fails, the layer gets no data source and no data set, but the steps below
		// still run.
		if (!dataSource.init(renderProperties)) {
			System.err.println("Data layer source not initialized! :c");
		} else {
	        // These properties are set before buildDataSet so that building uses them.
	        layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderOnMapviewer","false");
	        layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.baseTable","dummy");
	        layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.spatialColumn","dummy");
	        layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.keyColumn","dummy");
		
		layer.setDataSource(dataSource);
		layer.buildDataSet();
		}
		
		
		try {
			layer.setProperty(
					"oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle",
					renderProperties
							.getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle"));
			
			// The name joins the two properties with an underscore; string concatenation turns a
			// missing value into "null".
			layer.setName(renderProperties.getProperty("sublayer_type") + "_"+ renderProperties.getProperty("query"));	
			layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelColumn","label");
			layer.setProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle",renderProperties.getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle"));
			configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor",renderProperties.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
			configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.nontargetFeatureColor",renderProperties.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
			configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.targetFeatureColor",renderProperties.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
			layer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor",renderProperties.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
			// The layer enters the manager at the caller's index only if every setter above
			// succeeded; any exception is logged instead.
			canvas.getLayerManager().add(layer, index);
		}catch (ImagingOpException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		
		
		
		canvas.getLayerManager().tag(layer, "dataLayer");
		canvas.getLayerManager().tag(layer, "selectionLayer");
		canvas.getLayerManager().add(pickTool, MapConstants.POSITION_OVERDATA_LAYERS);
		canvas.getLayerManager().addSelectionListener(selListener);
		// The window is refitted only when all four extent properties exist and the data source
		// has at least one key. A value that is not a number makes parseDouble throw out of this
		// method.
		double[] layerMbr = new double[4];
		if (renderProperties.getProperty("layermbr_xmin") != null
				&& renderProperties.getProperty("layermbr_ymin") != null
				&& renderProperties.getProperty("layermbr_xmax") != null
				&& renderProperties.getProperty("layermbr_ymax") != null) {

			layerMbr[0] = Double.parseDouble(renderProperties
					.getProperty("layermbr_xmin"));
			layerMbr[1] = Double.parseDouble(renderProperties
					.getProperty("layermbr_ymin"));
			layerMbr[2] = Double.parseDouble(renderProperties
					.getProperty("layermbr_xmax"));
			layerMbr[3] = Double.parseDouble(renderProperties
					.getProperty("layermbr_ymax"));

			if (layer.getDataSource() != null
					&& ((MainCanvasDataSource) layer.getDataSource()).getGeomKeys()
					.size() > 0) {
				setDataWindow(layerMbr[0], layerMbr[1], layerMbr[2], layerMbr[3]);
			}
		}
		// Visibility is applied last, after the layer is added and tagged.
		layer.setVisible(isVisible);

	}


	/**
	 * The first pass clears the selection and removes the selection tag from every
	 * GeometrySetLayer. The second pass walks down from the highest position and re-tags at most
	 * three of them, returning once the count exceeds 2. The configuration colours end up copied
	 * from the last layer tagged.
	 */
	public void setLastLayerSelectable() {
		int layerCount = canvas.getLayerManager().size();
		int selectableLayerCount = 0;
		
		for(int i=1;i<=layerCount;i++){
			try {

				Layer layer = canvas.getLayerManager().getLayerByPosition(i);
				if (layer instanceof GeometrySetLayer) {
					((GeometrySetLayer) layer).setSelection(null);
					canvas.getLayerManager().untag(layer, "selectionLayer"); 

				} 
			}catch(IndexOutOfBoundsException e){
				// A failing position is logged and the scan carries on with the next one.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}

		}
		for(int i = layerCount; i>0; i--){

			try {

				Layer layer = canvas.getLayerManager().getLayerByPosition(i);
				if (layer instanceof GeometrySetLayer) {
					selectableLayerCount +=1;
					((GeometrySetLayer) layer).setSelection(null);
					canvas.getLayerManager().tag(layer, "selectionLayer"); 
					configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor",layer.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
					configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.nontargetFeatureColor",layer.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));
					configurationLayer.setProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.featureElementColor",layer.getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor"));

				} 
				if (selectableLayerCount > 2) return ;
			}catch(IndexOutOfBoundsException e){
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}

		}
		
	}
	
	/**
	 * shift = 3*(layerpos1 - layerpos2)
	 * Move layer from layer position layerpos1 to layerpos2
	 * 
	 * @param layerpos1 current position for layer 
	 * @param layerpos2 final position for layer to be moved to
	 */
	public void moveLayer(int layerpos1, int layerpos2) {
		
		// Example: if the model maps the sublayers to 7, 8 and 9 and the target to 1, 2 and 3,
		// shift is 6. Layers 6 down to 1 each move up three places, then the group lands at 1, 2
		// and 3.
		if (layerpos1 == layerpos2) return;
		
		// Positions are fetched before any move, so the three layers are captured while their
		// positions are still valid.
		int geoLayerID = this.panelModel.getTranslatedLayerIndex(layerpos1, 0);
		int labelLayerID = this.panelModel.getTranslatedLayerIndex(layerpos1, 1);
		int pointsymLayerID = this.panelModel.getTranslatedLayerIndex(layerpos1, 2);
		
		
		int shift = 3*(layerpos1 - layerpos2);
		
		Layer geoLayer1 = canvas.getLayerManager().getLayerByPosition(geoLayerID);
		Layer labelLayer1 = canvas.getLayerManager().getLayerByPosition(labelLayerID);
		Layer pointSymLayer1 = canvas.getLayerManager().getLayerByPosition(pointsymLayerID);
		
		int geoLayerNewID =  geoLayerID - shift;
		int labelLayerNewID = labelLayerID - shift;
		int pointsymLayerNewID = pointsymLayerID - shift;
	
		// If any sublayer is missing, the method returns before anything has moved.
		if (geoLayer1 == null || labelLayer1 == null || pointSymLayer1 == null) {
			return;
		}
		if (shift > 0) {
			int layerMax = geoLayerID;
			if (layerMax > labelLayerID) layerMax = labelLayerID;
			if (layerMax > pointsymLayerID) layerMax = pointsymLayerID;
			layerMax -= 1;
			
			int layerMin = geoLayerNewID;
			if (layerMin < labelLayerNewID) layerMin = geoLayerNewID ;
			if (layerMin > pointsymLayerNewID) layerMin = pointsymLayerNewID;
			
			// Moving from the top of the range down means each layer goes into a slot already
			// vacated.
			for (int i = layerMax; i >= layerMin; i--) {
				Layer layeri = canvas.getLayerManager().getLayerByPosition(i);
				canvas.getLayerManager().setPositionFirst(layeri, i+3);
			}
		} else if (shift < 0) {
			// In this branch layerMax is the lower end of the range: one past the group. For a
			// group at 1, 2 and 3 moving to 7, 8 and 9, layers 4 through 9 move down to 1 through
			// 6.
			int layerMax = geoLayerID;
			if (layerMax < labelLayerID) layerMax = labelLayerID;
			if (layerMax < pointsymLayerID) layerMax = pointsymLayerID;
			layerMax += 1;
			
			int layerMin = geoLayerNewID;
			if (layerMin > labelLayerNewID) layerMin = geoLayerNewID ;
			if (layerMin < pointsymLayerNewID) layerMin = pointsymLayerNewID;
			
			for (int i = layerMax; i <= layerMin; i++) {
				Layer layeri = canvas.getLayerManager().getLayerByPosition(i);
				canvas.getLayerManager().setPositionFirst(layeri, i-3);
			}
		}
		canvas.getLayerManager().setPositionFirst(geoLayer1, geoLayerID - shift);
		canvas.getLayerManager().setPositionFirst(labelLayer1, labelLayerID - shift);
		canvas.getLayerManager().setPositionFirst(pointSymLayer1, pointsymLayerID - shift);
		// The positions have changed, so the selection tags and colours are recomputed.
		setLastLayerSelectable();
	}

	public JPanel getMapPanel() {
		return canvas;
	}

	/**
	 * Layers are collected first and removed in one call, so removals do not shift positions
	 * during the scan; only GeometrySetLayer instances are collected.
	 */
	public void removeAllLayers() {
		int layerCount = canvas.getLayerManager().size();
		List<Layer> layersToRemove = new ArrayList<Layer>();
		for(int i=1;i<layerCount;i++){
			try{
				Layer layer = canvas.getLayerManager().get(i);
				if(layer instanceof GeometrySetLayer){
					layersToRemove.add(layer);
				}

			}
			catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			}
		}
		canvas.getLayerManager().removeAll(layersToRemove);
	}

	public void removeLayer(int layerpos) {
		int geoLayerID = this.panelModel.getTranslatedLayerIndex(layerpos, 0);
		int labelLayerID = this.panelModel.getTranslatedLayerIndex(layerpos, 1);
		int pointSymLayerID = this.panelModel.getTranslatedLayerIndex(layerpos, 2);
		
		// All three sublayers are looked up before removal, while their translated positions still
		// refer to them.
		Layer geoLayer1 = canvas.getLayerManager().getLayerByPosition(geoLayerID);
		Layer labelLayer1 = canvas.getLayerManager().getLayerByPosition(labelLayerID);
		Layer pointSymLayer1 = canvas.getLayerManager().getLayerByPosition(pointSymLayerID);
		List<Layer> lays2Remove = new ArrayList<Layer>();
		lays2Remove.add(pointSymLayer1);
		lays2Remove.add(labelLayer1);
		lays2Remove.add(geoLayer1);
		canvas.getLayerManager().removeAll(lays2Remove);
		
		int maxValue = geoLayerID;
		if (maxValue < labelLayerID) maxValue = labelLayerID;
		if (maxValue < pointSymLayerID) maxValue = pointSymLayerID;
		// shift the layers following the removed ones down by three positions
		Layer layeri = canvas.getLayerManager().getLayerByPosition(++geoLayerID);
		// Starting one past the geometry sublayer's former position, each layer found moves three
		// places lower, until a position returns null.
		while (layeri != null) {
			canvas.getLayerManager().setPositionFirst(layeri, geoLayerID -3);
			layeri = canvas.getLayerManager().getLayerByPosition(++geoLayerID);
		}
		
		setLastLayerSelectable();
	}

	/**
	 * Every layer in the manager is told the map region changed, with null as the argument.
	 */
	public void refreshLayers() {
		int totalLayerCount = canvas.getLayerManager().size();
		for(int i=0;i<totalLayerCount;i++){
			canvas.getLayerManager().get(i).mapRegionChanged(null);
		}
	}

	/**
	 * Uses the manager's index-based get for the three entries after layerpos; an index beyond the
	 * end fails in get.
	 */
	public void refreshLayer(int layerpos) {
		Layer lay2Refresh1 = canvas.getLayerManager().get(layerpos+1);
		Layer lay2Refresh2 = canvas.getLayerManager().get(layerpos+2);
		Layer lay2Refresh3 = canvas.getLayerManager().get(layerpos+3);
		lay2Refresh1.mapRegionChanged(null);
		lay2Refresh2.mapRegionChanged(null);
		lay2Refresh3.mapRegionChanged(null);
	   
	}

	/**
	 * Only visibility is updated from the properties; style and label settings stay as they were
	 * when the layer was added.
	 */
	public void updateLayer(Layer layer, Properties renderProperties) {
		boolean isVisible = Boolean.parseBoolean(renderProperties
				.getProperty("true"));
		layer.setVisible(isVisible);
	}

	public MapCanvas getCanvas() {
		return canvas;
	}
	
	public String getSelectedObjKey() {
		return selectedObjKey;
	}
	
	/**
	 * After this, the context item's action does nothing and the item is disabled on the next
	 * popup event, until a new selection sets a key.
	 */
	public void clearSelectedObjKey() {
		selectedObjKey = null;
	}

}
