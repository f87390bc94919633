/*
 * Builds a dashboard that lays out gauge, pie, bar and number tiles on an eight-column, six-row
 * grid inside a scroll pane, under a header with refresh controls. Each refresh goes through
 * refreshAllPane. Its background step reads every figure from the SummaryDataProvider, and its
 * done step then pushes those figures into the tiles. The header's combo box sets poolingInterval
 * and calls setupRefresh, which starts, restarts or stops one shared Timeline that calls
 * refreshAllPane on every cycle. The refresh image calls it on demand, and the constructor calls
 * it once at the end.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.util.HashMap;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Duration;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.dbtools.raptor.timesten.performancemonitor.data.SummaryDataProvider;
import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.dbtools.raptor.timesten.utils.JavaFxWorker;

/**
 * This class represents the main panel for the grid view summary.
 *
 */
public class GridSummaryPane extends BorderPane {
  /**
   * Bold, one point below the default font size; with a 13-point default this gives 12.
   * SummaryPane uses it for its row labels.
   */
  public final static Font TITLE_FONT = Font.font(null, FontWeight.BOLD, Font.getDefault().getSize()-1);
  private SummaryDataProvider data;
  private GridPane centalpane;
  private GaugeChart cpuChart;
  private GaugeChart tempSpaceChart;
  private GaugeChart permSpaceChart;
  private PerformancePieChart txtlog;
  private PerformancePieChart chpk;
  private Background tilesBG;
  private InformationTile clientServerConnection;
  private InformationTile directConnection;
  private InformationTile selectRate;
  private InformationTile updateRate;
  private InformationTile insertRate;
  private InformationTile deleteRate;
  /**
   * Eight columns at 12.5 percent each fill exactly 100 percent of the grid width, so changing the
   * column count means changing this value to match.
   */
  private static final double WIDTH_PERCENTAGE = 12.5;
  private static final Color TILES_BACKGROUND_COLOR = Color.LIGHTGREY;
  /**
   * RowConstraints built with this height gives each row a fixed 125 pixels. Six rows plus five
   * 10-pixel gaps make the grid 800 pixels tall, and the vertical scrollbar appears when the
   * viewport is shorter than that.
   */
  private final int ROW_HEIGHT = 125;
  private PerformanceBarChart networkChart;
  private TopSQLTile topSQL;
  private SummaryPane summary;
  /**
   * Created by setupRefresh the first time a non-zero interval is chosen, then reused; it stays
   * null while refresh is manual only.
   */
  private Timeline timeline;
  /**
   * Refresh period in milliseconds. Zero means manual only, and since zero is the start value, no
   * timer runs until the combo box picks another entry.
   */
  private int poolingInterval = 0;


  /**
   * Instantiates a new summary pane for the grid view.
   *
   * @param data the data
   */
  public GridSummaryPane(JFXPerformanceMonitorPane pane, SummaryDataProvider data) {
    this.data = data;
    getStyleClass().add("background"); //$NON-NLS-1$
    setPrefWidth(Double.MAX_VALUE);
    setPrefHeight(Double.MAX_VALUE);
    setMaxWidth(Double.MAX_VALUE);
    setMaxHeight(Double.MAX_VALUE);
    // One Background instance is shared by every tile that calls setBackground(tilesBG).
    tilesBG = new Background(new BackgroundFill[] { new BackgroundFill(TILES_BACKGROUND_COLOR, null, null) });
    setTop(new InformationPane());
    ScrollPane scrollPane = new ScrollPane();
    scrollPane.getStyleClass().add("scrollpane"); //$NON-NLS-1$
    centalpane = new GridPane();
    centalpane.setHgap(10);
    centalpane.setVgap(10);
    ColumnConstraints col0 = new ColumnConstraints();
    col0.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col1 = new ColumnConstraints();
    col1.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col2 = new ColumnConstraints();
    col2.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col3 = new ColumnConstraints();
    col3.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col4 = new ColumnConstraints();
    col4.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col5 = new ColumnConstraints();
    col5.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col6 = new ColumnConstraints();
    col6.setPercentWidth(WIDTH_PERCENTAGE);
    ColumnConstraints col7 = new ColumnConstraints();
    col7.setPercentWidth(WIDTH_PERCENTAGE);
    centalpane.getColumnConstraints().addAll(col0, col1, col2, col3, col4, col5, col6, col7);
    RowConstraints row0 = new RowConstraints(ROW_HEIGHT);
    RowConstraints row1 = new RowConstraints(ROW_HEIGHT);
    RowConstraints row2 = new RowConstraints(ROW_HEIGHT);
    RowConstraints row3 = new RowConstraints(ROW_HEIGHT);
    RowConstraints row4 = new RowConstraints(ROW_HEIGHT);
    RowConstraints row5 = new RowConstraints(ROW_HEIGHT);
    centalpane.getRowConstraints().addAll(row0, row1, row2, row3, row4, row5);
    centalpane.getStyleClass().add("scrollpane"); //$NON-NLS-1$
    cpuChart = new GaugeChart(true, Messages.getString("TimestenGrid.cpuUsage")); //$NON-NLS-1$    
    cpuChart.setBackgroungColor(Color.LIGHTGRAY);  
    tempSpaceChart = new GaugeChart(true, Messages.getString("TimestenGrid.tempSpaceUsage")); //$NON-NLS-1$    
    tempSpaceChart.setBackgroungColor(Color.LIGHTGRAY);
    permSpaceChart = new GaugeChart(true, Messages.getString("TimestenGrid.permSpaceUsage")); //$NON-NLS-1$   
    permSpaceChart.setBackgroungColor(Color.LIGHTGRAY);  
    networkChart = new PerformanceBarChart(
        Messages.getString("TimestenGrid.transmission"), //$NON-NLS-1$
        Messages.getString("TimestenGrid.mbs")); //$NON-NLS-1$
    networkChart.setBackground(tilesBG);    
    clientServerConnection = new InformationTile(
        Messages.getString("TimesTenGrid.clientServer"),  //$NON-NLS-1$
        Messages.getString("TimestenGrid.connectionCount"), true); //$NON-NLS-1$    
    directConnection = new InformationTile(
        Messages.getString("TimesTenGrid.direct"),  //$NON-NLS-1$
        Messages.getString("TimestenGrid.connectionCount"), true); //$NON-NLS-1$
    summary = new SummaryPane();
    chpk = new PerformancePieChart(
        Messages.getString("TimestenGrid.checkpointFileUsage"));  //$NON-NLS-1$
    txtlog = new PerformancePieChart(
        Messages.getString("TimestenGrid.transactionLogFileUsage"));  //$NON-NLS-1$
    clientServerConnection.setBackground(tilesBG);
    directConnection.setBackground(tilesBG);
    chpk.setBackground(tilesBG);
    txtlog.setBackground(tilesBG);
    topSQL = new TopSQLTile(Messages.getString("TimestenGrid.topSQLTitle"), //$NON-NLS-1$
        data.getConnection());
    topSQL.setBackground(tilesBG);
    selectRate = new InformationTile(Messages.getString("TimestenGrid.selectRatePerSecond"), ""); //$NON-NLS-1$ //$NON-NLS-2$
    selectRate.setBackground(tilesBG);
    updateRate = new InformationTile(Messages.getString("TimestenGrid.updateRatePerSecond"), ""); //$NON-NLS-1$ //$NON-NLS-2$
    updateRate.setBackground(tilesBG);
    insertRate = new InformationTile(Messages.getString("TimestenGrid.insertRatePerSecond"), ""); //$NON-NLS-1$ //$NON-NLS-2$
    insertRate.setBackground(tilesBG);
    deleteRate = new InformationTile(Messages.getString("TimestenGrid.deleteRatePerSecond"), ""); //$NON-NLS-1$ //$NON-NLS-2$
    deleteRate.setBackground(tilesBG);

    // Arguments are node, column, row, column span, row span. Columns 0-1 hold the summary (rows
    // 0-1), the network chart (rows 2-3) and the four rate tiles (rows 4-5). Columns 2-3 hold the
    // CPU gauge, then both connection tiles side by side in row 2 and the top SQL tile in row 3.
    // Columns 4-5 and 6-7 hold the perm and temp gauges above the chpk and txtlog pies.
    centalpane.add(summary, 0, 0, 2, 2);
    centalpane.add(networkChart, 0, 2, 2, 2);
    centalpane.add(permSpaceChart, 4, 0, 2, 2);
    centalpane.add(tempSpaceChart, 6, 0, 2, 2);
    centalpane.add(cpuChart, 2, 0, 2, 2);
    centalpane.add(clientServerConnection, 2, 2, 1, 1);
    centalpane.add(directConnection, 3, 2, 1, 1);
    centalpane.add(chpk, 4, 2, 2, 2);
    centalpane.add(txtlog, 6, 2, 2, 2);
    centalpane.add(topSQL, 2, 3, 2, 1);
    centalpane.add(selectRate, 0, 4, 1, 1);
    centalpane.add(updateRate, 1, 4, 1, 1);
    centalpane.add(insertRate, 0, 5, 1, 1);
    centalpane.add(deleteRate, 1, 5, 1, 1);
    scrollPane.setContent(centalpane);
    scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    // Keeps the grid's preferred width equal to the visible viewport width, so the percentage
    // columns are sized against what the user can see rather than the grid's own preferred width.
    scrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
        @Override
        public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) {
            centalpane.setPrefWidth(newValue.getWidth());
        }
    });
    scrollPane.autosize();
    setCenter(scrollPane);
    setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
    // The first load is asynchronous, so tiles stay blank until its done step runs.
    // InformationTile draws nothing while it has no data.
    refreshAllPane();
  }
  
  /**
   * Brings the timer in line with poolingInterval. Zero stops any running timeline but keeps it
   * for reuse. Any other value stops the timeline if it exists, replaces its single key frame with
   * one at that many milliseconds, and plays it again from the start. For example, 60000 with
   * INDEFINITE cycles calls refreshAllPane once a minute.
   */
  private void setupRefresh() {
    if (poolingInterval == 0) {
      if (timeline != null) {
        timeline.stop();
      }
    } else {
      if (timeline == null) {
        timeline = new Timeline();
        timeline.setCycleCount(Timeline.INDEFINITE);
      } else {
        timeline.stop();
      }
      // The handler fires when the frame's time is reached, so the first timed refresh comes one
      // full interval after play, not at once.
      KeyFrame frame = new KeyFrame(Duration.millis(poolingInterval), new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          refreshAllPane();
        }
      }, new KeyValue[0]);
      timeline.getKeyFrames().setAll(frame);
      timeline.play();
    }
  }
  
  /**
   * Header strip with the bold title on the left and, pushed to the right, the refresh label, the
   * interval combo box and a clickable refresh image.
   */
  private class InformationPane extends HBox {
    public InformationPane() {
      GridPane gridPane = new GridPane();
      gridPane.setHgap(10);
      gridPane.setVgap(10);
      gridPane.setPadding(new Insets(0, 10, 0, 10));
      Text t = new Text(Messages.getString("TimestenGrid.PerformanceOverview")); //$NON-NLS-1$
      t.setFont(Font.font("Arial", FontWeight.BOLD, 20));
      gridPane.add(t, 0, 0);
      HBox hb = new HBox();
      hb.setSpacing(10);
      ComboBox cmb = new ComboBox();
      // The order of these three items is what the index switch below relies on: 0 manual, 1 one
      // minute, 2 three minutes.
      cmb.getItems().addAll(Messages.getString("TimestenGrid.manual"), Messages.getString("TimestenGrid.everyOneMinute"), Messages.getString("TimestenGrid.everyThreeMinute"));
      cmb.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          // Index 1 gives 60000 ms and index 2 gives 180000 ms. Any other index, such as -1 when
          // nothing is selected, falls to default and keeps the previous interval, but
          // setupRefresh still restarts the timer with it.
          switch (cmb.getSelectionModel().getSelectedIndex()) {
            case 0:
              poolingInterval = 0;
              break;
            case 1:
              poolingInterval = 60000;
              break;
            case 2:
              poolingInterval = 180000;
              break;
            default:
              break;
          }
          setupRefresh();
        }
      });
      Text refreshLabel = new Text(Messages.getString("TimestenGrid.refresh"));
      ImageView image = new ImageView();
      image.setCursor(Cursor.HAND);
      image.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
          refreshAllPane();
        }
      });
      // The icon is loaded as a resource located next to this class.
      image.setImage(new Image(GridSummaryPane.class.getResourceAsStream("gtk_refresh.png")));
      hb.getChildren().addAll(refreshLabel, cmb, image);
      hb.setAlignment(Pos.CENTER_RIGHT);
      getChildren().addAll(gridPane, hb);
      // Letting hb grow takes up the width the title leaves, so its CENTER_RIGHT alignment puts
      // the controls at the right edge.
      HBox.setHgrow(hb, Priority.ALWAYS);
    }
  }

  /**
   * Tile of label and value rows describing the database, plus a state line with a status icon.
   */
  private class SummaryPane extends BorderPane {
    private Text elementCountValue;
    private Text replicaSetCount;
    private Text kValueValue;
    private Text dataStore;
    /**
     * Next free grid row for addComponentRow; each call fills it and moves on by one.
     */
    private int row = 0;
    private GridPane gridPane;
    private Label stateLabel;
    /**
     * The images are loaded once per pane. refreshPane wraps them in a new ImageView each time,
     * because one ImageView node can sit in only one place in the scene graph.
     */
    private Image clearImage = new Image(GridSummaryPane.class.getResourceAsStream("clear.png")); //$NON-NLS-1$
    private Image alertImage = new Image(GridSummaryPane.class.getResourceAsStream("warning.png")); //$NON-NLS-1$
    private Image errorImage = new Image(GridSummaryPane.class.getResourceAsStream("alert.png")); //$NON-NLS-1$

    public SummaryPane() {
      gridPane = new GridPane();
      gridPane.setPadding(new Insets(10, 10, 10, 10));
      gridPane.setHgap(15);
      gridPane.setVgap(10);
      setBackground(tilesBG);
      dataStore = new Text(data.getDataStore());
      elementCountValue = new Text(Integer.toString(data.getElementCount()));
      replicaSetCount = new Text(Integer.toString(data.getReplicaSetCount()));
      // kValueValue is filled from the data space group count.
      kValueValue = new Text(Integer.toString(data.getDataSpaceGroupCount()));
      addComponentRow(Messages.getString("TimesTenGrid.databaseColumn"), dataStore); //$NON-NLS-1$
      addComponentRow(Messages.getString("TimestenGrid.kValue"), kValueValue); //$NON-NLS-1$
      addComponentRow(Messages.getString("TimestenGrid.replicasetCount"), replicaSetCount); //$NON-NLS-1$
      stateLabel = new Label();
      addComponentRow(Messages.getString("TimestenGrid.databaseState"), stateLabel); //$NON-NLS-1$
      gridPane.setAlignment(Pos.TOP_LEFT);
      setCenter(gridPane);
    }

    /**
     * Places the label in column 0 and the node in column 1 of the current row, so rows appear in
     * call order.
     */
    public void addComponentRow(String label, Node node) {
      Text labelNode = new Text(label);
      labelNode.setFont(TITLE_FONT);
      gridPane.add(labelNode, 0, row);
      gridPane.add(node, 1, row);
      row++;
    }
    
    /**
     * Re-reads the counts from data and maps the grid status to a text and icon. Any code not
     * listed in the comment below, including 1, shows the unknown text and removes the icon.
     */
    public void refreshPane(int state) {
      elementCountValue.setText(Integer.toString(data.getElementCount()));
      replicaSetCount.setText(Integer.toString(data.getReplicaSetCount()));
      kValueValue.setText(Integer.toString(data.getDataSpaceGroupCount()));
      // grid status codes: 0 clear, 2 alert, 3 major issue
      if (state == 0) {
        stateLabel.setText(Messages.getString("TimestenGrid.clear"));
        stateLabel.setGraphic(new ImageView(clearImage));
      } else if (state == 2) {
        stateLabel.setText(Messages.getString("TimestenGrid.alert"));
        stateLabel.setGraphic(new ImageView(alertImage));
      } else if (state == 3) {
        stateLabel.setText(Messages.getString("TimestenGrid.majorIssue"));
        stateLabel.setGraphic(new ImageView(errorImage));
      } else {
        stateLabel.setText(Messages.getString("TimesTen.common.unknown"));
        stateLabel.setGraphic(null);
      }
    }
  }
  
  /**
   * Splits a refresh in two. doInBackground fetches every figure into fields of this worker, and
   * done then applies them to the tiles. Each call builds its own worker, so two overlapping
   * refreshes do not share fields.
   */
  private void refreshAllPane() {
    new JavaFxWorker() {
      HashMap<String, DashboardSummaryInfo> diskInfo;
      HashMap<String, DashboardSummaryInfo> networkInfo;
      HashMap<String, DashboardSummaryInfo> connInfo;
      HashMap<String, DashboardSummaryInfo> memInfo;
      ObservableList<TopSQLCmdBean> topCmds;
      HashMap<String, DashboardSummaryInfo> rates;
      int databaseState;
      @Override
      public void doInBackground() {
        // This runs before the getters below and before SummaryPane.refreshPane, which reads
        // element, replica set and data space group counts straight from data.
        data.refreshStaticInfo();
        diskInfo = data.getUsedDiskInfo();
        networkInfo = data.getNetworkInformation();
        connInfo = data.getConnectionInformation();
        memInfo = data.getAvailableMemoryInfo();
        topCmds = data.getTopSQLCmds("executions");
        rates = data.getRates();
        databaseState = data.getGridStatus();
      }
      @Override
      public void done() {
        cpuChart.setValue(data.getCPUInfo());
        chpk.refreshPane(diskInfo.get("DISK_CHECKPOINT"));
        txtlog.refreshPane(diskInfo.get("DISK_TXN_LOG"));
        networkChart.refreshPane(networkInfo);
        // Map lookups by key. A missing key gives null, and InformationTile.refreshPane stores
        // null and then draws nothing.
        clientServerConnection.refreshPane(connInfo.get("CS_CONNECTIONS"));
        directConnection.refreshPane(connInfo.get("DIRECT_CONNECTIONS"));
        permSpaceChart.setValue(memInfo.get("PERM_SPACE"));
        tempSpaceChart.setValue(memInfo.get("TEMP_SPACE"));
        summary.refreshPane(databaseState);
        // Asks for a new layout pass after the state label text and graphic change.
        GridSummaryPane.this.requestLayout();
        topSQL.setSQL(topCmds);
        selectRate.refreshPane(rates.get("stmt.executes.selects"));
        insertRate.refreshPane(rates.get("stmt.executes.inserts"));
        updateRate.refreshPane(rates.get("stmt.executes.updates"));
        deleteRate.refreshPane(rates.get("stmt.executes.deletes"));
      }
    }.execute();
  }
}
