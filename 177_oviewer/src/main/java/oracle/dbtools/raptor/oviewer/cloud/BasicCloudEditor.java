package oracle.dbtools.raptor.oviewer.cloud;

import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;

/**
 * The editor of a cloud object's viewer tab: the service's JSON shown as a table or as code.
 */
public class BasicCloudEditor extends JSONBasedEditor {
}
