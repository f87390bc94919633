package oracle.dbtools.raptor.controls;

/**
 * Told when a component's state changed, to enable or disable the actions that act on it.
 */
public interface IActionUpdater {
    void updateActions();
}
