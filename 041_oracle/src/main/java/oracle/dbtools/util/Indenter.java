package oracle.dbtools.util;

/**
 * The indent of a line of a printed tree: for depth n, n - 1 times the string of a level passed
 * and then the string of the item's own level (by default spaces); depth 0 has none.
 */
public class Indenter {
  private String _level = "  ";
  private String _item = "  ";

  public void setIndentStrings(String level, String item) {
    _level = level;
    _item = item;
  }

  public String getIndent(int depth) {
    return depth <= 0 ? "" : _level.repeat(depth - 1) + _item;
  }
}
