package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.AbstractGraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModelObserver;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.dbtools.scheduler.editors.graphical.xmlmodel.XMLGraphEngineUtils;
import oracle.dbtools.util.credential.GraphicalEditorControllerInterface;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.WaitCursor;
import oracle.ide.db.model.DBObjectTypeNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.util.MnemonicSolver;
import oracle.ide.view.View;

public class GraphicalEditorController implements GraphicalEditorControllerInterface {
	public static final String NODE = "Context.NODE";
	public static final String GE_TYPE = "GraphicalEditorController.type";
	public static final String GE_ADDED = "GraphicalEditorController.added";
	public static final String GE_DELETED = "GraphicalEditorController.deleted";

	// Menu section ids for the editor's entries in the context menu.
	public static final Float GRAPHICAL_EDITOR_MENU_SECTION_ID = 11f;
	public static final Float GRAPHICAL_EDITOR_TOOLBAR_SECTION_ID = 10f;
	GraphicalEditorObjectActionListener graphicalEditorObjectActionListener = new GraphicalEditorObjectActionListener(
			this);

	GraphicalEditorReadOnlyModeActionController readOnlyModeActionController = new GraphicalEditorReadOnlyModeActionController();
	Map<GraphEngineAction, IdeAction> actionIdeActionMap = new HashMap<GraphEngineAction, IdeAction>();
	static IDEContextMenuListener contextMenuListener = new IDEContextMenuListener();

	private mxGraph jGraphXModel; // The model for JGraphX

	private mxGraphComponent jGraphXComponent; // The view for JGraphX

	private mxIGraphLayout jGraphXLayout; // The layout manager for JGraphX

	private mxEventSource.mxIEventListener jGraphModelXListener = new GraphicalEditorModelMxEventListener(this);

	private mxEventSource.mxIEventListener jGraphSelectionXListener = new GraphicalEditorSelectionMxEventListener(this);

	private GraphEngineModel graphEngineModel; // The model for the graphical editor.

	private GraphEngineReferenceModel graphEngineReferenceModel = new GraphEngineReferenceModel(); // The model that
																									// maps between JGraphX
																									// objects and
																									// GraphEngine
																									// objects.

	private GraphEngineModelObserver graphEngineObserver = new GraphEngineObserver(); // The observer for the
																						// GraphEngineModel object.

	private GraphicalEditorMouseHandler graphicalEditorMouseHandler = new GraphicalEditorMouseHandler(this); // The mouse
																												// handler
																												// for
																												// the
																												// graphical
																												// editor.

	private List<GraphEngineObject> graphEngineSelection = new Vector<GraphEngineObject>(); // List of the selected
																							// GraphEngine objects.

	private List<Object> jGraphXSelection = new Vector<Object>(); // List of the selected JGraphX objects.

	private AbstractGraphicalEditor editor; // The mini-IDE editor object.

	private DBObject rootDBObject; // The root DBObject object for this editor.

	private boolean panning = false; // Indicates whether panning the graphic is enabled in the editor.

	private boolean readOnly = true; // Indicates whether only viewing the model is allowed.

	private boolean autoLayout = true; // Indicates whether auto-layout of the diagram is enabled.

	private MouseEvent lastPopupEvent = null;

	private MnemonicSolver mnemonicSolver = new MnemonicSolver();

	static {
		// The context menu listener is registered once for the class, not once per editor; it
		// looks up the controller of whichever graphical editor owns the menu's view.
		EditorManager.getEditorManager().getContextMenu().addContextMenuListener(contextMenuListener);
	}

	/**
	 * Constructor.
	 * 
	 * @param editor The mini-IDE editor object.
	 */
	public GraphicalEditorController(AbstractGraphicalEditor editor) {
		this.editor = editor;

		// Set the root DBObject.
		if (editor.getContext() != null && editor.getContext().getNode() != null) {
			Node node = editor.getContext().getNode();
			if (node instanceof IViewerNode) {
				rootDBObject = ((IViewerNode) node).getDBObject();
			} else {
				rootDBObject = new DBObject(editor.getContext().getNode());
			}
			editor.getContext().setProperty("ObjectAction.DBOBJECT", rootDBObject);
		}

		// These assignments change static JGraphX fields, so they affect every graph in the
		// process, not only this editor. The hotspot is half of each cell and at least 16 pixels.
		mxConstants.DEFAULT_HOTSPOT = 0.5;
		mxConstants.MIN_HOTSPOT_SIZE = 16;

		// Create the JGraphX objects.
		jGraphXModel = new GraphicalEditorMxGraph(this);
		jGraphXComponent = new GraphicalEditorGraphComponent(this, jGraphXModel);
		new GraphicalEditorMxKeyboardHandler(this, jGraphXComponent);

		jGraphXComponent.setCenterZoom(true);

		// Set up the listeners.
		jGraphXModel.addListener(null, jGraphModelXListener);
		jGraphXModel.getSelectionModel().addListener(null, jGraphSelectionXListener);
		jGraphXComponent.getGraphControl().addMouseListener(graphicalEditorMouseHandler);
		jGraphXComponent.addMouseWheelListener(graphicalEditorMouseHandler);

		// Set up the default layout.
		jGraphXLayout = new mxHierarchicalLayout(jGraphXModel);

		ObjectActionController.addListener(graphicalEditorObjectActionListener);

	}

	/**
	 * Detach the GraphicalEditorController
	 */
	public void close() {
		jGraphXModel.removeListener(jGraphModelXListener);
		jGraphXModel.getSelectionModel().removeListener(jGraphSelectionXListener);
		jGraphXComponent.getGraphControl().removeMouseListener(graphicalEditorMouseHandler);
		jGraphXComponent.removeMouseWheelListener(graphicalEditorMouseHandler);
		ObjectActionController.removeListener(graphicalEditorObjectActionListener);
	}

	/**
	 * Load the graphical representation of a GraphEngineModel.
	 * 
	 * @param graphEngineModel An instance of a GraphEngineModel object representing the model to load into the graphical editor.
	 */
	public void setModel(GraphEngineModel graphEngineModel) {
		if (this.graphEngineModel != null) {
			this.graphEngineModel.removeObserver(graphEngineObserver);
			this.graphEngineModel = null;
		}
		// The JGraphX model listener is detached while the old cells are cleared, so removing them
		// is not forwarded back as user deletions; the finally block reattaches it even if
		// clearing throws.
		jGraphXModel.removeListener(jGraphModelXListener);
		try {
			// Removes only the children of the default parent; the default parent itself stays and
			// is re-associated with the new graph below.
			jGraphXModel.removeCells(jGraphXModel.getChildCells(jGraphXModel.getDefaultParent()));
			graphEngineReferenceModel.clear();
			jGraphXComponent.putClientProperty("ToolTipText", null);
			jGraphXComponent.getGraphControl().putClientProperty("ToolTipText", null);
		} finally {
			jGraphXModel.addListener(null, jGraphModelXListener);
		}

		this.graphEngineModel = graphEngineModel;
		if (this.graphEngineModel != null) {
			// The default parent is mapped to the graph object first, so nodes and edges whose
			// parent is the graph resolve to it when they are inserted.
			graphEngineReferenceModel.associate(jGraphXModel.getDefaultParent(), graphEngineModel.getGraph());
			// The cells are loaded before the observer is attached, so loading does not also
			// receive nodeAdded and edgeAdded callbacks for the same objects.
			loadModel(graphEngineModel.getGraph());
			graphEngineModel.addObserver(graphEngineObserver);
			jGraphXComponent.putClientProperty("ToolTipText",
					graphEngineModel.getDefinitions().getRootDefinition().getToolTip());
			jGraphXComponent.getGraphControl().putClientProperty("ToolTipText",
					graphEngineModel.getDefinitions().getRootDefinition().getToolTip());
		}
	}

	/**
	 * Returns the GraphEngineModel loaded in the graphical editor.
	 * 
	 * @return A GraphEngineModel instance.
	 */
	public GraphEngineModel getModel() {
		return graphEngineModel;
	}

	/**
	 * Import an element into the graphical editor.
	 * 
	 * @param element
	 *            The element to import.
	 * @param target
	 *            The target node on which the element should be dropped.
	 * @param location
	 *            The location of the drop operation.
	 */
	public boolean importElement(Element element, Object target, Point2D location) {
		GraphEngineObject targetModelObject = null;
		boolean result = true;
		Element dbNode = getDatabaseNode(element);

		if (target != null) {
			targetModelObject = graphEngineReferenceModel.getJGraphXToLocalMap(target);
		}

		List importObjects = null;

		if (targetModelObject != null) {
			// drop onto a target
			if (isReadOnly())
				return false;

			// When the target type defines no external drop action, the element is placed 64
			// pixels below and right of the drop point, or at (64, 64) with no location, and then
			// dropped onto the target.
			if (targetModelObject.getType().getExternalDropAction() == null) {
				Point2D locationOffset = (location == null ? new Point2D.Double(64, 64)
						: new Point2D.Double(location.getX() + 64, location.getY() + 64));

				// The position moves 32 pixels diagonally until it finds no existing cell, so the
				// new node does not cover another. From (64, 64) over two occupied spots it ends
				// at (128, 128).
				while (getJGraphXComponent().getCellAt((int) locationOffset.getX(),
						(int) locationOffset.getY()) != null) {
					locationOffset.setLocation(locationOffset.getX() + 32, locationOffset.getY() + 32);
				}

				importObjects = graphEngineModel.importElement(dbNode, locationOffset);
				if (importObjects != null && importObjects.size() > 0)
					result = graphEngineModel.drop(targetModelObject,
							(GraphEngineObject[]) importObjects.toArray(new GraphEngineObject[importObjects.size()]));
			}
		} else {
			// drop onto diagram

			Point2D locationOffset = (location == null ? new Point2D.Double(16, 128)
					: new Point2D.Double(location.getX(), location.getY()));

			while (getJGraphXComponent().getCellAt((int) locationOffset.getX(), (int) locationOffset.getY()) != null) {
				locationOffset.setLocation(locationOffset.getX() + 32, locationOffset.getY() + 32);
			}
			importObjects = graphEngineModel.importElement(dbNode, locationOffset);
		}

		// The reference is recorded under the database node of the first imported object when one
		// exists, otherwise under the dropped element; an element that already has references is
		// not added again.
		Element importElement = dbNode;
		if (importObjects != null && importObjects.size() > 0) {
			importElement = getDatabaseNode((GraphEngineObject) importObjects.get(0));
		}
		if (graphEngineReferenceModel.getReferencedLocals(importElement) == null) {
			graphEngineReferenceModel.add(importElement, importObjects);
		}

		return (importObjects != null && importObjects.size() > 0 && result);
	}

	/**
	 * objectName may carry a schema prefix such as "HR.JOB1"; the part before the first dot
	 * becomes the schema and the rest the name. Without a dot the root object's schema is used.
	 * rootDBObject must be set, or this throws.
	 */
	public boolean addNode(String objectType, String objectName) {
		boolean result = false;
		String connectionName = rootDBObject.getConnectionName();
		if (objectType != null && objectName != null) {
			String schemaName = null;
			Element element = null;
			// could be the DatabaseNavigator or DBAppsNavigator based nodes
			if (objectName != null) {
				if (objectName.contains(".")) {
					schemaName = objectName.substring(0, objectName.indexOf('.'));
					objectName = objectName.substring(objectName.indexOf('.') + 1);
				} else {
					schemaName = rootDBObject.getSchemaName();
				}
				// The URL is built for the database navigator first; if no node is found there,
				// the same object is looked up under the "sqldev.dbanav" navigator.
				java.net.URL url = DBURLFormatHelper.getURL(
						DBURLFormatHelper.getURL("sqldev.nav", connectionName, null,
								schemaName, objectType),
						objectName);
				element = DatabaseNavigatorElementFactory.getObjectNode(url);

				if (element == null) {
					url = DBURLFormatHelper.getURL(
							DBURLFormatHelper.getURL("sqldev.dbanav", connectionName, null,
									schemaName, objectType),
							objectName);

					element = DatabaseNavigatorElementFactory.getObjectNode(url);
				}
			}

			// The node is placed where the last popup menu opened, or at (10, 10) if no popup has
			// been shown.
			Point2D point = (lastPopupEvent == null) ? new Point2D.Double(10, 10) : lastPopupEvent.getPoint();
			if (element != null) {
				result = importElement(element, null, point);
			}
		}

		// Layout runs even when no node was added.
		if (isAutoLayout()) {
			layout();
		}
		return result;
	}

	/**
	 * Import a context node into the graphical editor.
	 * 
	 * @param context
	 *            The context to import a node from.
	 * @param target
	 *            The target node on which the element should be dropped.
	 * @param location
	 *            The location of the drop operation.
	 */
	public boolean importContextNode(Context context, Object target, Point2D location) {
		boolean result = true;
		Point2D.Double p;
		if (location != null)
			p = new Point2D.Double(location.getX(), location.getY());
		else
			p = new Point2D.Double(10, 10);

		if (context.containsProperty(NODE)) {
			// The context's node is imported and also stored as the editor element, which reloads
			// use when the model is an editor model.
			Element element = getDatabaseNode((Node) context.getProperty(NODE));
			result &= importElement(element, target, p);

			graphEngineReferenceModel.setEditorElement(element);
		}

		if (isAutoLayout()) {
			layout();
		}
		return result;
	}

	/**
	 * Import the context selection into the graphical editor.
	 * 
	 * @param context
	 *            The context to import a selection from.
	 * @param target
	 *            The target node on which the elements should be dropped.
	 * @param location
	 *            The location of the drop operation.
	 */
	public boolean importContextSelection(Context context, Object target, Point2D location) {
		boolean result = true;
		Point2D p;

		if (location != null)
			p = new Point2D.Double(location.getX(), location.getY());
		else
			p = new Point2D.Double(10, 10);

		Element[] elements = context.getSelection();

		// Only elements whose object type is defined in the model and allows drops are imported.
		// Each import moves the next drop position 32 pixels diagonally, so (10, 10) is followed
		// by (42, 42).
		for (Element element : elements) {
			String objectType = getElementType(element);

			GraphEngineNodeType type = graphEngineModel.getDefinitions().getNodeDefinitions()
					.get(objectType);
			if (type != null && type.isAllowDrop()) {
				result &= importElement(element, target, p);

				if (p != null)
					p.setLocation(p.getX() + 32, p.getY() + 32);
			}
		}

		if (isAutoLayout()) {
			layout();
		}
		return result;
	}

	/**
	 * Returns the JGraphX object for the data model.
	 * 
	 * @return The JGraphX model component.
	 */
	public mxGraph getJGraphXModel() {
		return jGraphXModel;
	}

	/**
	 * Returns the JGraphX object for the view model.
	 * 
	 * @return The JGraphX view component.
	 */
	public mxGraphComponent getJGraphXComponent() {
		return jGraphXComponent;
	}

	/**
	 * Test whether the edge being moved is a valid edge.
	 * 
	 * @param edge
	 *            The JGraphX instance of the edge being moved.
	 * @param source
	 *            The JGraphX instance of the source node to move the end of the edge to.
	 * @param target
	 *            The JGraphX instance of the target node to move the end of the edge to.
	 */
	public String isValidEdge(Object edge, Object source, Object target) {
		GraphEngineEdge ge = null;
		GraphEngineNode ges = null;
		GraphEngineNode get = null;

		if (isReadOnly())
			return "";

		if (edge != null) {
			GraphEngineObject graphEdge = graphEngineReferenceModel.getJGraphXToLocalMap(edge);
			if (graphEdge instanceof GraphEngineEdge)
				ge = ((GraphEngineEdge) graphEdge);
		}
		if (source != null) {
			GraphEngineObject graphSource = graphEngineReferenceModel.getJGraphXToLocalMap(source);
			if (graphSource instanceof GraphEngineNode)
				ges = ((GraphEngineNode) graphSource);
		}
		if (target != null) {
			GraphEngineObject graphTarget = graphEngineReferenceModel.getJGraphXToLocalMap(target);
			if (graphTarget instanceof GraphEngineNode)
				get = ((GraphEngineNode) graphTarget);
		}

		// With an edge this checks a move; without one it checks a new edge between the two nodes.
		if (ges == null || get == null)
			return "";
		else if (ge != null)
			return graphEngineModel.canMoveEdge(ge, ges, get);
		else
			return graphEngineModel.canCreateEdge(ges, get);
	}

	/**
	 * Move the end of an edge to a new source or target.
	 * 
	 * @param edge
	 *            The JGraphX instance of the edge being moved.
	 * @param source
	 *            The JGraphX instance of the source node to move the end of the edge to.
	 * @param target
	 *            The JGraphX instance of the target node to move the end of the edge to.
	 */
	public String moveEdge(Object edge, Object source, Object target) {
		try {
			GraphEngineEdge ge = null;
			GraphEngineNode ges = null;
			GraphEngineNode get = null;

			if (edge != null) {
				GraphEngineObject graphEdge = graphEngineReferenceModel.getJGraphXToLocalMap(edge);
				if (graphEdge instanceof GraphEngineEdge)
					ge = ((GraphEngineEdge) graphEdge);
			}
			if (source != null) {
				GraphEngineObject graphSource = graphEngineReferenceModel.getJGraphXToLocalMap(source);
				if (graphSource instanceof GraphEngineNode)
					ges = ((GraphEngineNode) graphSource);
			}
			if (target != null) {
				GraphEngineObject graphTarget = graphEngineReferenceModel.getJGraphXToLocalMap(target);
				if (graphTarget instanceof GraphEngineNode)
					get = ((GraphEngineNode) graphTarget);
			}

			if (ges == null || get == null) {
				return "";
			}

			graphEngineModel.moveEdge(ge, ges, get);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Create new edge between two nodes.
	 * 
	 * @param source
	 *            The JGraphX instance of the source node to move the end of the edge to.
	 * @param target
	 *            The JGraphX instance of the target node to move the end of the edge to.
	 * @param event
	 *            The source MouseEvent that initiated the creation of the edge.
	 */
	public void createEdge(Object source, Object target, MouseEvent event) {
		try {
			GraphEngineNode ges = null;
			GraphEngineNode get = null;

			if (source != null) {
				GraphEngineObject graphSource = graphEngineReferenceModel.getJGraphXToLocalMap(source);
				if (graphSource instanceof GraphEngineNode)
					ges = ((GraphEngineNode) graphSource);
			}
			if (target != null) {
				GraphEngineObject graphTarget = graphEngineReferenceModel.getJGraphXToLocalMap(target);
				if (graphTarget instanceof GraphEngineNode)
					get = ((GraphEngineNode) graphTarget);
			}

			if (!isReadOnly() && graphEngineModel.canCreateEdge(ges, get) == null) {
				List edgeTypes = graphEngineModel.getEdgeTypes(ges, get);
				GraphEngineEdgeType edgeType = null;
				if (edgeTypes != null) {
					switch (edgeTypes.size()) {
					case 0:
						break;
					case 1:
						edgeType = (GraphEngineEdgeType) edgeTypes.get(0);
						break;
					default: {
						// several edge types are possible, let the user pick one
						final Map edgeTypeMap = new HashMap();
						final GraphEngineNode capturedSource = ges;
						final GraphEngineNode capturedTarget = get;

						ResourceBundle rb = graphEngineModel.getResourceBundle();
						JMenu menu = new JMenu();

						for (int i = 0; i < edgeTypes.size(); i++) {
							GraphEngineEdgeType type = (GraphEngineEdgeType) edgeTypes.get(i);
							String actionName = type.getTypeId();

							String title = actionName;
							try {
								// A missing "<typeId>_CREATE_EDGE" resource leaves the type id as
								// the title.
								title = rb.getString(actionName + "_CREATE_EDGE");
							} catch (Throwable t) {

							}

							edgeTypeMap.put(title, type);

							menu.add(new AbstractAction(title) {
								public void actionPerformed(ActionEvent event) {
									System.out.println("Create Edge " + event.getActionCommand());

									GraphEngineEdgeType edgeType = (GraphEngineEdgeType) edgeTypeMap
											.get(event.getActionCommand());

									if (edgeType != null)
										graphEngineModel.createEdge(edgeType, capturedSource, capturedTarget);
								}
							});
						}
						menu.getPopupMenu().show(jGraphXComponent, event.getX(), event.getY());
					}
					}

					if (edgeType != null)
						graphEngineModel.createEdge(edgeType, ges, get);
				}
			}
		} catch (Exception e) {
			// No edge is created; the exception is printed.
			e.printStackTrace();
		}
	}

	/**
	 * Populate the graphical editor with a representation of the model.
	 * 
	 * @param model
	 *            The GraphEngineGraph to load.
	 */
	private void loadModel(GraphEngineGraph model) {
		// Nodes are loaded before edges, because an edge is inserted only when both its end cells
		// already exist.
		Iterator iterator = model.getNodes().iterator();
		while (iterator.hasNext()) {
			GraphEngineNode node = (GraphEngineNode) iterator.next();
			addNodeToJGraphX(node);
		}

		iterator = model.getEdges().iterator();
		while (iterator.hasNext()) {
			GraphEngineEdge edge = (GraphEngineEdge) iterator.next();
			addEdgeToJGraphX(edge);
		}
	}

	/**
	 * Add a node into the editor that has an associated GraphEngineNode instance.
	 * 
	 * @param node
	 *            The GraphEngineNode instance to add.
	 */
	private void addNodeToJGraphX(GraphEngineNode node) {
		GraphEngineNodeType type = node.getType();
		Point2D location = node.getLocation();
		Object parent = jGraphXModel.getDefaultParent();
		// A node with a model parent is inserted into that parent's cell, so the parent must be
		// added first.
		if (node.getParent() != null)
			parent = graphEngineReferenceModel.getLocalToJGraphXMap(node.getParent());

		// A node without a stored location goes where the last popup opened, or at (64, 64).
		if (location == null) {
			if (lastPopupEvent != null)
				location = lastPopupEvent.getPoint();
			else
				location = new Point2D.Double(64, 64);
		}

		// A node without a type gets no cell and no mapping.
		if (type != null) {
			Object jgraphXNode = jGraphXModel.insertVertex(parent, node.getId(), node.getLabel(), location.getX(),
					location.getY(), type.getSize().getWidth(), type.getSize().getHeight(), type.getStyle());
			graphEngineReferenceModel.associate(jgraphXNode, node);
		}
	}

	/**
	 * Remove a JGraphX node from the model.
	 * 
	 * @param node
	 *            The GraphEngineNode associated with the model node to remove.
	 */
	private void removeNodeFromJGraphX(GraphEngineNode node) {
		Object jgraphXNode = graphEngineReferenceModel.getLocalToJGraphXMap(node);

		if (jgraphXNode != null) {
			// Every cell JGraphX reports as removed, including edges attached to the node, loses
			// its mapping, so later lookups find no stale model object.
			Object[] elements = jGraphXModel.removeCells(new Object[] { jgraphXNode });

			if (elements != null) {
				for (Object element : elements) {

					graphEngineReferenceModel.removeAssociation(element);
				}
			}
		}
	}

	/**
	 * Add edge into the editor that has an associated GraphEngineEdge instance.
	 * 
	 * @param edge
	 *            The GraphEngineEdge instance to add.
	 */
	private void addEdgeToJGraphX(GraphEngineEdge edge) {
		GraphEngineEdgeType type = edge.getType();
		Object parent = jGraphXModel.getDefaultParent();
		Object source = graphEngineReferenceModel.getLocalToJGraphXMap(edge.getSource());
		Object target = graphEngineReferenceModel.getLocalToJGraphXMap(edge.getTarget());

		if (edge.getParent() != null)
			parent = graphEngineReferenceModel.getLocalToJGraphXMap(edge.getParent());

		// The edge is skipped when its type, parent or either end has no cell. An edge style set
		// on the edge wins over its type's style.
		if (type != null && parent != null && source != null && target != null) {
			Object jgraphXEdge = jGraphXModel.insertEdge(parent, edge.getId(), edge.getLabel(), source, target,
					edge.getStyle() != null ? edge.getStyle() : type.getStyle());
			graphEngineReferenceModel.associate(jgraphXEdge, edge);
		}
	}

	/**
	 * Remove a JGraphX edge from the model.
	 * 
	 * @param edge
	 *            The GraphEngineEdge associated with the model edge to remove.
	 */
	private void removeEdgeFromJGraphX(GraphEngineEdge edge) {
		Object jgraphXEdge = graphEngineReferenceModel.getLocalToJGraphXMap(edge);

		if (jgraphXEdge != null) {
			Object[] elements = jGraphXModel.removeCells(new Object[] { jgraphXEdge });

			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					graphEngineReferenceModel.removeAssociation(elements[i]);
				}
			}
		}
	}

	/**
	 * Resolve a change in a cell's location.
	 * 
	 * @param cell
	 *            The cell that has been moved.
	 * @param location
	 *            The new location of the cell.
	 */
	public void moved(Object cell, Point2D location) {
		GraphEngineObject obj = graphEngineReferenceModel.getJGraphXToLocalMap(cell);

		if (obj != null)
			obj.setLocation(location);
	}

	/**
	 * Remove the model object associated with a JGraphX cell that has been removed.
	 * 
	 * @param cell
	 *            The cell that has been removed.
	 */
	public void jGraphXObjectRemoved(Object cell) {
		GraphEngineObject obj = graphEngineReferenceModel.getJGraphXToLocalMap(cell);

		if (obj != null) {
			if (obj instanceof GraphEngineNode)
				graphEngineModel.getGraph().remove((GraphEngineNode) obj);
			else if (obj instanceof GraphEngineEdge)
				graphEngineModel.getGraph().remove((GraphEngineEdge) obj);
			graphEngineReferenceModel.removeAssociation(obj);
		}
	}

	/**
	 * Remove an IDE object from the model when the that object has been deleted.
	 * 
	 * @param element
	 *            IDE object to remove.
	 */
	public void ideObjectRemoved(Element element) {
		List objs = graphEngineReferenceModel.remove(element);
		if (objs != null)
			for (Iterator i = objs.iterator(); i.hasNext();) {
				GraphEngineObject obj = (GraphEngineObject) i.next();
				if (obj instanceof GraphEngineGraph)
					continue;
				else if (obj instanceof GraphEngineNode)
					graphEngineModel.getGraph().remove((GraphEngineNode) obj);
				else if (obj instanceof GraphEngineEdge)
					graphEngineModel.getGraph().remove((GraphEngineEdge) obj);
			}
	}

	/**
	 * Refresh the input element.
	 * 
	 * @param element
	 *            IDE object to refresh.
	 */
	public void ideObjectReload(Element element) {
		Point2D location = null;

		if (element != null) {
			List objs;
			if (getModel().isClearAllOnReload())
				objs = new ArrayList(graphEngineReferenceModel.getLocals());
			else
				objs = graphEngineReferenceModel.remove(element);

			if (objs != null) {
				for (Iterator i = objs.iterator(); i.hasNext();) {
					GraphEngineObject obj = (GraphEngineObject) i.next();
					if (obj instanceof GraphEngineEdge)
						graphEngineModel.getGraph().remove((GraphEngineEdge) obj);
				}
				for (Iterator i = objs.iterator(); i.hasNext();) {
					GraphEngineObject obj = (GraphEngineObject) i.next();
					if (obj instanceof GraphEngineNode) {
						if (location == null)
							location = obj.getLocation();
						graphEngineModel.getGraph().remove((GraphEngineNode) obj);
					}
				}
			}

			Element e = null;
			if (getModel().isEditor())
				e = graphEngineReferenceModel.getEditorElement();
			else
				e = element;

			if (e != null) {
				// In editor mode the references of the editor element are dropped and the editor
				// element is reimported.
				graphEngineReferenceModel.remove(e);
				importElement(e, null, location);
			}

			if (isAutoLayout()) {
				layout();
			}
		}
	}

	/**
	 * Refresh the element's parent.
	 * 
	 * @param element
	 *            Element whose parent requires a refresh.
	 */
	public void ideObjectReloadParent(Element element) {
		List elems = null;

		if (getModel().isEditor()) {
			elems = new Vector();
			elems.add(graphEngineReferenceModel.getEditorElement());
		} else {
			elems = graphEngineReferenceModel.getElements();
		}

		for (Iterator i = elems.iterator(); i.hasNext();) {
			Element elem = (Element) i.next();
			ideObjectReload(elem);
		}
	}

	/**
	 * Store the GraphEngineObject objects that have been selected.
	 * 
	 * @param added
	 *            The JGraphX cells added to the selection.
	 * @param removed
	 *            The JGraphX cells removed from the selection.
	 */
	void selectionChanged(List<Object> added, List<Object> removed) {
		if (removed != null) {
			for (Iterator i = removed.iterator(); i.hasNext();) {
				Object cell = i.next();

				if (cell != null) {
					int index = jGraphXSelection.indexOf(cell);
					if (index >= 0) {
						graphEngineSelection.remove(index);
						jGraphXSelection.remove(index);
					}
				}
			}
		}

		if (added != null) {
			for (Iterator i = added.iterator(); i.hasNext();) {
				Object cell = i.next();

				if (cell != null) {
					// A cell with no model object adds null to the model selection so the indexes
					// stay aligned; such entries are skipped when collecting elements.
					GraphEngineObject obj = graphEngineReferenceModel.getJGraphXToLocalMap(cell);

					jGraphXSelection.add(cell);
					graphEngineSelection.add(obj);
				}
			}
		}

		List elements = new Vector();

		for (Iterator i = graphEngineSelection.iterator(); i.hasNext();) {
			GraphEngineObject obj = (GraphEngineObject) i.next();
			if (obj != null) {
				Element element = getDatabaseNode(obj);

				if (element != null) {
					if (!elements.contains(element))
						elements.add(element);
				}
			}
		}

		editor.getToolbar();

		editor.scheduleUpdateSelection();
	}

	/**
	 * Get the database node associated with the input GraphEngineObject.
	 * 
	 * @param obj
	 *            The input GraphEngineObject.
	 */
	public Element getDatabaseNode(GraphEngineObject obj) {
		Element element = obj != null ? obj.getElement() : null;
		if (obj != null && (element == null || !(element instanceof DatabaseNode))) {
			String schemaName = rootDBObject.getSchemaName();
			String nodeId = obj.getId();

			if (nodeId.contains(".")) {
				schemaName = nodeId.substring(0, nodeId.indexOf('.'));
				nodeId = nodeId.substring(nodeId.indexOf('.') + 1);
			}

			element = XMLGraphEngineUtils.getDatabaseNode(rootDBObject.getConnectionName(), obj.getType().getTypeId(),
					schemaName, nodeId);
			if (element != null)
				obj.setElement(element);
		}
		return element;
	}

	/**
	 * Get the database node associated with the input IDE element.
	 * 
	 * @param element
	 *            The input IDE element.
	 */
	public Element getDatabaseNode(Element element) {
		if (element != null) {
			if (element instanceof IViewerNode) {
				IViewerNode viewerNode = (IViewerNode) element;
				DBObject dbObject = viewerNode.getDBObject();
				String connectionName = dbObject.getConnectionName();
				String schemaName = dbObject.getSchemaName();
				String nodeId = dbObject.getObjectName();

				DatabaseNode dbNode = XMLGraphEngineUtils.getDatabaseNode(connectionName, dbObject.getObjectType(),
						schemaName, nodeId);
				if (dbNode != null)
					element = dbNode;
				else {
					Element dbElement = dbObject.getElement();
					if (dbElement != null) {
						element = dbElement;
					}
				}
			}
		}
		return element;
	}

	/**
	 * Get the database object type of the input node.
	 * 
	 * @param element
	 *            The IDE element to parse for the type.
	 * @return The database object type, or null.
	 */
	public String getElementType(Element element) {
		String type = null;

		if (element != null) {
			if (element instanceof IViewerNode) {
				type = ((IViewerNode) element).getDBObject().getObjectType();
			} else if (element instanceof DBObjectTypeNode) {
				type = ((DBObjectTypeNode) element).getObjectType();
			}
		}

		return type;
	}

	/**
	 * Get the list of IDE selected objects.
	 * 
	 * @return The list of IDE selected objects.
	 */
	public Element[] getSelection() {
		List elements = new Vector();

		for (Iterator i = graphEngineSelection.iterator(); i.hasNext();) {
			GraphEngineObject obj = (GraphEngineObject) i.next();
			Element element = getDatabaseNode(obj);
			if (element != null) {
				if (!elements.contains(element))
					elements.add(element);
			}
		}

		return (Element[]) elements.toArray(new Element[elements.size()]);
	}

	/**
	 * Get the ModelObject associated with the JGraphX object.
	 * 
	 * @param cell
	 *            The JGraphX object to find the model object for.
	 * @return The ModelObject object mapped to the input cell object.
	 */
	public GraphEngineObject getModelObject(Object cell) {
		GraphEngineObject obj = null;
		if (cell != null)
			obj = graphEngineReferenceModel.getJGraphXToLocalMap(cell);
		return obj;
	}

	/**
	 * Get the array of JGraphX selected objects.
	 * 
	 * @return The array of JGraphX selected objects.
	 */
	public Object[] getSelectedCells() {
		List cells = new Vector();

		for (Iterator i = graphEngineSelection.iterator(); i.hasNext();) {
			GraphEngineObject obj = (GraphEngineObject) i.next();
			Object cell = graphEngineReferenceModel.getLocalToJGraphXMap(obj);
			if (cell != null) {
				if (!cells.contains(cell))
					cells.add(cell);
			}
		}
		return cells.toArray(new Object[cells.size()]);
	}

	/**
	 * Create an IDE context menu to add to the graph editor context menu.
	 * 
	 * @return An instance of a JPopupMenu.
	 */
	public JPopupMenu getContextMenu() {
		JPopupMenu popup = null;
		if (editor.getContext().getNode() instanceof IViewerNode) {
			DBObject dbObject = ((IViewerNode) editor.getContext().getNode()).getDBObject();
			popup = XMLBasedObjectAction.getInstance().getMenu(dbObject);

			mnemonicSolver.clear();

			for (int i = 0; i < popup.getComponentCount(); i++) {
				if (popup.getComponent(i) instanceof JMenuItem) {
					JMenuItem item = (JMenuItem) popup.getComponent(i);
					item.putClientProperty("ObjectAction.DBOBJECT", dbObject);
					mnemonicSolver.addMenuLabel(item, false);
				}
			}

			mnemonicSolver.solve();
		}
		return popup;
	}

	/**
	 * Get drop actions for a given JGraphX object.
	 * 
	 * @param objectCell
	 *            The JGraphX object to get the actions for.
	 * @return An Action object defining the actions for the given JGraphX object.
	 */
	public Action getDropActions(Object objectCell) {
		Action action = null;

		if (objectCell == null)
			return null;

		try {
			GraphEngineObject object = graphEngineReferenceModel.getJGraphXToLocalMap(objectCell);
			Context context = editor.getContext();
			GraphEngineType type = object.getType();
			if (type != null) {
				List actions = type.getPopupActions();
				ResourceBundle rb = graphEngineModel.getResourceBundle();

				for (Iterator i = actions.iterator(); i.hasNext();) {
					GraphEngineAction gea = (GraphEngineAction) i.next();
					if (isReadOnly() && !gea.isAllowedWhenReadOnly())
						continue;

					String actionID = gea.getId();

					if (actionID != null && actionID.equals("DROP")) {
						String name = gea.getTitle();
						String title = null;
						// The title comes from the model's resource bundle first, then from
						// GraphicalEditorArb, and finally the raw title.
						if (name != null) {
							if (rb != null) {
								try {
									title = rb.getString(gea.getTitle());
								} catch (MissingResourceException mre) {
									title = null;
								}
							}

							if (title == null) {
								try {
									title = GraphicalEditorArb.get(name);
								} catch (MissingResourceException mre) {
									title = null;
								}

								if (title == null)
									title = name;
							}
						}

						Controller controller = null;

						// Nothing in this class puts entries into actionIdeActionMap, so this
						// lookup finds no action and a local action is created on each call.
						IdeAction graphicalEditorAction = actionIdeActionMap.get(gea);
						if (graphicalEditorAction == null) {
							ImageIcon icon = null;
							try {
								icon = new ImageIcon(getClass().getResource(gea.getIcon()));
							} catch (Throwable e) {
								icon = null;
							}

							graphicalEditorAction = IdeAction
									.findOrCreate(gea.getActionID(), null, StringUtils.stripMnemonic(title), null,
											StringUtils.getMnemonicKeyCode(title), icon, rb, true)
									.newLocalAction(editor);

							if (gea.getControllerClassName() == null) {
								controller = new GraphicalEditorActionController(gea);
							} else {
								Class controllerClass;
								// A controller class is built with its (GraphEngineAction)
								// constructor if it has one, otherwise with its no-argument
								// constructor; any failure falls back to
								// GraphicalEditorActionController.
								try {
									controllerClass = Class.forName(gea.getControllerClassName());

									Constructor constructor = null;
									Object[] initArgs = null;
									try {
										constructor = controllerClass
												.getConstructor(new Class[] { GraphEngineAction.class });
										initArgs = new Object[] { gea };
									} catch (Exception e) {
										constructor = controllerClass.getConstructor(new Class[] {});
									}

									// For the no-argument constructor initArgs stays null, which
									// newInstance accepts as no arguments.
									controller = (Controller) constructor.newInstance(initArgs);
								} catch (Exception e) {
									controller = new GraphicalEditorActionController(gea);
								}
							}
							graphicalEditorAction.addController(controller);
						}

						action = graphicalEditorAction;

						editor.setContext(context);
						graphicalEditorAction.updateAction(editor.getContext());
					}
				}
			}
		} catch (Exception e) {
		}

		return action;
	}

	/**
	 * Get open actions for a given JGraphX object.
	 * 
	 * @param objectCell
	 *            The JGraphX object to get the actions for.
	 * @return An Action object defining the actions for the given JGraphX object.
	 */
	public Action getOpenActions(Object objectCell) {
		Action action = null;

		if (objectCell == null)
			return null;

		try {
			GraphEngineObject object = graphEngineReferenceModel.getJGraphXToLocalMap(objectCell);
			GraphEngineType type = object.getType();
			if (type != null) {
				List actions = type.getPopupActions();
				ResourceBundle rb = graphEngineModel.getResourceBundle();

				for (Iterator i = actions.iterator(); i.hasNext();) {
					GraphEngineAction gea = (GraphEngineAction) i.next();
					if (isReadOnly() && !gea.isAllowedWhenReadOnly())
						continue;

					String actionID = gea.getId();

					if (actionID != null && actionID.equals("Open")) {
						String name = gea.getTitle();
						String title = null;
						if (name != null) {
							if (rb != null) {
								try {
									title = rb.getString(gea.getTitle());
								} catch (MissingResourceException mre) {
									title = null;
								}
							}

							if (title == null) {
								try {
									title = GraphicalEditorArb.get(name);
								} catch (MissingResourceException mre) {
									title = null;
								}

								if (title == null)
									title = name;
							}
						}
						Controller controller = null;

						IdeAction graphicalEditorAction = actionIdeActionMap.get(gea);
						if (graphicalEditorAction == null) {
							ImageIcon icon = null;
							try {
								icon = new ImageIcon(getClass().getResource(gea.getIcon()));
							} catch (Throwable e) {
								icon = null;
							}

							graphicalEditorAction = IdeAction
									.findOrCreate(gea.getActionID(), null, StringUtils.stripMnemonic(title), null,
											StringUtils.getMnemonicKeyCode(title), icon, rb, true)
									.newLocalAction(editor);

							if (gea.getControllerClassName() == null) {
								controller = new GraphicalEditorActionController(gea);
							} else {
								Class controllerClass;
								try {
									controllerClass = Class.forName(gea.getControllerClassName());

									Constructor constructor = null;
									Object[] initArgs = null;
									try {
										constructor = controllerClass
												.getConstructor(new Class[] { GraphEngineAction.class });
										initArgs = new Object[] { gea };
									} catch (Exception e) {
										constructor = controllerClass.getConstructor(new Class[] {});
									}

									controller = (Controller) constructor.newInstance(initArgs);
								} catch (Exception e) {
									controller = new GraphicalEditorActionController(gea);
								}
							}
							graphicalEditorAction.addController(controller);
						}

						action = graphicalEditorAction;
						graphicalEditorAction.updateAction(editor.getContext());
					}
				}
			}
		} catch (Exception e) {
		}
		return action;
	}

	/**
	 * Get the popup actions list for a given JGraphX object or the overall graphical editor.
	 * 
	 * @param objectCell
	 *            The JGraphX object to get the actions for or null.
	 * @return A list containing the actions for the given JGraphX object, overall graphical editor.
	 */
	public List<Action> getPopupActions(Object objectCell) {
		List actions = new Vector();

		try {
			GraphEngineObject object = null;
			if (objectCell != null)
				object = graphEngineReferenceModel.getJGraphXToLocalMap(objectCell);
			else
				object = graphEngineModel.getGraph();

			GraphEngineType type = object.getType();
			if (type != null) {
				List defActions = type.getPopupActions();
				ResourceBundle rb = graphEngineModel.getResourceBundle();

				for (Iterator i = defActions.iterator(); i.hasNext();) {
					GraphEngineAction gea = (GraphEngineAction) i.next();
					if (isReadOnly() && !gea.isAllowedWhenReadOnly())
						continue;

					String name = gea.getTitle();
					String title = null;
					if (name != null) {
						if (rb != null) {
							try {
								title = rb.getString(gea.getTitle());
							} catch (MissingResourceException mre) {
								title = null;
							}
						}

						if (title == null) {
							try {
								title = GraphicalEditorArb.get(name);
							} catch (MissingResourceException mre) {
								title = null;
							}

							if (title == null)
								title = name;
						}
					}
					Controller controller = null;

					IdeAction ideAction = actionIdeActionMap.get(gea);
					if (ideAction == null) {
						ImageIcon icon = null;
						try {
							icon = new ImageIcon(getClass().getResource(gea.getIcon()));
						} catch (Throwable e) {
							icon = null;
						}

						ideAction = IdeAction
								.findOrCreate(gea.getActionID(), null, StringUtils.stripMnemonic(title), null,
										StringUtils.getMnemonicKeyCode(title), icon, rb, true)
								.newLocalAction(editor);

						if (gea.getControllerClassName() == null) {
							controller = new GraphicalEditorActionController(gea);
						} else {
							Class controllerClass;
							try {
								controllerClass = Class.forName(gea.getControllerClassName());

								Constructor constructor = null;
								Object[] initArgs = null;
								try {
									constructor = controllerClass
											.getConstructor(new Class[] { GraphEngineAction.class });
									initArgs = new Object[] { gea };
								} catch (Exception e) {
									constructor = controllerClass.getConstructor(new Class[] {});
								}

								controller = (Controller) constructor.newInstance(initArgs);
							} catch (Exception e) {
								controller = new GraphicalEditorActionController(gea);
							}
						}
						ideAction.addController(controller);
					}

					actions.add(ideAction);
					ideAction.updateAction(editor.getContext());
				}
			}

			if (objectCell == null) {
				boolean needSeparator = false;
				if (actions.size() > 0)
					needSeparator = true;

				JPopupMenu ideMenu = getContextMenu();
				if (ideMenu != null && ideMenu.getComponentCount() > 0) {
					for (int i = 0; i < ideMenu.getComponentCount(); i++) {
						if (ideMenu.getComponent(i) instanceof JMenuItem) {
							JMenuItem ami = (JMenuItem) ideMenu.getComponent(i);
							Action action = ami.getAction();
							if (action instanceof IdeAction) {
								IdeAction ideAction = (IdeAction) action;
								
								// The entry named "Scheduler Design Editor" is left out of the
								// editor's own popup.
								if(ideAction.getValue("Name").equals("Scheduler Design Editor"))
									continue;

								if (action.isEnabled()) {
									ideAction.updateAction(editor.getContext());
								}
							}
							// IDE menu actions are added only when the editor is not read-only.
							if (action.isEnabled() && !isReadOnly()) {
								if (needSeparator) {
									actions.add(null);
									needSeparator = false;
								}
								actions.add(action);
							}
						}
					}
				}
			}

		} catch (Exception e) {

		}

		return actions;
	}

	/**
	 * Display the popup menu at the defined location.
	 * 
	 * @param graphObject
	 *            The JGraphX object to display the popup for.
	 * @param mouseEvent
	 *            The mouse event that triggered the popup.
	 */
	public void mousePopup(Object graphObject, MouseEvent mouseEvent) {
		lastPopupEvent = mouseEvent;
		WaitCursor waitcursor = new WaitCursor(Ide.getMainWindow());

		try {
			JPopupMenu menu = new JPopupMenu();
			waitcursor.show();
			updateContextForMenuShow(editor.getContext(), editor.getContextMenu());

			JPopupMenu extensionMenu = null;
			try {
				if (isReadOnly() == false) {
					extensionMenu = getContextMenuFor(editor.getContext(), editor.getContextMenu());

					if (extensionMenu != null && extensionMenu.getSubElements().length > 0) {
						int count = extensionMenu.getComponentCount();
						// Components move into the new menu one by one; adding a component removes
						// it from its old parent, so index 0 is always the next one.
						while (extensionMenu.getComponentCount() > 0) {
							menu.add(extensionMenu.getComponent(0));
						}

						if (count > 0)
							menu.addSeparator();
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			List actions = getPopupActions(graphObject);

			if (actions.size() > 0) {
				boolean hasActions = false;

				for (Iterator i = actions.iterator(); i.hasNext();) {
					Action action = (Action) i.next();
					// A null action is a separator; it is added only after at least one real
					// action, so the menu never shows two separators in a row or starts with one.
					if (action == null) {
						if (hasActions) {
							menu.addSeparator();
							hasActions = false;
						}
						continue;
					}

					menu.add(action);
					hasActions = true;
				}
			}

			if (menu.getComponentCount() > 0) {
				mnemonicSolver.clear();
				mnemonicSolver.addMenuLabels(menu);
				mnemonicSolver.solve();
				menu.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
			}

		} catch (Exception e) {

		} finally {
			waitcursor.hide();
		}
	}

	/**
	 * Zoom in to the diagram on mouse wheel scoll.
	 * 
	 * @param mouseWheelEvent
	 *            The mouse wheel event associated with the scroll.
	 */
	protected void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
		if (mouseWheelEvent.getWheelRotation() < 0)
			getJGraphXComponent().zoomIn();
		else
			getJGraphXComponent().zoomOut();
	}

	/**
	 * Set the layout for the JGraphX model.
	 * 
	 * @param layout
	 *            The layout to apply to the diagram.
	 */
	public void setJGraphXLayout(mxIGraphLayout layout) {
		this.jGraphXLayout = layout;
	}

	/**
	 * Get the layout for the JGraphX model.
	 * 
	 * @return The layout to apply to the diagram.
	 */
	public mxIGraphLayout getJGraphXLayout() {
		return jGraphXLayout;
	}

	public boolean isValidExternalDropTarget(Object target) {
		try {
			if (isReadOnly())
				return false;

			GraphEngineObject targetObject =

					graphEngineReferenceModel.getJGraphXToLocalMap(target);

			if (targetObject == null)
				return false;
			else {

				return targetObject.getType().isExternalDropAllowed();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Test whether a list of cells can be dropped on an edit part.
	 * 
	 * @param target
	 *            The JGraphX object that is the target of the drop operation.
	 * @param source
	 *            The list of JGraphX objects that are being dropped.
	 */
	public boolean isValidDropTarget(Object target, Object[] source) {
		try {
			if (isReadOnly())
				return false;
			GraphEngineObject targetObject =

					graphEngineReferenceModel.getJGraphXToLocalMap(target);

			if (targetObject == null) {
				return false;
			} else {

				GraphEngineType[] sourceTypes = new GraphEngineType[source.length];
				for (int i = 0; i < source.length; i++) {
					Object cell = source[i];
					if (cell == null)
						return false;
					else {
						GraphEngineObject object =

								graphEngineReferenceModel.getJGraphXToLocalMap(cell);

						if (object == null)
							return false;
						else {
							sourceTypes[i] = object.getType();
						}
					}
				}

				GraphEngineType type = targetObject.getType();

				return type == null ? false : type.canAcceptDrop(sourceTypes);
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Drop a list of cells onto an edit part.
	 * 
	 * @param target
	 *            The JGraphX object that is the target of the drop operation.
	 * @param source
	 *            The list of JGraphX objects that are being dropped.
	 */
	public boolean dropCellsOnTarget(Object target, Object[] source) {
		try {
			GraphEngineObject targetObject =

					graphEngineReferenceModel.getJGraphXToLocalMap(target);

			if (targetObject == null) {
				return false;
			} else {
				GraphEngineObject[] sourceObject = new GraphEngineObject[source.length];
				for (int i = 0; i < source.length; i++) {
					Object cell = source[i];
					if (cell == null)
						return false;
					else {
						GraphEngineObject object =

								graphEngineReferenceModel.getJGraphXToLocalMap(cell);

						if (object == null)
							return false;
						else
							sourceObject[i] = object;
					}
				}

				return graphEngineModel.drop(targetObject, sourceObject);
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Open the editor associated with the edit part.
	 * 
	 * @param cell
	 *            The JGraphX object that is being edited.
	 */
	void openEditor(Object cell) {
		try {
			GraphEngineObject object =

					graphEngineReferenceModel.getJGraphXToLocalMap(cell);

			if (object != null) {
				graphEngineModel.edit(object);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set whether panning of the graphical editor can occur.
	 * 
	 * @param b
	 *            Whether to enable panning.
	 */
	public void setPanning(boolean b) {
		panning = b;
	}

	/**
	 * Returns whether panning is enabled.
	 * 
	 * @return Whether panning is enabled.
	 */
	public boolean isPanning() {
		return panning;
	}

	/**
	 * Set the graphical editor's read-only mode.
	 * 
	 * @param b
	 *            Whether to enable read-only mode.
	 */
	public void setReadOnly(boolean b) {
		readOnly = b;
	}

	/**
	 * Returns whether read-only is enabled.
	 * 
	 * @return Whether read-only is enabled.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Gets the tooltip text for the parameter.
	 * 
	 * @param jGraphXObject
	 *            The input JGraphX object.
	 * @return The tooltip text for the input object.
	 */
	public String getToolTipFor(Object jGraphXObject) {
		String tooltip = null;

		GraphEngineObject object =

				graphEngineReferenceModel.getJGraphXToLocalMap(jGraphXObject);

		if (object != null)
			tooltip = object.getToolTip();
		return tooltip;
	}

	/**
	 * Apply the auto-layout for the diagram.
	 */
	public void layout() {
		getJGraphXLayout().execute(getJGraphXModel().getDefaultParent());

		Object[] tlayout = getJGraphXModel().getChildCells(getJGraphXModel().getDefaultParent());

		for (int i = 0; i < tlayout.length; i++) {
			mxGeometry g = getJGraphXModel().getCellGeometry(tlayout[i]);
			if (getJGraphXModel().getModel().isVertex(tlayout[i]) && g != null)
				moved(tlayout[i], new Point2D.Double(g.getX(), g.getY()));
		}
	}

	/**
	 * Refresh the editor with the original input objects.
	 */
	public void refresh() {
		Point2D location = new Point2D.Double(10, 10);

		List editorElements = graphEngineReferenceModel.getElements();

		clearAll();

		for (Iterator i = editorElements.iterator(); i.hasNext();) {
			Element element = (Element) i.next();
			String objectType = getElementType(element);

			GraphEngineNodeType type = graphEngineModel.getDefinitions().getNodeDefinitions()
					.get(objectType);
			importElement(element, null, location);

			if (location != null)
				location.setLocation(location.getX() + 32, location.getY() + 32);

		}
		if (isAutoLayout()) {
			layout();
		}
	}

	/**
	 * Returns the controller for the read-only mode actions.
	 * 
	 * @return The controller for the read-only mode actions.
	 */
	public Controller getReadOnlyModeActionController() {
		return readOnlyModeActionController;
	}

	/**
	 * Update a menu object so that all actions are updated with the provided context.
	 * 
	 * @param menu
	 *            The menu to update.
	 * @param context
	 *            An instance of a context object.
	 */
	private void updateMenu(JPopupMenu menu, Context context) {
		int items = menu.getComponentCount();

		for (int i = 0; i < items; i++) {
			Component component = menu.getComponent(i);
			if (component instanceof JMenu)
				updateMenu(((JMenu) component).getPopupMenu(), context);
			else if (component instanceof JMenuItem) {
				IdeAction action = (IdeAction) ((JMenuItem) component).getAction();
				action.updateAction(context);
			}
		}
	}

	/**
	 * Get the context menu from the IDE.
	 * 
	 * @param context
	 *            An instance of a context object to get the menu for.
	 * @param menu
	 *            An instance of the ContextMenu
	 */
	public JPopupMenu getContextMenuFor(Context context, ContextMenu menu) {
		JPopupMenu popup = null;

		Element[] elements = context.getSelection();
		if (elements != null && elements.length == 1 && elements[0] instanceof ObjectNode) {
			context.getView().getGUI().requestFocusInWindow();

			// use ObjectNode context since this will have the correct
			// DBObject for the opened/selected node
			DBObject dbObject = new DBObject(elements[0]);
			popup = XMLBasedObjectAction.getInstance().getMenu(dbObject);
			XMLBasedObjectAction.getInstance().checkActionVersions(dbObject, false);

			if (popup.getComponentCount() > 0) {
				context.setProperty("ObjectAction.DBOBJECT", dbObject);
				updateMenu(popup, context);
				menu.sortContainer(popup);
			}
		}
		return popup;
	}

	private void updateContextForMenuShow(Context context, ContextMenu menu) {
		if (context != null)
			context.getElement();

		// Toolbar actions are added in reverse order under section 10, then popup actions under
		// section 11. Each separator in the popup list raises the section id by one, so the groups
		// stay apart when the menu sorts its sections.
		Float sectionID = GRAPHICAL_EDITOR_TOOLBAR_SECTION_ID;
		try {
			Toolbar toolBar = editor.getToolbar();
			if (toolBar != null && toolBar.getActions() != null && toolBar.getActions().length > 0) {
				Action[] actions = toolBar.getActions();
				for (int i = actions.length - 1; i >= 0; i--) {
					Action action = actions[i];
					JMenuItem menuitem = new JMenuItem(action);

					menuitem.putClientProperty("menu-section-id", sectionID);
					if (menu != null)
						menu.add(menuitem);
				}

				if (menu != null)
					menu.addSeparator();
			}
		} catch (Exception e) {

		}

		try {
			sectionID = GRAPHICAL_EDITOR_MENU_SECTION_ID;
			List actions = getPopupActions(null);

			if (actions.size() > 0) {
				boolean hasActions = false;

				for (Iterator i = actions.iterator(); i.hasNext();) {
					Action action = (Action) i.next();
					if (action == null) {
						if (hasActions) {
							if (menu != null)
								menu.addSeparator();
							sectionID = sectionID + 1f;
							hasActions = false;
						}

						continue;
					}

					JMenuItem menuitem = new JMenuItem(action);
					menuitem.putClientProperty("menu-section-id", sectionID);
					if (menu != null)
						menu.add(menuitem);

					hasActions = true;
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Set whether the diagram is automatically layed out after import or addition of elements.
	 * 
	 * @param b
	 *            Whether the diagram is automatically layed out after import or addition of elements.
	 */
	public void setAutoLayout(boolean b) {
		autoLayout = b;
	}

	/**
	 * Returns whether the diagram is automatically layed out after import or addition of elements.
	 * 
	 * @return Whether the diagram is automatically layed out after import or addition of elements.
	 */
	public boolean isAutoLayout() {
		return autoLayout;
	}

	/**
	 * Removes all nodes and their associated objects from the diagram.
	 */
	public void clearAll() {
		GraphEngineGraph graph = getModel().getGraph();

		if (graph != null) {
			// The child nodes are copied first because removing them changes the graph's own list
			// during the loop.
			List nodes = new Vector(graph.getChildNodes());
			for (Iterator i = nodes.iterator(); i.hasNext();) {
				GraphEngineNode node = (GraphEngineNode) i.next();
				graph.remove(node);
			}
		}
		graphEngineReferenceModel.clear();
	}

	private static class IDEContextMenuListener implements ContextMenuListener {

		/*
		 * @see oracle.ide.controller.ContextMenuListener#menuWillShow
		 */
		public void menuWillShow(ContextMenu menu) {
			Context context = menu.getContext();
			View v = context.getView();
			if (v instanceof AbstractGraphicalEditor) {
				AbstractGraphicalEditor editor = (AbstractGraphicalEditor) v;
				GraphicalEditorController controller = editor.getGraphicalEditorController();
				controller.updateContextForMenuShow(menu.getContext(), menu);
			}
		}

		/*
		 * @see oracle.ide.controller.ContextMenuListener#menuWillHide
		 */
		public void menuWillHide(ContextMenu menu) {

		}

		/*
		 * @see oracle.ide.controller.ContextMenuListener#handleDefaultAction
		 */
		public boolean handleDefaultAction(Context context) {
			return false; // use default behavior
		}
	}

	private class GraphEngineObserver implements GraphEngineModelObserver {

		public void nodeAdded(GraphEngineNode node) {
			addNodeToJGraphX(node);
		}

		public void nodeUpdated(GraphEngineNode node) {

		}

		public void nodeRemoved(GraphEngineNode node) {
			removeNodeFromJGraphX(node);
		}

		public void edgeAdded(GraphEngineEdge edge) {
			addEdgeToJGraphX(edge);
		}

		public void edgeUpdated(GraphEngineEdge edge) {

		}

		public void edgeRemoved(GraphEngineEdge edge) {
			removeEdgeFromJGraphX(edge);
		}
	}

}
