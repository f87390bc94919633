package oracle.ewt.lwAWT.lwText.im;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import oracle.ewt.lwAWT.lwText.LWCommonText;
import oracle.ewt.lwAWT.lwText.LWTextArea;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.lwAWT.lwText.TextPosition;

/*
 * Responds to InputMethodRequests from the system.
 *
 * See Also: InputMethodSupport, LWTextField, LWTextArea
 */
class InputMethodRequestsHandler implements InputMethodRequests
{
  public InputMethodRequestsHandler(InputMethodUtil imeUtil)
  {
    _imeUtil = imeUtil;
  }
  /*
   * Cancel the latest committed text; not supported.
   * @param  attributes Array of attributes to return with the canceled text
   * @return always null
   */
  public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes)
  {
    // Returning null tells the input method that no text was canceled.
    return null;
  }

  /*
   * Committed text is not supported; returns an empty iterator.
   *
   * @param   beginIndex The begin index inclusive.
   * @param   endIndex The end index exclusive.
   * @param attributes  Get the attribute.
   * @return AttributedCharacterIterator an empty text
   */
  public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
                                                      AttributedCharacterIterator.Attribute[] attributes)
  {
    return getCommittedText(beginIndex, endIndex);
  }

  public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex)
  {
    // The range is ignored; the committed text is always reported as empty.
    AttributedString as = new AttributedString("");
    return as.getIterator();
  }

  /*
   * Returns the length of the committedText.
   * @return int always 0.
   */
  public int getCommittedTextLength()
  {
    return 0;
  }

  public int getComposedStart()
  {
    return _imeUtil.getComposedStart();
  }

  public int getDisplayComposedStart()
  {
     return _imeUtil.getDisplayComposedStart();
  }

  /*
   * Returns the selected text; always empty.
   */
  public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes)
  {
    AttributedString as = new AttributedString("");
    return as.getIterator();
  }

  /*
   * Returns the start of the composed text.
   * @return int The insertion offset.
   */
  public int getInsertPositionOffset()
  {
    return getComposedStart();
  }

  /*
   * Returns the caret rectangle for the given hit in the composed text.
   * The rectangle is the height of the text line.
   * @return Rectangle bounding the input methods composition location
   */
  public Rectangle getCaretRectangle(TextHitInfo hitPosition)
  {
    Rectangle lineRect = null;
    LWCommonText imeText = _imeUtil.getTextComponent();
    // Needs a displayed component, because getGraphics is null for one that is not shown.
    Graphics g = imeText.getGraphics();
    FontMetrics fontMetrics = g.getFontMetrics();
    g.dispose();
    if (imeText instanceof LWTextField)
    {    
      int hitX = 0;
      TextLayout textLayout = _imeUtil.getDisplayTextLayout();
      if (textLayout != null && hitPosition != null)
      {
        int ins = hitPosition.getInsertionIndex();
        // Negative insertion indexes pin the caret at the text origin.
        if (ins < 0)
        {
          hitX = 0;
        }
        else
        {
          int textLength = textLayout.getCharacterCount();
          if (ins > textLength)
          {
            // Indexes past the layout are clamped to its end so getCaretInfo receives a valid hit.
            hitPosition = TextHitInfo.leading(textLength);
          }
                
          float[]  caretLocation = textLayout.getCaretInfo(hitPosition);
          hitX = Math.round(caretLocation[0]);
        }
      }
      // Zero width rectangle one line tall, shifted down by the descent from the text origin.
      lineRect = new Rectangle(getTextOrigin().x + hitX, getTextOrigin().y + fontMetrics.getDescent(), 0, fontMetrics.getAscent() + fontMetrics.getDescent());
    }
    else if (imeText instanceof LWTextArea)
    {
      TextPosition pos = ((LWTextArea) imeText).getPosition(_imeUtil.getComposedStart());
      lineRect = ((LWTextArea) imeText).getSelectionBounds(pos, pos);
      // Shifted by the descent to line up with the field case.
      lineRect.y += fontMetrics.getDescent();
    }
    return lineRect;
  }

  /*
   * Returns the screen location of the text caret; the given offset is not used.
   * @param textOffset The text offset to get the text location for.
   * @return the caret rectangle in the screen coordinate system, or an empty rectangle.
   */
  public Rectangle getTextLocation(TextHitInfo textOffset)
  {
    Rectangle rect = null;
    LWCommonText imeText = _imeUtil.getTextComponent();

    // The caret position is used in place of textOffset, so the rectangle always tracks the caret.
    TextHitInfo caretHit = TextHitInfo.leading(imeText.getCaretPosition());
        
    rect = getCaretRectangle(caretHit);
    if (rect != null)
    {
      Point loc = imeText.getLocationOnScreen();
      rect.translate(loc.x, loc.y);
    }
    else
      rect = new Rectangle();
    return rect;
  }

  public Point getTextOrigin()
  {
    LWCommonText imeText = _imeUtil.getTextComponent();
    Point origin = imeText.getCanvasOrigin();
    FontMetrics fontMetrics = imeText.getFontMetrics(imeText.getFont());
    if (imeText instanceof LWTextField)
    {
      // Text in a field is centered vertically; for example, inner height 24 and font height 16
      // move the origin down by 4.
      origin.y += (imeText.getInnerHeight() - fontMetrics.getHeight()) / 2;
    }
    return origin;    
  }

  /*
   * Returns the text location for the given screen location.
   * @param x -coor.
   * @param y -coor.
   * @return TextHitInfo  text offset, null if coordinate is outside of composed area.
   */
  public TextHitInfo getLocationOffset(int x, int y)
  {
    Point loc = _imeUtil.getTextComponent().getLocationOnScreen();
    Point textOrigin = getTextOrigin();
    int localX = x - (loc.x + textOrigin.x);
    int localY = y - (loc.y + textOrigin.y);
    TextLayout textLayout = _imeUtil.getDisplayTextLayout();
    if (textLayout != null && (textLayout.getBounds().contains(localX, localY)))
    {
      // The hit is shifted by -displayComposedStart so offsets count from the composed text,
      // matching what the input method expects.
      return textLayout.hitTestChar(localX, localY).getOffsetHit(-getDisplayComposedStart());
    } 
    return null;
  }

  private InputMethodUtil  _imeUtil;
}
