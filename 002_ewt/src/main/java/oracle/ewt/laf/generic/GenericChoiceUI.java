/*
 * Supplies the generic look for a drop-down choice: class-wide cached painters, fixed insets, a
 * list that starts with eight rows, and the logic that places that list as a popup. showDropDown
 * sizes the list from the item count. It calls _tryPopupStrategy first with the list's preferred
 * width, when that is wider than the choice, and then with the choice's own width. Each call tries
 * a fixed series of positions through PopupUtils.displayPopupRelativeTo and stops at the first
 * that returns a PopupOwner. If none succeeds, showDropDown tries three last placements itself.
 */
package oracle.ewt.laf.generic;

import java.awt.Dimension;
import java.awt.Rectangle;

import oracle.ewt.UIDefaults;
import oracle.ewt.dataSource.OneDDataSource;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.ChoiceList;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWDataSourceChoice;
import oracle.ewt.lwAWT.LWDataSourceList;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.AndOrStatePainterSwitcher;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.ChoiceUI;
import oracle.ewt.popup.PopupOwner;
import oracle.ewt.popup.PopupUtils;
import oracle.ewt.util.ImmInsets;

public class GenericChoiceUI extends BasicComponentUI
							 implements ChoiceUI
{
  public GenericChoiceUI(LWComponent comp)
  {
    super(comp);
  }

  public Painter getPainter(LWComponent comp)
  {
    // Built once and kept in a static field, so every choice shares this painter, built from the
    // UIDefaults of whichever component asked first. It joins the image-set painter with a stack
    // of a state-switched background fill and the focus-aware text painter, all inside a one-pixel
    // fixed border.
    if (_sChoicePainter == null)
    {
      // Use the default text painter configured in GenericLookAndFeel
      UIDefaults defaults = getUIDefaults(comp);

      Painter textPainter = defaults.getPainter(GenericLookAndFeel.DEFAULT_TEXT_PAINTER);

      // Image set painter
      _sChoicePainter =
        new FixedBorderPainter(
          new PainterJoiner(
            new DirectionalBorderPainter(
              new AlignmentPainter(
                defaults.getPainter(GenericLookAndFeel.IMAGE_SET_PAINTER)), 0, 0, 0, 2, false),

            // change colors based on the state
            new PainterStacker(
                // fill the background only when the state flags match
                new AndOrStatePainterSwitcher(
                    new GenericFocusColorChange(FilledRectPainter.getPainter()),
                    null,
                    32,
                    32, 0, 0),
								new GenericFocTextColorChange(textPainter)), 13, true), 1, 1, 1, 1);
    }

    return _sChoicePainter;
  }

  public Painter getButtonPainter(LWComponent comp)
  {
    // Lazily created and shared by all instances; the image comes from the look and feel's
    // "choiceStrip.gif".
    if (_sButtonPainter == null)
    {
      _sButtonPainter =
          new AlignmentPainter(
            new ImageSetPainter(
              new ImageStrip(GenericLookAndFeel.getImage("choiceStrip.gif"), 1)));
    }

    return _sButtonPainter;
  }

  public BorderPainter getButtonBorderPainter(LWComponent comp)
  {
    return _BUTTON_BORDER_PAINTER;
  }

  public ImmInsets getSelectionInsets(LWComponent comp)
  {
    return _SELECTION_INSETS;
  }
  
  public int getTextInset(LWComponent comp)
  {
    return _TEXT_INSET;
  }
  
  public ImmInsets getButtonInsets(LWComponent comp)
  {
    return ImmInsets.getEmptyInsets();
  }

  public LWDataSourceList createList(LWComponent comp,
                                    OneDDataSource ods)
  {
    // The cast means comp must be an LWDataSourceChoice. The list starts with _DEFAULT_ROWS rows,
    // and showDropDown later caps that at the item count.
    LWDataSourceList list = new ChoiceList((LWDataSourceChoice)comp, ods,
                                       _DEFAULT_ROWS);
    list.setBorderPainter(getListBorderPainter(comp));
    return(list);
  }
  
  
  public boolean showDropDown(
    LWComponent comp,
    LWDataSourceList list,
    int alignmentOffset)
  {
    LWDataSourceChoice choice = (LWDataSourceChoice)comp;
    // The item count decides whether a popup is shown at all and caps the visible rows.
    int itemCount = choice.getItemCount();

    // return before we do anything, like changing the height or width
    // of the component
    if (itemCount == 0)
      return(false);

    
    int rows = list.getRows();

    // With 3 items and 8 rows, the list is sized for 3 rows, so the popup has no empty space below
    // the last item.
    if (rows > itemCount)
      rows = itemCount;

    Dimension prefDim = list.getPreferredSize(rows);
    Dimension choiceDim = choice.getSize();
    Rectangle pseudoBound = choice.getBounds();

    // The popup keeps the list's preferred height; its width is chosen below.
    choiceDim.height = prefDim.height;

    int col = 0;
    int alignmentOffsetRTL = 0;
    int choiceWidth = choiceDim.width;

    // reading direction 2 is right-to-left
    if (choice.getActualReadingDirection() == 2)
    {
      // choiceWidth was just read from choiceDim.width, so the difference is 0, the value is -1,
      // and the clamp makes it 0.
      alignmentOffsetRTL =
        ((choiceDim.width - choiceWidth) - 1);
        
        if (alignmentOffsetRTL < 0)
          alignmentOffsetRTL = 0;
    }
    else
    {
      // Outside right-to-left, the passed-in offset is replaced. For a 100-wide choice and a
      // 150-wide list it becomes -50, so a 150-wide rectangle at x = -50 spans -50 to 100 and ends
      // where the choice ends.
      alignmentOffset = (choiceWidth-prefDim.width);
    }

    
    /*
     * the list is wider than the choice
     */
    if (choiceWidth < prefDim.width)
    {
      // try with the wider size
      pseudoBound.width   = prefDim.width;
      choiceDim.width     = prefDim.width;
      // The list's full width is required, and the choice's width is passed as the preferred size.
      if (_tryPopupStrategy(choice, list, pseudoBound, choiceDim,
                       new Dimension(choiceWidth,choiceDim.height),
                        alignmentOffset, rows))
      {
        return(true);
      }
      
      // _tryPopupStrategy moved pseudoBound, and the width was widened above, so fresh bounds are
      // needed before the narrower try.
      pseudoBound = choice.getBounds();
    }

    // try with the choice's own width
    choiceDim.width     = choiceWidth;
    // Narrower try: the choice's width is both the required and the preferred size. The offset is
    // the right-to-left value, which stays 0 in the other direction.
    if (_tryPopupStrategy(choice, list, pseudoBound, choiceDim, choiceDim,
                          alignmentOffsetRTL, rows))
    {
      return(true);
    }

    //==================================================================
    // No good spot found, fall back to other placements
    //==================================================================
    int maxY = -4;    // give a litle to avoid the border
    int minY = 4;

    PopupOwner popup;
    // The last placements keep the x left by the final _tryPopupStrategy call and change only y,
    // first to -4 and then to 4.
    pseudoBound.setLocation(pseudoBound.x, maxY);

    popup = PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, 15);

    if (popup != null)
      return(true);

    popup = PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, 18);

    if (popup != null)
      return(true);

    //Hug the outside
    pseudoBound.setLocation(pseudoBound.x, minY);
    popup = PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, 19);

    if (popup != null)
      return(true);

    return popup != null;
  }

  protected BorderPainter getListBorderPainter(LWComponent comp)
  {
    return _LIST_BORDER_PAINTER;
  }
    
  //=============================================================
  // Private methods
  //=============================================================
  private boolean _tryPopupStrategy(
    LWDataSourceChoice choice,
    LWDataSourceList list,
    Rectangle pseudoBound,
    Dimension choiceDim,     // required size of popup
    Dimension choiceDimPref, // preferred size of popup
    int alignmentOffset,
    int rows)
  {
    // do we have a spot under the combo?
    pseudoBound.setLocation(alignmentOffset, pseudoBound.height);
    // First try: y equals the choice's own height from getBounds, which places the rectangle
    // directly below the choice.
    if (PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, choiceDimPref, 18) != null)
      return(true);
 
    pseudoBound.setLocation(alignmentOffset, 0);
    if (PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, choiceDimPref, 16) != null)
      return(true);

    // place the selected row over the choice
    int row   = (list.getSelectedIndex() - list.getFirstVisibleIndex());
    // A selection above the first visible row would give a negative row, so it is clamped into
    // 0..rows.
    if (row < 0)
      row = 0;
    if (row > rows)
      row = rows;
    
    int offset = (row * list.getRowHeight());
    pseudoBound.setLocation(alignmentOffset, -offset);
    if (PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, choiceDimPref, 18) != null)
      return(true);
  
   pseudoBound.setLocation(alignmentOffset, 0);
   if (PopupUtils.displayPopupRelativeTo(
     choice, list, pseudoBound,
     choiceDim, choiceDimPref, 18) != null)
     return(true);

   // Last try at y 0 with a different placement code; on failure the caller falls back to its own
   // placements.
   pseudoBound.setLocation(alignmentOffset, 0);
   PopupOwner popup = PopupUtils.displayPopupRelativeTo(
      choice, list, pseudoBound,
      choiceDim, choiceDimPref,
      19);
   
   if (popup != null)
     return(true);

    return(false);
  }

  

  // painters
  private static Painter         _sButtonPainter;
  /**
   * Lazily filled by getPainter and shared across all instances, like _sButtonPainter.
   */
  private static Painter         _sChoicePainter;

  // Border painters
  private static final BorderPainter _BUTTON_BORDER_PAINTER
    = new GenericButtonPainter(null, true);

  // border painters
  private final static BorderPainter _LIST_BORDER_PAINTER
    = new GenericRectanglePainter();

  private final static ImmInsets _SELECTION_INSETS
    = new ImmInsets(1, 1, 1, 1);

  /**
   * Starting row count for lists from createList; showDropDown shows fewer rows when there are
   * fewer items.
   */
  private final static int _DEFAULT_ROWS = 8;

  private final static int _TEXT_INSET = 2;
}
