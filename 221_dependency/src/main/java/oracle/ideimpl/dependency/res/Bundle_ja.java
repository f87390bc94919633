/*
 * Japanese resource bundle giving the extension's name and owner, looked up through the two key
 * constants declared at the end.
 */
package oracle.ideimpl.dependency.res;

import java.util.ListResourceBundle;

public class Bundle_ja extends ListResourceBundle
{
  static final Object[][] contents =
  { 
    {  "EXTENSION_NAME",  "依存性トラッキング"     },
    {  "EXTENSION_OWNER", "Oracle"         }
  };

  public Object[][] getContents()
  {
    return contents;
  }  

  public static final  String       EXTENSION_NAME  = "EXTENSION_NAME";   
  public static final  String       EXTENSION_OWNER = "EXTENSION_OWNER";   
}
