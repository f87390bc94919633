package oracle.ewt.lwAWT.lwText;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.BreakIterator;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import oracle.ewt.access.AccessibleLWComponent;

abstract class AccessibleLWTextComponent extends AccessibleLWComponent
  implements AccessibleText
{
  public AccessibleLWTextComponent(LWTextComponent comp)
  {
    super(comp);
  }


  public AccessibleStateSet getAccessibleStateSet()
  {
    AccessibleStateSet stateSet = super.getAccessibleStateSet();

    // Checked on every call, so the set reflects the current editability.
    if (_getLWTextComponent().isEditable())
      stateSet.add(AccessibleState.EDITABLE);

    return stateSet;
  }


  // Implements AccessibleContext from superclass

  public AccessibleRole getAccessibleRole()
  {
    return AccessibleRole.TEXT;
  }


  // Implements AccessibleContext from superclass

  public AccessibleText getAccessibleText()
  {
    return this;
  }


  // Implements AccessibleText

  /**
   * Returns the zero-based offset of the character at a local coordinate.
   *
   * @param p the point relative to the containing component's coordinates
   * @return the zero-based offset, or -1 if there is no character at that
   *   point
   */
  abstract public int getIndexAtPoint(Point p);


  /**
   * @return the bounding rectangle of the character at the zero-based offset
   *   within the text that is passed
   */
  abstract public Rectangle getCharacterBounds(int i);


  /**
   * @return the total number of characters in this text
   */
  public int getCharCount()
  {
    return _getTextLength();
  }


  /**
   * @return the current location of the caret within the text
   */
  public int getCaretPosition()
  {
    // With a selection, the caret is reported as its start, whichever end was moved.
    return getSelectionStart();
  }


  /**
   * Returns the String at a given index. The range
   * of part is specified in the granularity field of the AccessibleText class.
   * For AccessibleText.SENTENCE the whole text is returned.
   * @param part a value corresponding to the part expected granularity
   *   (AccessibleText.CHARACTER, AccessibleText.WORD,
   *   AccessibleText.SENTENCE)
   * @param index the zero-based index of the text
   * @return the text string if the index is valid, otherwise null
   * @see AccessibleText
   */
  public String getAtIndex(int part, int index)
  {
    String fullString = getActualText();

    // Expects getActualText to return non-null here; only _getTextLength maps null to 0.
    if ((index < 0) || (index >= fullString.length()))
      return null;

    switch(part)
    {
      case AccessibleText.CHARACTER:
        return fullString.substring(index, index+1);

      case AccessibleText.WORD:
        BreakIterator iterator = _getIterator(part);
        iterator.setText(fullString);
        // following gives the boundary after index and previous steps back to the start of that
        // unit. For "ab cd" and index 1: end 2, begin 0, giving "ab".
        int end = iterator.following(index);
        int begin = iterator.previous();
        return fullString.substring(begin, end);

      // Returns the whole text, not just the sentence containing index.
      case AccessibleText.SENTENCE:
        return fullString;

      default:
        return null;
    }
  }


  /**
   * @see #getAtIndex
   */
  public String getAfterIndex(int part, int index)
  {
    // Delegates with index+1, so the last index yields null through the range check.
    if (part == AccessibleText.CHARACTER)
      return getAtIndex(part, index + 1);

    if ((part != AccessibleText.WORD) &&
        (part != AccessibleText.SENTENCE))
    {
      return null;
    }

    String fullString = getActualText();

    if ((index < 0) || (index >= fullString.length()))
      return null;

    BreakIterator iterator = _getIterator(part);
    iterator.setText(fullString);

    // begin is the boundary ending the unit that contains index; end is the boundary after that.
    int begin = iterator.following(index);

    if ((begin == BreakIterator.DONE) ||
        (begin >= fullString.length()))
    {
      return null;
    }

    int end = iterator.following(begin);

    // A unit that ends exactly at the end of the text is returned, since end may equal the
    // length.
    if ((end == BreakIterator.DONE) ||
        (end > fullString.length()))
    {
      return null;
    }

    return fullString.substring(begin, end);
  }


  /**
   * @see #getAtIndex
   */
  public String getBeforeIndex(int part, int index)
  {
    if (part == AccessibleText.CHARACTER)
      return getAtIndex(part, index - 1);

    if ((part != AccessibleText.WORD) &&
        (part != AccessibleText.SENTENCE))
    {
      return null;
    }

    String fullString = getActualText();

    if ((index < 0) || (index >= fullString.length()))
      return null;

    BreakIterator iterator = _getIterator(part);
    iterator.setText(fullString);

    // following then previous lands on the start of the unit containing index, and a second
    // previous gives the start of the unit before. For "ab cd" and index 3: 5, then 3, then 2,
    // giving " ".
    int end = iterator.following(index);
    end = iterator.previous();
    int begin = iterator.previous();

    // DONE when index lies in the first unit of the text.
    if (begin == BreakIterator.DONE)
      return null;

    return fullString.substring(begin, end);
  }


  /**
   * @return the AttributeSet for a given character at a given index
   */
  public AttributeSet getCharacterAttribute(int i)
  {
    // No styling is kept, so every character reports the empty set.
    return SimpleAttributeSet.EMPTY;
  }


  /**
   * @return the start position within the selected text
   *   If there is no selection, but there is
   *   a caret, the start and end point will be the same.
   */
  public int getSelectionStart()
  {
    return _getLWTextComponent().getSelectionStart();
  }


  /**
   * @return the end position within the selected text
   *   If there is no selection, but there is
   *   a caret, the start and end point will be the same.
   */
  public int getSelectionEnd()
  {
    return _getLWTextComponent().getSelectionEnd();
  }


  /**
   * @return the selected text
   */
  public String getSelectedText()
  {
    return _getLWTextComponent().getSelectedText();
  }


  protected String getActualText()
  {
    return _getLWTextComponent().getText();
  }


  // Private Methods

  private BreakIterator _getIterator(int part)
  {
    // Any part other than WORD gets a sentence iterator; callers pass only WORD or SENTENCE.
    if (part == AccessibleText.WORD)
      return BreakIterator.getWordInstance(getLocale());
    else
      return BreakIterator.getSentenceInstance(getLocale());
  }


  // Note: in LWTextComponents, there is no way
  // to store lines of text other than as one big
  // blob of characters, so in the accessibility code,
  // as elsewhere, we need to call getText().length()
  // more often than we'd like to.
  private int _getTextLength()
  {
    String textValue = getActualText();
    return (textValue == null) ? 0 : textValue.length();
  }


  private LWTextComponent _getLWTextComponent()
  {
    return (LWTextComponent)getComponent();
  }
}
