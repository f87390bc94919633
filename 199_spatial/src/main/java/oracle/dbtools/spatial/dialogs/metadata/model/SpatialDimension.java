package oracle.dbtools.spatial.dialogs.metadata.model;

/**
 * One dimension of a spatial column's metadata (an SDO_DIM_ELEMENT): its name, lower and upper
 * bounds and tolerance, kept as the texts the dialog edits.
 */
public class SpatialDimension {
    private String name = "";
    private String lowBoundary = "";
    private String upperBoundary = "";
    private String tolerance = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLowBoundary() {
        return lowBoundary;
    }

    public void setLowBoundary(String lowBoundary) {
        this.lowBoundary = lowBoundary;
    }

    public String getUpperBoundary() {
        return upperBoundary;
    }

    public void setUpperBoundary(String upperBoundary) {
        this.upperBoundary = upperBoundary;
    }

    public String getTolerance() {
        return tolerance;
    }

    public void setTolerance(String tolerance) {
        this.tolerance = tolerance;
    }
}
