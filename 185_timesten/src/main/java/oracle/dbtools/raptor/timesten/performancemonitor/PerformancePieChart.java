/*
 * Titled pie chart showing how much space is used versus available. The constructor builds the
 * title, the chart and its stylesheet once, and refreshPane replaces the two slices with figures
 * from a summary.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.net.URL;

import javafx.scene.chart.PieChart;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;

public class PerformancePieChart extends BorderPane  {
    
    private DashboardSummaryInfo info;
    private PieChart pieChart;
    private Text text;
    private String title;
    
    public PerformancePieChart(String title) {
        super();
        text = new Text(title);
        text.setFont(GridSummaryPane.TITLE_FONT);
        this.setTop(text);
        this.title = title;
        pieChart = new PieChart();
        pieChart.setLabelsVisible(false);
        this.setCenter(pieChart);
        // The stylesheet is looked up next to this class; a missing resource gives a null URL and
        // the constructor fails.
        URL url = PerformancePieChart.class.getResource("ottpiechart.css");
        pieChart.getStylesheets().add(url.toExternalForm());
    }


    
    /**
     * Treats the summary's average as a percentage: an average of 37.5 gives a used slice of 37.5
     * and an available slice of 100 - 37.5 = 62.5. Clearing first keeps exactly two slices after
     * each refresh.
     */
    public void refreshPane(final DashboardSummaryInfo info){
        pieChart.getData().clear();    
        pieChart.getData().add(new PieChart.Data(Messages.getString("TimestenGrid.spaceUsed"), info.getAverage()));
        pieChart.getData().add(new PieChart.Data(Messages.getString("TimestenGrid.availableSpace"), 100- info.getAverage()));
       
        // Tooltips are installed after the slices are added, because a slice's node is created
        // only once its data is in the chart. The example above gives the tooltips "37.5%" and
        // "62.5%".
        for(final PieChart.Data data:pieChart.getData()){
            Tooltip.install(data.getNode(), new Tooltip(String.valueOf(data.getPieValue())+"%"));
        }

      
    }


}
