package oracle.dbtools.worksheet;

/**
 * An editor whose whole text can be replaced.
 */
public interface TextView {
  void replaceText(String text);
}
