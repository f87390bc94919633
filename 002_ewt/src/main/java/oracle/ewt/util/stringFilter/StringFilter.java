package oracle.ewt.util.stringFilter;

/**
 * Converts a string into another (case, tabs, ...).
 */
public interface StringFilter
{
  public String convertString(String sIn);
}
