package oracle.dbtools.raptor.controls.display;

/**
 * What the update of an editable grid's cell is told about the grid it edits.
 */
public class EditableGridInfo {
}
