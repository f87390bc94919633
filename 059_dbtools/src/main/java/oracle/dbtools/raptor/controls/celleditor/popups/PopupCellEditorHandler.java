package oracle.dbtools.raptor.controls.celleditor.popups;

/** A cell editor that shows a popup editor's component in a dialog when the user asks for it. */
public interface PopupCellEditorHandler {
    void handlePopupEdit(PopupCellEditor popupEditor);
}
