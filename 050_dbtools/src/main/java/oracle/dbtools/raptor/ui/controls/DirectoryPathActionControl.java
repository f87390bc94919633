package oracle.dbtools.raptor.ui.controls;

import javax.swing.JFileChooser;

/**
 * A directory's path: a field with a browse button that picks directories. The last argument of
 * the constructor is the field's width in columns (0: as the layout gives it).
 */
public class DirectoryPathActionControl extends FilePathActionControl {
  public DirectoryPathActionControl(String name, String label, String value, int columns) {
    super(name, label, value, JFileChooser.DIRECTORIES_ONLY);
    if (columns > 0) {
      getUI().getField().setColumns(columns);
    }
  }
}
