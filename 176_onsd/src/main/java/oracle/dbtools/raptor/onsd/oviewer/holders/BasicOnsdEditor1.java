package oracle.dbtools.raptor.onsd.oviewer.holders;

import oracle.dbtools.raptor.onsd.oviewer.BasicOnsdEditor;

/**
 * The editor of the viewer tab numbered 1 of an object type (OnsdEditorUtils gives each tab of a
 * type an editor class of its own, by number).
 */
public class BasicOnsdEditor1 extends BasicOnsdEditor {
}
