package oracle.dbtools.raptor.oviewer.jsoneditor.holders;

import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;

/**
 * The editor of the viewer tab numbered 4 of a cloud object type (CloudEditorUtils gives each tab
 * of a type an editor class of its own, by number).
 */
public class JSONBasedEditor4 extends JSONBasedEditor {
}
