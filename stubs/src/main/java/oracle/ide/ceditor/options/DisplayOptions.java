/* Stand-in for the IDE platform's DisplayOptions: the code editor's right margin and whether the
   wrap column follows it, kept in the preferences. */
package oracle.ide.ceditor.options;

import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public class DisplayOptions extends HashStructureAdapter {
  private static final String DATA_KEY = "oracle.ide.ceditor.options.DisplayOptions";
  public static final String RIGHT_MARGIN_COLUMN = "right-margin-column";
  public static final String RIGHT_MARGIN_COLUMN_AT_WRAP = "right-margin-column-at-wrap";

  private DisplayOptions(oracle.javatools.data.HashStructure hash) {
    super(hash);
  }

  public static DisplayOptions getInstance(PropertyStorage storage) {
    return new DisplayOptions(findOrCreate(storage, DATA_KEY));
  }

  public int getRightMarginColumn() {
    return _hash.getInt(RIGHT_MARGIN_COLUMN, 80);
  }

  public void setRightMarginColumn(int column) {
    _hash.putInt(RIGHT_MARGIN_COLUMN, column);
  }

  public boolean isRightMarginColumnAtWrap() {
    return _hash.getBoolean(RIGHT_MARGIN_COLUMN_AT_WRAP, true);
  }

  public void setRightMarginColumnAtWrap(boolean atWrap) {
    _hash.putBoolean(RIGHT_MARGIN_COLUMN_AT_WRAP, atWrap);
  }
}
