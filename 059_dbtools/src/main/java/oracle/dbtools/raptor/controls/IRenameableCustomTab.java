package oracle.dbtools.raptor.controls;

/**
 * The content of a {@link CustomTabbedPane} tab whose label the user may change.
 */
public interface IRenameableCustomTab {
    String getTabLabel();

    void setTabLabel(String label);
}
