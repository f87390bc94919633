package oracle.dbtools.spatial.mapviewer;

/**
 * One column of a geometry's row: the column name and its value as text; a geometry column's
 * value (its id) is kept for searching but not shown.
 */
public class GeometryContext {
    private final String name;
    private final String value;
    private boolean showAllowed = true;

    public GeometryContext(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isShowAllowed() {
        return showAllowed;
    }

    public void setShowAllowed(boolean showAllowed) {
        this.showAllowed = showAllowed;
    }
}
