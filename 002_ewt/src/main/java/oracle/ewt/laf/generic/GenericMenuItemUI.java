package oracle.ewt.laf.generic;

import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.AbstractComponentUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwMenu.LWMenuItem;
import oracle.ewt.lwAWT.lwMenu.LWMenuItemContainer;
import oracle.ewt.lwAWT.lwMenu.laf.HorzMenuItemController;
import oracle.ewt.lwAWT.lwMenu.laf.KeyStrokePainter;
import oracle.ewt.lwAWT.lwMenu.laf.MenuItemController;
import oracle.ewt.lwAWT.lwMenu.laf.MenuItemPainter;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSelColorChange;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSelTextColorChange;
import oracle.ewt.lwAWT.lwMenu.laf.VertMenuItemController;
import oracle.ewt.painter.AndOrStatePainterSwitcher;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TruncatingTextPainter;
import oracle.ewt.plaf.MenuItemUI;

/**
 * The Generic implementation of the LAF MenuItemUI.
 */
public class GenericMenuItemUI
  extends AbstractComponentUI
  implements MenuItemUI
{
  /**
   * Text is wrapped so the disabled look is chosen by paint state; the same painter is reused by
   * GenericMenuUI for menu titles.
   */
  protected static final Painter TEXT_PAINTER =
      createDisablingPainter(new TruncatingTextPainter());
  protected static final Painter IMAGE_PAINTER = new ImageSetPainter();

  /**
   * Image and label each get 2-pixel left and right margins so they do not touch their neighbours
   * in the item row.
   */
  protected static final Painter ITEM_IMAGE_PAINTER =
    new FixedBorderPainter(IMAGE_PAINTER, 0, 2, 0,
                           2, false);
  protected static final Painter ITEM_LABEL_PAINTER =
    new FixedBorderPainter(TEXT_PAINTER, 0, 2, 0,
                           2, false);
  /**
   * The accelerator gets 10 pixels on one side and 2 on the other to keep it apart from the label;
   * the side depends on the reading direction.
   */
  protected static final Painter ITEM_ACCELERATOR_PAINTER =
    new DirectionalBorderPainter(createDisablingPainter(KeyStrokePainter.
                                                        getPainter()), 0,
                                 10, 0,
                                 2, false);

  /**
   * Non-null only while a controller is installed; installation happens at most once until it is
   * uninstalled.
   */
  private MenuItemController _controller;

  /**
   * Slots are left null where a plain menu item has nothing to draw; GenericMenuUI fills the last
   * slot with a submenu arrow.
   */
  private static final MenuItemPainter _MENU_ITEM_PAINTER =
    new MenuItemPainter(null, ITEM_IMAGE_PAINTER, ITEM_LABEL_PAINTER,
                        ITEM_ACCELERATOR_PAINTER, null);

  // Create a painter that will layout the image, text and accelerator
  // horizontally.
  private static final Painter _HORZ_PAINTER =
    createHorizontalPainter(_MENU_ITEM_PAINTER);
  /**
   * Items in a vertical container get 2-pixel margins on all sides.
   */
  private static final Painter _VERT_PAINTER =
    createPainter(_MENU_ITEM_PAINTER, false);

  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericMenuItemUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Create a MenuItemPainter appropriate for Selected or Deselected state.
   * @param component
   * @param imageName
   * @return MenuItemPainter suitable for menu selected state
   */
  protected MenuItemPainter createStateMenuItem(LWComponent component,
                                                String imageName)
  {
    // The strip image is cut into frames 11 pixels wide, one per state; the caller supplies the
    // image name through the UI defaults.
    return
      new MenuItemPainter
      (new FixedBorderPainter
       (new ImageSetPainter
        (new ImageStrip(getUIDefaults(component).
                        getImage(imageName), 11)), 0, 2, 0,
        2),
       ITEM_IMAGE_PAINTER,
       ITEM_LABEL_PAINTER,
       ITEM_ACCELERATOR_PAINTER,
       null);
  }


  /**
   * Utility method : create a painter that displays the input painter
   * inside margins, with selection colors and selection painting.
   * @return Surrounded painter
   */
  static protected Painter createPainter(Painter painter,
                                         boolean horizontal)
  {
    // Defaults for items laid out in a row: 1 pixel above and below, 5 pixels left and right.
    int verticalMargin = 1;
    int horizontalMargin = 5;

    if (!horizontal) {
      verticalMargin = 2;
      horizontalMargin = 2;
    }

    // Colour change wraps the selection painter, and the text colour change sits inside it, so the
    // selection background is drawn before the text is coloured.
    return new MenuSelColorChange(new GenericSelectionPainter
                                   (new MenuSelTextColorChange(
                                                               new FixedBorderPainter(painter,
                                                                                      verticalMargin,
                                                                                      horizontalMargin,
                                                                                      verticalMargin,
                                                                                      horizontalMargin))));
  }

  /**
   * Utility method : create a horizontal-layout flush vertical painter.
   * @return Surrounded painter
   */
  static protected Painter createHorizontalPainter(Painter painter)
  {
    // The extra 1-pixel top and bottom border keeps the selection highlight off the edges of the
    // menu bar.
    return new FixedBorderPainter(createPainter(painter, true), 1, 0, 1, 0);
  }

  /**
   * Uses the DisablingPainter when state bit 128 is set and the plain painter otherwise.
   */
  public static Painter createDisablingPainter(Painter painter)
  {
    return new AndOrStatePainterSwitcher(new DisablingPainter(painter),
                                         painter, 128,
                                         0, 0, 0);
  }

  /**
   * Return the MenuItem's constraints
   * @param component
   * @return the MenuItem's constraints
   */
  public MenuItemUI.MenuItemConstraints getConstraints(LWComponent component)
  {
    // Constraints always come from the MenuItemPainter and never from the row or column wrapper,
    // so subclasses change them by overriding getMenuItemPainter.
    return getMenuItemPainter().getConstraints(component.getPaintContext());
  }

  /**
   * Return the painter to use to render this component
   * @param component
   * @return the painter to use to render this MenuItem (never returns null)
   */
  public Painter getPainter(LWComponent component)
  {
    LWMenuItem item = (LWMenuItem) component;
    LWMenuItemContainer parentMenu = item.getMenuItemContainer();
    // Orientation 0 means a vertical container. An item with no container, or with any other
    // orientation, gets the horizontal painter.
    if (parentMenu != null && parentMenu.getOrientation() == 0)
      return getVerticalItemPainter();
    return getHorizontalItemPainter(); // default horizontal
  }

  /**
   * Indicate that the component has now been added to a container.
   * Install the controller if it is not already done.
   * @param component
   */
  public void componentAddNotify(LWComponent component)
  {
    // installUI and addNotify both call this; the null check in _installController keeps the
    // second call from installing a second controller.
    _installController(component);
  }

  /**
   * Indicate that the component has just been removed from a container.
   * Uninstall the controller if it is not already done.
   * @param component
   */
  public void componentRemoveNotify(LWComponent component)
  {
    _uninstallController(component);
  }

  /**
   * Perform UI delegation installation functions.
   * Expected to install UI behaviour by "registering" listeners for
   * events of interest with the specified component.
   * @param component the target for the UI delegate
   */
  public void installUI(LWComponent component)
  {
    _installController(component);
  }

  /**
   * Perform UI delegate cleanup functions.
   * Expected to remove any listeners previously added by installUI.
   * @param component
   */
  public void uninstallUI(LWComponent component)
  {
    _uninstallController(component);
  }

  /**
   * Return the MenuItemPainter specific to this MenuItem UI.
   * @return the MenuItemPainter specific to this MenuItem UI
   */
  protected MenuItemPainter getMenuItemPainter()
  {
    return _MENU_ITEM_PAINTER;
  }

  /**
   * @return the Horizontal item Painter specific to this MenuItem UI.
   */
  protected Painter getHorizontalItemPainter()
  {
    return _HORZ_PAINTER;
  }

  /**
   * @return the Vertical item Painter specific to this MenuItem UI.
   */
  protected Painter getVerticalItemPainter()
  {
    return _VERT_PAINTER;
  }

  protected MenuItemController getHorizontalItemController()
  {
    return new HorzMenuItemController();
  }

  protected MenuItemController getVerticalItemController()
  {
    return new VertMenuItemController();
  }

  /**
   * The controller type is fixed by the container's orientation at install time. If the item has
   * no container yet, nothing is installed, and a later addNotify will install it.
   */
  private void _installController(LWComponent component)
  {
    if (_controller == null) {
      LWMenuItem item = (LWMenuItem) component;
      LWMenuItemContainer parentMenu = item.getMenuItemContainer();
      if (parentMenu != null) {
        // Orientation 1 means a menu bar row; every other value is treated as vertical.
        if (parentMenu.getOrientation() == 1)
          _controller = getHorizontalItemController();
        else
          _controller = getVerticalItemController();
        _controller.installController(item);
      }
    }
  }

  private void _uninstallController(LWComponent component)
  {
    // Clearing the field lets a later add or install create a fresh controller that matches the
    // new parent's orientation.
    if (_controller != null) {
      _controller.uninstallController((LWMenuItem) component);
      _controller = null;
    }
  }
}
