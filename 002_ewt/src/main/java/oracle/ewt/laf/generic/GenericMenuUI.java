/*
 * Supplies the painters and controllers for menus that open submenus, by overriding the factory
 * methods that the inherited GenericMenuItemUI logic calls. The inherited getPainter picks the
 * vertical painter when the parent container's orientation is 0 and the horizontal one otherwise.
 * Controller installation picks the horizontal controller only for orientation 1. These overrides
 * therefore decide how a menu looks and reacts in each kind of container.
 */
package oracle.ewt.laf.generic;

import java.awt.Dimension;
import java.awt.Rectangle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwMenu.LWMenu;
import oracle.ewt.lwAWT.lwMenu.laf.HorzMenuController;
import oracle.ewt.lwAWT.lwMenu.laf.MenuItemController;
import oracle.ewt.lwAWT.lwMenu.laf.MenuItemPainter;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSelColorChange;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSelTextColorChange;
import oracle.ewt.lwAWT.lwMenu.laf.SubmenuIcon;
import oracle.ewt.lwAWT.lwMenu.laf.VertMenuController;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.MenuUI;

/**
 * The Generic implementation of the LAF MenuUI.
 */
public class GenericMenuUI
  extends GenericMenuItemUI
  implements MenuUI
{
  /**
   * Uses the same image and label painters as a plain item, but leaves the accelerator slot empty.
   * The last slot holds the submenu arrow, wrapped by createDisablingPainter so that how it is
   * drawn switches with the paint state.
   */
  private static final MenuItemPainter _MENU_ITEM_PAINTER =
    new MenuItemPainter(null, ITEM_IMAGE_PAINTER, ITEM_LABEL_PAINTER, null,
                        new DirectionalBorderPainter(createDisablingPainter(
                        SubmenuIcon.
                        getInstance()), 0, 10, 0, 2,
                                             false));

  /**
   * Menu-bar painter. Image and text are joined directly rather than through a MenuItemPainter, so
   * no submenu arrow is drawn in a horizontal bar. The content gets 3-pixel vertical and 5-pixel
   * horizontal margins inside the selection painting, with an extra 1-pixel top and bottom border
   * outside it.
   */
  private static final Painter _HORZ_PAINTER =
    new FixedBorderPainter(new MenuSelColorChange(new GenericSelectionPainter
     (new FixedBorderPainter(new MenuSelTextColorChange
                             (new PainterJoiner(
                              new DirectionalBorderPainter(IMAGE_PAINTER,
                                                           0,
                                                           0, 0, 4,
                                                           false),
                              TEXT_PAINTER,
                              13)), 3,
                             5, 3, 5))), 1, 0,
                           1, 0);

  // Painter for the image, text and submenu arrow of a menu item in a
  // vertical container.
  private static final Painter _VERT_PAINTER =
    createPainter(_MENU_ITEM_PAINTER, false);

  private MenuItemController _controller;

  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericMenuUI(LWComponent component)
  {
    super(component);

  }

  /**
   * @param component
   * @return the bounds to use to determine overlap for a popup menu.
   */
  public Rectangle getPopupOverBounds(LWComponent component)
  {
    // The menu must already sit in a container for its orientation to be read. Orientation 1, the
    // horizontal case, trims one pixel from the top and bottom: a 60x20 menu gives (0, 1, 60, 18).
    // Any other orientation trims five pixels from each side: 100x20 gives (5, 0, 90, 20).
    LWMenu menu = (LWMenu) component;
    int orientation = menu.getMenuItemContainer().getOrientation();
    Dimension size = menu.getSize();
    if (orientation == 1)
      return new Rectangle(0, 1, size.width, size.height - 2);
    return new Rectangle(5, 0, size.width - 10, size.height);
  }

  /**
   * The inherited getConstraints, getPainter and controller installation call these overrides, so
   * they swap in this class's painters and controllers without repeating the selection logic.
   */
  protected MenuItemPainter getMenuItemPainter()
  {
    return _MENU_ITEM_PAINTER;
  }

  protected Painter getHorizontalItemPainter()
  {
    return _HORZ_PAINTER;
  }

  protected Painter getVerticalItemPainter()
  {
    return _VERT_PAINTER;
  }

  /**
   * A new controller is built on each call; the inherited install step keeps it until uninstall.
   */
  protected MenuItemController getHorizontalItemController()
  {
    return new HorzMenuController();
  }

  protected MenuItemController getVerticalItemController()
  {
    return new VertMenuController();
  }
}
