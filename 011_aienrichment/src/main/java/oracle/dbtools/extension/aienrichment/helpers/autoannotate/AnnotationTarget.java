package oracle.dbtools.extension.aienrichment.helpers.autoannotate;

/**
 * An object that gets a DESCRIPTION annotation: a table (type TABLE, name TABLE) or a column
 * (type TABLE COLUMN, name TABLE.COLUMN).
 */
public final class AnnotationTarget {
    private final String type;
    private final String name;

    public AnnotationTarget(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
