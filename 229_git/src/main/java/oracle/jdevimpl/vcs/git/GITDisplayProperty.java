package oracle.jdevimpl.vcs.git;

import javax.swing.Icon;

import oracle.jdeveloper.vcs.vop.DisplayProperty;

/**
 * A column of the Git tables that may be edited in place (the Include check box of the branch
 * lists).
 */
public class GITDisplayProperty extends DisplayProperty {
  private final boolean _editable;

  public GITDisplayProperty(String label, Icon icon, int alignment, Object prototype, String toolTip, Class<?> type,
                            int width, boolean editable) {
    super(label, icon, alignment, prototype, toolTip, type, width);
    _editable = editable;
  }

  @Override
  public boolean isEditable() {
    return _editable;
  }
}
