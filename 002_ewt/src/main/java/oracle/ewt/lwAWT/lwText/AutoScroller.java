package oracle.ewt.lwAWT.lwText;

import oracle.ewt.timer.Timer;
import oracle.ewt.util.EventQueueUtils;
import oracle.bali.ewt.util.FocusUtils;

final class AutoScroller implements Runnable
{
  /**
   * Returns the shared AutoScroller, creating it on first use.
   */
  public static AutoScroller getAutoScroller()
  {
    // One scroller is shared by all fields; schedule retargets it to the latest field.
    if (_sAutoScroller == null)
      _sAutoScroller = new AutoScroller();

    return _sAutoScroller;
  }


  public void schedule(LWTextField comp, int nSize)
  {
    // A negative nSize scrolls toward the start, a positive one toward the end.
    _scrollee = comp;
    _scrollAmount = nSize;

    _getTimer().schedule(_INITIAL_SCROLLING_DELAY);
  }


  /**
   * Implements Runnable
   */
  public void run()
  {
    int endPos;

    if (_scrollAmount < 0)
    {
      // The index at pixel 0 is the first visible character; returning early here skips
      // rescheduling, so scrolling stops at the edge.
      int startIndex = _scrollee.canvasPixelToSelectionIndex(0);

      // If the start offset is zero then no scrolling is necessary.
      if (startIndex <= 0)
        return;

      // For example, startIndex 10 and _scrollAmount -3 give 7.
      endPos = startIndex + _scrollAmount;

      // Since _scrollAmount is minus the offset may have gone before the start
      // of the text
      if (endPos < 0)
        endPos = 0;
    }
    else
    {
      // Find the text end and the end offset of the last visible character.
      // If the text end is not past the last visible character then no
      // scrolling is necessary.
      int endIndex = _scrollee.getText().length();
      // The index at the inner width is just past the last visible character.
      int endOffset = _scrollee.canvasPixelToSelectionIndex(
                                _scrollee.getInnerSize().width);

      if (endOffset >= endIndex)
        return;

      endPos = endOffset + _scrollAmount;

      // Since _scrollAmount is plus the offset may have gone past the end of
      // the text
      if (endPos > endIndex)
        endPos = endIndex;
    }

    // Scroll to the new position.
    final TextPosition pos = _scrollee.getPosition(endPos);
    _scrollee.scrollSelectionIntoView(pos);

    if (!FocusUtils.areNewFocusAPIsAvailable())
    {
      // Copied so that a later schedule retargeting _scrollee does not change which field grows
      // its selection.
      final LWTextField scrollee = _scrollee;

      // Grow the selection later, from the event queue.
      EventQueueUtils.invokeLater
        (new Runnable()
          {
            public void run()
            {
              scrollee.growSelection(pos);
            }
          });
    }
    else
    {
      _scrollee.growSelection(pos);
    }

    // Restart the timer using the scrolling repeat delay.
    _getTimer().schedule(_REPEAT_SCROLLING_DELAY);
  }


  public void cancel()
  {
    if (_timer != null)
      _timer.cancel();
  }


  public void cancel(LWTextComponent ltc)
  {
    // Only stops scrolling when ltc is the current target, so another field's teardown leaves it
    // running.
    if (_scrollee == ltc)
      cancel();
  }


  private AutoScroller()
  {
  }


  private Timer _getTimer()
  {
    // Created lazily and reused; cancel before any schedule does nothing.
    if (_timer == null)
      _timer = new Timer(this, "AutoScroller");

    return _timer;
  }


  private static AutoScroller _sAutoScroller;
  private LWTextField _scrollee;
  private Timer _timer;
  private int _scrollAmount;

  private static final int _INITIAL_SCROLLING_DELAY = 100;
  private static final int _REPEAT_SCROLLING_DELAY  = 50;
}
