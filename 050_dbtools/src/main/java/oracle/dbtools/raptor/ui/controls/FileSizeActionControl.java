package oracle.dbtools.raptor.ui.controls;

/**
 * A file size in bytes, typed as its number.
 */
public class FileSizeActionControl extends TextBoxActionControl {
  public FileSizeActionControl(String name, String label, long size) {
    super(name, label, String.valueOf(size));
  }
}
