/*
 * A named tree node that holds a set of MetricInfo items in insertion order, plus a display name
 * used as its text.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.util.LinkedHashSet;

public class MetricGroup implements MetricTreeNode {
    private String name;
    private LinkedHashSet<MetricInfo> metrics;
    private String visibleName;

    public MetricGroup() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates an empty set when none is present, even after setMetrics(null), so callers can
     * always add to the returned set directly.
     */
    public LinkedHashSet<MetricInfo> getMetrics() {
        if(metrics == null)
            metrics = new LinkedHashSet<MetricInfo>();
        
        return metrics;
    }

    public void setMetrics(LinkedHashSet<MetricInfo> metrics) {
        this.metrics = metrics;
    }
    public void setVisibleName(String visibleName) {
        this.visibleName = visibleName;
    }

    public String getVisibleName() {
        return visibleName;
    }
    /**
     * Returns the display name, which is null until setVisibleName is called.
     */
    public String toString() {
        return visibleName;
    }
}
