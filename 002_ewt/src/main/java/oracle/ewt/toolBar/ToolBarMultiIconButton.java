package oracle.ewt.toolBar;

import java.awt.Image;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;

public class ToolBarMultiIconButton extends ToolBarButton
{
  public ToolBarMultiIconButton (Image[] iconList)
  {
    this(ID_UNSPECIFIED, iconList);
  }

  public ToolBarMultiIconButton (int id, Image[] iconList)
  {
    setID(id);
    setIcons(iconList);
  }

  /**
   * Set the current index of the icon image. If we are not already
   * at that index, then we will change the icon.
   *
   * @param icon The new index
   */
  public void setIconIndex (int icon)
  {
    if (icon != _currentIcon)
    {
      _currentIcon = icon;
      // No range check: an index outside the icon array throws ArrayIndexOutOfBoundsException.
      setIcon (_iconList[_currentIcon]);
    }
  }

  public int getIconIndex()
  {
    return _currentIcon;
  }

  /**
   * Advances to the next icon, wrapping to the first one,
   * and invokes the <code>activate</code>
   * method in the superclass.
   */
  public void activate()
  {
    // Go to the next icon
    if (++_currentIcon >= _iconList.length)
      _currentIcon = 0;
    setIcon(_iconList[_currentIcon]);
    super.activate();
  }


  public void setIcons (Image[] iconList)
  {
    _iconList = iconList;
    _currentIcon = 0;
    // An empty array throws here, so at least one icon is required.
    setIcon (_iconList[0]);
  }

  public Image[] getIcons ()
  {
    return _iconList;
  }


  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }


  private class Access 
    extends ButtonAccess 
  implements AccessibleValue
  {
    public AccessibleValue getAccessibleValue()
    {
      return this;
    }


    public Number getCurrentAccessibleValue()
    {
      return IntegerUtils.getInteger(getIconIndex());
    }


    public boolean setCurrentAccessibleValue(Number n)
    {
      // Out-of-range values are not clamped, so the call fails instead of returning false.
      setIconIndex(n.intValue());
      return true;
    }


    public Number getMinimumAccessibleValue()
    {
      // The range is always [0, iconCount)
      return IntegerUtils.getInteger(0);
    }


    public Number getMaximumAccessibleValue()
    {
      // The range is always [0, iconCount)
      return IntegerUtils.getInteger(_iconList.length - 1);
    }

  }


  Image[]   _iconList;
  private int       _currentIcon;
}
