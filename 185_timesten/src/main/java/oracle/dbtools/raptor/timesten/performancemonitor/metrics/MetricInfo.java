package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

/**
 * One metric of the performance monitor: its name in the metrics' queries and the name shown. Two
 * metrics of the same name are the same metric (a group holds it once, a chart tab shows it once).
 */
public class MetricInfo implements MetricTreeNode {
    private String name;
    private String visibleName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisibleName() {
        return visibleName;
    }

    public void setVisibleName(String visibleName) {
        this.visibleName = visibleName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetricInfo && java.util.Objects.equals(name, ((MetricInfo) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }

    /** Tree display text is the visible name. */
    @Override
    public String toString() {
        return visibleName;
    }
}
