package oracle.dbtools.raptor.controls;

import oracle.dbtools.worksheet.editor.ConnComboBox;

/**
 * A combo box of the named connections (of some subtypes only, if given) that opens the chosen
 * connection for its listener: the worksheet's connection combo box under the name the dialogs
 * and editors use.
 */
public class DBConnectionComboBox extends ConnComboBox {
    public DBConnectionComboBox() {
        super();
    }

    public DBConnectionComboBox(String[] subTypes) {
        super(subTypes);
    }
}
