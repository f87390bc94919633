package oracle.dbtools.migration.workbench.core.logging;

/** A log message's source that the log window links to: a repository object, shown with a text. */
public class ClickableLogInfo extends LogInfo {
    public ClickableLogInfo(Object source, String sourceDisplayString) {
        super(source, sourceDisplayString);
    }

    /** Links to the object, shown by its own text. */
    public ClickableLogInfo(Object source) {
        super(source, String.valueOf(source));
    }
}
