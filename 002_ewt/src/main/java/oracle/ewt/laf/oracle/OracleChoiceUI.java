/*
 * Supplies the Oracle look for drop-down choices: painters for the field and its arrow button,
 * insets, the popup list, and the list's placement. showDropDown limits the list to the rows it
 * can show. It then tries placements through tryPopupStrategy, first at the list's full width if
 * the list is wider than the space before the button, then narrowed to that space. If those fail
 * it falls back to fixed placements relative to the choice. tryAlternateStrategy lets subclasses
 * try their own placement first in each strategy run.
 */
package oracle.ewt.laf.oracle;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;

import oracle.ewt.dataSource.OneDDataSource;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.laf.basic.ChoiceList;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWDataSourceChoice;
import oracle.ewt.lwAWT.LWDataSourceList;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.ChoiceUI;
import oracle.ewt.popup.PopupOwner;
import oracle.ewt.popup.PopupUtils;
import oracle.ewt.util.ImmInsets;

public class OracleChoiceUI extends OracleComponentUI
  implements ChoiceUI
{
  private static final BorderPainter _CHOICE_BORDER_PAINTER =
                                         new OracleChoiceBorderPainter();
  private static final BorderPainter _BUTTON_BORDER_PAINTER =
    new OracleChoiceButtonBorder();

  private static final int _TEXT_INSET = 2;
  /**
   * Row count given to every list that createList builds.
   */
  private static final int _DEFAULT_ROWS = 8;

  static private Painter _sChoicePainter;

  /**
   * Cached per UI instance because it is built from this component's UI defaults.
   */
  private Painter _buttonPainter;

  public OracleChoiceUI(
    LWComponent component)
  {
    super(component);
  }

  // ************************************************************************
  // ChoiceUI implementation
  // ************************************************************************

  public Painter getPainter(LWComponent component)
  {
    if (_sChoicePainter == null)
    {
        // The image set is aligned, given a 2-pixel side inset and joined with a text painter that
        // truncates and greys when disabled. The whole is wrapped in a focus painter and an outer
        // 1,3,1,1 border, and built once for all choices.
        _sChoicePainter =
          new DirectionalBorderPainter((Painter)
            new OracleFocusPainter(new PainterJoiner(new DirectionalBorderPainter(
              new AlignmentPainter(OracleUIUtils.getImageSetPainter()),
              0, 0, 0, 2, false),
              new DisablingPainter(OracleUIUtils.getTruncatingTextPainter()),
              13,
              true),
              0, 0, 0, 0),
          1, 3, 1, 1);
    }

    return _sChoicePainter;
  }

  public BorderPainter getDefaultBorderPainter(
    LWComponent component)
  {
    return _CHOICE_BORDER_PAINTER;
  }

  public Painter getButtonPainter(LWComponent component)
  {
    if (_buttonPainter == null)
      _buttonPainter = _createButtonPainter(component);

    return _buttonPainter;
  }

  public BorderPainter getButtonBorderPainter(
    LWComponent component)
  {
    return _BUTTON_BORDER_PAINTER;
  }

  /**
   * Get the selection insets.
   */
  public ImmInsets getSelectionInsets(
    LWComponent component)
  {
    return ImmInsets.getEmptyInsets();
  }

  /**
   * Get the text inset
   */
  public int getTextInset(
    LWComponent component)
  {
    return _TEXT_INSET;
  }

  /**
   * Get the button insets.
   */
  public ImmInsets getButtonInsets(
    LWComponent component)
  {
    return ImmInsets.getEmptyInsets();
  }


  public LWDataSourceList createList(
    LWComponent component,
    OneDDataSource        ds)
  {
    LWDataSourceList list;

    list = new ChoiceList((LWDataSourceChoice)component, ds, _DEFAULT_ROWS);
    list.setBorderPainter(getListBorderPainter(component));

    return list;
  }

  public boolean showDropDown(
    LWComponent component,
    LWDataSourceList           list,
    int                  inset)
  {
    LWDataSourceChoice choice = (LWDataSourceChoice) component;
    int               items  = choice.getItemCount();

    // A choice with no items shows nothing and reports false.
    if (items == 0)
        return false;

    int               visible  = list.getRows();

    // E.g. 8 list rows and 3 items show 3 rows, so the list height fits the items.
    if (visible > items)
        visible = items;

    Dimension   listSize = list.getPreferredSize(visible);
    Dimension   compSize = choice.getSize();
    Rectangle bounds   = choice.getBounds();
    // popSize and compSize are the same object, so setting popSize's height or width below also
    // changes compSize.
    Dimension   popSize  = compSize;

    // set the height to the desired number of visible items
    popSize.height = listSize.height;

    int popupX = 0;
    // Space before the button inset, e.g. width 120 and inset 20 give 99.
    int popupXAlt = compSize.width - inset - 1;
    int popupXFit;

    // 2 is right-to-left reading direction
    if (choice.getActualReadingDirection() == 2)
    {
        // Right-to-left starts the list just past the button inset. popupXFit = width - popupXAlt
        // - 1 equals the inset, e.g. 120-99-1 = 20, and is clamped at 0.
        popupX = inset;
        popupXFit = compSize.width - popupXAlt -1;
        if (popupXFit < 0)
          popupXFit = 0;
    }
    else
    {
        // Left-to-right lines the list's right edge up with popupXAlt; the result is negative when
        // the list is wider than that space.
        popupX = popupXAlt - listSize.width;
        popupXFit = 0;
    }

    // When the list is wider than the space, the first run uses the full list width for the bounds
    // and popup size and passes popupXAlt as the other width. The bounds are fetched again after a
    // failure because tryPopupStrategy moves them.
    if (popupXAlt < listSize.width)
    {
        bounds.width = listSize.width;
        popSize.width = listSize.width;

        if (tryPopupStrategy(
          choice,
          list, 
          bounds, 
          popSize, 
          new Dimension(popupXAlt, popSize.height),
          popupX,
          visible))
        {      
          return true;
        }

        bounds = choice.getBounds();
    }

    // The next run narrows the popup to the space before the button and passes the same Dimension
    // for both size arguments.
    popSize.width = popupXAlt;

    if (tryPopupStrategy(choice, list, bounds, popSize, popSize, popupXFit, visible))
      return true;

    // no strategy fit, try fixed placements relative to the choice
    int direction = 15;
    // The last placements use directions 15 and 18 at a -4 offset, then 19 at a +4 offset.
    bounds.setLocation(bounds.x, -4);

    if (PopupUtils.displayPopupRelativeTo(choice,
                                             list,
                                             bounds,
                                             popSize,
                                             direction) != null)
      return true;

    direction = 18;

    if (PopupUtils.displayPopupRelativeTo(choice,
                                        list,
                                        bounds,
                                        popSize,
                                        direction) != null)
      return true;

    bounds.setLocation(bounds.x, 4);

    direction = 19;

    PopupOwner popup = PopupUtils.displayPopupRelativeTo(choice,
                                        list,
                                        bounds,
                                        popSize,
                                        direction);

    if (popup != null)
      return true;

    // Reached only when popup is null, so this returns false.
    return popup != null;
  }

  /**
   * @return the BorderPainter used to create the List's border.
   */
  protected BorderPainter getListBorderPainter(
    LWComponent component)
  {
    return OraclePopupMenuBorder.getPopUpBorderPainter();
  }


  /**
   * try to show the pop up
   *
   * @return true if the pop up was shown
   */
  protected boolean tryPopupStrategy(
    LWDataSourceChoice choice,
    LWDataSourceList                list,
    Rectangle                 bounds,
    Dimension                 compSize,
    Dimension                 popSize,
    int                       popupX,
    int                       visible)
  {
    // The selected row's place among visible rows is clamped to 0 to visible-1. E.g. selected 5,
    // first visible 0 and 3 visible rows give 2, so the offset is two row heights.
    int selected = list.getSelectedIndex()
                   - list.getFirstVisibleIndex();
    if (selected < 0)
        selected = 0;

    if (selected > (visible - 1))
        selected = visible - 1;

    int selectedOffset = selected * list.getRowHeight();

    // give subclasses the first chance
    if (tryAlternateStrategy (choice,
                              list,
                              bounds,
                              compSize,
                              popSize,
                              popupX,
                              visible))
    {
        return true;
    }

    // try with the selected item aligned over the choice
    int direction = 18;
    // The list is first raised by the selected row's offset so that row lies over the choice. Then
    // come offsets -4 and +4, then 0 in each direction. False means every attempt returned no
    // popup.
    bounds.setLocation(popupX, -selectedOffset);

    if (PopupUtils.displayPopupRelativeTo(choice, list, bounds, compSize, popSize,
                                  direction) != null)
      return true;

    bounds.setLocation(popupX, -4);

    if (PopupUtils.displayPopupRelativeTo(choice, list, bounds, compSize, popSize,
                                  direction) != null)
      return true;

    direction = 19;
    bounds.setLocation(popupX, 4);

    if (PopupUtils.displayPopupRelativeTo(choice, list, bounds, compSize, popSize,
                                  direction) != null)
      return true;

    direction = 18;
    bounds.setLocation(popupX, 0);

    if (PopupUtils.displayPopupRelativeTo(choice, list, bounds, compSize, popSize,
                                  direction) != null)
      return true;

    direction = 19;
    bounds.setLocation(popupX, 0);

    if (PopupUtils.displayPopupRelativeTo(choice, list, bounds, compSize, popSize,
                                  direction) != null)
      return true;
    return false;
  }


  //
  // Private Methods
  //

  // create painter for button
  private Painter _createButtonPainter(
    LWComponent component)
  {
    Image      image    = getUIDefaults(component).getImage("Choice.arrow");

    // The arrow comes from the "Choice.arrow" default, and a synthesizing image set derives the
    // other button states from that one image.
    return new AlignmentPainter(new ImageSetPainter(new SynthesizingImageSet(image, 1)));
  }

  /**
   * Hook for subclasses to try another way of showing the pop up.
   *
   * @return true if the pop up was shown
   */
  protected boolean tryAlternateStrategy(
    LWDataSourceChoice choice,
    LWDataSourceList                list,
    Rectangle                 bounds,
    Dimension                 compSize,
    Dimension                 popSize,
    int                       popupX,
    int                       visible)
  {
    // By default there is no other placement, so the built-in sequence always runs.
    return false;
  }
}
