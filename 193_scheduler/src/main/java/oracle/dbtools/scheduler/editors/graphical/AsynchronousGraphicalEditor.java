/*
 * Shows a database object as a JGraphX diagram inside an IDE viewer editor with its own toolbar.
 * open first builds the UI through createViewerUI, which creates the GraphicalEditorController and
 * wires toolbar actions to the inner controller classes; updateContent then takes the ViewerNode
 * from the context, finds or creates a GraphEngineModel for its URL, and hands it to the
 * controller. The inner controllers turn toolbar commands into controller calls for pan or select
 * mode, layout, zoom and an object actions popup. The graphicalEditorController field is only
 * assigned in createViewerUI, so updateContent, close, getSelectionFromUI and every action
 * controller rely on the UI having been built first.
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

public class AsynchronousGraphicalEditor extends AbstractGraphicalEditor {

	Toolbar toolbar = null;
	/**
	 * Each instance takes the current value of this shared counter as idNum, so instances are
	 * numbered 0, 1, 2 in construction order.
	 */
	static int number = 0;
	int idNum = number++;
	/**
	 * Null until updateContent reads it from the node's DBObject.
	 */
	String connectionName = null;
	JComponent gui = null;
	private mxGraphComponent graphComponent;
	private GraphicalEditorController graphicalEditorController;
	private EditorController editorController = new EditorController();
	/**
	 * One model per viewer node URL, so repeated updates for the same URL reuse the same model; a
	 * null result from SchedulerAddin is stored too, so a later lookup for that URL asks
	 * SchedulerAddin again.
	 */
	Map<URL, GraphEngineModel> modelMap = new HashMap<URL, GraphEngineModel>();
	ViewerNode viewerNode = null;

	public AsynchronousGraphicalEditor() {
		super();
		setEditorAttribute("ObjectActionController.IGNORE_REFRESH", Boolean.TRUE);
	}

	public void open() throws OpenAbortedException {
		// The GUI is built before updateContent because updateContent uses the controller that
		// createViewerUI creates.
		getGUI();
		updateContent();
	}

	protected JComponent createViewerUI() {
		// The null check makes the controller, toolbar wiring and graph component get created only
		// once; later calls return the same component.
		if (gui == null) {
			graphicalEditorController = new GraphicalEditorController(this);
			GraphicalEditorToolbarActions actions = new GraphicalEditorToolbarActions();
			// getToolbar creates the toolbar lazily, so this local refers to the same toolbar as
			// the field.
			Toolbar toolbar = getToolbar();
			ZoomActionController zoomActionController = new ZoomActionController();
			// The same ZoomActionController instance fills three slots because its handleEvent
			// tells zoom in, zoom out and the zoom combo apart by command id.
			actions.initToolBar(this, toolbar, graphicalEditorController
					.getJGraphXComponent().getGraph().getView(), null,
					new DefaultActionController(),
					graphicalEditorController.getReadOnlyModeActionController(),
					new LayoutActionController(),
					new SelectModeActionController(),
					new PanModeActionController(), null, zoomActionController,
					zoomActionController, zoomActionController);

			graphComponent = graphicalEditorController.getJGraphXComponent();
			graphComponent.setImportEnabled(true);
			graphComponent
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			graphComponent
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			gui = graphComponent;
		}
		return gui;
	}

	protected static Connection getConnection(String connectionName) {
		Connection c = null;

		// Any failure while looking up the connection yields null, so callers must handle a null
		// connection.
		try {
			c = Connections.getInstance().getConnection(connectionName, false);
		} catch (Exception ex) {
			c = null;
		}
		return c;
	}

	protected void updateContent() {

		Context context = getContext();
		Node node = context.getNode();

		// Nothing changes unless the context node is a ViewerNode.
		if (node instanceof ViewerNode) {
			viewerNode = (ViewerNode) node;
			DBObject dbo = viewerNode.getDBObject();
			connectionName = dbo.getConnectionName();
			GraphEngineModel graphEngineModel = modelMap.get(viewerNode
					.getURL());
			// On the first update for a URL the model is chosen by the object's type.
			if (graphEngineModel == null) {
				graphEngineModel = SchedulerAddin
						.getGraphEngineModel(dbo.getObjectType());
				modelMap.put(viewerNode.getURL(), graphEngineModel);
			}
			// With no model for the type, the controller keeps its previous model.
			if (graphEngineModel != null) {
				graphEngineModel.setNode(viewerNode);
				graphicalEditorController.setModel(graphEngineModel);
				graphicalEditorController.importContextSelection(context, null,
						null);
			}

		}

	}

	/**
	 * The async flag is ignored; the update always runs on the calling thread.
	 */
	protected void updateContent(boolean async) {
		updateContent();
	}

	/**
	 * The toolbar is shown above the graph as the fixed top margin.
	 */
	public Component getFixedTopMargin() {
		return getToolbar();
	}

	@Override
	public Toolbar getToolbar() {
		if (toolbar == null) {
			toolbar = new Toolbar();
		}
		return toolbar;
	}

	@Override
	public void close() {
		super.close();
		// The base editor is closed before the graph controller is closed.
		graphicalEditorController.close();
	}

	@Override
	public Controller getController() {
		return editorController;
	}

	protected Element[] getSelectionFromUI() {
		return graphicalEditorController.getSelection();
	}

	@Override
	public Component getGUI() {
		return createViewerUI();
	}

	public void update(Object src, UpdateMessage msg) {
	}

	@Override
	public void activate() {
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	public void editorHidden() {
		super.editorHidden();
	}

	@Override
	public void editorShown() {
		super.editorShown();
	}

	@Override
	public synchronized void setContext(Context c) {
		super.setContext(c);
	}

	@Override
	public Object getEditorAttribute(String s) {
		// The graph component manages its own scroll bars (their policies are set in
		// createViewerUI), so this editor reports itself as not scrollable.
		if (s.equals("scrollable")) {
			return Boolean.FALSE;
		}
		return super.getEditorAttribute(s);
	}

	public String getConnectionName() {
		return connectionName;
	}

	@Override
	public GraphicalEditorController getGraphicalEditorController_2() {
		return graphicalEditorController;
	}

	@Override
	public Object getPrintable() {
		// The printable object is the graph component, which is null until createViewerUI has run.
		return gui;
	}

	@Override
	protected void cleanUp() {
	}

	/**
	 * Passes IDE commands on to the editor manager, except the closed-connection command, which
	 * update always reports as handled without asking the manager.
	 */
	private class EditorController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			// a closed connection is handled as IDE command 48
			if (IDBEditor.CONN_CLOSED_CMD_ID == ideAction.getCommandId()) {
				IdeAction action = IdeAction.get(48);
				return EditorManager.getEditorManager().handleEvent(action,
						context);
			} else
				return EditorManager.getEditorManager().handleEvent(ideAction,
						context);
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			if (IDBEditor.CONN_CLOSED_CMD_ID == ideAction.getCommandId())
				return true;
			else
				return EditorManager.getEditorManager().update(ideAction,
						context);
		}
	}

	/**
	 * Default Action Controller
	 * 
	 */
	private class DefaultActionController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			// Acts only on the default command with exactly one ObjectNode selected; in every case
			// it returns true, so the event counts as handled.
			final int commandID = ideAction.getCommandId();
			Element[] selection = context.getSelection();
			if (commandID == GraphicalEditorToolbarActions.DEFAULT_CMD_ID
					&& selection != null && selection.length == 1
					&& selection[0] instanceof ObjectNode) {

				context.getView().getGUI().requestFocusInWindow();
				ObjectNode node = (ObjectNode) selection[0];
				DBObject dbo = new DBObject(node);
				XMLBasedObjectAction oa = XMLBasedObjectAction.getInstance();
				// Builds the object actions menu for the selected object so it can be shown as an
				// IDE context menu.
				JPopupMenu menu = oa.getMenu(dbo);
				oa.checkActionVersions(dbo, false);

				int componentCount = menu.getComponentCount();
				if (componentCount > 0) {
					Component c = null;
					// The popup is anchored to the toolbar button stored on the action, otherwise
					// to the source of the triggering event.
					if (ideAction.getValue("BUTTON") != null) {
						c = (Component) ideAction.getValue("BUTTON");
					} else if (context.getEvent() != null
							&& context.getEvent().getSource() != null) {
						c = ((Component) context.getEvent().getSource());
					}

					// The DBObject is put in the context before updateMenu runs, so it is present
					// when each menu item's action is updated.
					context.setProperty("ObjectAction.DBOBJECT", dbo);
					updateMenu(menu, context);
					ContextMenu ctx = new ContextMenu();
					Context editorContext = EditorManager.getEditorManager()
							.getCurrentEditor().getContext();
					ctx.addContextMenuListener(ExportContextMenuListener
							.getInstance());
					ctx.prepareShow(editorContext);
					ctx.sortContainer(menu);
					Component[] components = menu.getComponents();
					for (Component component2 : components) {
						ctx.add(component2);
					}
					JPopupMenu popupMenu = ctx.getGUI(true);
					// Shows the popup at the top-left corner of the chosen component.
					popupMenu.show(c, 0, 0);
				}
			}
			return true;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			ideAction.setEnabled(false);
			// The action stays disabled unless the view's selection holds exactly one element and
			// that element is an ObjectNode.
			Element[] selection = context.getView().getSelection();
			if (selection != null && selection.length == 1) {
				ideAction.setEnabled(selection[0] instanceof ObjectNode);
			}
			return true;
		}

		/**
		 * Walks the menu recursively: submenus are descended, and each plain item's action,
		 * assumed to be an IdeAction, is updated against the context.
		 */
		private void updateMenu(JPopupMenu menu, Context context) {
			int componentCount = menu.getComponentCount();
			for (int i = 0; i < componentCount; i++) {
				Component component = menu.getComponent(i);
				if (component instanceof JMenu) {
					updateMenu(((JMenu) component).getPopupMenu(), context);
				} else if (component instanceof JMenuItem) {
					IdeAction action = (IdeAction) ((JMenuItem) component)
							.getAction();
					action.updateAction(context);
				}
			}
		}
	}

	/**
	 * The toggle's state maps straight to panning mode, while SelectModeActionController uses the
	 * inverse of the same flag, so the two buttons always show opposite states.
	 */
	private class PanModeActionController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			boolean b = ideAction.getState();
			graphicalEditorController.setPanning(b);
			return true;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			ideAction.setEnabled(true);
			ideAction.setState(graphicalEditorController.isPanning());
			return true;
		}
	}

	private class SelectModeActionController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			boolean b = ideAction.getState();
			graphicalEditorController.setPanning(!b);
			return true;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			ideAction.setEnabled(true);
			ideAction.setState(!graphicalEditorController.isPanning());
			return true;
		}
	}

	/**
	 * Runs the controller's graph layout on demand and is always enabled.
	 */
	private class LayoutActionController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			graphicalEditorController.layout();
			return true;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			ideAction.setEnabled(true);
			return true;
		}
	}

	private class ZoomActionController implements Controller {
		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_IN_CMD_ID) {
				graphicalEditorController.getJGraphXComponent().zoomIn();
			} else if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_OUT_CMD_ID) {
				graphicalEditorController.getJGraphXComponent().zoomOut();
			} else if (ideAction.getCommandId() == GraphicalEditorToolbarActions.ZOOM_CMD_ID) {
				// The zoom combo's value arrives as the selected item of the event's source
				// component.
				EventObject eo = context.getEvent();
				if (eo != null && eo.getSource() instanceof JComboBox) {
					String key = (String) ((JComboBox) eo.getSource())
							.getSelectedItem();
					// The page label fits the whole graph into the viewport; any other value is
					// read as a percentage.
					if (key
							.equals(SchedulerArb
									.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL"))) {
						// fit the whole graph into the visible area
						final mxRectangle bounds = graphComponent.getGraph()
								.getGraphBounds();
						mxPoint translate = graphComponent.getGraph()
								.getView().getTranslate();
						final Dimension graphViewportSize = graphComponent
								.getSize();
						final double oldScale = graphComponent.getGraph()
								.getView().getScale();

						double viewPortWidth = graphViewportSize
								.getWidth();
						double viewPortHeight = graphViewportSize
								.getHeight();
						double viewPortAspect = viewPortWidth
								/ viewPortHeight;

						// Bounds are in scaled units, so dividing by oldScale below recovers the
						// graph's size at scale 1.
						double boundsWidth = bounds.getWidth();
						double boundsHeight = bounds.getHeight();
						double boundsAspect = boundsWidth / boundsHeight;

						double preferredScale = 1;

						// The tighter dimension wins: with an 800x600 viewport (aspect 1.33) and
						// 400x200 bounds at scale 1 (aspect 2), width decides and the scale
						// becomes 800/400 = 2; with 200x400 bounds (aspect 0.5), height decides
						// and the scale becomes 600/400 = 1.5.
						if (viewPortAspect > boundsAspect) {
							preferredScale = viewPortHeight
									/ (boundsHeight / oldScale);
							// The translation is moved along the fitted axis only, so the graph's
							// edge on that axis lines up with the viewport's edge.
							translate
									.setY(translate.getY() - bounds.getY()
											/ oldScale);
						} else {
							preferredScale = viewPortWidth
									/ (boundsWidth / oldScale);
							translate
									.setX(translate.getX() - bounds.getX()
											/ oldScale);
						}

						graphComponent.getGraph().getView()
								.scaleAndTranslate(preferredScale,
										translate.getX(), translate.getY());
					} else
						try {
							// A label such as "150%" becomes a zoom factor of 1.5; text that does
							// not parse is ignored and the zoom stays as it was.
							String scaleString = key.replace("%", "");
							graphComponent.zoomTo(
									Double.parseDouble(scaleString) / 100.0,
									graphComponent.isCenterZoom());
						} catch (Exception e) {
						}

				}
			}
			// Every zoom command is reported as handled, including ones that changed nothing.
			return true;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			// Zoom actions are always enabled, whatever the selection.
			ideAction.setEnabled(true);
			return true;
		}
	}

}
