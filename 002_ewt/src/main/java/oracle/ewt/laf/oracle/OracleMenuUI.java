/*
 * Adapts the menu item UI for menus that open submenus by overriding the painter and controller
 * hooks that the inherited getPainter and _installController call. A menu thus shows a submenu
 * icon where a plain item shows its accelerator, and it gets menu controllers instead of item
 * controllers. The horizontal or vertical choice is still made in the parent, keyed on the
 * container's orientation.
 */
package oracle.ewt.laf.oracle;

import java.awt.Dimension;
import java.awt.Rectangle;

import oracle.ewt.LookAndFeel;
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
 * Oracle LookAndFeel class backing UI component <code>MenuUI</code>.
 * <p>
 * 
 */
public class OracleMenuUI extends OracleMenuItemUI
  implements MenuUI
{
  /**
   * Constructor for <code>OracleMenuUI</code>.
   */
  public OracleMenuUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Gets the bounds to be used for occupying the "-over-"
   * position when the menu pops up.
   * <p>
   */
  public Rectangle getPopupOverBounds(LWComponent component)
  {
    // The menu must already belong to a container here, because that container's orientation
    // decides which edges are trimmed.
    LWMenu menu = (LWMenu) component;
    int orientation = menu.getMenuItemContainer().getOrientation();
    Dimension size = menu.getSize();

    // Orientation 1 trims 3 pixels from the top and the bottom; any other orientation trims 5 from
    // the left and the right. A 60x20 menu gives (0, 3, 60, 14) or (5, 0, 50, 20).
    if (orientation == 1)
      return new Rectangle(0, 3, size.width, size.height - 6);
    else
      return new Rectangle(5, 0, size.width - 10, size.height);
  }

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

  protected MenuItemController getHorizontalItemController()
  {
    return new HorzMenuController();
  }

  protected MenuItemController getVerticalItemController()
  {
    return new VertMenuController();
  }

  /**
   * Must stay above _VERT_PAINTER, since static fields initialize in textual order and
   * createPainter would otherwise receive null. The accelerator slot is null, and the trailing
   * slot holds a submenu icon that is disabled along with the item.
   */
  private static final MenuItemPainter _MENU_ITEM_PAINTER =
    new MenuItemPainter(null, ITEM_IMAGE_PAINTER, ITEM_LABEL_PAINTER, null,
                        new DirectionalBorderPainter(
                          createDisablingPainter(SubmenuIcon.getInstance()),
                          0, 10, 0, 2, false));
  /**
   * Built directly instead of through createPainter: it joins only the image and the text, with no
   * submenu icon, and wraps them in OracleMenuSelPainter with a 4/5 fixed border.
   */
  private static final Painter _HORZ_PAINTER =
    new MenuSelColorChange(
      new OracleMenuSelPainter(
        new FixedBorderPainter(
          new MenuSelTextColorChange(
            new PainterJoiner(
              new DirectionalBorderPainter(
                IMAGE_PAINTER, 0, 0, 0, 4, false),
                TEXT_PAINTER,
              13),
          LookAndFeel.NORMAL_INTENSITY),
        4, 5, 4, 5)));
  private static final Painter _VERT_PAINTER =
    createPainter(_MENU_ITEM_PAINTER, false);
}
