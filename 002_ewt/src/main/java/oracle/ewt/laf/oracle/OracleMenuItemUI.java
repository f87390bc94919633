package oracle.ewt.laf.oracle;

import java.awt.Color;

import oracle.ewt.LookAndFeel;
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
 * Oracle LookAndFeel class backing UI component <code>MenuItemUI</code>.
 * <p>
 * 
 */
public class OracleMenuItemUI extends AbstractComponentUI
  implements MenuItemUI
{
  /**
   * Constructor for <code>OracleMenuItemUI</code>.
   * <p>
   */
  public OracleMenuItemUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Gets the default Foreground color.
   * <p>
   */
  public Color getDefaultForeground(LWComponent component)
  {
    return getUIDefaults(component).getColor(LookAndFeel.CONTROL_TEXT);
  }

  /**
   * Creates a <code>MenuItemPainter</code> instance representing a
   * checked menu item state. This <code>MenuItemPainter</code> can
   * then be used to switch dynamically between the normal, checked, and
   * and radio checked states of a <code>LWCheckBoxMenuItem</code>.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @param key        key used to finding check state image in UIDefaults
   * @return <code>MenuItemPainter</code> representing the checked state
   */
  protected MenuItemPainter createStateMenuItem(LWComponent component,
                                                Object key)
  {
    // The check image strip holds 15 frames, and the 2-pixel side insets match the plain item
    // image painter so checked and unchecked items line up.
    return new MenuItemPainter(
      new FixedBorderPainter(
        new ImageSetPainter(
          new ImageStrip(
            getUIDefaults(component).getImage(key),
            _CHECK_IMAGE_COUNT)),
        0, 2, 0, 2),
      ITEM_IMAGE_PAINTER, ITEM_LABEL_PAINTER, ITEM_ACCELERATOR_PAINTER,
      null);
  }

  /**
   * Gets supported menu item layout constraints. Some menu item UIs
   * support dynamic layout of its parts based upon the size of the menu
   * item, but this is fairly rare for menu items to make use of.
   * <p>
   * @return <code>MenuItemConstraints</code> instance used for laying out
   *         items in the <code>LWMenuItem</code> instance
   */
  public MenuItemUI.MenuItemConstraints getConstraints(LWComponent c)
  {
    return getMenuItemPainter().getConstraints(c.getPaintContext());
  }

  /**
   * A horizontal menu bar item gets 5-pixel vertical insets against 2 for a vertical menu item;
   * the selection colour layers wrap the inset so the highlight covers the padding.
   */
  protected static Painter createPainter(Painter itemPainter,
                                         boolean horz)
  {

    int vInset = horz ? 5 : 2;
    return new MenuSelColorChange(
             new OracleSelectionPainter(
               new MenuSelTextColorChange(
                 new FixedBorderPainter(itemPainter, 2, vInset, 2, vInset),
                 LookAndFeel.NORMAL_INTENSITY)));
  }

  /**
   * Gets the painter for the menu item component.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           delegated painter for <code>LWComponent</code> instance
   */
  public Painter getPainter(LWComponent component)
  {
    LWMenuItemContainer container = ((LWMenuItem) component).
      getMenuItemContainer();

    // A missing container counts as horizontal here, while _installController installs no
    // controller at all when the container is null.
    if ((container == null) || (container.getOrientation() != 0))
    {
      return getHorizontalItemPainter();
    }
    else
      return getVerticalItemPainter();
  }

  /**
   * Adds the key/mouse/action listeners to be notified during
   * particular events.
   * <p>
   */
  public void componentAddNotify(LWComponent component)
  {
    // Installed both at add-notify and at install time; _installController does nothing once a
    // controller exists, so the second call adds no duplicate listeners.
    _installController(component);
  }

  /**
   * Removes the key/mouse/action listeners from the component.
   * <p>
   */
  public void componentRemoveNotify(LWComponent component)
  {
    _uninstallController(component);
  }

  /**
   * Installs the controller on the menu item.
   * <p>
   */
  public void installUI(LWComponent component)
  {
    _installController(component);
  }

  /**
   * Uninstalls the controller from the menu item.
   * <p>
   */
  public void uninstallUI(LWComponent component)
  {
    _uninstallController(component);
  }

  /**
   * Gets the item to be used for the menu item.
   * <p>
   * @return the <code>MenuItemPainter</code> used to layout the component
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

  protected MenuItemController getHorizontalItemController()
  {
    return new HorzMenuItemController();
  }

  protected MenuItemController getVerticalItemController()
  {
    return new VertMenuItemController();
  }

  protected static final Painter TEXT_PAINTER =
    createDisablingPainter(new TruncatingTextPainter());
  protected static final Painter IMAGE_PAINTER = new ImageSetPainter();

  protected static final Painter ITEM_IMAGE_PAINTER =
    new FixedBorderPainter(IMAGE_PAINTER, 0, 2, 0, 2, false);
  protected static final Painter ITEM_LABEL_PAINTER =
    new FixedBorderPainter(TEXT_PAINTER, 0, 2, 0, 2, false);
  protected static final Painter ITEM_ACCELERATOR_PAINTER =
    new DirectionalBorderPainter(
      // Disable this painter when the item is disabled
      createDisablingPainter(KeyStrokePainter.getPainter()),
      0, 10, 0, 2, false);

  // Utility method to properly create a Painter that disables
  // itself when its parent disables itself
  public static Painter createDisablingPainter(Painter delegate)
  {
    // When the parent reports state flag 128 the disabled form of the delegate is painted,
    // otherwise the delegate itself.
    return new AndOrStatePainterSwitcher(new DisablingPainter(delegate),
                                         delegate, 128,
                                         0, 0, 0);
  }

  // Ensures that the controller has been created and installed on the
  // LWMenuItem
  private void _installController(LWComponent component)
  {
    // A controller is created only once a container exists; if the item has none yet, a later
    // add-notify retries. Orientation 1 picks the horizontal controller, any other value the
    // vertical one.
    if (_controller == null)
    {
      LWMenuItem item = (LWMenuItem) component;
      LWMenuItemContainer container = item.getMenuItemContainer();

      if (container != null)
      {
        if (container.getOrientation() == 1)
          _controller = getHorizontalItemController();
        else
          _controller = getVerticalItemController();

        _controller.installController(item);
      }
    }
  }

  private void _uninstallController(LWComponent component)
  {
    if (_controller != null)
    {
      _controller.uninstallController((LWMenuItem) component);
      // Cleared so the next add-notify or install builds a controller for the item's container at
      // that time.
      _controller = null;
    }
  }

  private static final MenuItemPainter _MENU_ITEM_PAINTER =
    new MenuItemPainter(null, ITEM_IMAGE_PAINTER,
                        ITEM_LABEL_PAINTER, ITEM_ACCELERATOR_PAINTER, null);
  /**
   * Static initialisers run in textual order, so _MENU_ITEM_PAINTER and the shared painters above
   * must be declared before these.
   */
  private static final Painter _HORZ_PAINTER = createPainter(_MENU_ITEM_PAINTER,
                                                             true);
  private static final Painter _VERT_PAINTER = createPainter(_MENU_ITEM_PAINTER,
                                                             false);
  private MenuItemController _controller;

  private static final int _CHECK_IMAGE_COUNT = 15;
}
