/*
 * Shows one set of dashboard readings two ways, stacked vertically: a bar chart of value per
 * element id on top, and below it a multi-select table with a Details button. The constructor
 * fills both from the same list and wires the button to the table selection. When Details is
 * clicked, showDetails moves to the Swing thread, replaces any open TopologyEditor with a fresh
 * one for the same connection, and passes it the sorted ids of the selected rows. The FX thread
 * then hands them to the editor's topology pane.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class PerformanceDataPane extends SplitPane{

    final CategoryAxis xAxis = new CategoryAxis();
    final NumberAxis yAxis = new NumberAxis();
    final BarChart<String, Number> barChart = new BarChart<>(xAxis, yAxis);
    private Button details;
    private DashboardSummaryInfo info;
    /**
     * Rows are the DashboadInfo entries from info; the columns read their elementId, value and
     * collected properties.
     */
    private TableView<DashboardSummaryInfo.DashboadInfo> table = new TableView();
  

    public PerformanceDataPane(DashboardSummaryInfo info) {
        this.info = info;
        // Takes the pattern the default locale uses for a FULL date plus MEDIUM time and builds
        // one SimpleDateFormat from it, which the collection-time cells share.
        final String best = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM,
                Locale.getDefault())).toPattern();
        final SimpleDateFormat format = new SimpleDateFormat(best);
        xAxis.setLabel(Messages.getString("TimestenGrid.elementId"));
        yAxis.setLabel(Messages.getString("TimestenGrid.value"));

        XYChart.Series series1 = new XYChart.Series();
        series1.setName(Messages.getString("TimestenGrid.data"));
        // Each entry becomes one bar, with the element id's string form as its category and its
        // value as the height.
        for (DashboardSummaryInfo.DashboadInfo i : info.getInfo()) {
            series1.getData().add(new XYChart.Data(i.getElementId().toString(), i.getValue()));
        }
        barChart.getData().add(series1);
        TableColumn elementIDCol = new TableColumn(Messages.getString("TimestenGrid.elementId"));
        TableColumn value = new TableColumn(Messages.getString("TimestenGrid.value"));
        TableColumn collectedTime = new TableColumn(Messages.getString("TimestenGrid.collectionTime"));
        elementIDCol.setCellValueFactory(new PropertyValueFactory<DashboardSummaryInfo.DashboadInfo,Integer>("elementId"));
        value.setCellValueFactory(new PropertyValueFactory<DashboardSummaryInfo.DashboadInfo,Double>("value"));


        // A row with no collected time, or no row at all, shows an empty string instead of calling
        // format with null.
        collectedTime.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<DashboardSummaryInfo.DashboadInfo, String>, ObservableValue<String>>() {
            public ObservableValue<String> call(TableColumn.CellDataFeatures<DashboardSummaryInfo.DashboadInfo, String> p) {
                if (p.getValue() != null && p.getValue().getCollected()!=null) {
                    return new ReadOnlyObjectWrapper(format.format(p.getValue().getCollected()));
                } else {
                    return new ReadOnlyObjectWrapper("");
                }
            }
        });

    table.getColumns().addAll(new TableColumn[] { elementIDCol, value, collectedTime });
    table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    ObservableList data = FXCollections.observableArrayList();
    data.addAll(info.getInfo());
    table.setItems(data);
    this.setOrientation(Orientation.VERTICAL);
    BorderPane borderPane = new BorderPane();
    // This local HBox shadows the field of the same name, so the Button is always reached through
    // this.details.
    HBox details = new HBox(10);
    details.setPadding(new Insets(10, 10, 10, 10));
    details.setAlignment(Pos.TOP_RIGHT);
    this.details = new Button(Messages.getString("TimestenGrid.details"));
    details.getChildren().add(this.details);
    // Starts disabled because no row is selected yet; the selection listener below enables it.
    this.details.setDisable(true);
    this.details.setOnAction(detailsClick);
    borderPane.setTop(details);
    borderPane.setCenter(table);

// Rebuilds the button state from the whole selection, not from newValue, because with MULTIPLE
// selection the single selected item does not show how many rows are chosen. For example, clearing
// the selection gives a size of 0 and disables the button, while picking any row gives 1 or more
// and enables it.
table.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DashboardSummaryInfo.DashboadInfo>() {
    @Override
    public void changed(ObservableValue<? extends DashboardSummaryInfo.DashboadInfo> observable, DashboardSummaryInfo.DashboadInfo oldValue,
            DashboardSummaryInfo.DashboadInfo newValue) {
        int selected = table.getSelectionModel().getSelectedItems().size();
        PerformanceDataPane.this.details.setDisable(selected == 0);
    }
});

// The chart is added first, so it is the top half of the vertical split and the table with its
// button is the bottom half.
this.getItems().addAll(new Node[] { barChart, borderPane });
}
 


  EventHandler<ActionEvent> detailsClick = new EventHandler<ActionEvent>() {
      public void handle(final ActionEvent actionEvent) {
          showDetails();
      }
  };

  /**
   * Collects the element ids of every selected row into a TreeSet, which sorts them and removes
   * repeats; rows with ids 3, 1, 3 give {1, 3}.
   */
  private TreeSet<Integer> getIds() {
      ObservableList<DashboardSummaryInfo.DashboadInfo> selected = table.getSelectionModel().getSelectedItems();
      TreeSet<Integer> ids = new TreeSet<>();
      for (Iterator i = selected.iterator(); i.hasNext();) {
          DashboardSummaryInfo.DashboadInfo info = (DashboardSummaryInfo.DashboadInfo) i.next();
          ids.add(info.getElementId());
      }
      return ids;
  }

  /**
   * Runs the editor work on the Swing thread with invokeAndWait, so the caller waits until the
   * editor is open. Interrupted or failed runs are caught and the method simply returns.
   */
  public void showDetails() {
      try {
          SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                  Context ctx = null;
                  ctx = Context.newIdeContext(new TopologyNode(PerformanceDataPane.this.info.getConnection(),
                          Messages.getString("TimestenGrid.topology"), TopologyNode.Type.TOPOLOGY));
                  OpenEditorOptions options = new OpenEditorOptions(ctx, TopologyEditor.class);
                  // Closes every open TopologyEditor before opening a new one, so only one stays
                  // open and it shows this pane's connection and selection.
                  List editors = EditorManager.getEditorManager().getAllEditors();
                  List toClose = new ArrayList();
                  if (editors != null && !editors.isEmpty()) {
                      Iterator i = editors.iterator();
                      while (i.hasNext()) {
                          Editor editor = (Editor) i.next();
                          if (editor instanceof TopologyEditor) {
                              toClose.add(editor);
                          }
                      }
                  }

                  if (!toClose.isEmpty())
                      EditorManager.getEditorManager().closeEditors(toClose);

                  // The editor for the topology node is opened, brought forward and shown before
                  // its pane is given the selected ids.
                  TopologyEditor editor = (TopologyEditor) EditorManager.getEditorManager().openEditor(options);
                  editor.activate();
                  editor.show();
                  // The ids are read here, while the Swing runnable is running, and passed on with
                  // the graph type of this pane's data.
                  refreshEditor(editor, getIds(), PerformanceDataPane.this.info.getGraphType());

              }
          });
      } catch (InterruptedException e) {
      } catch (InvocationTargetException e) {
      }

  }

  /**
   * Calls the topology pane directly when already on the JavaFX thread. Otherwise it queues the
   * call with Platform.runLater, because the pane is JavaFX and showDetails calls this from the
   * Swing thread.
   */
  private void refreshEditor(final TopologyEditor editor, final TreeSet<Integer> ids,
          PerformanceConstants.PerformanceChartTypes graphType) {
      if (Platform.isFxApplicationThread()) {
          editor.getTopologyPane().showTimeInformation(ids, info.getGraphType());
      } else {
          Platform.runLater(() -> {
              editor.getTopologyPane().showTimeInformation(ids, info.getGraphType());
          });
      }
  }

}
