/*
 * Places a topology view and a tab pane side by side in a horizontal JavaFX split pane; the tab
 * pane holds a single non-closable comparison-graph tab. The graph is built with a reference back
 * to this pane. This pane is registered as the topology's element-selection listener, and its
 * elementSelectionChanged refreshes the graph's charts. showTimeInformation instead sets the
 * selection directly and then asks the graph to show a given chart type.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

import java.sql.Connection;
import java.util.TreeSet;

import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceConstants;

public class TopologyInfoSplitPane extends SplitPane implements ElementSelectionListener {
    private TopologyPanel  topology;
    private TabPane        tabPane;
    private Tab            comparePane;
    private ComparableGraphPane compareGraph;
    
    public TopologyInfoSplitPane(Connection connection,TopologyInformer topologyInformer) {
        topology          = new TopologyPanel(topologyInformer);
        tabPane           = new TabPane();
        compareGraph      = new ComparableGraphPane(this,connection);
        topology.setElementSelection(this);
        setupTabs();
        getItems().addAll(topology,tabPane);
        this.setOrientation(Orientation.HORIZONTAL);
    }
    /**
     * Joins the selected ids with commas and no spaces, in the order getSelectedElements yields
     * them: 3, 7, 12 give "3,7,12", and an empty selection gives an empty string.
     */
    public String getElementsIdAsStringList () { 
        StringBuffer sb = new StringBuffer ();
        boolean first = true;
        for (Integer i: topology.getSelectedElements()) {
            if (first) {
                first = false;
                sb.append(i);
            }
            else {
                sb.append("," + i);
            }
        }
        return sb.toString();
    }
    
    private void setupTabs() {
        comparePane = new Tab(Messages.getString("TimestenGrid.compareHeader"),compareGraph);
        comparePane.setClosable(false);
        tabPane.getTabs().addAll(comparePane);
    }
    
    public void showTimeInformation (TreeSet<Integer> theSelectedElements, PerformanceConstants.PerformanceChartTypes chartType) {
        topology.setSelected(theSelectedElements);
        compareGraph.showTimeInformation(chartType);
    }
    
    @Override
    public void elementSelectionChanged() {
        compareGraph.refreshCharts();
    }
}
