package oracle.ewt.lwAWT.lwText;

import oracle.ewt.timer.Periodic;

final class CursorIdler implements Runnable
{

  /**
   * When release brings the count to zero the instance is dropped, and the next call makes a fresh
   * one.
   */
  static CursorIdler getCursorIdler()
  {
    if (_sCursorIdler == null)
      _sCursorIdler = new CursorIdler();

    return _sCursorIdler;
  }


  /**
     Set the blink rate used in the display of the
     cursor.
     @param lBlinkRate The blink rate in milliseconds
  */
  public void setBlinkRate(long lBlinkRate)
  {
    _idleRate = lBlinkRate;
  }


  /**
     Get the blink rate used in the display of the
     cursor.
     @return The blink rate in milliseconds.
  */
  public long getBlinkRate()
  {
    return _idleRate;
  }


  public void setIdlee(LWTextComponent comp)
  {
    // Blinks only for a bare caret; a selection cancels any pending blink.
    if ((comp != null) && (comp.getSelectionStart() == comp.getSelectionEnd()))
      _schedule();
    else
    {
      if (_periodic != null)
        _periodic.cancel();
    }

    _idlee = comp;
  }


  public LWTextComponent getIdlee()
  {
    return _idlee;
  }


  public int addRef()
  {
    return ++_referenceCount;
  }


  public int release()
  {
    if (--_referenceCount == 0)
    {
      // The last release kills the Periodic and drops the shared instance.
      _sCursorIdler = null;

      if (_periodic != null)
        _periodic.kill();

      _periodic = null;
    }

    return _referenceCount;
  }


  /**
   * Implements Runnable
   */
  public void run()
  {
    LWTextComponent idlee = getIdlee();

    // Toggles on every tick, alternating paint and erase.
    _isCursorDrawn = !_isCursorDrawn;

    if (idlee != null)
    {
      // Blink only the caret, not a selection
      if (idlee.getSelectionStart() == idlee.getSelectionEnd())
      {
        if (_isCursorDrawn)
          idlee.paintSelection();
        else
          idlee.eraseSelection();
      }
    }
  }


  public void schedule(LWTextComponent tc)
  {
    LWTextComponent idlee = getIdlee();

    // While another component holds the blinker, requests from other components are ignored until
    // it is cancelled.
    if ((idlee != null) && (idlee != tc))
    {
      return;
    }

    if (idlee == null)
    {
      setIdlee(tc);
    }

    _schedule();
  }


  public void cancel(LWTextComponent tc)
  {
    if (getIdlee() == tc)
      setIdlee(null);
  }


  private CursorIdler()
  {
    // The creator holds the first reference.
    addRef();
  }


  private void _schedule()
  {
    // A rate of zero or less disables blinking and leaves the cursor drawn.
    if (getBlinkRate() > 0)
    {
      _getPeriodic().schedule(getBlinkRate());
    }

    // Set to drawn, so the first tick toggles it off and erases.
    _isCursorDrawn = true;
  }


  private Periodic _getPeriodic()
  {
    // A killed Periodic is replaced rather than reused.
    if ((_periodic == null) || (_periodic.isKilled()))
      _periodic = new Periodic(this, "CursorIdler");

    return _periodic;
  }


  private static CursorIdler _sCursorIdler;
  private long _idleRate = _IDLE_TIME;
  private int _referenceCount;
  private LWTextComponent _idlee;
  private Periodic _periodic;
  private boolean _isCursorDrawn;

  private static final int _IDLE_TIME = 600; // idle time in millis
}
