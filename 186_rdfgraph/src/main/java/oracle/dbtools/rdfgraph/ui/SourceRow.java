/*
 * Adapts an Object array to a table row with every column non-editable; getValue casts each slot
 * to String and setValue writes back into the same array.
 */
package oracle.dbtools.rdfgraph.ui;

import oracle.dbtools.raptor.ui.controls.TableActionControl;

public class SourceRow implements TableActionControl.Row {
  Object [] oRow;
  public SourceRow(Object [] oRow) {
    this.oRow = oRow;
  }
  @Override
  public String getValue(int index) {
    return (String)oRow[index];
  }

  @Override
  public boolean isValueEditable(int column) {
    return false;
  }

  @Override
  public void setValue(int index, String val) {
    oRow[index] = val;
  }
  
}
