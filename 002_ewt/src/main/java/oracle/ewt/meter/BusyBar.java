package oracle.ewt.meter;

import java.awt.Graphics;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.lwAWT.AbstractPainterComponent;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;
import oracle.ewt.timer.Periodic;

/**
 * This class represents a simple component that is intended to indicate 
 * a process is running/busy.  If the label is specified, in some 
 * look and feels it will be displayed next to the busy status indicator.
 */
public
class BusyBar
  extends  AbstractPainterComponent
{

  /**
   * Creates a BusyBar.
   */
  public BusyBar()
  {
    // Sets the alignment to the constant 3, taken from AbstractPainterComponent.
    setAlignment(3);
  }

  /**
   * Return the name of the UI class.
   */
  @Override
  public Object
  getUIClassID()
  {
    return "BusyBarUI";
  }

  /**
   * Starts the animation.  Usually this only has to be done once,
   * but if the timer experiences a fault and the user wants to start
   * the animation again, calling this method will do it.
   */
  public synchronized void
  start()
  {
    // The flag is set even when hidden so that the first paint can start the timer later.
    _running = true;
    if (isShowing())
      _start();

    // Fired whether or not the timer actually started, since the bar is logically busy.
    _fireAccessibleBusy(true);
  }

  /**
   * Stops the animation.  Call this method after start() has been
   * called and the user wants the animation to stop.
   */
  public synchronized void
  stop()
  {
    _running = false;
    // Kills and discards the timer; a later start() or paint creates a new one.
    _stop();
    _fireAccessibleBusy(false);
  }

  /**
   * Sets the label.  If null, this BusyBar won't have a label.
   */
  public void
  setLabel(
    String label
    )
  {
    // Compares references, so an equal but distinct string still triggers a repaint.
    if (label != _label)
    {
      _label = label;
      repaint();
    }
  }

  /**
   * Gets the label.
   */
  public String
  getLabel()
  {
    return _label;
  }


  /**
   * Set the rate at which the busyness changes.
   */
  public synchronized void
  setSpeed(
    int millis
    )
  {
    _timerSpeed = millis;
    // A running timer picks up the new period at once; otherwise it is used at the next start.
    if (_timer != null)
    {
      _timer.schedule(millis);
    }
  }

  /**
   * Return the rate at which the busyness changes.
   */
  public int
  getSpeed()
  {
    return _timerSpeed;
  }

  /**
   * Removes the component from its container and stops the timer.
   */
  @Override
  public void
  removeNotify()
  {
    super.removeNotify();
    // Stops the timer thread when the component leaves its container, while _running stays set so
    // it can restart on the next paint.
    _stop();
  }

  /**
   * Creates the timer when this component becomes visible.
   */
  @Override
  public void
  paintInterior(
    Graphics g
    )
  {
    super.paintInterior(g);
    // Painting is the point where the bar is known to be visible, so the timer starts lazily here;
    // _start does nothing unless start() was called.
    if (_timer == null)
      _start();
  }

  /**
   * Returns the AccessibleContext for this component.
   */
  @Override
  protected AccessibleContext
  createAccessibleContext()
  {
    return new Access();
  }

  /**
   * Returns the painter.
   */
  @Override
  public Painter
  getPainter()
  {
    return ((MeterUI)getUI()).getPainter(this);
  }

  /**
   * Returns paint data.
   */
  @Override
  protected Object
  getPaintData(
    Object key
    )
  {
    Object data = null;

    // A null key is treated like "State", and the string is compared by reference, so only the
    // literal constant matches.
    if ((key != null) && (key != "State"))
    {
      if (key == PaintContext.LABEL_KEY)
      {
        String label = getLabel();
        // An empty label is reported as no label.
        if ((label != null) && (label.length() > 0))
        {
          data = label;
        }
      }
      else
      {
        data = super.getPaintData(key);
      }
    }
    else
    {
      // The animation phase is a counter that only grows; the painter decides how it maps to a
      // frame.
      data = IntegerUtils.getInteger(_state);
    }

    return data;
  }

  // Start Timer
  private synchronized void
  _start()
  {
    if (_running)
    {
      if (_timer == null)
      {
        // The timer thread is a daemon so a running bar never keeps the JVM alive.
        _timer = new Periodic(new _RunnableImpl());
        // Set the name and make it a daemon thread
        _timer.setName("BusyBar");
        _timer.setDaemon(true);
      }

      _timer.schedule(_timerSpeed);
    }
  }


  // Stop Timer
  synchronized void
  _stop()
  {
    // Safe to call repeatedly; after the first call the timer is null.
    if (_timer != null)
    {
      _timer.kill();
      _timer = null;
    }
  }

  // Fires a property change for accessibility
  private void
  _fireAccessibleBusy(
    boolean busy // True if the component became busy, false if it stopped
    )
  {
    AccessibleContext ac = accessAccessibleContext();
    if (ac != null)
    {
      ac.firePropertyChange(
                  AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                  busy ? null : AccessibleState.BUSY,
                  busy ? AccessibleState.BUSY : null
                  );
    }
  }

  /**
   * Implements the timer.
   */
  private class _RunnableImpl
    implements Runnable 
  {
    // Periodic timer loop
    @Override
    public void 
    run() 
    {
      // When hidden, the timer stops itself rather than ticking; painting again restarts it.
      if (isShowing())
      {
        // Incremented on the timer thread without synchronization.
        _state++;
        repaint();
      }
      else
      {
        _stop();
      }
    }

  }

  // Accessibility
  private class Access 
    extends  AccessibleLWComponent
  {
    public Access()
    {
      super(BusyBar.this);
    }

    @Override
    public AccessibleStateSet 
    getAccessibleStateSet()
    {
      AccessibleStateSet states = super.getAccessibleStateSet();
      // Reflects start()/stop() rather than whether the timer is actually ticking.
      if (BusyBar.this._running)
      {
        states.add(AccessibleState.BUSY);
      }
      return states;
    }

    @Override
    public AccessibleRole 
    getAccessibleRole()
    {
      return AccessibleRole.PROGRESS_BAR;
    }
  } 

  private Periodic _timer;
  private int      _timerSpeed = 50;
  private String   _label;
  private int      _state = 0;
  boolean          _running;
}
