package oracle.ewt.popup;

import java.awt.Component;

/**
 * A container that shows popups (menus, lists, tool tips) over its other
 * components.
 */
public interface PopupOwner
{
  public void addPopup(Component popup);

  public boolean isPopup(Component popup);

  /**
   * Shows the popup at the location, kept inside the owner.
   */
  public void showPopup(Component popup, int x, int y);

  public void removePopup(Component popup);

  public void setPopupBounds(Component popup, int x, int y, int width, int height);
}
