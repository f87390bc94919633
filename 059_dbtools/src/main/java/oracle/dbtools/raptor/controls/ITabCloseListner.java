package oracle.dbtools.raptor.controls;

/**
 * Told when a tab of a {@link CustomTabbedPane} is closed.
 */
public interface ITabCloseListner {
    void tabClosed();
}
