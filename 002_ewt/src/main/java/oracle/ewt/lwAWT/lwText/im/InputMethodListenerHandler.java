package oracle.ewt.lwAWT.lwText.im;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.TextEvent;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

import oracle.ewt.lwAWT.lwText.LWCommonText;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.lwAWT.lwText.displayFilter.DisplayStringFilter;
import oracle.ewt.util.EventQueueUtils;

/*
 * Receives InputMethod events and translates them into equivalent text edits
 */
class InputMethodListenerHandler extends FocusAdapter
  implements InputMethodListener, AWTEventListener
{
  /*
   * Construct InputMethodListenerHandler
   */
  public InputMethodListenerHandler(InputMethodUtil imeUtil)
  {
    _imeUtil = imeUtil;
  }

  /*
   * Handles input method text entered, and adjusts the text display accordingly
   * @param event The InputMethodEvent from the InputContext
   */
  public void inputMethodTextChanged(InputMethodEvent event)
  {
    // Set by endComposition so that IME events already queued after ending composition do not
    // reinsert text.
    if (_ignoreIMEEvents)
    {
      return;
    }
    LWCommonText textComponent = _imeUtil.getTextComponent();

    int committedLength = event.getCommittedCharacterCount();
    int composedStrLen = 0;
 
    // the incoming string: committed text followed by the text temporarily displayed during composition
    AttributedCharacterIterator composedString = event.getText(); 
    AttributedString displayText = null;
    int oldHighlightIndex = 0;

    // the max number of chars allowed in the text component before editing the incoming text
    int maxLen = 0; 

    // The limit is captured only at the start of a composition; later events would otherwise
    // record the limit already raised for the uncommitted text.
    if (_oldComposedStrLen <= 0)
    {
      _originalMaxLen = textComponent.getMaximumChars();
    }
    maxLen = _originalMaxLen;
    // if we're still in composition, _composedStart should still be good
    int composedStart = _imeUtil.getComposedStart();
  
    // A new composition starts at the caret; an ongoing one keeps its recorded start.
    if (_oldComposedStrLen <= 0 || composedStart < 0)
    {
      composedStart = textComponent.getCaretPosition();
    }
    int len = textComponent.getTextLength();

    // Clamping covers text shortened outside the IME since the last event.
    composedStart = Math.min(composedStart, len);

    /////////////////////
    // now remove the old pre-composed string...
    _oldComposedStrLen = Math.min(_oldComposedStrLen, len - composedStart);
    if (_oldComposedStrLen > 0)
    {
      textComponent.replaceRangeWithoutCommit(null, composedStart, composedStart+_oldComposedStrLen);
      
      _oldComposedStrLen = 0;
    }
    ////////////////////////

    int displayComposedStart = 0;

    if (composedString != null)
    {
      //////////////////////////////////////////////////////////
      // Insert the committed text for this portion of the string
      // put the commited portion of the string into the current logical position;
      // if there's a selection, nuke the selected portion as though it just got entered.

      int compStrBegin = composedString.getBeginIndex();
      // index of the first uncommitted character
      int committedEnd = compStrBegin + committedLength;
      int selStart =  textComponent.getSelectionStart();
      int selEnd = textComponent.getSelectionEnd();
            
      int tempLen;

      // if there's an active selection, make the selection go away
      if ( selStart < selEnd)
      {
        // Committed or composed text replaces an active selection, like typed input.
        textComponent.replaceRangeWithoutCommit("", selStart, selEnd);
        composedStart = textComponent.getCaretPosition();
      }
      int committedCharsLeft = committedLength;
      char ch = composedString.first();
      if ( committedCharsLeft > 0) // we have some committed text
      {
        // Committed text obeys the original limit; characters past it are dropped.
        textComponent.setMaximumChars(maxLen); // restore the original limit
        tempLen = textComponent.getTextLength();
        while ( committedCharsLeft > 0 && maxLen > tempLen)
        {
          // Inserted one character at a time so each counts against the limit and fires its own
          // text change event.
          textComponent.replaceRangeWithoutCommit(String.valueOf(ch), composedStart, composedStart);
          textComponent.redispatchEvent(new TextEvent(textComponent,TextEvent.TEXT_VALUE_CHANGED));
          ch = composedString.next();
          int newLen = textComponent.getTextLength();
          // Advances by the actual growth, which may be 0 if the component rejected the character.
          composedStart += newLen - tempLen;
          tempLen = newLen;
          committedCharsLeft--;
        }
      }
      // composedStrLen is what's left after pulling out the committed text
      composedStrLen = composedString.getEndIndex() - committedEnd;
      if (composedStrLen > 0)
      {
        StringBuffer sBuf = new StringBuffer(composedStrLen);
        /////////////////////////////////
        // collect the uncommitted text
        composedString.setIndex(committedEnd);
        for(char iterChar = composedString.current(); iterChar != CharacterIterator.DONE; iterChar = composedString.next())
        {
          sBuf.append(iterChar);
        }
        composedStrLen = sBuf.length();
        /////// insert uncommited text /////////////
        if (composedStrLen > 0)
        {
          // make sure the uncommitted is taken into account when bumping up to allow us to deposit it
          int maximumChars = (int) Math.min(textComponent.getTextLength() + (long) composedStrLen, (long) Integer.MAX_VALUE);
          if (maximumChars > maxLen)
          {
            textComponent.setMaximumChars(maximumChars);
          }
          int nativeLen = textComponent.getTextLength();
          textComponent.replaceRangeWithoutCommit(sBuf.toString(), composedStart, composedStart);
          // Recomputed from the real change, since the component may accept less than was offered.
          composedStrLen = textComponent.getTextLength() - nativeLen;
          if (composedStrLen > 0)
          {
            String textNow = textComponent.getText();
            displayComposedStart = composedStart;

            if (textComponent instanceof LWTextField)
            {
              String precedingNative = textNow.substring(0, composedStart);

              DisplayStringFilter displayStringFilter = ((LWTextField) textComponent).getDisplayStringFilter();
              String trailingNative = textNow.substring(composedStart + composedStrLen);
              // Give the display filter a chance to reverse the leading and trailing segments
              String displayPreceding = displayStringFilter.convertString(precedingNative); 
              String displayTrailing = displayStringFilter.convertString(trailingNative);
              /////
              boolean precedingStarts = false;
              boolean trailingStarts = false;
              String precedingNoMarker = displayPreceding;
              String trailingNoMarker = displayTrailing;
              // If either converted piece begins with U+202D, one marker is kept at the very front
              // and the display start shifts by 1 to match.
              if (displayPreceding.length() > 0 && '\u202d' == displayPreceding.charAt(0)) 
              {
                precedingNoMarker = displayPreceding.substring(1);
                precedingStarts = true;
              }
              if (displayTrailing.length() > 0 &&'\u202d' == displayTrailing.charAt(0)) 
              {
                trailingNoMarker = displayTrailing.substring(1);
                trailingStarts = true;
              }

              if (precedingStarts || trailingStarts)
              {
                textNow = Character.toString('\u202d') + precedingNoMarker + textNow.substring(composedStart, composedStart + composedStrLen) + trailingNoMarker;
                displayComposedStart = precedingNoMarker.length() + 1;
              }
              else 
              {
                textNow = precedingNoMarker + textNow.substring(composedStart, composedStart + composedStrLen) + trailingNoMarker;
                displayComposedStart = precedingNoMarker.length();
              }
              displayText = new AttributedString(textNow);
            }
            else
             displayText = new AttributedString(textComponent.getText());

            displayText.addAttribute(TextAttribute.FONT, textComponent.getFont());
            composedString.setIndex(committedEnd);

            // Highlights are copied per character; oldHighlightIndex counts from
            // displayComposedStart.
            while (composedString.getIndex() < composedString.getEndIndex() && oldHighlightIndex < composedStrLen)
            {
              // copy the input method highlight of each composed character
              displayText.addAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT,
                                       composedString.getAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT),
                                       displayComposedStart + oldHighlightIndex, 
                                       displayComposedStart + oldHighlightIndex + 1);
              composedString.next();
              oldHighlightIndex++;
            }
          }
        }
      }
    }
    else // null InputMethodEvent text
    {  
      // no composed text, so no composition start
      composedStart = -1;
    }
    // set the display text possibly to null, if there's no composed text 
    _imeUtil.setDisplayText((displayText != null) ?  displayText.getIterator(): null);
  
    // With no uncommitted text left, the original limit is restored.
    if (composedStrLen <= 0)
    {
      textComponent.setMaximumChars(maxLen);
    }

    _oldComposedStrLen = composedStrLen;
    _imeUtil.setDisplayComposedStart(displayComposedStart);
    _imeUtil.setComposedStart(composedStart);
    // The caret is placed relative to composedStart, so the start must be stored first.
    _setCaretPosition(event.getCaret());
    // redraw with the new composed text
    textComponent.invalidateTextLayout();
    event.consume();
  }

  /*
   * Called by the InputMethod when the composition caret position changes
   */
  public void caretPositionChanged(InputMethodEvent event)
  {
    _setCaretPosition(event.getCaret());
    event.consume();
  }

  /*
   * Called when focus is gained, adds AWTEventListener to detect when we get focus taken away.
   */
  public void focusGained(FocusEvent e)
  {
    //Request an AWTEventListener be installed to monitor when focus
    //permanently leaves this component.
    if (!e.isTemporary())
    {
      // Only permanent focus gain on this component installs the global listener; temporary focus
      // changes leave it alone.
      if (e.getSource() == _imeUtil.getTextComponent())
      {
        _addAWTEventListener();
      }
    }
  }

  /*
   * Called by AWT for every focus event; ends composition when this component permanently loses focus.
   */
  public void eventDispatched(AWTEvent event)
  {
    if (event instanceof FocusEvent)
    {
      FocusEvent fe = (FocusEvent)event;
      if (fe.getID() != FocusEvent.FOCUS_LOST) return;
      //If focus has permanently left this component, end composition, then remove this Listener
      if (!fe.isTemporary())
      {
        LWCommonText textComponent = _imeUtil.getTextComponent();
        if (fe.getSource() == textComponent)
        {
          if (textComponent.isEditable())
          {
            InputContext inputContext = textComponent.getInputContext();
            if(inputContext != null)
            {
              // Ending composition in the input context makes the input method commit or cancel
              // its pending text.
              inputContext.endComposition();
            }
          }
          _removeAWTEventListener();
        }
      }
    }
  }

  /* 
   * Commits the pending composed text and notifies the IME handling system to end composition.
   */
  public void endComposition()
  {
    int composedStart = _imeUtil.getComposedStart();    
    // Nothing to commit unless composition is active and uncommitted text is present.
    if (_oldComposedStrLen > 0 && composedStart >= 0)
    {
      LWCommonText textComponent = _imeUtil.getTextComponent();
      int len = textComponent.getTextLength();    
      composedStart = Math.min(composedStart, len);
      // Clamped as in inputMethodTextChanged, since the text may have shrunk.
      _oldComposedStrLen = Math.min(_oldComposedStrLen, len - composedStart);            
      String beforeText = null;
      int beforeTextLen = _oldComposedStrLen;
      if (_oldComposedStrLen > 0)
      {
        // The text is captured before removal so the composed characters can be reinserted from
        // the same indexes.
        beforeText = textComponent.getText();
        textComponent.replaceRangeWithoutCommit(null, composedStart, composedStart+_oldComposedStrLen);
        _oldComposedStrLen = 0;
      }
      textComponent.setMaximumChars(_originalMaxLen);
      //re-insert the composed characters as committed text
      if (beforeText != null)
      {
        int beginIndex = composedStart;
        int endIndex = composedStart + beforeTextLen;
        int tempLen = textComponent.getTextLength();
        // Reinserted as committed text one character at a time under the original limit;
        // characters beyond it are dropped.
        for (int i = beginIndex; i < endIndex && _originalMaxLen > tempLen; i++)
        {
          textComponent.replaceRangeWithoutCommit(String.valueOf(beforeText.charAt(i)), composedStart, composedStart);
          textComponent.redispatchEvent(new TextEvent(textComponent,TextEvent.TEXT_VALUE_CHANGED));          
          int newLen = textComponent.getTextLength();
          composedStart += newLen - tempLen;
          tempLen = newLen;
        }
      }
      _imeUtil.setDisplayText(null);
      _imeUtil.setComposedStart(-1);
      InputContext inputContext = textComponent.getInputContext();
      if(inputContext != null)
      {
        inputContext.endComposition();
        // ignore IME events until the queued events have been processed
        _ignoreIMEEvents = true;
        // Cleared after the queued events are processed, so only events already pending are
        // ignored.
        EventQueueUtils.invokeLater(new Runnable(){ public void run() { _ignoreIMEEvents = false; }});
      }
    }
  }

  /*
   * Install AWTEventListener to listen for focus events
   */
  private void _addAWTEventListener()
  {
    // Failures, including security denial, are ignored; composition then just isn't ended on focus
    // loss.
    try
    {
      AccessController.doPrivileged(new PrivilegedAction()
      {
        public Object run()
        {
          Toolkit.getDefaultToolkit().addAWTEventListener(InputMethodListenerHandler.this, AWTEvent.FOCUS_EVENT_MASK);
          return null;
        }
      });
    }
    catch (Throwable t)
    {
      // ignored
    }
  }

  /*
   * Remove the AWTEventListener when it is no longer needed
   */
  private void _removeAWTEventListener()
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedAction()
      {
        public Object run()
        {
          Toolkit.getDefaultToolkit().removeAWTEventListener(InputMethodListenerHandler.this);
          return null;
        }
      });
    }
    catch (Throwable t)
    {
      // ignored
    }
  }

  /*
   * Set the text caret position
   */
  private void _setCaretPosition(TextHitInfo caretHit)
  {
    if (caretHit != null)
    {
      LWCommonText c = _imeUtil.getTextComponent();
      int rawComposedStart = _imeUtil.getComposedStart();      
      int ins = caretHit.getInsertionIndex();
      if (rawComposedStart >= 0)
      {      
        // The insertion index counts from the composition start; with no composition the caret is
        // left unchanged.
        c.setCaretPosition(ins + rawComposedStart);
      }
    }
  }

  private InputMethodUtil _imeUtil;

  // Length of the uncommitted composed text currently in the component
  private int _oldComposedStrLen = 0;

  // This is the original maximum string length for the component. This value is restored at the end
  // of composition.
  private int _originalMaxLen = 0;

  // Set after ending composition to ignore IME events until the queued events have been processed.
  private boolean _ignoreIMEEvents;
}
