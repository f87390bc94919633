/*
 * Builds a JavaFX pane that plots TimesTen performance history as line charts, one series per
 * element, and lets the user arrange the chart tabs in one, two or three columns. Picking a metric
 * in the metrics menu goes through graphSelection and setupTab, which creates or reuses a tab in
 * the first column and calls fillChartWithInfo. That call records the chart's SQL in chartQuery
 * and runs the query on a JavaFxWorker. Manual refreshes, the data-window menu and the refresh
 * timeline all re-run every recorded query through refreshCharts. The element list comes from the
 * parent TopologyInfoSplitPane on each fill, and dataTime sets how far back each query reads.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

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

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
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
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Duration;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.DateAxis;
import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceConstants;
import oracle.dbtools.raptor.timesten.utils.JavaFxWorker;

/**
 * Holds the toolbar (optionPane) at the top and the column SplitPane in the center; the columns
 * are the three TabPane fields, of which only the first is shown until a multi-column layout is
 * chosen.
 */
public class ComparableGraphPane extends BorderPane {
	/**
	 * Ties one metric to its SQL template, its chart and the CheckMenuItem that toggles it, so a
	 * menu event can be traced back to the chart it controls.
	 */
	private class ChartObject {
		String query; LineChart<Date, Number> chart; CheckMenuItem item;
		
		public ChartObject(String q, LineChart<Date, Number> chart, CheckMenuItem item){			
			this.query=q;this.chart=chart;this.item=item;			
		}
	}
	private HBox optionPane;
	/**
	 * Keyed by chart type; filled once by setupChartMap and read both by getChartObject (lookup by
	 * menu item) and by showTimeInformation (lookup by type).
	 */
	private  HashMap<PerformanceConstants.PerformanceChartTypes,ChartObject> chartMap = new HashMap<>();
	

	/**
	 * Substituted for :TIME: as a number of days subtracted from SYSDATE, so "(1/12)" reads the
	 * last two hours; being static, it is shared by every instance of this pane.
	 */
	private static String dataTime = "(1/12)";
	String DRAGGING_TEXT = "DRAGGING_TEXT";
	private SplitPane splitPane;
	private MenuButton view;
	private MenuButton timeInterval;
	private MenuButton refreshTime;
	private MenuButton graph;
	private Text text = new Text("");
	/**
	 * Bounds of an empty Text; its height is used as both fit width and fit height of the layout
	 * icon shown on the view button.
	 */
	private Bounds bounds = text.getBoundsInLocal();
	private MenuItem oneColumn;
	private MenuItem twoHorizontalColumn;
	private MenuItem threeHorizonalColumn;
	private MenuItem twoVerticalColumn;
	private MenuItem threeVerticalColumn;
	private ContextMenu contextMenu;
	/**
	 * Maps each tab's graphic label back to its tab, so a drop can find the tab from the drag
	 * gesture's source label.
	 */
	private HashMap<Label, Tab> labelTabMap;
	/**
	 * Every chart that has been filled at least once, with its SQL template; refreshCharts walks
	 * this map, and nothing in the shown code removes entries.
	 */
	private HashMap<LineChart<Date, Number>, String> chartQuery;
	private TabPane columnOne;
	private TabPane columnTwo;
	private TabPane columnThree;
	private CheckMenuItem cpuMenu;
	private CheckMenuItem checkpointMenu;
	private CheckMenuItem txtMenu;
	private CheckMenuItem transmissionRateMenu;
	private CheckMenuItem receiveRateMenu;
	private CheckMenuItem permSpaceUsageMenu;
	private CheckMenuItem tempSpaceUsageMenu;	
	private Connection connection;
	private Timeline timeline;
	/**
	 * Holds a tab only while its metric is checked and the tab is open; setupTab and the tab's
	 * close handler remove the entry.
	 */
	private HashMap<CheckMenuItem, Tab> menuTab;
	/**
	 * Refresh period in milliseconds for the timeline, or -1 when refresh is manual.
	 */
	private int poolingInterval;
	private TopologyInfoSplitPane parent;	
	private LineChart<Date, Number> cpuChart;
	private LineChart<Date, Number> txtLogChart;
	private LineChart<Date, Number> checkpointChart;
	private LineChart<Date, Number> receptionRate;
	private LineChart<Date, Number> transmissionRate;
	private LineChart<Date, Number> permSpaceUsageChart;
	private LineChart<Date, Number> tempSpaceUsageChart;
	private MenuItem fifteen;
	private MenuItem thirtyMin;
	private MenuItem oneHour;
	private MenuItem twoHour;
	private MenuItem thirtySeconds;
	private MenuItem oneMinute;
	private MenuItem fiveMinute;
	private MenuItem manual;
	private Button refresh;
	private final String TIME = Messages.getString("TimestenGrid.time");
	private final String VALUE = Messages.getString("TimestenGrid.value");
	private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
			DateFormat.MEDIUM, Locale.getDefault());
	private DecimalFormat format = new DecimalFormat("###,###.00");
	
	/**
	 * Creates the layout menu with one item per column arrangement, all routed to itemSelection,
	 * and starts with the one-column label and icon.
	 */
	private void setupButton(){
		view = new MenuButton();
		ImageView view1 = new ImageView(new Image(ComparableGraphPane.class.getResourceAsStream("oneColumn.png")));
		ImageView view2 = new ImageView(new Image(ComparableGraphPane.class.getResourceAsStream("twoColumnsHorizontal.png")));
		ImageView view3 = new ImageView(new Image(ComparableGraphPane.class.getResourceAsStream("threeColumnsHorizontal.png")));
		ImageView view4 = new ImageView(new Image(ComparableGraphPane.class.getResourceAsStream("twoColumnsVertical.png")));
		ImageView view5 = new ImageView(new Image(ComparableGraphPane.class.getResourceAsStream("threeColumnsVertical.png")));
		oneColumn = new MenuItem(Messages.getString("TimestenGrid.oneColumn"), view1);
		twoHorizontalColumn = new MenuItem(Messages
				.getString("TimestenGrid.twoHorizontalColumn"), view2);
		threeHorizonalColumn = new MenuItem(Messages
				.getString("TimestenGrid.threeHorizonalColumn"), view3);
		twoVerticalColumn = new MenuItem(Messages
				.getString("TimestenGrid.twoVerticalColumn"), view4);
		threeVerticalColumn = new MenuItem(Messages
				.getString("TimestenGrid.threeVerticalColumn"), view5);
		
		oneColumn.setOnAction(itemSelection);
		twoHorizontalColumn.setOnAction(itemSelection);
		threeHorizonalColumn.setOnAction(itemSelection);
		twoVerticalColumn.setOnAction(itemSelection);
		threeVerticalColumn.setOnAction(itemSelection);
		view.getItems().addAll(oneColumn, twoHorizontalColumn,
				threeHorizonalColumn, twoVerticalColumn, threeVerticalColumn);
		view.setPrefWidth(200);
		// A new ImageView is made from the same Image because an ImageView node can appear in only
		// one place in the scene graph, and the menu item already shows view1.
		ImageView view6 = new ImageView(view1.getImage());
		this.view.setText(oneColumn.getText());
		view6.setFitWidth(bounds.getHeight());
		view6.setFitHeight(bounds.getHeight());
		view.setGraphic(view6);		
	
	}
	/**
	 * Creates one check item per metric; all share graphSelection, which tells them apart by
	 * identity through getChartObject.
	 */
	public void setupGraphOptions(){
		graph = new MenuButton(Messages.getString("TimestenGrid.metrics"));
		cpuMenu = new CheckMenuItem(Messages.getString("TimestenGrid.cpu"));
		checkpointMenu = new CheckMenuItem(Messages.getString("TimestenGrid.checkpointLog"));
		txtMenu = new CheckMenuItem(Messages.getString("TimestenGrid.transactionLog"));
		transmissionRateMenu = new CheckMenuItem(Messages.getString("TimestenGrid.networkTransmissionRate"));
		receiveRateMenu = new CheckMenuItem(Messages.getString("TimestenGrid.networkRecepcionRate"));
		permSpaceUsageMenu = new CheckMenuItem(Messages.getString("TimestenGrid.permSpaceUsage"));
		tempSpaceUsageMenu = new CheckMenuItem(Messages.getString("TimestenGrid.tempSpaceUsage"));				
		graph.getItems().addAll(cpuMenu,checkpointMenu,txtMenu,transmissionRateMenu,receiveRateMenu,permSpaceUsageMenu,tempSpaceUsageMenu);
		for(MenuItem item: graph.getItems()) 
			item.setOnAction(graphSelection);
	}
	/**
	 * Creates one symbol-less chart per metric and registers it with its query and menu item; must
	 * run after setupGraphOptions, since each ChartObject captures the menu item fields and would
	 * otherwise hold null.
	 */
	public void setupChartMap(){		
		cpuChart = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 txtLogChart = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 checkpointChart = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 receptionRate = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 transmissionRate = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 permSpaceUsageChart = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		 tempSpaceUsageChart = new LineChart<Date, Number>(new DateAxis(), new NumberAxis());
		
		cpuChart.setCreateSymbols(false);
		txtLogChart.setCreateSymbols(false);
		checkpointChart.setCreateSymbols(false);
		receptionRate.setCreateSymbols(false);
		transmissionRate.setCreateSymbols(false);
		permSpaceUsageChart.setCreateSymbols(false);
		tempSpaceUsageChart.setCreateSymbols(false);
		
		// :ELEMENTS: and :TIME: are placeholders replaced by plain text in
		// fillChartWithInfoHelper; each query returns element id, value and timestamp in that
		// column order, which the reader depends on.
		chartMap.put(PerformanceConstants.PerformanceChartTypes.CPU_CHART,new ChartObject(
				"SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */  "
				+ "ELEMENTID, CPU_UTIL, COLLECTED_AT from SYS.GV$TTSTATS_CPU_HIST "
				+ "where ELEMENTID IN (:ELEMENTS:) and collected_at >SYSDATE - :TIME:   ORDER BY ELEMENTID , COLLECTED_AT ;",
				cpuChart,this.cpuMenu));
		chartMap.put(PerformanceConstants.PerformanceChartTypes.TRANSACCION_LOG_CHART,new ChartObject(
				"select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ "
				+ "ELEMENTID, percent_used,  COLLECTED_AT from "
				+ "SYS.GV$TTSTATS_DISK_HIST where COLLECTED_AT > SYSDATE - :TIME: AND "
				+ "TT_FILE_TYPE in (2,3) and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ",
				txtLogChart,this.txtMenu));
		chartMap.put(PerformanceConstants.PerformanceChartTypes.CHECK_POINT_CHART,new ChartObject(
				"select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ "
				+ "ELEMENTID, percent_used,  COLLECTED_AT from "
				+ "SYS.GV$TTSTATS_DISK_HIST where COLLECTED_AT > SYSDATE - :TIME: AND "
				+ "TT_FILE_TYPE in (1,3)"
				+ "and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ",
				checkpointChart,this.checkpointMenu));		
		chartMap.put(PerformanceConstants.PerformanceChartTypes.RECEPTION_RATE_CHART,new ChartObject(
				"select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ ELEMENTID ,"
				+ " RX_MB_RATE,  COLLECTED_AT from sys.GV$TTSTATS_NETWORK_HIST  where "
				+ "COLLECTED_AT  > SYSDATE - :TIME:  and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ",
				receptionRate,this.receiveRateMenu));		
		chartMap.put(PerformanceConstants.PerformanceChartTypes.TRANSMISSION_RATE_CHART,new ChartObject(
				"select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ ELEMENTID , TX_MB_RATE, "
				+ "COLLECTED_AT from sys.GV$TTSTATS_NETWORK_HIST  where COLLECTED_AT  > SYSDATE - :TIME:  and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ",
				transmissionRate,this.transmissionRateMenu));		
		// Joins the in-use and allocated rows for the same element and time to get a percentage,
		// for example 300 in use of 1200 allocated gives 25.
		chartMap.put(PerformanceConstants.PerformanceChartTypes.PERM_SPACE_USAGE_CHART,new ChartObject(
				"SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */ V1.EID ELEMENTID, (V1.INUSE * 100/V1.ALLOCATED) PERM_PERCENT, V1.TIME_STATION COLLECTED_AT "
				+ " FROM (SELECT N.ELEMENTID EID, N.INT_VALUE INUSE, D.INT_VALUE ALLOCATED, N.COLLECTED_AT TIME_STATION "
				+ "FROM GV$TTSTATS_GENERIC_HIST N, GV$TTSTATS_GENERIC_HIST D "
				+ " WHERE N.NAME1 = 'perm' AND N.NAME2 = 'in use' and N.NAME3 = 'size' AND "
				+ "D.NAME1 = 'perm' AND D.name2 = 'allocated' AND D.name3 = 'size' AND N.COLLECTED_AT = "
				+ "D.COLLECTED_AT AND N.ELEMENTID = D.ELEMENTID) V1 WHERE V1.TIME_STATION  > SYSDATE - :TIME: AND V1.EID IN (:ELEMENTS:) "
				+ "ORDER BY  ELEMENTID, COLLECTED_AT;",
				permSpaceUsageChart,this.permSpaceUsageMenu));		
		chartMap.put(PerformanceConstants.PerformanceChartTypes.TEMP_SPACE_USAGE_CHART,new ChartObject(
				"SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */ V1.EID ELEMENTID, (V1.INUSE * 100/V1.ALLOCATED) TEMP_PERCENT, V1.TIME_STATION COLLECTED_AT "
				+ " FROM (SELECT N.ELEMENTID EID, N.INT_VALUE INUSE, D.INT_VALUE ALLOCATED, N.COLLECTED_AT TIME_STATION "
				+ "FROM GV$TTSTATS_GENERIC_HIST N, GV$TTSTATS_GENERIC_HIST D "
				+ " WHERE N.NAME1 = 'temp' AND N.NAME2 = 'in use' and N.NAME3 = 'size' AND "
				+ "D.NAME1 = 'temp' AND D.name2 = 'allocated' AND D.name3 = 'size' AND N.COLLECTED_AT = "
				+ "D.COLLECTED_AT AND N.ELEMENTID = D.ELEMENTID) V1 WHERE V1.TIME_STATION  > SYSDATE - :TIME: AND V1.EID IN (:ELEMENTS:) "
				+ "ORDER BY  ELEMENTID, COLLECTED_AT;",
				tempSpaceUsageChart,this.tempSpaceUsageMenu));
	}
	/**
	 * Builds the data-window menu (starting at two hours, matching the initial dataTime) and the
	 * refresh menu (starting at manual, matching no timeline), plus the immediate refresh button.
	 */
	private void setupTimeButton(){
		timeInterval = new MenuButton();
		fifteen = new MenuItem(Messages.getString("TimestenGrid.fifteenMin"));
		thirtyMin = new MenuItem(Messages.getString("TimestenGrid.thirtyMin"));
		oneHour = new MenuItem(Messages.getString("TimestenGrid.sixtyMin"));
		twoHour = new MenuItem(Messages.getString("TimestenGrid.twoHours"));
		this.timeInterval.setText(twoHour.getText());
		timeInterval.getItems().addAll(fifteen, thirtyMin, oneHour, twoHour);
		for (MenuItem item : timeInterval.getItems()) {
			item.setOnAction(timeIntervalSelection);
		}
		refreshTime = new MenuButton();
		manual = new MenuItem(Messages.getString("TimestenGrid.manual"));
		thirtySeconds = new MenuItem(Messages.getString("TimestenGrid.thirtySec"));
		oneMinute = new MenuItem(Messages.getString("TimestenGrid.oneMin"));
		fiveMinute = new MenuItem(Messages.getString("TimestenGrid.fiveMin"));
		// Every item gets the handler; manual stops the timeline, the others start or retarget it.
		refreshTime.getItems().addAll(manual, thirtySeconds, oneMinute,fiveMinute);
		for (MenuItem item : refreshTime.getItems()) {
			item.setOnAction(refreshIntervalSelection);
		}
		refreshTime.setText(manual.getText());
		refresh = new Button(Messages.getString("TimestenGrid.refresh"));
		refresh.setOnMouseClicked(refreshClick);
	}
	/**
	 * Converts the chosen refresh item to milliseconds and (re)schedules the timeline; for example
	 * thirty seconds gives 30*1000 = 30000 ms between refreshCharts calls.
	 */
	private EventHandler<ActionEvent> refreshIntervalSelection = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent event) {
			MenuItem item = (MenuItem) event.getSource();
			refreshTime.setText(item.getText());			
			if (event.getSource() == thirtySeconds) {
				poolingInterval=30*1000;				
			} else if (event.getSource() == oneMinute) {				
				poolingInterval=60*1000;
			} else if (event.getSource() == fiveMinute) {												
				poolingInterval=5*60*1000;
			}else if (event.getSource() == manual){
				poolingInterval=-1;
				if(timeline!=null)
					timeline.stop();
				return;
			}
			// The timeline is created once and reused; stopping it and clearing its keyframes
			// before adding the new one keeps exactly one keyframe, so an interval change does not
			// leave the old schedule running.
			if(timeline==null){
				timeline = new Timeline();
				timeline.setCycleCount(Timeline.INDEFINITE);
			}else{
				timeline.stop();
				timeline.getKeyFrames().clear();
			}
			// With an indefinite cycle count, this single keyframe fires refreshCharts once per
			// cycle, that is, every poolingInterval milliseconds.
			KeyFrame key = new KeyFrame(new Duration(poolingInterval),new EventHandler<ActionEvent>()
	         {
	             public void handle(ActionEvent event)
	             {
	            	 refreshCharts();	            	
	             }
	         });
			timeline.getKeyFrames().add(key);
			timeline.play();
		}
	};
	/**
	 * Sets the shared data window and re-queries at once; for example fifteen minutes gives
	 * "(1/96)", one ninety-sixth of a day.
	 */
	private EventHandler<ActionEvent> timeIntervalSelection =new EventHandler<ActionEvent>() {			
		public void handle(ActionEvent event) {
				MenuItem item = (MenuItem) event.getSource();
				timeInterval.setText(item.getText());
				if (event.getSource() == fifteen) {
					dataTime="(1/96)";					
				} else if (event.getSource() == thirtyMin) {				
					dataTime="(1/48)";	
				} else if (event.getSource() == oneHour) {												
					dataTime="(1/24)";
				}else if(event.getSource() == twoHour){
					dataTime="(1/12)";					
				}
				refreshCharts();
			}
		};
		private EventHandler<MouseEvent> refreshClick = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {				
				refreshCharts();							
			}
		};	
		/**
		 * Toggles the chart matching the clicked check item; the item's selected state has already
		 * changed when this runs, and setupTab reads it.
		 */
		private  EventHandler<ActionEvent> graphSelection =new EventHandler<ActionEvent>() {			
			public void handle(ActionEvent event) {
				ChartObject chartObj = getChartObject((CheckMenuItem) event.getSource());				
				setupTab(chartObj.item, chartObj.chart,chartObj.query);				
			}
		};
		/**
		 * Shows or hides one metric's tab according to the check item: unchecked removes the tab
		 * from whichever column holds it; checked reuses the open tab or adds a new one to the
		 * first column, then queries and sets the chart as its content.
		 */
		private void setupTab(CheckMenuItem menu,LineChart<Date, Number> chart,String query){			
			if (!menu.isSelected()) {
				Tab tab = menuTab.get(menu);
				if (tab != null) {					
					tab.getTabPane().getTabs().remove(tab);
					menuTab.remove(menu);
				}
			} else {
				Tab tab = menuTab.get(menu);
				// New tabs always go to the first column, whatever layout is active; the user can
				// drag them elsewhere afterward.
				if (tab == null) {
					tab = createTab(menu.getText());
					menuTab.put(menu, tab);
					columnOne.getTabs().add(tab);
				}
				fillChartWithInfo(chart,query);
				tab.setContent(chart);
				// Closing the tab unchecks the metric and forgets the tab, so the next check
				// creates a fresh tab.
				tab.setOnClosed(new EventHandler<Event>() {
					@Override
					public void handle(Event event) {
						menu.setSelected(false);
						menuTab.remove(menu);
					}
				});
			}
		}
	
	/**
	 * Copies the chosen layout's label and icon onto the view button, then rebuilds the columns; a
	 * VERTICAL split pane stacks the columns top to bottom, HORIZONTAL places them side by side.
	 */
	private EventHandler<ActionEvent> itemSelection = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent event) {
			MenuItem item = (MenuItem) event.getSource();
			String text = item.getText();			
			view.setText(text);
			ImageView view = (ImageView) item.getGraphic();
			ImageView view2 = new ImageView(view.getImage());
			view2.setFitWidth(bounds.getHeight());
			view2.setFitHeight(bounds.getHeight());
			ComparableGraphPane.this.view.setGraphic(view2);
			if (item == oneColumn) {
				doOneColumn();				
			} else if (item == twoHorizontalColumn) {
				doTwoColumns();
				splitPane.setOrientation(Orientation.VERTICAL);
				
			} else if (item == threeHorizonalColumn) {
				doThreeColumns();
				splitPane.setOrientation(Orientation.VERTICAL);
			} else if (item == twoVerticalColumn) {
				doTwoColumns();
				splitPane.setOrientation(Orientation.HORIZONTAL);
			} else if (item == threeVerticalColumn) {
				doThreeColumns();
				splitPane.setOrientation(Orientation.HORIZONTAL);
			}
		}
	};
	/**
	 * Before dropping columns two and three from the split pane, their tabs are moved into the
	 * first column so no chart disappears; with one column already shown there is nothing to move.
	 */
	private void doOneColumn() { 		
		if(splitPane.getItems().size()>1){
			moveToFirstColumn(columnTwo);
			moveToFirstColumn(columnThree);
		}
		splitPane.getItems().remove(columnTwo);
		splitPane.getItems().remove(columnThree);
		
	}

	/**
	 * When coming from three columns, the third column's tabs are moved to the first before the
	 * split pane is rebuilt with columns one and two.
	 */
	private void doTwoColumns() {		
		if(splitPane.getItems().size()>2)
			moveToFirstColumn(columnThree);
		splitPane.getItems().clear();
		splitPane.getItems().add(columnOne);
		splitPane.getItems().add(columnTwo);
		splitPane.setDividerPositions(0.5);
	}

	/**
	 * Rebuilds the split pane with all three columns; tabs stay where they were, so switching from
	 * two to three columns moves nothing.
	 */
	private void doThreeColumns() {
		splitPane.getItems().clear();
		splitPane.getItems().add(columnOne);
		splitPane.getItems().add(columnTwo);
		splitPane.getItems().add(columnThree);
		splitPane.setDividerPositions(0.3333333333333333, 0.3333333333333333);
	}
	/**
	 * Appends every tab of the given column to the first column, then empties the source column.
	 */
	public void moveToFirstColumn(TabPane column){
		columnOne.getTabs().addAll(column.getTabs());
		column.getTabs().clear();		
	}
	private void setupMenus() {
	}

	/**
	 * Builds the menus and charts first, then the three columns with their drag handlers, then the
	 * toolbar, whose growing empty region pushes the layout button to the right edge.
	 */
	public ComparableGraphPane(TopologyInfoSplitPane parent, Connection connection) {
		this.parent = parent;
		this.connection = connection;
		this.menuTab = new HashMap<>();	
		this.chartQuery = new HashMap<>();
		labelTabMap = new HashMap<>();
		splitPane = new SplitPane();
		setupMenus();
		setupButton();
		setupGraphOptions();
		setupTimeButton();		
		setupChartMap();
		optionPane = new HBox(5);
		optionPane.setAlignment(Pos.BASELINE_LEFT);	
		Region region2 = new Region();
        HBox.setHgrow(region2, Priority.ALWAYS);
        columnOne = new TabPane();
        columnTwo = new TabPane();
        columnThree = new TabPane();
        columnOne.setContextMenu(this.contextMenu);
        // All three columns accept drops, so a tab can be dragged between any two of them.
        columnOne.setOnDragDropped(dragDropped);
        columnTwo.setOnDragDropped(dragDropped);
        columnThree.setOnDragDropped(dragDropped);
        columnOne.setOnDragOver(dragOver);
        columnTwo.setOnDragOver(dragOver);
        columnThree.setOnDragOver(dragOver);
		optionPane.getChildren().add(graph);
		optionPane.getChildren().add(new Label(Messages.getString("TimestenGrid.dataFrom")));
		optionPane.getChildren().add(this.timeInterval);
		optionPane.getChildren().add(new Label(Messages.getString("TimestenGrid.refreshInterval")));
		optionPane.getChildren().add(this.refreshTime);
		optionPane.getChildren().add(this.refresh);	
		optionPane.getChildren().add(region2);
		optionPane.getChildren().add(this.view);
		optionPane.setPadding(new Insets(5));	
		// Only the first column is shown at start, matching the one-column label set in
		// setupButton.
		splitPane.getItems().add(columnOne);
		this.setTop(optionPane);
		this.setCenter(splitPane);
	}

	/**
	 * Puts the title in a Label used as the tab graphic, so the label can start a drag, and
	 * records it in labelTabMap for the drop handler.
	 */
	private Tab createTab(String title) {		
		Label label = new Label(title);
		Tab tab = new Tab();
		tab.setGraphic(label);
		labelTabMap.put(label, tab);
		label.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				Dragboard dragboard = ((Label) event.getSource())
						.startDragAndDrop(TransferMode.COPY_OR_MOVE);
				// The drag image is a snapshot of the node three levels up the label's parent
				// chain.
				dragboard
						.setDragView(((Label) event.getSource()).getParent().getParent().getParent().snapshot(null, null));
				ClipboardContent content = new ClipboardContent();
				// The string content is what makes dragOver accept the gesture; the drop handler
				// ignores the value and uses the gesture source instead.
				content.putString("TRA");
				dragboard.setContent(content);				
			}
		});
		return tab;
	}
	
	/**
	 * Accepts a move for any drag whose dragboard carries a string, which includes the tab-label
	 * drags started in createTab.
	 */
	EventHandler<DragEvent> dragOver = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {	      
			if (event.getDragboard().hasString()) {
				event.acceptTransferModes(TransferMode.MOVE);
			}
			event.consume();
		}
	};
	/**
	 * Moves the dragged tab into the TabPane it was dropped on; only drags whose source is a Label
	 * are handled, and the target is cast to TabPane because only the columns register this
	 * handler.
	 */
	EventHandler<DragEvent> dragDropped = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getGestureSource() instanceof Label) {
				Label origin = (Label) event.getGestureSource();
				Tab tab = labelTabMap.get(origin);	
				// The tab is removed from all three columns because the handler does not track
				// which column it came from; removal from a column that lacks it changes nothing.
				columnOne.getTabs().remove(tab);
				columnTwo.getTabs().remove(tab);
				columnThree.getTabs().remove(tab);
				((TabPane) event.getGestureTarget()).getTabs().add(tab);
				}		
			event.consume();
		}
	};
	
	/**
	 * Re-queries each chart ever filled, skipping any whose isManaged flag is false.
	 */
	public void refreshCharts(){		
		for(LineChart<Date, Number> chart:chartQuery.keySet()){			
			if(chart.isManaged())
				fillChartWithInfoHelper(chart,chartQuery.get(chart));	
		}		
	}
	/**
	 * Records the query so later refreshes can repeat it, then runs it.
	 */
	private void fillChartWithInfo(LineChart<Date, Number> chart,String query){
		this.chartQuery.put(chart,query);
		fillChartWithInfoHelper(chart,query);		
	}
	/**
	 * Reads the current element list from the parent on every call, so refreshes follow changes in
	 * the selected elements.
	 */
	private void fillChartWithInfoHelper(final LineChart<Date, Number> chart,final String query){
		String elementList = parent.getElementsIdAsStringList();
		// With no elements there is nothing to query, so the chart is emptied and no worker is
		// started.
		if(elementList==null || elementList.isEmpty()){
			chart.getData().clear();
			return;
		}
		
		new JavaFxWorker() {
			// Insertion-ordered map from element id to series; because rows arrive ordered by
			// element then time, each series gets its points in time order and series appear by
			// ascending element id.
			LinkedHashMap<Integer, XYChart.Series<Date, Number>> allSeries = new LinkedHashMap<>();

			public void doInBackground() {
				
				try (Statement stmt = connection.createStatement();) {
							
					// Both placeholders are replaced textually; with elements "1,2" and the
					// default window, the filter becomes ELEMENTID IN (1,2) and COLLECTED_AT >
					// SYSDATE - (1/12).
					String sql = query.replace(":ELEMENTS:", elementList).replace(":TIME:", dataTime);
					ResultSet rs = stmt.executeQuery(sql);										
					while (rs.next()) {
						int element = rs.getInt(1);
						double value = rs.getDouble(2);
						Timestamp time = rs.getTimestamp(3);
						// one series per element
						XYChart.Series<Date, Number> serie = allSeries
								.get(element);
						if (serie == null) {
							serie = new XYChart.Series<>();
							serie.setName(Integer.toString(element));
							allSeries.put(element, serie);
						}
						XYChart.Data<Date, Number> data = new XYChart.Data<>(
								time, value);
						serie.getData().add(data);
						// invisible node that carries the tooltip
						Circle circle = new Circle(5);
						circle.setFill(Color.TRANSPARENT);
						data.setNode(circle);
						Tooltip.install(circle, new Tooltip(TIME + " "
								+ df.format(data.getXValue()) + "\n" + VALUE
								+ " "
								+ format.format(data.getYValue().doubleValue())));
					}								
				} catch (SQLException e) {
					// the chart shows whatever was read before the failure
				}
				
			}

			// Swaps the chart's data for the series built in the background, replacing rather than
			// appending, so a refresh does not duplicate lines.
			public void done() {
				chart.getData().clear();
				chart.getData().addAll(allSeries.values());
				allSeries.clear();
				allSeries = null;
			}
		}.execute();

	}
	
	/**
	 * Finds the ChartObject whose menu item is this exact instance, or null when none matches.
	 */
	private ChartObject getChartObject(MenuItem item){
		for(ChartObject chart:chartMap.values()){
			if(chart.item==item)
				return chart;
		}
		return null;
	}
	/**
	 * Lets other code open a metric by type: it checks the matching menu item and calls setupTab
	 * directly, so the tab is created and filled; unknown types are ignored.
	 */
	public void showTimeInformation(PerformanceConstants.PerformanceChartTypes type){
		if(chartMap.containsKey(type)){
			ChartObject obj = chartMap.get(type);
			obj.item.setSelected(true);
			setupTab(obj.item, obj.chart, obj.query);
		}
	}
}
