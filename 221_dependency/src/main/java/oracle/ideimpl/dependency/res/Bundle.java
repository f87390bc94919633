package oracle.ideimpl.dependency.res;

import java.util.ListResourceBundle;

/**
 * The dependency tracking extension's texts (English, the base of the translated bundles).
 */
public class Bundle extends ListResourceBundle
{
  static final Object[][] contents =
  {
    {  "EXTENSION_NAME",  "Dependency Tracking"  }
  };

  public Object[][] getContents()
  {
    return contents;
  }
}
