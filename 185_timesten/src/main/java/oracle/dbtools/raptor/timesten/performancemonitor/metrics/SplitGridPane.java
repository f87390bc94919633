/*
 * Shows metric charts in a grid: a vertical split pane holds gridSize rows, each a horizontal
 * split pane of gridSize TabPanes. Each tab in these panes holds a line chart of one metric's
 * recent samples, with one series per element. Metrics are added by dropping a MetricInfo tree
 * cell on a pane or by calling insertMetricChart, and a tab's label can be dragged to move the tab
 * to another pane. metricTabs and tabMetrics map open tabs to metrics in both directions;
 * createTab fills them, and closing a tab removes its entries. fillChartWithInfoHelper queries the
 * last two hours of samples through a JavaFxWorker and replaces the chart's data when the work is
 * done.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.DateAxis;
import oracle.dbtools.raptor.timesten.utils.JavaFxWorker;

public class SplitGridPane extends SplitPane {

	/**
	 * Maps each tab's header label to its tab, so a drop whose gesture source is a label can find
	 * the tab to move.
	 */
	private HashMap<Label, Tab> labelTabMap = new HashMap<Label, Tab>();
	private int gridSize;
	/**
	 * Indexed [row][column], matching the order of the nested split panes.
	 */
	private TabPane[][] gridPanes;
	private Connection connection;
	private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
			DateFormat.MEDIUM, Locale.getDefault());
	/**
	 * Grouping with two fixed decimals, e.g. 1234.5 becomes "1,234.50".
	 */
	private DecimalFormat format = new DecimalFormat("###,###.00");
	private final String TIME = Messages.getString("TimestenGrid.time");
	private final String VALUE = Messages.getString("TimestenGrid.value");
	private MetricPane parent;
	/**
	 * Substituted into SYSDATE - :TIME:, where Oracle date arithmetic counts in days, so 1/12 of a
	 * day is two hours.
	 */
	private static final String _2_HOURS = "(1/12)";

	public SplitGridPane(int gridSize, Connection conn, MetricPane parent) {
		super();
		this.parent = parent;
		this.connection = conn;
		this.gridSize = gridSize;
		this.setOrientation(Orientation.VERTICAL);
		doGridResize();
		widthProperty().addListener(sizeChange);
		heightProperty().addListener(sizeChange);
	}

	public int getGridSize() {
		return gridSize;
	}

	public void setGridSize(int gridSize) {
		// Any other size is ignored without changing the grid.
		if (gridSize != 2 && gridSize != 3) {
			// Only 2x2 and 3x3 grids are supported
			return;
		}
		// Rebuilding the grid replaces every pane and drops its tabs, so both metric maps are
		// cleared to match; a metric can then be charted again.
		if (this.gridSize != gridSize) {
			this.gridSize = gridSize;
			doGridResize();
			doGridLayout();
			metricTabs.clear();
			tabMetrics.clear();
		}
	}

	/**
	 * Replaces all panes with empty ones and attaches the drag handlers to each, since drops are
	 * handled per pane.
	 */
	private void doGridResize() {
		gridPanes = new TabPane[gridSize][gridSize];

		getItems().clear();

		for (int x = 0; x < gridSize; x++) {
			SplitPane hsp = new SplitPane();
			hsp.setOrientation(Orientation.HORIZONTAL);

			for (int y = 0; y < gridSize; y++) {
				gridPanes[x][y] = new TabPane();
				gridPanes[x][y].setOnDragOver(dragOver);
				gridPanes[x][y].setOnDragDropped(dragDropped);
				hsp.getItems().add(gridPanes[x][y]);
			}
			getItems().add(hsp);
		}
	}

	public void doGridLayout() {
		// Divider i is set to (i+1)/gridSize, giving equal shares: for gridSize 3 the dividers sit
		// at about 0.333 and 0.667.
		double pos = 1d / (gridSize);

		double pos2 = pos;
		for (int x = 0; x < gridSize; x++) {
			setDividerPosition(x, pos2);
			pos2 += pos;
			double p = pos;
			for (int y = 0; y < gridSize; y++) {
				((SplitPane) getItems().get(x)).setDividerPosition(y, p);
				p += pos;
			}
		}
	}

	ChangeListener<Number> sizeChange = new ChangeListener<Number>() {

		@Override
		public void changed(ObservableValue<? extends Number> observable,
				Number oldValue, Number newValue) {

		}
	};

	/**
	 * Accepts a move for any drag that carries string content, which includes the label drags
	 * started in createTab.
	 */
	EventHandler<DragEvent> dragOver = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent t) {
			if (t.getDragboard().hasString()) {
				t.acceptTransferModes(TransferMode.MOVE);
			}
			t.consume();
		}
	};

	EventHandler<DragEvent> dragDropped = new EventHandler<DragEvent>() {

		@SuppressWarnings("unchecked")
		@Override
		public void handle(DragEvent t) {
			// A drop from the metric tree adds the metric to the target pane, or selects its tab
			// if it is already open.
			if (t.getGestureSource() instanceof TreeCell<?>) {
				TreeCell<MetricTreeNode> source = (TreeCell<MetricTreeNode>) t
						.getGestureSource();
				MetricTreeNode obj = source.getItem();
				if (obj instanceof MetricInfo) {
					// Each metric is shown in at most one tab; a repeat drop only selects the
					// existing tab.
					if (metricTabs.containsKey((MetricInfo) obj)) {
						Tab tab = metricTabs.get((MetricInfo) obj);
						tab.getTabPane().getSelectionModel().select(tab);
					} else {
						Tab tab = createTab((MetricInfo) obj);
						if (t.getGestureTarget() instanceof TabPane) {
							TabPane target = (TabPane) t.getGestureTarget();
							target.getTabs().add(tab);
							LineChart<Date, Number> lineChart = new LineChart<Date, Number>(
									new DateAxis(), new NumberAxis());
							fillChartWithInfoHelper(lineChart,
									((MetricInfo) obj).getName());
							tab.setContent(lineChart);
							target.getSelectionModel().select(tab);
						}
					}
				}
			}
			// A dragged tab label moves its tab: it is detached from its current pane before being
			// added to the target pane.
			if (t.getGestureSource() instanceof Label) {
				Tab tab = labelTabMap.get((Label) t.getGestureSource());
				tab.getTabPane().getTabs().remove(tab);
				TabPane target = (TabPane) t.getGestureTarget();
				target.getTabs().add(tab);
				target.getSelectionModel().select(tab);
			}
			t.consume();
		}
	};

	private Tab createTab(MetricInfo node) {
		Label label = new Label(node.getVisibleName());
		Tab tab = new Tab();
		tab.setGraphic(label);
		labelTabMap.put(label, tab);
		label.setOnDragDetected(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				Dragboard db = ((Label) (event.getSource()))
						.startDragAndDrop(TransferMode.COPY_OR_MOVE);
				// The drag image is a snapshot of the node three parents above the label.
				db.setDragView(((Label) event.getSource()).getParent()
						.getParent().getParent().snapshot(null, null));
				ClipboardContent content = new ClipboardContent();
				// The text only needs to be a string for dragOver to accept the drag; the drop
				// handler identifies the tab by the gesture source, not by this content.
				content.putString("TRA");
				db.setContent(content);
			}
		});
		// Removing the mappings on close lets the same metric be dropped or inserted again.
		tab.setOnClosed(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				Tab rmTab = metricTabs.remove(node);
				tabMetrics.remove(rmTab);
			}
		});
		metricTabs.put(node, tab);
		tabMetrics.put(tab, node);
		return tab;
	}

	private HashMap<MetricInfo, Tab> metricTabs = new HashMap<MetricInfo, Tab>();
	private HashMap<Tab, MetricInfo> tabMetrics = new HashMap<Tab, MetricInfo>();

	public void insertMetricChart(int gridRow, int gridColumn, MetricInfo node) {
		if (metricTabs.containsKey(node)) {
			Tab tab = metricTabs.get(node);
			tab.getTabPane().getSelectionModel().select(tab);
		} else {
			Tab tab = createTab(node);
			TabPane tapPane = gridPanes[gridRow][gridColumn];
			tapPane.getTabs().add(tab);
			LineChart<Date, Number> lineChart = new LineChart<Date, Number>(
					new DateAxis(), new NumberAxis());
			fillChartWithInfoHelper(lineChart, node.getName());
			tab.setContent(lineChart);
			tapPane.getSelectionModel().select(tab);
		}
	}

	/**
	 * Positions count row by row: with gridSize 3, position 5 is row 1, column 2.
	 */
	public void insertMetricChart(int gridPosition, MetricInfo node) {
		int column = gridPosition % gridSize;
		int row = gridPosition / gridSize;
		insertMetricChart(row, column, node);
	}

	@SuppressWarnings("unchecked")
	private void refreshChart(MetricInfo node, Tab tab) {
		if (tab.getContent() instanceof LineChart<?, ?>) {
			LineChart<Date, Number> lineChart = (LineChart<Date, Number>) tab
					.getContent();
			fillChartWithInfoHelper(lineChart, node.getName());
		}
	}

	/**
	 * Each open tab re-runs its query, and each starts its own background worker.
	 */
	public void refreshAllCharts() {
		for (MetricInfo node : metricTabs.keySet()) {
			refreshChart(node, metricTabs.get(node));
		}
	}

	public String getMetricNamesAt(int position) {
		int column = position % gridSize;
		int row = position / gridSize;
		// Arguments are passed as (row, column), as in insertMetricChart.
		return getMetricNamesAt(row, column);
	}

	/**
	 * Joins the metric names of the pane's tabs with "|", e.g. "a|b", and returns an empty string
	 * for a pane with no tabs.
	 */
	public String getMetricNamesAt(int gridRow, int gridColumn) {
		TabPane tapPane = gridPanes[gridRow][gridColumn];
		StringBuffer result = new StringBuffer();
		boolean first = true;
		for (Tab tab : tapPane.getTabs()) {
			if (first) {
				first = false;
				result.append(tabMetrics.get(tab).getName());
			} else {
				result.append("|" + tabMetrics.get(tab).getName());
			}
		}

		return result.toString();
	}

	private void fillChartWithInfoHelper(
			final LineChart<Date, Number> lineChart, final String name) {
		// The :ELEMENTS:, :METRIC_NAME: and :TIME: placeholders are replaced as plain text before
		// the query runs.
		final String query = "SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */ elementid ,metric_value, collected_at from SYS.GV$TTSTATS_ELEMENT_METRICS   where ElementId in (:ELEMENTS:) AND  trim(METRIC_NAME) =  ':METRIC_NAME:' AND  COLLECTED_AT  > SYSDATE - :TIME:  ORDER BY ELEMENTID , COLLECTED_AT";
		final String elements = parent.getElementsIdAsStringList();
		// If there are no selected elements in the tree view, no need to
		// send a request, which returns an empty table
		if (elements == null || elements.isEmpty()) {
			lineChart.getData().clear();
			return;
		}

		// Load the samples per element in the background and fill the chart
		// when done
		new JavaFxWorker() {
			// Keyed by element id; insertion order follows the first row for each id, which ORDER
			// BY ELEMENTID makes ascending.
			LinkedHashMap<Integer, XYChart.Series<Date, Number>> allSeries = new LinkedHashMap<Integer, XYChart.Series<Date, Number>>();

			@Override
			public void doInBackground() {

				try (Statement statement = connection.createStatement()) {
					// Single quotes in the name are doubled to fit the SQL literal, e.g. O'x
					// becomes O''x.
					ResultSet rs = statement.executeQuery(query.replace(
							":ELEMENTS:", elements).replace(":TIME:",
									_2_HOURS).replace(":METRIC_NAME:",
									name.replace("'", "''")));
					while (rs.next()) {
						int key = rs.getInt(1);
						double value = rs.getDouble(2);
						Timestamp ts = rs.getTimestamp(3);

						XYChart.Series<Date, Number> series = allSeries.get(key);
						if (series == null) {
							series = new XYChart.Series<Date, Number>();
							series.setName(Integer.toString(key));
							allSeries.put(key, series);
						}

						XYChart.Data<Date, Number> data = new XYChart.Data<Date, Number>(
								ts, value);
						series.getData().add(data);
						// A transparent circle gives each data point a hover target for its
						// tooltip without drawing a visible marker.
						Circle node = new Circle(5);
						node.setFill(Color.TRANSPARENT);

						data.setNode(node);
						StringBuffer builder = new StringBuffer();
						builder.append(TIME).append(" ")
								.append(df.format(data.getXValue()))
								.append("\n").append(VALUE).append(" ")
								.append(format.format(data.getYValue().doubleValue()));
						Tooltip.install(node, new Tooltip(builder.toString()));
					}
				} catch (SQLException e1) {
					Logger.getLogger(SplitGridPane.class.getName()).log(
							Level.WARNING, e1.getMessage(), e1);
				}
			}

			@Override
			public void done() {
				// Replaces the chart's series all at once with those built in the background.
				lineChart.getData().clear();
				lineChart.getData().addAll(allSeries.values());
				allSeries.clear();
				allSeries = null;
			}
		}.execute();
	}

}
