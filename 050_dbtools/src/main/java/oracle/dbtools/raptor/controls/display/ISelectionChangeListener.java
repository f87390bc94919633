package oracle.dbtools.raptor.controls.display;

/**
 * Told when the selection of a master display changes, so a detail display can show the rows of
 * the new selection.
 */
public interface ISelectionChangeListener {
    void parentSelectionChanged();
}
