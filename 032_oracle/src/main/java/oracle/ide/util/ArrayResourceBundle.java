package oracle.ide.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A resource bundle whose entries stand in the array {@link #getContents()} returns, each named by
 * its index (the subclass's int constants; as a key, the index written out). An entry may be the
 * resource path of an image, read as an icon.
 */
public abstract class ArrayResourceBundle extends ResourceBundle
{
  protected abstract Object[] getContents();

  public String getString(int index)
  {
    return (String) getContents()[index];
  }

  /**
   * @return the icon of the image whose resource path is the entry (as the bundle's class finds
   *         it), or null where there is none
   */
  public Icon getIconImpl(int index)
  {
    Object entry = getContents()[index];
    if (entry instanceof Icon)
      return (Icon) entry;
    URL url = entry == null ? null : getClass().getResource(entry.toString());
    return url == null ? null : new ImageIcon(url);
  }

  @Override
  protected Object handleGetObject(String key)
  {
    Object[] contents = getContents();
    try
    {
      int index = Integer.parseInt(key);
      return index >= 0 && index < contents.length ? contents[index] : null;
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  @Override
  public Enumeration<String> getKeys()
  {
    List<String> keys = new ArrayList<String>();
    for (int i = 0; i < getContents().length; i++)
      keys.add(Integer.toString(i));
    return Collections.enumeration(keys);
  }
}
