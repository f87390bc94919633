package oracle.dbtools.raptor.controls;

/**
 * The content of a {@link CustomTabbedPane} tab that can be pinned (kept when new results come).
 */
public interface IPinnableTab {
    void setPinned(boolean pinned);
}
