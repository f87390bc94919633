/*
 * Draws a titled bar chart with one bar per DashboardSummaryInfo, labelled by its title and sized
 * by its average.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.util.HashMap;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;

public class PerformanceBarChart extends BorderPane{
    private DashboardSummaryInfo info;
    private BarChart<String, Number> barChart;
    private Text text;
    private String title;

    /**
     * Title text goes on top and the chart in the center; the legend is hidden because refreshPane
     * only ever draws one series.
     */
    public PerformanceBarChart(String title, String yAxisLabel){
        super();
        text = new Text(title);
        text.setFont(GridSummaryPane.TITLE_FONT);
        this.setTop(text);
        this.title = title;
        barChart = new BarChart<String, Number>(new CategoryAxis(), new NumberAxis());
        barChart.getYAxis().setLabel(yAxisLabel);
        barChart.setLegendVisible(false);
        this.setCenter(barChart);
    }
    
    public void refreshPane(HashMap<String, DashboardSummaryInfo> map){
        barChart.getData().clear();
        XYChart.Series series = new XYChart.Series();
        // Bars follow the HashMap's iteration order, not insertion order, so which entry lands at
        // each index is not fixed.
        for(String key : map.keySet()){
            DashboardSummaryInfo info = map.get(key);
            XYChart.Data data = new XYChart.Data(info.getTitle(), info.getAverage());
            series.getData().add(data);
        }
        // Attached before styling because bar nodes exist only once the series belongs to the
        // chart; getNode returns null before that.
        barChart.getData().add(series);
        for (int i=0; i<series.getData().size(); i++) {
          XYChart.Data data = (XYChart.Data) series.getData().get(i);
          // With three entries, bar 0 keeps the stylesheet fill, bar 1 is navy and bar 2
          // firebrick; bars from index 3 on keep the default.
          switch (i) {
          case 1:
            data.getNode().setStyle("-fx-bar-fill: navy;");
            break;
          case 2:
            data.getNode().setStyle("-fx-bar-fill: firebrick;");
            break;
          default:
            break;
          }
        }
    }
}
