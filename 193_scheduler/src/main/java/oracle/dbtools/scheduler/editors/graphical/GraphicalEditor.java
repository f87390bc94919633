/*
 * Shows a scheduler object as an interactive JGraphX diagram inside the IDE and wires toolbar
 * buttons to graph operations. open() resolves a GraphEngineModel for the context's ViewerNode,
 * builds the graph component once through getGUI(), then pushes the model into the
 * GraphicalEditorController and imports the context node. The toolbar's controllers (default
 * action, refresh, read-only, layout, select/pan, zoom) are inner classes that all act on the
 * shared graphicalEditorController and graphComponent. Models are cached per node URL, so
 * reopening the same node reuses its model. Relation-node update messages clear the graph and
 * re-import it.
 */
package oracle.dbtools.scheduler.editors.graphical;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.sql.Connection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerAddin;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.util.credential.GraphicalEditorControllerInterface;
import oracle.dbtools.util.credential.GraphicalEditorInterface;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenAbortedException;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

/**
 * Oviewer editor
 */
public class GraphicalEditor extends AbstractGraphicalEditor implements GraphicalEditorInterface {

	boolean			refreshEnabled			= false;
	/**
	 * Shared counter across all instances; each constructor takes the current value as its idNum
	 * and then increments it.
	 */
	static int	number = 0;
	int idNum;
	String connectionName = null;	
	
	JComponent	gui	= null;
	/**
	 * The same object as gui once createViewerUI has run; the zoom controller reads its size,
	 * scale and translation.
	 */
	private					mxGraphComponent				graphComponent;
	private GraphicalEditorController graphicalEditorController;
	/**
	 * Returned by getController(), so IDE actions aimed at this editor go through it first.
	 */
	private EditorController editorController = new EditorController();
	
	// models cached per viewer node URL
	Map<URL,GraphEngineModel> modelMap = new HashMap<URL,GraphEngineModel>();


	ViewerNode viewerNode = null;
	
	public GraphicalEditor() {
		super();
		idNum = number++;
		setEditorAttribute("ObjectActionController.IGNORE_REFRESH", Boolean.TRUE);
	}

	@Override
	public void open() throws OpenAbortedException {
		GraphEngineModel model = this.getModel();
		if(model != null) {
			setPinEnabled(model.isEnablePin());
			setRefreshEnabled(model.isEnablePin());
		}
		getGUI();	
		updateContent();
	}

	
	
	/**
	 * Builds the UI only on the first call and returns the cached component after that. The
	 * controller is created first because the toolbar setup needs its graph view and read-only
	 * controller. One ZoomActionController instance serves all three zoom slots.
	 */
	protected JComponent createViewerUI() {
		if (gui == null) {
			
			graphicalEditorController = new GraphicalEditorController(this);
			GraphicalEditorToolbarActions actions = new GraphicalEditorToolbarActions();
			Toolbar controls = this.getToolbar();
			

			ZoomActionController zoomActionControl = new ZoomActionController();
			actions.initToolBar(this, controls, graphicalEditorController.getJGraphXComponent().getGraph().getView(),
					isRefreshEnabled() ? new RefreshController() : null, new DefaultActionController(),
					graphicalEditorController.getReadOnlyModeActionController(), new LayoutActionController(),
					new SelectModeActionController(), new PanModeActionController(), null, zoomActionControl,
					zoomActionControl, zoomActionControl);

			graphComponent = graphicalEditorController.getJGraphXComponent();
			graphComponent.setImportEnabled(true);
			graphComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			graphComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED) ;
			gui  = graphComponent;
		}
		return gui;
	}

	/**
	 * Does nothing when getModel() finds no model, for example when the context node is not a
	 * ViewerNode.
	 */
	protected void updateContent() {
		GraphEngineModel model = this.getModel();
		if(model != null) {
			graphicalEditorController.setModel(model);
			graphicalEditorController.importContextNode(this.getContext(), null, null);
			
		}
	}

	/**
	 * Returns null rather than throwing when the connection lookup fails.
	 */
	protected static Connection getConnection(String n) {
		Connection c = null;

        Object c2 = null;
     
		try {
			c = Connections.getInstance().getConnection(n, false);
		} catch (Exception e) {
			c = null;
		}

		return c;
	}
	  
	/**
	 * Besides resolving the model, this records viewerNode and connectionName as side effects. If
	 * the addin gives no model for the object type, null is cached, and the next lookup misses
	 * again and asks the addin once more. The model is re-pointed at the current node on every
	 * call.
	 */
	GraphEngineModel getModel() {
		GraphEngineModel model = null;
		Node n = this.getContext().getNode();
		if (n instanceof ViewerNode) {
			viewerNode = (ViewerNode) n;

			DBObject dbObject = viewerNode.getDBObject();
			
			connectionName = dbObject.getConnectionName(); 

			model = modelMap.get(viewerNode.getURL());			
			if(model == null) {			
				model = SchedulerAddin.getGraphEngineModel(dbObject.getObjectType());
				modelMap.put(viewerNode.getURL(), model);
			}
			
			if(model != null) {
				model.setNode(viewerNode);
			}
		}
		
		return model;
	}
	
	protected void updateContent(boolean isclean) {

		updateContent();
	}


	public Component getFixedTopMargin() {
		return getToolbar();
	}


	/**
	 * When the inherited _toolbar field is still null, the superclass getter is called to populate
	 * it, and then the field is returned.
	 */
	public Toolbar getToolbar() {
		if (_toolbar == null) {
			super.getToolbar();
		}
		return this._toolbar;
	}

    public void addMenuButton() {
    }

	
	public void close() {
		super.close();

		// Runs after super.close(); it assumes createViewerUI has already created the controller.
		graphicalEditorController.close();
		

	}

	public Controller getController() {
        return editorController;
	
	}

	protected Element[] getSelectionFromUI() {
		return graphicalEditorController.getSelection();
	}

	public Component getGUI() {
		return createViewerUI();
	}


	// Reload the graph when the relation node is changed or modified
	public void update(Object observable, UpdateMessage updateMessage) {

		// "Changed" and "modified" messages are handled the same way: the graph is emptied before
		// re-importing, so stale cells do not remain.
		if (updateMessage.getMessageID() == ViewerNode.RELATION_NODE_CHANGED_MESSAGE_ID) {

            GraphicalEditorController gec = getGraphicalEditorController();
			gec.clearAll();
			gec.importContextNode(getContext(), null, null);

		} else if (updateMessage.getMessageID() == ViewerNode.RELATION_NODE_MODIFIED_MESSAGE_ID) {
            GraphicalEditorController gec = getGraphicalEditorController();
			gec.clearAll();
			gec.importContextNode(getContext(), null, null);
			

		} else {

			if (updateMessage.getMessageID() == UpdateMessage.OBJECT_RENAMED) {
			}
      
		}
	}

	
         
	public void activate() {
		super.activate();
	}

	public void deactivate() {
		super.deactivate();

	}

	
		
	public void editorHidden() {
		super.editorHidden();
	}

	public void editorShown() {
		super.editorShown();
	}

	
	public synchronized void setContext(Context context) {
		super.setContext(context);
	}

	/**
	 * Reports the editor as not scrollable, because the mxGraphComponent is itself a scroll pane
	 * with as-needed scrollbars.
	 */
	public Object getEditorAttribute(String key) {
		if (key.equals("scrollable")) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		return super.getEditorAttribute(key);
	}
		
	public String getConnectionName()
	{
		return connectionName;
	}

	/**
	 * Opens the object's action menu for the single selected diagram node.
	 */
	private class DefaultActionController implements Controller {
		public boolean handleEvent(IdeAction ideAction, Context ideContext) {

			int actionCommandId = ideAction.getCommandId();

			Element elements[] = ideContext.getSelection();

			// Any selection other than exactly one ObjectNode is ignored, but the event is still
			// reported as handled.
			if (actionCommandId == GraphicalEditorToolbarActions.DEFAULT_CMD_ID) {
				if (elements == null || elements.length != 1 || !(elements[0] instanceof ObjectNode)) {
					return true;
				}
				ideContext.getView().getGUI().requestFocusInWindow();
				DBObject dbObject = new DBObject(elements[0]);

				// The popup comes from the XML-defined object actions. Its items are later moved
				// into an IDE ContextMenu, so the context-menu listener and sorting apply.
				javax.swing.JPopupMenu jPopupMenu = XMLBasedObjectAction.getInstance().getMenu(dbObject);
				XMLBasedObjectAction.getInstance().checkActionVersions(dbObject, false);

				if (jPopupMenu.getComponentCount() > 0) {

					Component comp = null;
					// Anchors the menu at the toolbar button when the action carries one, and
					// otherwise at the event source.
					if (ideAction.getValue("BUTTON") != null) {
						comp = (Component) ideAction.getValue("BUTTON");
					} else if (ideContext.getEvent() != null && ideContext.getEvent().getSource() != null) {
						comp = (Component) ideContext.getEvent().getSource();
					}
					ideContext.setProperty("ObjectAction.DBOBJECT", dbObject);
					// Each item's enabled state is refreshed against the context, which now
					// carries the DBObject property set just above.
					updateMenu(jPopupMenu, ideContext);
					ContextMenu contextMenu = new ContextMenu();
					Context editorContext = EditorManager.getEditorManager().getCurrentEditor().getContext();
					contextMenu.addContextMenuListener(ExportContextMenuListener.getInstance()); 
					contextMenu.prepareShow(editorContext);	
					contextMenu.sortContainer(jPopupMenu);
					Component components[] = jPopupMenu.getComponents();
					for(Component c : components) {
						contextMenu.add(c);
					}
					contextMenu.getGUI(true).show(comp, 0, 0);
					
				}
			}
			return true;
		}

		/**
		 * Enables the action only for a selection of exactly one ObjectNode, the same condition
		 * handleEvent checks. Here the selection is read from the view rather than the context.
		 */
		public boolean update(IdeAction ideAction, Context ideContext) {
			ideAction.setEnabled(false);
			Element elements[] = ideContext.getView().getSelection();
			if (elements != null && elements.length == 1) {
				ideAction.setEnabled(elements[0] instanceof ObjectNode);
			}

			return true;
		}

		/**
		 * Recurses into submenus, so items at any depth get updateAction on the same context.
		 */
		private void updateMenu(JPopupMenu jPopupMenu, Context context) {

			int compCount = jPopupMenu.getComponentCount();
			for (int i = 0; i < compCount; i++) {
				Component comp = jPopupMenu.getComponent(i);
				if (comp instanceof JMenu) {
					updateMenu(((JMenu) comp).getPopupMenu(), context);
				} else if (comp instanceof JMenuItem) {
					((IdeAction) ((JMenuItem) comp).getAction()).updateAction(context);
				}
			}
		}

	}

		
	private class RefreshController implements Controller {

		public boolean handleEvent(IdeAction ideAction, Context context) {
			getGraphicalEditorController().refresh();
			return true;
		}

		public boolean update(IdeAction ideAction, Context ideContext) {
			return true;
		}
	}

	/**
	 * The select and pan controllers drive one panning flag in opposite senses. A checked Select
	 * turns panning off, a checked Pan turns it on, and each update shows the state that matches
	 * the flag.
	 */
	private class SelectModeActionController implements Controller {

		public boolean handleEvent(IdeAction ideAction, Context context) {
			boolean enabled = ideAction.getState();
			graphicalEditorController.setPanning(!enabled);
			return true;
		}

		public boolean update(IdeAction ideAction, Context ideContext) {
			ideAction.setEnabled(true);
			ideAction.setState(!graphicalEditorController.isPanning());
            return true;
		}
	}

	private class PanModeActionController implements Controller {

		public boolean handleEvent(IdeAction ideAction, Context context) {
			boolean enabled = ideAction.getState();
			graphicalEditorController.setPanning(enabled);
			return true;
		}

		public boolean update(IdeAction ideAction, Context ideContext) {
			ideAction.setEnabled(true);
			ideAction.setState(graphicalEditorController.isPanning());
            return true;					
		}
	}

	private class LayoutActionController implements Controller {

		public boolean handleEvent(IdeAction ideAction, Context context) {
			graphicalEditorController.layout();
			return true;
		}

		public boolean update(IdeAction ideAction, Context ideContext) {
			ideAction.setEnabled(true);
            return true;					
		}
	}


	
	/**
	 * Passes every action to the EditorManager. A connection-closed command is replaced by another
	 * IDE action, and in update() it is reported as handled without being passed on.
	 */
	private class EditorController implements Controller {
		public boolean handleEvent(IdeAction ideAction, Context context) {
			if (IDBEditor.CONN_CLOSED_CMD_ID == ideAction.getCommandId()) {
				// a closed connection closes the editor
				IdeAction closeAction = IdeAction.get(48);
		        return EditorManager.getEditorManager().handleEvent(closeAction, context);											
			}
	        return EditorManager.getEditorManager().handleEvent(ideAction, context);						
		}

		public boolean update(IdeAction ideAction, Context context) {
			if (IDBEditor.CONN_CLOSED_CMD_ID == ideAction.getCommandId()) {
				return true;
			}
			return EditorManager.getEditorManager().update(ideAction, context);						
		}
	}




	@Override
	public GraphicalEditorController getGraphicalEditorController() {
		return graphicalEditorController;
	}

	@Override
	public GraphicalEditorController getGraphicalEditorController_2() {
		return graphicalEditorController;
	}


	private class ZoomActionController implements Controller {

		public boolean handleEvent(IdeAction ideAction, Context context) {

			if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_IN_CMD_ID) {
				graphicalEditorController.getJGraphXComponent().zoomIn();
			} else if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_OUT_CMD_ID) {
				graphicalEditorController.getJGraphXComponent().zoomOut();
			} else if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_CMD_ID) {

				EventObject ev = context.getEvent();
				if (null != ev && ev.getSource() instanceof JComboBox) {
					// The combo box holds either the "page" label or a percentage string.
					String zlevel = (String) ((JComboBox) ev.getSource()).getSelectedItem();
					if (zlevel.equals(SchedulerArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL"))) {
						mxRectangle viewRect = graphComponent.getGraph().getGraphBounds();

						mxPoint translate = graphComponent.getGraph().getView().getTranslate();

						Dimension size = graphComponent.getSize();
						double scale = graphComponent.getGraph().getView().getScale();
						// Compares the aspect ratio of the component with that of the graph bounds
						// to decide which dimension limits the fit. Example: component 800x400
						// (ratio 2) and bounds 300x300 at scale 1.5 (ratio 1). Height limits, so
						// the unscaled height is 300/1.5 = 200 and the new scale is 400/200 = 2.
						// The translate is shifted only along the limiting axis, by the bounds
						// origin divided by the current scale.
						double scX = size.getWidth() / size.getHeight();

						double reqScX = viewRect.getWidth() / viewRect.getHeight();

						double reqScale = 1;

						if (scX > reqScX) {
							reqScale = size.getHeight() / (viewRect.getHeight() / scale);
							translate.setY(translate.getY() - (viewRect.getY() / scale));
						} else {
							reqScale = size.getWidth() / (viewRect.getWidth() / scale);
							translate.setX(translate.getX() - (viewRect.getX() / scale));
						}
						graphComponent.getGraph().getView().scaleAndTranslate(reqScale, translate.getX(), translate.getY());

					} else {

						try {
							// "150%" becomes 150 and then a zoom factor of 1.5. Text that does not
							// parse leaves the zoom unchanged.
							String zoomVal = zlevel.replace("%", "");
							graphComponent.zoomTo(Double.parseDouble(zoomVal) / 100,
									graphComponent.isCenterZoom());
						} catch (Exception e) {
						}						
					}
				}

			}

			return true;

		}

		public boolean update(IdeAction ideAction, Context context) {
			ideAction.setEnabled(true);
			return true;
		}
	}


	@Override
	public Object getPrintable() {
		return gui;
	}

	@Override
	protected void cleanUp() {
		
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}
	
}
