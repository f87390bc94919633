package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A file size in bytes, typed as its number; the number also stands under the child "Bytes"
 * (read as {@code name/Bytes}).
 */
public class FileSizeActionControl extends TextBoxActionControl {
  public static final String BYTES = "Bytes";

  private final ActionControl _bytes = new ActionControl(BYTES, null) {
    @Override
    public Value getValue() {
      return new Value(FileSizeActionControl.this.getValue().get().trim());
    }

    @Override
    public Component getUI() {
      return null;
    }
  };

  public FileSizeActionControl(String name, String label, long size) {
    super(name, label, String.valueOf(size));
  }

  @Override
  public List<ActionControl> getChildControls() {
    return Collections.singletonList(_bytes);
  }
}
