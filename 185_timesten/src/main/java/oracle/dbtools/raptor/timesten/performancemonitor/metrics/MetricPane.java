/*
 * Builds the TimesTen metrics screen: a tree of metric groups and metrics, a topology panel of
 * selectable elements, and a grid of chart cells side by side in a split pane. The user puts a
 * metric into a cell through the numbered buttons of the "Open selected in" menu, and the grid can
 * be switched between 2x2 and 3x3. A shared Timeline refreshes every chart at the chosen interval,
 * and a change in topology selection also refreshes them. The grid size, selected element ids,
 * panel visibility and per-cell metric names are saved per connection name through
 * MetricPaneStorage. The constructor restores that saved state as its last step, after every
 * control that recover touches has been built.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.SplitPane.Divider;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;
import javafx.scene.text.Text;
import javafx.util.Callback;
import javafx.util.Duration;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.data.SummaryDataProvider;
import oracle.dbtools.raptor.timesten.performancemonitor.distribution.ElementSelectionListener;
import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.javatools.data.HashStructure;

/**
 *  Metrics pane.
 *  The main component is the Metric chart panel where the user can select
 *  the grid layout; each chart is placed on a cell. The metric tree
 *  lets the user select a metric and choose, through the "Open selected in"
 *  menu or by dragging, in which chart to display it.
 */
public class MetricPane extends BorderPane implements ElementSelectionListener {

	// the metric tree
	private TreeView<MetricTreeNode> tree;

	// the panel where the metric charts are displayed
	private SplitGridPane gridPane;

	// The timesten connection
	private Connection conn;

	// menu buttons
	private MenuButton layout;
	/**
	 * Holds exactly one item, twoByTwoItem or threeByThreeItem, which setupSeeInMenu swaps to
	 * match the grid size.
	 */
	private MenuButton openIn;
	private CustomMenuItem twoByTwoItem;
	private CustomMenuItem threeByThreeItem;

	// polling refresh
	private int poolingInterval;
	/**
	 * Created on the first timed interval and reused after that; stays null until a timed interval
	 * is picked.
	 */
	private Timeline timeline;

	// polling periods
	private MenuButton timeInterval;

	private MenuButton refreshTime;
	// time interval values.
	private MenuItem thirtySeconds;
	private MenuItem oneMinute;
	private MenuItem fiveMinute;
	private MenuItem manual;

	/**
	 * Only the bounds height of this text is used, as the fit width and height of the layout
	 * button icon.
	 */
	private Text text = new Text("");
	private Bounds bounds = text.getBoundsInLocal();

	private MenuItem twoGridItem;
	private MenuItem threeGridItem;
	private ToggleButton metrics;

	private SplitPane innerPane;
	private SplitPane menuPane;
	private TopologyPanel topology;

	// executes the action of clicking on "Open in grid" menu.
	EventHandler<ActionEvent> gridSelection = new EventHandler<ActionEvent>() {

		// Button labels are 1-based cell numbers, so button "5" puts the metric into cell index 4.
		// Nothing happens when the selection is empty or is a group node.
		public void handle(ActionEvent e) {
			if (e.getSource() instanceof Button) {
				Button button = (Button) e.getSource();
				String text = button.getText();
				int gridNum = Integer.parseInt(text);
				TreeItem<MetricTreeNode> item = tree.getSelectionModel().getSelectedItem();
				if (item != null && item.getValue() instanceof MetricInfo) {
					MetricInfo metricInfo = (MetricInfo) item.getValue();
					gridPane.insertMetricChart(gridNum-1, metricInfo);
				}
			}
		}

	};

	// executes the action of selecting a refresh interval
	private EventHandler<ActionEvent> refreshIntervalSelection = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {

			// Every item in the refresh menu shares this handler, so the source is always one of
			// the four interval items.
			MenuItem source = (MenuItem) e.getSource();
			refreshTime.setText(source.getText());
			if (e.getSource() == thirtySeconds) {
				poolingInterval = 30000;
			} else if (e.getSource() == oneMinute) {
				poolingInterval = 60000;
			} else if (e.getSource() == fiveMinute) {
				poolingInterval = 300000;
			} else if (e.getSource() == manual) {
				// Manual stops polling but keeps the Timeline for reuse, and returns before a key
				// frame is built.
				poolingInterval = -1;
				if (timeline != null) {
					timeline.stop();
				}
				return;
			}

			// A single INDEFINITE timeline is kept. Stopping it and clearing its frames first
			// ensures only one key frame is ever active. For one minute, a frame at 60000 ms fires
			// refreshAllCharts, then the cycle repeats.
			if (timeline == null) {
				timeline = new Timeline();
				timeline.setCycleCount(Timeline.INDEFINITE);
			} else {
				timeline.stop();
				timeline.getKeyFrames().clear();
			}

			KeyFrame kf = new KeyFrame(Duration.millis(poolingInterval),
					new EventHandler<ActionEvent>() {
						public void handle(ActionEvent e) {
							gridPane.refreshAllCharts();
						}
					}, new KeyValue[] {});

			timeline.getKeyFrames().add(kf);
			timeline.play();
		}

	};
	/**
	 * Accepts a MOVE for any drag that carries string content, which the tree's drag start always
	 * provides, and consumes the event.
	 */
	EventHandler<DragEvent> dragOver = new EventHandler<DragEvent>() {
		public void handle(DragEvent de) {
			if (de.getDragboard().hasString()) {
				de.acceptTransferModes(TransferMode.MOVE);
			}
			de.consume();
		}
	};

	// executes the action of selecting a grid layout
	private EventHandler<ActionEvent> itemSelection = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			MenuItem source = (MenuItem) e.getSource();
			layout.setText(source.getText());
			// The menu item's image is copied into a new ImageView because a JavaFX node has only
			// one parent. Reusing the item's graphic would take it out of the menu.
			ImageView iview = (ImageView) source.getGraphic();
			iview = new ImageView(iview.getImage());
			iview.setFitWidth(bounds.getHeight());
			iview.setFitHeight(bounds.getHeight());
			layout.setGraphic(iview);
			// The grid size and the "Open selected in" menu are changed together, so the cell
			// buttons always match the grid.
			if (source == twoGridItem) {
				gridPane.setGridSize(2);
				setupSeeInMenu(2);
			} else if (source == threeGridItem) {
				gridPane.setGridSize(3);
				setupSeeInMenu(3);
			}
		}
	};

	/**
	 * Keys of the saved state structure. getHashStructure writes them and recover reads them, so
	 * the two must stay in step.
	 */
	private final String GRID_SIZE = "gridSize";

	final private String SELECTED_ELEMENTS = "selectedElements";

	final private String PANEL_ENABLED = "panelEnabled";

	private final String METRICS = "metrics";

	/**
	 * Constructor
	 * 
	 * @param conn
	 */
	@SuppressWarnings("unchecked")
	public MetricPane(Connection conn) {
		// Both split panes are created first because setToolbar reads innerPane's divider and
		// showHidePane moves menuPane.
		innerPane = new SplitPane();
		menuPane = new SplitPane();
		this.conn = conn;
		// A root group that is not a stored metric. It only labels the top of the tree.
		MetricGroup mgroup = new MetricGroup();
		mgroup.setName("root");
		mgroup.setVisibleName(MetricsMessages.getString("all.metrics"));
		TreeItem<MetricTreeNode> root = new TreeItem<MetricTreeNode>(mgroup);
		// populate the tree.
		for (MetricGroup group : Metrics.getInstance(conn).getAllMetrics()) {
			TreeItem<MetricTreeNode> item = new TreeItem<MetricTreeNode>(group);
			for (MetricInfo info : group.getMetrics()) {
				TreeItem<MetricTreeNode> treeItem2 = new TreeItem<MetricTreeNode>(
						info);
				item.getChildren().add(treeItem2);
			}
			root.getChildren().add(item);
		}
		root.setExpanded(true);
		tree = new TreeView<MetricTreeNode>(root);
		// register drag and drop
		tree.setCellFactory(new Callback<TreeView<MetricTreeNode>, TreeCell<MetricTreeNode>>() {

			@Override
			public TreeCell<MetricTreeNode> call(TreeView<MetricTreeNode> param) {
				// Cells are reused while scrolling, so an empty cell must clear both its text and
				// its graphic.
				TreeCell<MetricTreeNode> cell = new TreeCell<MetricTreeNode>() {
					@Override
					protected void updateItem(MetricTreeNode item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.toString());
							setGraphic(getTreeItem().getGraphic());
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};

				// A drag starts only from MetricInfo cells. The drag image is a snapshot of the
				// cell's parent.
				cell.setOnDragDetected(new EventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						if (e.getSource() instanceof TreeCell
								&& ((TreeCell<MetricTreeNode>) e.getSource())
										.getItem() instanceof MetricInfo) {
							TreeCell<MetricTreeNode> container = (TreeCell<MetricTreeNode>) e.getSource();
							Dragboard board = container
									.startDragAndDrop(TransferMode.COPY_OR_MOVE);
							board.setDragView(container.getParent().snapshot(
									null, null));
							ClipboardContent content = new ClipboardContent();
							// A fixed marker string. It does not say which metric is being
							// dragged.
							content.putString("TRA");
							board.setContent(content);
						}
					}

				});
				return cell;
			}
		});
		// With single selection, gridSelection always acts on one metric.
		tree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		topology = new TopologyPanel(new SummaryDataProvider(conn));
		// Registers this pane as the listener, so a topology selection change calls
		// elementSelectionChanged.
		topology.setElementSelection(this);

		menuPane.setOrientation(Orientation.VERTICAL);
		BorderPane innerPane2 = new BorderPane();
		innerPane2.setCenter(tree);
		ToolBar toolbar = new ToolBar();
		openIn = new MenuButton(Messages.getString("TimestenGrid.openSelectedIn"));
		openIn.getItems();
		// dummy expand
		Region region = new Region();
		HBox.setHgrow(region, Priority.ALWAYS);

		toolbar.getItems().addAll(region, openIn);
		innerPane2.setTop(toolbar);
		menuPane.getItems().addAll(innerPane2, topology);

		// Starts at 3x3, which matches the default layout text and setupSeeInMenu(3) below.
		gridPane = new SplitGridPane(3, conn, this);

		innerPane.getItems().addAll(menuPane, gridPane);
		setCenter(innerPane);
		// setToolbar needs innerPane to already hold two items to reach divider 0. loadState runs
		// last because recover uses layout, metrics, topology and the menus.
		setToolbar();
		createSeeInMenus();
		setupSeeInMenu(3);
		loadState();

	}

	/**
	 * Joins the topology's selected ids with commas: ids 3, 7 and 12 give "3,7,12". No selection
	 * gives "", which recover skips.
	 */
	public String getElementsIdAsStringList() {
		StringBuffer result = new StringBuffer();
		boolean first = true;
		for (Integer id : topology.getSelectedElements()) {
			if (first) {
				first = false;
				result.append(id);
			} else {
				result.append(',');
				result.append(id);
			}
		}

		return result.toString();
	}

	/**
	 * Builds the top toolbar with the panel toggle, refresh interval, refresh, reset, save and
	 * layout controls. It also sets the initial divider position.
	 */
	private void setToolbar() {
		ToolBar toolbar = new ToolBar();
		toolbar.setOrientation(Orientation.HORIZONTAL);
		this.metrics = new ToggleButton(Messages.getString("TimestenGrid.metrics"));
		// dummy expand
		Region region = new Region();
		HBox.setHgrow(region, Priority.ALWAYS);
		Region region2 = new Region();
		HBox.setHgrow(region2, Priority.ALWAYS);

		// create the refresh button
		Button refreshButton = new Button(Messages.getString("TimestenGrid.refreshAll"));
		refreshButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				gridPane.refreshAllCharts();

			}

		});

		// create the save button
		Button saveButton = new Button(Messages.getString("TimestenGrid.saveState"));
		saveButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				save();

			}

		});

		// create the layout layoutMenu
		layout = new MenuButton();
		ImageView layout2 = new ImageView(new Image(MetricPane.class
				.getResourceAsStream("twoGrid.png")));
		ImageView layout3 = new ImageView(new Image(MetricPane.class
				.getResourceAsStream("threeGrid.png")));
		twoGridItem = new MenuItem(Messages.getString("TimestenGrid.twoByTwo"), layout2);
		twoGridItem.setOnAction(itemSelection);
		threeGridItem = new MenuItem(Messages.getString("TimestenGrid.threeByThree"), layout3);
		threeGridItem.setOnAction(itemSelection);
		layout.getItems().addAll(twoGridItem, threeGridItem);
		layout.setPrefWidth(200);
		layout.setText(threeGridItem.getText());
		ImageView iview = (ImageView) threeGridItem.getGraphic();
		iview = new ImageView(iview.getImage());
		iview.setFitWidth(bounds.getHeight());
		iview.setFitHeight(bounds.getHeight());
		layout.setGraphic(iview);

		Button reset = new Button(Messages.getString("TimestenGrid.resetLayout"));
		reset.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				gridPane.doGridLayout();

			}

		});

		refreshTime = new MenuButton();
		manual = new MenuItem(Messages.getString("TimestenGrid.manual"));
		thirtySeconds = new MenuItem(Messages.getString("TimestenGrid.thirtySec"));
		oneMinute = new MenuItem(Messages.getString("TimestenGrid.oneMin"));
		fiveMinute = new MenuItem(Messages.getString("TimestenGrid.fiveMin"));
		// Manual is listed first and is also the initial button text; choosing it stops polling.
		refreshTime.getItems().addAll(manual, thirtySeconds, oneMinute, fiveMinute);

		// All four interval items share one handler, which branches on the event source.
		for (Iterator<MenuItem> iterator = refreshTime.getItems().iterator(); iterator.hasNext();) {
			MenuItem item = iterator.next();
			item.setOnAction(refreshIntervalSelection);
		}

		refreshTime.setText(manual.getText());
		Label lead = new Label(Messages.getString("TimestenGrid.refreshInterval"));
		toolbar.getItems().addAll(metrics, region, lead, refreshTime,
				refreshButton, region2, reset, saveButton, layout);
		metrics.setSelected(true);
		// Puts the divider at 0.2, so the metric panel starts at about a fifth of the width.
		Divider divider = innerPane.getDividers().get(0);
		divider.positionProperty().set(0.2);
		metrics.setOnAction(event -> {
			showHidePane(metrics.isSelected());
		});
		setTop(toolbar);
	}

	/**
	 * menuPane is always removed first; removing it when it is already gone has no effect. It is
	 * put back at index 0 only when shown, and the divider then slides from 0 to 0.2 over half a
	 * second. This local Timeline is separate from the polling timeline field.
	 */
	private void showHidePane(boolean status) {
		innerPane.getItems().remove(menuPane);
		if (status) {
			innerPane.getItems().add(0, menuPane);

			// slide the divider open
			Divider divider = innerPane.getDividers().get(0);
			DoubleProperty positionProperty = divider.positionProperty();
			positionProperty.set(0);
			KeyValue keyValue = new KeyValue(positionProperty, 0.2);
			Timeline timeline = new Timeline(new KeyFrame(
					Duration.seconds(0.5), keyValue));
			timeline.play();
		}
	}

	/**
	 * Creates the 2x2 and 3x3 menus shown by the "Open selected in" button
	 * to place the selected metric in a grid cell. <br>
	 */
	private void createSeeInMenus() {
		// TilePane(2, 2) sets 2-pixel gaps. The 2x2 menu gets buttons 1 to 4 and the 3x3 menu gets
		// buttons 1 to 9, all handled by gridSelection.
		TilePane tilePane = new TilePane(2, 2);
		tilePane.setPrefColumns(2);
		tilePane.setPrefRows(2);
		Button[] butArray = new Button[4];
		for (int i = 0; i < butArray.length; i++) {
			Button button = new Button("" + (i + 1));
			button.setOnAction(gridSelection);
			tilePane.getChildren().add(button);
		}

		TilePane tilePane3 = new TilePane(2, 2);
		tilePane3.setPrefColumns(3);
		tilePane3.setPrefRows(3);
		Button[] butArray3 = new Button[9];
		for (int i = 0; i < butArray3.length; i++) {
			Button button = new Button("" + (i + 1));
			button.setOnAction(gridSelection);
			tilePane3.getChildren().add(button);
		}
		twoByTwoItem = new CustomMenuItem(tilePane);
		threeByThreeItem = new CustomMenuItem(tilePane3);

	}

	/**
	 * Any value other than 2 selects the 3x3 menu.
	 */
	private void setupSeeInMenu(int grid) {
		openIn.getItems().clear();
		if (grid == 2) {
			openIn.getItems().add(twoByTwoItem);
		} else {
			openIn.getItems().add(threeByThreeItem);
		}
	}

	/**
	 * Callback for selection of elements.
	 */
	@Override
	public void elementSelectionChanged() {
		// A topology selection change redraws every chart.
		gridPane.refreshAllCharts();

	}

	/**
	 * Cell entries are keyed by index as strings. A 2x2 grid writes keys "0" to "3" and a 3x3 grid
	 * writes "0" to "8".
	 */
	public HashStructure getHashStructure() {
		HashStructure out = HashStructure.newInstance();
		out.putInt(GRID_SIZE, gridPane.getGridSize());
		out.putString(SELECTED_ELEMENTS, getElementsIdAsStringList());
		out.putBoolean(PANEL_ENABLED, metrics.isSelected());
		HashStructure metricsStructure = HashStructure.newInstance();
		int size = gridPane.getGridSize();
		for (int i = 0; i < size * size; i++) {
			metricsStructure.putString("" + i, gridPane.getMetricNamesAt(i));
		}
		out.putHashStructure(METRICS, metricsStructure);
		return out;
	}

	/**
	 * Loads the existing file before adding this entry so that other connections' entries are
	 * written back too. I/O failures are logged, not thrown.
	 */
	private void save() {
		String connName = Connections.getInstance().getConnectionName(conn);
		URL storageURL = MetricPaneStorage.getStorageURL();
		MetricPaneStorage storage = MetricPaneStorage
				.createStorage(storageURL);
		try {
			storage.load();
			storage.addMetricPane(connName, getHashStructure());
		} catch (IOException e) {
			Logger.severe(MetricPane.class, e);
		}
	}

	/**
	 * If no entry exists for this connection name, the constructor's defaults remain.
	 */
	private void loadState() {
		String connName = Connections.getInstance().getConnectionName(conn);
		URL storageURL = MetricPaneStorage.getStorageURL();
		MetricPaneStorage storage = MetricPaneStorage
				.createStorage(storageURL);
		try {
			storage.load();
			HashStructure structure = storage.getMetricPane(connName);
			if (structure != null) {
				recover(structure);
			}
		} catch (IOException e) {
			Logger.severe(MetricPane.class, e);
		}

	}

	/**
	 * Restores the grid size first, so the cell indexes below exist for insertMetricChart.
	 */
	private void recover(HashStructure structure) {
		int gridSize = structure.getInt(GRID_SIZE);
		String list = structure.getString(SELECTED_ELEMENTS);
		boolean isVisible = structure.getBoolean(PANEL_ENABLED);
		HashStructure metricsStructure = structure.getHashStructure(METRICS);
		gridPane.setGridSize(gridSize);
		showHidePane(isVisible);
		// Each id is parsed back to an int, so "3,7" restores the set {3, 7}.
		if (!list.isEmpty()) {
			String[] split = list.split(",");
			TreeSet<Integer> elements = new TreeSet<Integer>();
			for (String string : split) {
				int parseInt = Integer.parseInt(string);
				elements.add(parseInt);
			}
			topology.setSelected(elements);
		}
		metrics.setSelected(isVisible);
		for (int i = 0; i < gridSize * gridSize; i++) {
			// Each cell's names are separated by '|', and empty pieces are skipped. Each metric is
			// rebuilt from its name, with its visible name looked up from that name.
			String[] split = metricsStructure.getString(Integer.toString(i)).split(
					"\\|");
			for (String string : split) {
				if (!string.isEmpty()) {
					MetricInfo info = new MetricInfo();
					info.setName(string);
					info.setVisibleName(MetricsMessages.getString(string));
					gridPane.insertMetricChart(i, info);
				}
			}

		}
		// Item 0 is the 2x2 entry and item 1 the 3x3 entry, in the order setToolbar added them.
		int menuItem = gridSize == 2 ? 0 : 1;
		MenuItem item = layout.getItems().get(menuItem);
		layout.setText(item.getText());
		ImageView iview = (ImageView) item.getGraphic();
		iview = new ImageView(iview.getImage());
		iview.setFitWidth(bounds.getHeight());
		iview.setFitHeight(bounds.getHeight());
		layout.setGraphic(iview);
		gridPane.doGridLayout();
		setupSeeInMenu(gridSize);
	}

}
