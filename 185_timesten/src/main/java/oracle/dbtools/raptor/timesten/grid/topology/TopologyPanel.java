/*
 * Draws a topology as a grid of colored boxes in a JavaFX scene inside a Swing panel. It works
 * either as a distribution map, with data space groups as columns and optional replica set rows,
 * or as a host assignment. The constructors store the model and mode, then initFx builds the scene
 * on the FX thread. updateDraw reruns one shared Runnable that clears and repaints, in order, the
 * DSG headers, the replica set rows, the element boxes and the arrows. Right-click menus mark
 * elements in the model to add, remove, replace or evict, and each action calls updateDraw again.
 * validateDistribution checks the pending distribution state and throws DistributionException when
 * it is inconsistent.
 */
package oracle.dbtools.raptor.timesten.grid.topology;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Scale;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.DataInstancesPanel;
import oracle.dbtools.raptor.timesten.grid.object.DistributionMap;
import oracle.dbtools.raptor.timesten.grid.object.Element;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

/**
 * Panel for distribution map and host assignment.
 * 
 */
public class TopologyPanel extends JFXPanel {

	/**
	 * DIST_MAP is set by setDistributionMap and HOST_ASSIG by setTopology. The mode decides which
	 * model queries, context menus, replica set rows and arrows are used.
	 */
	private enum TopologyType { DIST_MAP, HOST_ASSIG }

	private static final long					serialVersionUID			= 1L;
	private static final Logger					logger						= Logger.getLogger(TopologyPanel.class.getName());
	/**
	 * One hook per JVM: the first panel to run initFx registers it, guarded by the class lock, and
	 * later panels reuse it.
	 */
	private static ShutdownHook					fxShutdownHook;
	// Defining the global values we need to display the layout correctly
	private static int							FIELD_WIDTH					= 170;
	/**
	 * MAX_TEXT_WIDTH works out to 170 - 10 - 10 = 150. Every label is capped to that width so its
	 * text stays inside a box with 10 pixels of padding on each side.
	 */
	private static int							FIELD_HEIGHT				= 50;
	private static int							COMPONENT_PADDING			= 10;
	private static int							MAX_TEXT_WIDTH				= (FIELD_WIDTH - COMPONENT_PADDING - COMPONENT_PADDING);
	/**
	 * A fixed 0.9 scale applied to root in init, so the whole drawing is shown slightly smaller
	 * than its layout coordinates.
	 */
	private Scale								scale;
	private Group								root;
	private Scene								scene;
	private ScrollPane							scrollPane;
	private double								zoomFactor					= 1;
	private boolean								readOnly					= false;
	private boolean								disableRightclick			= false;

	/**
	 * Recorded by rootOnMousePressedEventHandler on each press on the root group: the scene
	 * position of the press and the root's translation at that moment.
	 */
	private double								orgSceneX, orgSceneY;
	private double								orgTranslateX, orgTranslateY;
	/**
	 * Set by highLightPane. clearLastPaneSelected resets the border of this pane when another pane
	 * is chosen or this one loses focus.
	 */
	private StackPane							lastPaneSelected;
	private TopologyElement						lastElementselected;
	/**
	 * Built lazily once and reused by every updateDraw, so repeated redraws share one Runnable.
	 */
	private Runnable							drawUpdater;
	// a different Style for drawing the elements of each DSG.
	private static final ElementDrawStyle[]		elementStyle				= {
			new ElementDrawStyle(Color.web("0x0CA5B0")),
			new ElementDrawStyle(Color.web("0x4E3F30")),
			new ElementDrawStyle(Color.web("0x2E4057")),
			new ElementDrawStyle(Color.web("0x607D8B")),
			new ElementDrawStyle(Color.web("0xdb2b39")).setSelectedColor(Color.web("0x2E4057")) };
	// Element not assigned to Topology yet
	private static final ElementDrawStyle		availableStyle				= new ElementDrawStyle(Color.web("0xF0ECC9")).setTextColor(Color.web("0x4E3F30"));
	// Replica Set element
	private static final ElementDrawStyle		rsStyle						= new ElementDrawStyle(Color.web("0xE3A72F"));
	// Use it to get back the style of any element we drawn
	public static final Map<Paint, ElementDrawStyle>	styleMap					= new HashMap<Paint, ElementDrawStyle>();
	/**
	 * Each list holds exactly the panes its paint step last added to root, so the next redraw can
	 * remove them with removeAll before building new ones.
	 */
	private List<StackPane>						replicaSetPaneList			= new ArrayList<>();
	private List<StackPane>						dataSpaceGroupPaneList		= new ArrayList<>();
	private List<StackPane>						elementsPaneList			= new ArrayList<>();
	/**
	 * The arrows currently on root; they are erased before new ones are built.
	 */
	private List<Arrow>							arrowDrawingList			= new ArrayList<>();
	private Tooltip								tooltip;
	/**
	 * When true, the first column is reserved for replica set labels and every DSG column shifts
	 * right by FIELD_WIDTH + COMPONENT_PADDING = 180 pixels.
	 */
	private boolean								paintReplicaSets			= true;
	/**
	 * In distribution map mode this is the same object as topology. setTopology leaves it
	 * untouched, so in host assignment mode it stays unset.
	 */
	private DistributionMap						distributionMap;
	private Topology							topology;
	private String								replicationScheme;
	private TopologyType						type;

	/**
	 * Extra 20-pixel gap that separates the available/unassigned column from the last DSG column.
	 */
	private final int							AVAILABLE_INSTANCE_HOFFSET	= 2 * COMPONENT_PADDING;

	/** Matches DataSpaceGroupNumber from DSG name */
	private final Pattern						dsgStringPattern			= Pattern.compile(Messages.getString("TimesTenGrid.dsg").replace("{0}", "(.*?)"));

	/**
	 * Host assignment mode: the draw updater never paints replica sets for this type.
	 */
	public TopologyPanel(Topology topology, boolean readOnly) {
		setTopology(topology);
		this.readOnly = readOnly;
		initFx();
	}

	/**
	 * Distribution map mode: the same map serves both as the topology to lay out and as the source
	 * of replica sets.
	 */
	public TopologyPanel(DistributionMap map, String replicationScheme, boolean readOnly) {
		setDistributionMap(map, replicationScheme);
		this.readOnly = readOnly;
		initFx();
	}

	/**
	 * Prepares the JavaFX runtime for this panel and then builds the scene on the FX thread.
	 */
	private void initFx() {
		// This is needed to prevent JFX from shutting down when last window is closed.
		Platform.setImplicitExit(false);
		ShutdownHook shutdownHook = new ShutdownHook() {
			@Override
			public boolean canShutdown() {
				return true;
			}

			@Override
			public void shutdown() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						Platform.exit();
					}
				});
			}
		};
		// The class lock makes sure that panels constructed concurrently register only one
		// shutdown hook with the IDE.
		synchronized (TopologyPanel.class) {
			if (fxShutdownHook == null) {
				fxShutdownHook = shutdownHook;
				ExitCommand.addShutdownHook(shutdownHook);
			}
		}
		// Off the FX thread, init is queued. Platform.runLater runs tasks in submission order, so
		// a later updateDraw from another thread still runs after init has created root.
		if (Platform.isFxApplicationThread()) {
			init();
		} else {
			Platform.runLater(() -> {
				init();
			});
		}
	}

	/**
	 * Puts root inside a scroll pane with scroll bars as needed. Every painted pane is positioned
	 * inside root by translation, since a Group does not lay out its children.
	 */
	private void init() {
		root = new Group();
		scrollPane = new ScrollPane();
		scrollPane.setContent(root);
		scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scene = new Scene(scrollPane);
		root.setOnMousePressed(rootOnMousePressedEventHandler);
		scale = new Scale(0.9, 0.9);
		root.getTransforms().add(scale);
		setScene(scene);
		// prepare the Runnable object we use later to manage update from this panel
		initDrawUpdater();
	}

	/**
	 * Creates the Runnable only when none exists, so calling this repeatedly is harmless.
	 */
	private void initDrawUpdater() {
		if (drawUpdater == null) {
			drawUpdater = new Runnable() {
				@Override
				public void run() {
					try {
						// paintReplicaSets is recomputed on each run because it drives the x
						// offsets used by every paint step that follows.
						if (type == TopologyType.HOST_ASSIG) {
							paintReplicaSets = false;
						} else {
							paintReplicaSets = distributionMap.getReplicaSets().length > 0;
						}
						// Each layer is removed, rebuilt and added in turn. Replica set rows are
						// added before elements, so element boxes end up drawn on top of the row
						// bands.
						root.getChildren().removeAll(dataSpaceGroupPaneList);
						dataSpaceGroupPaneList.clear();
						doPaintDataSpaceGroups();
						root.getChildren().addAll(dataSpaceGroupPaneList);
						root.getChildren().removeAll(replicaSetPaneList);
						replicaSetPaneList.clear();
						if (type == TopologyType.DIST_MAP && paintReplicaSets) {
							doPaintReplicaSets();
							root.getChildren().addAll(replicaSetPaneList);
						}
						root.getChildren().removeAll(elementsPaneList);
						elementsPaneList.clear();
						doPaintElements();
						root.getChildren().addAll(elementsPaneList);
						// Arrows are erased in every mode, so switching to a run without replica
						// sets leaves no stale arrows.
						for (Arrow arrow : arrowDrawingList) {
							arrow.eraseThisArrow(root);
						}
						if (type == TopologyType.DIST_MAP && paintReplicaSets) {
							doPaintReplicationArrows(root);
						}

					} catch (Exception e) {
						// Failures are only logged, and root keeps whatever layers were already
						// repainted before the exception.
						logger.severe("Error+" + e.getMessage());
					}
				}
			};
		}
	}

	/**
	 * Callable from any thread: it runs at once on the FX thread and is otherwise queued there.
	 */
	public void updateDraw() {
		initDrawUpdater();
		if (Platform.isFxApplicationThread()) {
			drawUpdater.run();
		} else {
			Platform.runLater(drawUpdater);
		}
	}

	/**
	 * Sets the mode to DIST_MAP. A null map leaves paintReplicaSets unchanged, and the draw
	 * updater recomputes it anyway.
	 */
	public void setDistributionMap(DistributionMap td, String replicationScheme) {
		this.topology = td;
		this.distributionMap = td;
		this.replicationScheme = replicationScheme;
		if (td != null) {
			paintReplicaSets = td.getReplicaSets().length > 0;
		}
		this.type = TopologyType.DIST_MAP;
	}
	
	/**
	 * Switches to host assignment mode without touching distributionMap.
	 */
	public void setTopology(Topology td) {
		this.topology = td;
		this.type = TopologyType.HOST_ASSIG;
	}

	/**
	 * Lays out one column per DSG, then the available column. Rows start at y = 30 + 50 = 80 and
	 * step by 50 + 30 = 80.
	 */
	private void doPaintElements() {
		elementsPaneList.clear();
		int x = 0;
		if (paintReplicaSets) {
			x = FIELD_WIDTH + COMPONENT_PADDING;
		} else {
			x = COMPONENT_PADDING;
		}
		int startY = (3 * COMPONENT_PADDING) + FIELD_HEIGHT;

		// Columns are 0-based here, while the model's DSG numbers are 1-based, hence i + 1.
		for (int i = 0; i < topology.getDataSpaceGroups().length; i++) {
			int y = startY;
			// paint elements
			Set<TopologyElement> elementsInDsg = new HashSet<>();
			// get elements depending on the context
			if (type == TopologyType.DIST_MAP) {
				// In read-only mode only committed elements are shown. When editable, elements
				// marked to add are shown in their target column as well.
				if (readOnly) {
					elementsInDsg.addAll(topology.getElementsInTopology(i + 1));
				} else {
					elementsInDsg.addAll(topology.getElementsInTopology(i + 1));
					elementsInDsg.addAll(topology.getElementsMarkedToAdd(i + 1));
				}
			} else {
				elementsInDsg = topology.getElementsInTopologyHideRemoved(i + 1);
			}
			int yh = startY;
			int rsCount = 0;
			// Elements with a replica set go to the row of their set number: set 2 goes to y = 80
			// + 1 * 80 = 160, the band drawn by doPaintReplicaSets.
			for (TopologyElement te : elementsInDsg) {
				if (!te.hasRS()) {
					continue;
				}
				y = yh + ((te.getReplicaSet() - 1) * (FIELD_HEIGHT + 3 * COMPONENT_PADDING));
				elementsPaneList.add(paintElement(te, FIELD_WIDTH, FIELD_HEIGHT, x, y, getElementBoxStyle(i)));
				rsCount++;
			}
			// Elements without a replica set are stacked below the rows used so far. For example,
			// after 2 replica-set elements the stack starts at y = 80 + 2 * 80 = 240.
			y = yh + (rsCount * (FIELD_HEIGHT + 3 * COMPONENT_PADDING));
			for (TopologyElement te : elementsInDsg) {
				if (te.hasRS()) {
					continue;
				}
				elementsPaneList.add(paintElement(te, FIELD_WIDTH, FIELD_HEIGHT, x, y, getElementBoxStyle(i)));
				y += FIELD_HEIGHT + 3 * COMPONENT_PADDING;
			}
			x += FIELD_WIDTH + COMPONENT_PADDING;
		}
		// column with not used elements
		if (!readOnly || (type == TopologyType.HOST_ASSIG)) {
			x = topology.getDataSpaceGroups().length * (FIELD_WIDTH + COMPONENT_PADDING) + AVAILABLE_INSTANCE_HOFFSET;
			int y = FIELD_HEIGHT + 3 * COMPONENT_PADDING;
			if (paintReplicaSets) {
				x += FIELD_WIDTH + COMPONENT_PADDING;
			} else {
				x += COMPONENT_PADDING;
			}
			Set<TopologyElement> elements;
			if (type == TopologyType.DIST_MAP) {
				elements = topology.getElementsNotAddMarked();
			} else {
				elements = topology.getElementsNotIncludedShowRemoved();
			}
			for (TopologyElement e : elements) {
				ElementDrawStyle style = availableStyle;
				// In distribution map mode an available element keeps the color of its own DSG
				// (1-based number minus 1). Hosts use availableStyle.
				if (type == TopologyType.DIST_MAP) {
					style = getElementBoxStyle(e.getDataSpaceGroup() - 1);
				}
				elementsPaneList.add(paintElement(e, FIELD_WIDTH, FIELD_HEIGHT, x, y, style));
				y += FIELD_HEIGHT + 3 * COMPONENT_PADDING;
			}
		}
	}

	/**
	 * Paints the DSG headers and, when editable or assigning hosts, the header of the column
	 * with the available elements.
	 */
	private void doPaintDataSpaceGroups() {
		// Headers sit at y = 10, above the element rows that start at y = 80.
		int x = paintReplicaSets ? FIELD_WIDTH + COMPONENT_PADDING : COMPONENT_PADDING;
		int y = COMPONENT_PADDING;
		int index = 0;
		for (String name : topology.getDataSpaceGroups()) {
			dataSpaceGroupPaneList.add(createDSGElement(name, FIELD_WIDTH, FIELD_HEIGHT, x, y, getElementBoxStyle(index)));
			x += FIELD_WIDTH + COMPONENT_PADDING;
			index++;
		}
		// Without replica sets and with 3 DSGs this gives 10 + 3 * 180 + 20 = 570, the x where
		// doPaintElements places the available column.
		x += AVAILABLE_INSTANCE_HOFFSET;
		if (!readOnly || (type == TopologyType.HOST_ASSIG)) {
			String availableLabel = type == TopologyType.DIST_MAP ? Messages.getString("TimesTenGrid.availableLbl") : Messages.getString("TimesTenGrid.unassignedHosts");
			dataSpaceGroupPaneList.add(createDSGElement(availableLabel, FIELD_WIDTH, FIELD_HEIGHT, x, y, availableStyle));
		}
	}

	/**
	 * Draws double-headed arrows in the gaps between adjacent DSG columns, one row of arrows per
	 * replica set. The first arrow is centered at x = 170 + 170 + 10 + 5 = 355, the middle of the
	 * 10-pixel gap between the first two columns. Its y is 70 + 35 = 105, the vertical center of
	 * the first replica set band. Each arrow spans 20 pixels to either side of its center.
	 */
	public void doPaintReplicationArrows(Group root) {
		for (Arrow arrow : arrowDrawingList) {
			arrow.eraseThisArrow(root);
		}
		arrowDrawingList.clear();
		int tmpY = 2 * COMPONENT_PADDING + FIELD_HEIGHT;
		int arrowEndOffsetDSGSquare = FIELD_WIDTH;
		int distanceStartPoints = FIELD_WIDTH + COMPONENT_PADDING;
		int distanceRowPoints = 2 * COMPONENT_PADDING + FIELD_HEIGHT;
		tmpY += distanceRowPoints / 2;
		int tmpX = arrowEndOffsetDSGSquare + FIELD_WIDTH + COMPONENT_PADDING + (COMPONENT_PADDING / 2);
		int a = tmpX;
		// DRAW THE REPLICA SET ARROWS ONTO DATA SPACE GROUPS
		// i rows
		for (int i = 0; i < distributionMap.getReplicaSets().length; i++) {
			tmpX = a;
			// i2 columns
			for (int i2 = 0; i2 < topology.getDataSpaceGroups().length - 1; i2++) {
				arrowDrawingList.add(new Arrow(tmpX - 20, tmpY, tmpX + 20, tmpY, true));
				tmpX += distanceStartPoints;
			}
			tmpY += distanceRowPoints + COMPONENT_PADDING;
		}
		for (Arrow arrow : arrowDrawingList) {
			arrow.paintThisArrow(root);
		}
	}

	/**
	 * Paints one replica set row label spanning all DSG columns.
	 */
	private void doPaintReplicaSets() {
		// Draws one band per replica set, starting at x = 10 and wide enough to cover the label
		// column and all DSG columns. For k = 2 the width is 340 + 170 + 20 = 530.
		replicaSetPaneList.clear();
		// This number is used to draw correctly the rect inside the replica set
		int k = topology.getDataSpaceGroups().length;
		int w = (FIELD_WIDTH * k) + (FIELD_WIDTH + COMPONENT_PADDING * k);
		// Each band is 70 high and starts at y = 70, stepping by 80. The element of replica set 1,
		// at y 80 to 130, therefore sits inside the band at y 70 to 140 with a 10-pixel margin.
		int h = COMPONENT_PADDING + COMPONENT_PADDING + FIELD_HEIGHT;
		int tmpY = COMPONENT_PADDING + COMPONENT_PADDING + FIELD_HEIGHT;
		// create the REPLICA SET LABELS on first column of our grid
		// only created when we set the DistributionTopology, not the Topology

		for (String element : distributionMap.getReplicaSets()) {
			replicaSetPaneList.add(createRSElement(element, w, h, COMPONENT_PADDING, tmpY));
			tmpY += h + COMPONENT_PADDING;
		}
	}

	/**
	 * Paints an element as a pane showing its name, its host name (if any) and a status message.
	 * 
	 * @param te
	 *            The element to paint
	 * @param w
	 *            The width of the pane
	 * @param h
	 *            The height of the pane
	 * @param x
	 *            The X-Coordinate
	 * @param y
	 *            The Y-Coordinate
	 * @param style
	 *            The style to draw with
	 * @return The generated pane
	 */
	private StackPane paintElement(TopologyElement te, int w, int h, int x, int y, ElementDrawStyle style) {
		// Picks at most one status line. Marked to add comes first, then marked to remove, then
		// not addable (its fail message), then a host whose DSG cannot be edited, and last an
		// element ID if it is positive. Hosts get no add/remove text.
		String message = "";
		if (topology.isMarkedToAdd(te)) {
			// annotate only element instances (not host)
			if (te instanceof Element) {
				message = Messages.getString("TimesTenGrid.toBeAdded");
			}
		} else if (topology.isMarkedToRemove(te)) {
			// annotate only element instances (not host)
			if (te instanceof Element) {
				message = Messages.getString("TimesTenGrid.toBeRemoved");
			}
		} else {
			if (!te.isAddableToTopology()) {
				message = te.getFailStateMessage();
			} else if (te instanceof HostObject && !((HostObject) te).canEditDSG()) {
				message = Messages.getString("TimesTenGrid.notReassign");
			} else{
				// add ID only to element instances (not host) and that has an assigned ID
				if (te instanceof Element && ((Element) te).getId() > 0) {
					message = MessageFormat.format(Messages.getString("TimesTenGrid.elementID"),  ((Element) te).getId());
				}
			}
		}
		// te must be an Element, HostObject or DataInstancesPanel.Host; for any other type pane
		// stays null.
		StackPane pane = null;
		if (te instanceof Element) {
			// For an instance, the name label holds the instance name and the parent label holds
			// its host name. getPaneLabel later joins them to find the element again.
			pane = createHelper(((Element) te).getInstance().getName(), ((Element) te).getInstance().getHost().getName(), message, w, h, x, y, style);
		} else if (te instanceof HostObject) {
			pane = createHelper(((HostObject) te).getName(), "", message, w, h, x, y, style);
		} else if (te instanceof DataInstancesPanel.Host) {
			pane = createHelper(((DataInstancesPanel.Host) te).getName(), "", message, w, h, x, y, style);
		}
		pane.setOnMouseClicked(elementClicked);
		// Losing focus clears the highlight, so clicking elsewhere removes the selection border.
		pane.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (!newValue) {
					clearLastPaneSelected();
				}
			}
		});
		// The pane must accept focus for the focus listener above to ever see a change.
		pane.setFocusTraversable(true);
		return pane;
	}

	/**
	 * Headers use this overload, which leaves both secondary labels empty.
	 */
	private StackPane createHelper(String objectName, int w, int h, int x, int y, ElementDrawStyle style) {
		return createHelper(objectName, "", "", w, h, x, y, style);
	}

	/**
	 * The child order is relied on elsewhere: index 0 is the rectangle, 1 the name, 2 the parent
	 * name and 3 the annotation. highLightPane, getFieldValue and getPaneLabel read the children
	 * by these positions.
	 */
	private StackPane createHelper(String objectName, String parentName, String extraAnnotations, int w, int h, int x, int y, ElementDrawStyle style) {
		StackPane pane = new StackPane();
		Rectangle rect = new Rectangle(w, h, style.backgroundColor);
		rect.setStyle("-fx-border-radius: 20 20 0 0;");
		pane.getChildren().addAll(rect);
		// add the element name
		Label lblName = new Label(objectName);
		lblName.setTextFill(style.textColor);
		lblName.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
		lblName.setMaxWidth(MAX_TEXT_WIDTH);
		pane.getChildren().add(lblName);
		lblName.setAlignment(Pos.CENTER);
		StackPane.setAlignment(lblName, Pos.CENTER);
		// add the host name
		Label lblParentName = new Label(parentName);
		lblParentName.setTextFill(style.textColor);
		lblParentName.setFont(Font.font("Verdana", FontWeight.BOLD, 11));
		lblParentName.setMaxWidth(MAX_TEXT_WIDTH);
		pane.getChildren().add(lblParentName);
		lblParentName.setAlignment(Pos.TOP_CENTER);
		StackPane.setAlignment(lblParentName, Pos.TOP_CENTER);
		Label lblTxInfo = new Label(extraAnnotations);
		lblTxInfo.setTextFill(style.textColor);
		lblTxInfo.setFont(Font.font("Verdana", FontWeight.BOLD, 11));
		lblTxInfo.setMaxWidth(MAX_TEXT_WIDTH);
		pane.getChildren().add(lblTxInfo);
		lblTxInfo.setAlignment(Pos.BOTTOM_CENTER);
		StackPane.setAlignment(lblTxInfo, Pos.BOTTOM_CENTER);

		// Position is set by translation because the parent Group does not lay out its children.
		pane.setTranslateX(x);
		pane.setTranslateY(y);
		Tooltip.install(pane, new Tooltip(objectName));

		return pane;
	}

	/**
	 * Because the header's label at index 1 holds the DSG name, dsgClicked can read the name back
	 * and parse the DSG number from it.
	 */
	private StackPane createDSGElement(String objectName, int w, int h, int x, int y, ElementDrawStyle style) {
		StackPane pane = createHelper(objectName, w, h, x, y, style);
		pane.setOnMouseClicked(dsgClicked);
		return pane;
	}

	/**
	 * Holds only a rectangle and one label, left-aligned with a padding of 10, in the replica set
	 * color.
	 */
	private StackPane createRSElement(String objectName, int w, int h, int x, int y) {
		Label label = new Label(objectName);
		label.setTextFill(rsStyle.textColor);
		label.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
		Rectangle rectangle = new Rectangle(w, h, rsStyle.backgroundColor);
		StackPane pane = new StackPane();
		pane.setAlignment(Pos.CENTER_LEFT);
		StackPane.setMargin(label, new Insets(0, 0, 0, COMPONENT_PADDING));
		pane.getChildren().addAll(rectangle, label);
		pane.setTranslateX(x);
		pane.setTranslateY(y);
		pane.setOnMouseClicked(rsClicked);
		return pane;
	}

	/**
	 * Unmarks the previous pane first, then strokes this pane's rectangle. The selection color
	 * comes from the style whose background matches the rectangle's fill.
	 */
	private void highLightPane(StackPane pane, TopologyElement te) {
		clearLastPaneSelected();
		Rectangle rectangle = (Rectangle) pane.getChildren().get(0);
		rectangle.setStroke(getElementBoxStyle(rectangle.getFill()).selectedElementColor);
		rectangle.setStrokeWidth(2.2);
		lastPaneSelected = pane;
		lastElementselected = te;
	}

	/**
	 * Reads the name label at child index 1. For DSG headers this is the header text.
	 */
	private String getFieldValue(StackPane pane) {
		return ((Label) pane.getChildren().get(1)).getText();
	}

	/**
	 * Setting the stroke to the fill color makes the border blend into the box. lastPaneSelected
	 * is not reset, so repeated calls only repaint the same stroke.
	 */
	private void clearLastPaneSelected() {
		if (lastPaneSelected != null) {
			Rectangle rectangle = (Rectangle) lastPaneSelected.getChildren().get(0);
			rectangle.setStroke(rectangle.getFill());
		}

	}

	/**
	 * Runs on each press on the root group and only stores the press position and the root's
	 * current translation.
	 */
	private final EventHandler<MouseEvent> rootOnMousePressedEventHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent t) {
			orgSceneX = t.getSceneX();
			orgSceneY = t.getSceneY();
			orgTranslateX = root.getTranslateX();
			orgTranslateY = root.getTranslateY();
		}
	};

	private final EventHandler<MouseEvent>		rsClicked			= new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent t) {
		}
	};
	/**
	 * Any button other than primary opens the DSG menu. Consuming the event keeps it from reaching
	 * handlers on root.
	 */
	private final EventHandler<MouseEvent>		dsgClicked			= new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent t) {
			StackPane pane = (StackPane) t.getSource();
			highLightPane(pane, null);
			if (t.getButton() != MouseButton.PRIMARY) {
				rightClickOnDataSpaceGroup(getFieldValue(pane), t);
			}
			t.consume();
		}
	};
	/**
	 * The element is found by the key that getPaneLabel rebuilds from the pane's labels. A menu
	 * opens only for the secondary button, for an addable element, and while right-click is
	 * enabled.
	 */
	private final EventHandler<MouseEvent>		elementClicked		= new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent t) {
			StackPane pane = (StackPane) t.getSource();
			TopologyElement te = topology.getElementByName(getPaneLabel(pane));
			highLightPane(pane, te);
			if (t.getButton() != MouseButton.PRIMARY) {
				if (t.getButton() == MouseButton.SECONDARY && te.isAddableToTopology() && ! disableRightclick) {
					rightClickOnElement(te, t);
				}
			}
			t.consume();
		}
	};
	private final EventHandler<MouseEvent>				rootClicked			= new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent t) {
			clearLastPaneSelected();
			t.consume();
		}
	};

	static {
		// FIll the style map
		for (ElementDrawStyle style : elementStyle) {
			// Styles are keyed by background color so highLightPane can recover a style from a
			// rectangle's fill alone.
			styleMap.put(style.backgroundColor, style);
		}
		styleMap.put(availableStyle.backgroundColor, availableStyle);
		styleMap.put(rsStyle.backgroundColor, rsStyle);
	}


	/**
	 * Builds a context menu for one of four cases: read-only or an applied host with a DSG get no
	 * menu, host assignment gets DSG moves, an element outside the topology gets add options, and
	 * any other element gets remove and replace options.
	 */
	private void rightClickOnElement(final TopologyElement te, MouseEvent t) {
		final MenuItem addItem;
		final MenuItem removeItem;
		final MenuItem evictItem;
		final Menu replaceMenu;
		final Menu evictReplaceMenu;
		final TopologyElement elementToBeEvicted = te;
		ContextMenu menu = new ContextMenu();
		// addedElement means the element is committed in the topology; markedForAdd means it is
		// only pending.
		boolean addedElement = topology.getElementsInTopology().contains(te);
		boolean markedForAdd = topology.isMarkedToAdd(te);
		// MARK THIS ELEMENT TO BE ADDED OR REPLACED BY ALREADY ADDED?
		if (readOnly) {
			return;
		} else if (te instanceof HostObject && ((HostObject) te).isAppliedToCurrent() && te.hasDSG()) {
			return;
		} else if (type == TopologyType.HOST_ASSIG) {
			// The element's current DSG number is -1 when it is in none. Every other DSG becomes a
			// move target.
			int dataspacegroup = topology.getElementLocalDataspaceGroup(te);
			for (final String dsgName : topology.getDataSpaceGroups()) {
				if (dataspacegroup != dataSpaceNumber(dsgName)) {
					MenuItem temp = new MenuItem(dsgName);
					temp.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							int dataSpaceGroupNumber = dataSpaceNumber(dsgName);
							topology.markToAdd(te, dataSpaceGroupNumber);
							topology.markToAdd(te, dataSpaceGroupNumber);
							updateDraw();
						}
					});
					menu.getItems().add(temp);
				}
			}
			// Moving to the unassigned hosts is offered only when the host currently sits in a
			// DSG.
			MenuItem temp = new MenuItem(Messages.getString("TimesTenGrid.moveToUnassignedHosts"));
			temp.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					topology.markToRemove(te);
					int elementLocalDataspaceGroup = topology.getElementLocalDataspaceGroup(te);
					// element is still on topology, mark it for remove again
					if (elementLocalDataspaceGroup != -1) {
						topology.markToRemove(te);
					}
					updateDraw();
				}
			});
			if (dataspacegroup != -1)
				menu.getItems().add(temp);
		} else if (!addedElement && !markedForAdd) {
			replaceMenu = new Menu(Messages.getString("TimesTenGrid.addAndReplace"));
			evictReplaceMenu = new Menu(Messages.getString("TimesTenGrid.addAndEvict"));
			boolean hasReplaceable = false;
			Set<TopologyElement> allRemovableTE = topology.getRemovableElements(te.getDataSpaceGroup());
			for (final TopologyElement removed : allRemovableTE) {
				MenuItem temp = new MenuItem(removed.toString());
				replaceMenu.getItems().add(temp);
				temp.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						distributionMap.markToReplace(removed, te);
						updateDraw();
					}
				});
				hasReplaceable = true;
			}
			// now adding the evict part, with all elements that are already on
			// topology tree.
			hasReplaceable = false;
			for (final TopologyElement el : allRemovableTE) {
				MenuItem temp = new MenuItem(el.toString());
				evictReplaceMenu.getItems().add(temp);
				temp.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						distributionMap.markToEvictReplace(el, te);
						updateDraw();
					}
				});
				hasReplaceable = true;
			}
			addItem = new MenuItem(Messages.getString("TimesTenGrid.add"));
			addItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					topology.markToAdd(te);
					updateDraw();
				}
			});
			menu.getItems().add(addItem);
			if (!hasReplaceable) {
				replaceMenu.setDisable(true);
				evictReplaceMenu.setDisable(true);
			}
			menu.getItems().add(replaceMenu);
			menu.getItems().add(evictReplaceMenu);
		} else {
			// The element is committed or pending. The candidates are the addable elements of its
			// DSG, and te is the element being replaced.
			boolean hasReplaceable = false;
			Set<TopologyElement> allRemovableTE = topology.getAddableElements(te.getDataSpaceGroup());
			replaceMenu = new Menu(Messages.getString("TimesTenGrid.replaceWith"));
			evictReplaceMenu = new Menu(Messages.getString("TimesTenGrid.evictReplace"));
			for (final TopologyElement replacer : allRemovableTE) {
				MenuItem temp = new MenuItem(replacer.toString());
				replaceMenu.getItems().add(temp);
				temp.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						distributionMap.markToReplace(te, replacer);
						updateDraw();
					}
				});
				hasReplaceable = true;
			}
			for (final TopologyElement replacer : allRemovableTE) {
				MenuItem temp = new MenuItem(replacer.toString());
				evictReplaceMenu.getItems().add(temp);
				temp.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						distributionMap.markToEvictReplace(te, replacer);
						updateDraw();
					}
				});
				hasReplaceable = true;
			}
			removeItem = new MenuItem(Messages.getString("TimesTenGrid.remove"));
			removeItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					topology.markToRemove(te);
					updateDraw();
				}
			});
			evictItem = new MenuItem(Messages.getString("TimesTenGrid.evict"));
			evictItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					distributionMap.markToEvict(elementToBeEvicted);
					updateDraw();
				}
			});
			if (!hasReplaceable) {
				replaceMenu.setDisable(true);
				evictReplaceMenu.setDisable(true);
			}
			menu.getItems().add(removeItem);
			// Replace and evict apply only to committed elements, so a pending element offers just
			// Remove.
			if (addedElement) {
				menu.getItems().add(replaceMenu);
				menu.getItems().add(evictItem);
				menu.getItems().add(evictReplaceMenu);
			}
		}
		// The menu is anchored to the clicked pane at the screen position of the click.
		menu.show((Node) t.getSource(), t.getScreenX(), t.getScreenY());
	}

	/**
	 * Builds a one-item "add all" menu for a DSG header. The set of elements it adds is fixed when
	 * the menu is built, not when the item is chosen.
	 */
	private void rightClickOnDataSpaceGroup(String dsgLabel, MouseEvent t) {
		ContextMenu menu = new ContextMenu();
		if (readOnly)
			return;
		final MenuItem addAll = new MenuItem(Messages.getString("TimesTenGrid.addAll"));
		final Set<TopologyElement> availableElementsInDSG;
		int dataSpaceGroup = -1;
		// The available/unassigned header is recognized by its exact text first, so it is never
		// passed to dataSpaceNumber.
		if (dsgLabel.equals(Messages.getString("TimesTenGrid.availableLbl")) || dsgLabel.equals(Messages.getString("TimesTenGrid.unassignedHosts"))) {
			dataSpaceGroup = -1;
		} else {
			dataSpaceGroup = dataSpaceNumber(dsgLabel);
		}
		// Numbered DSGs offer their own addable elements. The available header offers the maximum
		// addable set in distribution map mode and an empty set, which disables the item, for
		// hosts.
		if (dataSpaceGroup >= 1) {
			availableElementsInDSG = topology.getAddableElements(dataSpaceGroup);
		} else {
			if (type == TopologyType.DIST_MAP) {
				availableElementsInDSG = topology.getMaxAddableElements();
			} else {
				availableElementsInDSG = new HashSet<>(); 
			}
		}
		addAll.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				for (TopologyElement el : availableElementsInDSG) {
					topology.markToAdd(el);
				}
				updateDraw();
			}
		});
		if (availableElementsInDSG.isEmpty()) {
			addAll.setDisable(true);
		}
		menu.getItems().add(addAll);
		menu.show((Node) t.getSource(), t.getScreenX(), t.getScreenY());
	}

	private void rightClickOnReplicaSet(String rsLabel, MouseEvent t) {
	}	

	/**
	 * Rebuilds the lookup key from the labels. An instance "db1" on host "h1" gives "h1.db1"; a
	 * host with an empty parent label gives just its name.
	 */
	private String getPaneLabel(StackPane pane) {
		Label lblName = (Label) pane.getChildren().get(1);
		Label lblParentName = (Label) pane.getChildren().get(2);
		if (lblParentName.getText().isEmpty()) {
			return lblName.getText();
		}
		return lblParentName.getText() + "." + lblName.getText();
	}

	/**
	 * A straight line with a triangular head at the finish and, when double-ended, another at the
	 * start, all in one color.
	 */
	private static class Arrow {
		private Path			line;
		private Polygon			rightHead;
		private Polygon			leftHead;
		private boolean			doubleEnded;
		private final Color		arrowColor	= Color.web("0xF0ECC9");

		public Arrow(double initX, double initY, int finishX, int finishY, boolean isDoubleEnded) {
			doubleEnded = isDoubleEnded;
			line = new Path();
			line.setStrokeWidth(2.2);
			line.setStroke(arrowColor);
			line.getElements().add(new MoveTo(initX, initY));
			line.getElements().add(new LineTo(finishX, finishY));
			rightHead = new Polygon();
			rightHead.setStroke(arrowColor);
			rightHead.setFill(arrowColor);
			// The triangle (0,5), (-5,-5), (5,-5) points down. A rotation of -90 turns it to point
			// right, toward the finish point.
			rightHead.getPoints().addAll(new Double[] { 0.0, 5.0, -5.0, -5.0, 5.0, -5.0 });
			rightHead.setRotate(-90);
			rightHead.setTranslateX(initX);
			rightHead.setTranslateY(initY);
			rightHead.setTranslateX(finishX);
			rightHead.setTranslateY(finishY);
			leftHead = new Polygon();
			leftHead.setStroke(arrowColor);
			leftHead.setFill(arrowColor);
			leftHead.getPoints().addAll(new Double[] { 0.0, 5.0, -5.0, -5.0, 5.0, -5.0 });
			// A rotation of -270 turns the same triangle to point left, toward the start point.
			leftHead.setRotate(-270);
			leftHead.setTranslateX(initX);
			leftHead.setTranslateY(initY);
		}

		/**
		 * Adds the nodes to root; eraseThisArrow removes exactly these same nodes.
		 */
		public void paintThisArrow(Group root) {
			if (doubleEnded) {
				root.getChildren().add(leftHead);
			}
			root.getChildren().add(rightHead);
			root.getChildren().add(line);
		}

		public void eraseThisArrow(Group root) {

			if (doubleEnded) {
				root.getChildren().remove(leftHead);
			}
			root.getChildren().remove(rightHead);
			root.getChildren().remove(line);
		}

	}
	
	/**
	 * Get the necessary drawing space when complete elements are painted on read only mode
	 * Number of columns and rows are the number of DSGs and number of instances of one DSG
	 * 
	 * @param dsgs Number of DSG columns we will paint
	 * @param maxRows Number of rows we will paint
	 * @return Size of display needed
	 */
	public Dimension getReadOnlyDrawingSize(int dsgs, int maxRows){
		// One extra column is reserved beyond the DSGs. For 2 DSGs and 3 rows this gives 3*180 =
		// 540 by 80 + 3*80 = 320.
		int h1 = ( (3 * COMPONENT_PADDING) + FIELD_HEIGHT + maxRows * ( FIELD_HEIGHT + 3 * COMPONENT_PADDING) );
		int w1 = ( dsgs+1 ) * (FIELD_WIDTH + COMPONENT_PADDING);
		return new Dimension(w1, h1);
	}	
	
	/**
	 * Set if the {@link TopologyPanel} disable on mouse right-clic. It should be called
	 * when {@link TopologyPanel} is used to just show topology data without modifying it
	 * @param disableRightclick
	 */
	public void setDisableRightclick(boolean disableRightclick) {
		// Checked only in elementClicked, so DSG header menus still open while this is set.
		this.disableRightclick = disableRightclick;
	}

	/**
	 * Exception thrown when validating distribution map. It means there are errors
	 * with the configuration of the current distribution map
	 */
	public class DistributionException extends Exception {

		private static final long	serialVersionUID	= 1L;

		public DistributionException(String message) {
			super(message);
		}

	}

	/**
	 * Validate the distribution map we have configured on the topology panel. Throw a
	 * {@link DistributionException} if the CURRENT state of distribution map has some error
	 * @throws DistributionException
	 */
	public void validateDistribution() throws DistributionException {
		// Projects the state after pending changes for each of the first kSafety DSGs. The
		// projection is the committed elements without removed ones, minus those to evict, minus
		// those to replace, plus those marked to add. It then checks balance and replica set
		// completeness.
		final int kSafety = distributionMap.getKSafety();
		// if 1 DSG is empty it means we removed all its instances
		int dsgEmptiesCount = 0;
		List<Integer> dsgSize = new ArrayList<>();
		Map<Integer, Integer> rsCounter = new HashMap<>();
		int elementWithoutRS = 0;
		int emptyRsCount = 0;
		for (int i = 0; i < kSafety; i++) {
			Set<TopologyElement> elements = distributionMap.getElementsInTopologyHideRemoved(i + 1);
			// Remove first the elements we want to remove - they might be added in the
			// topology tree, but removed/evicted from dataspace. ignore also the ones to remove
			elements.removeAll(distributionMap.getToEvict());
			// now remove ALL elements we want to replace, as they will be remove from dataspace as well.
			elements.removeAll(distributionMap.getToRemoveReplace().keySet());
			elements.addAll(distributionMap.getElementsMarkedToAdd(i+1));
			for (TopologyElement te : elements) {
				int rs = te.getReplicaSet();
				if (rs <= 0) {
					elementWithoutRS++;
				}
				// Counts the members of each replica set number. Keys of 0 or less are counted too
				// but skipped in the completeness check.
				rsCounter.merge(rs, 1, Integer::sum);
			}
			dsgSize.add(elements.size());
			if (dsgSize.get(i) == 0)
				dsgEmptiesCount++;
			elements.clear();
		}
		// === the validations ===
		if (dsgEmptiesCount == kSafety)
			throw new DistributionException(Messages.getString("TimesTenGrid.removeAllInstances"));
		// With kSafety 0 no DSG is visited, so 0 == 0 triggers the check above it and dsgSize is
		// never read empty.
		if (dsgEmptiesCount > 0)
			throw new DistributionException(Messages.getString("TimesTenGrid.errorOneReplicaSet"));
		// Every DSG must hold as many elements as the first one.
		int v = dsgSize.get(0);
		// check if all DSGs have same size, if not, throw exception
		for (Integer i : dsgSize) {
			if (i != v) throw new DistributionException(Messages.getString("TimesTenGrid.dataSpaceGroupsBalanced"));
		}
		// check if all replicaSets are complete
		for (Map.Entry<Integer, Integer> e : rsCounter.entrySet()) {
			int k = e.getKey();
			int v2 = e.getValue();
			// not a RS number
			if(k <= 0)continue;
			// Sums the missing members of each set. With kSafety 2, set 1 having 2 members and set
			// 2 having 1, this gives 1, so at least one element without a replica set must exist
			// to fill that slot.
			if(v2 < kSafety){
				emptyRsCount += kSafety - v2;
			}
		}
		if(elementWithoutRS < emptyRsCount)
			throw new DistributionException(Messages.getString("TimesTenGrid.incompleteReplicaSet"));
	}

	/**
	 * Used to define different styles of displaying any pane.
	 * As of now defines background color, text color and
	 * selected element color (color used to paint the stroke
	 * line of this element when it is clicked.
	 */
	private static class ElementDrawStyle {
		Color	backgroundColor;
		Color	textColor;
		Color	selectedElementColor;

		/**
		 * Defaults to white text and the shared selection color; the setters return this so they
		 * can be chained.
		 */
		public ElementDrawStyle(Color backgroundColor) {
			this.backgroundColor = backgroundColor;
			this.textColor = Color.WHITE;
			this.selectedElementColor = Color.web("0xD54B1A");
		}

		public ElementDrawStyle setSelectedColor(Color selectedColor) {
			selectedElementColor = selectedColor;
			return this;
		}

		public ElementDrawStyle setTextColor(Color textColor) {
			this.textColor = textColor;
			return this;
		}

	}

	/**
	 * Cycles through the five DSG styles, so index 5 reuses style 0 and index 6 reuses style 1.
	 */
	private ElementDrawStyle getElementBoxStyle(int index) {
		return elementStyle[index % elementStyle.length];
	}

	/**
	 * Returns null for a color that is no style's background.
	 */
	private ElementDrawStyle getElementBoxStyle(Paint color) {
		return styleMap.get(color);
	}

	/**
	 * Returns the associated DataSpaceGroup number with any dataspacegroup NAME
	 * 
	 * @param name
	 *            The DataSpaceGroup where we want to extract its associated number
	 * @return DataSpaceGroup associated position or -1 if not a DataSpaceGroup name
	 */
	private int dataSpaceNumber(String name) {
		// The pattern comes from the DSG name message with its placeholder turned into a lazy
		// group, and matches() requires the whole name to fit. Integer.parseInt throws
		// NumberFormatException if the captured text is not a number.
		Matcher matcher = dsgStringPattern.matcher(name);
		if (matcher.matches()) {
			return Integer.parseInt(matcher.group(1));
		}
		return -1;
	}

}
