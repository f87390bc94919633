package oracle.bali.share.thread;

/**
 *  A <b>Timer</b> represents a single <code>Thread</code> which is started
 *  and then sleeped until it runs out, then calls a <code>Runnable</code>
 *  object.  Code calls schedule(long) to reset the timer.
 */
public class Timer implements Runnable
{
  // Static ----------------------------------------------------------------
  // Used to generate instance names
  private static int _sInstanceCounter = 0;

  // Constructors ----------------------------------------------------------
  /**
   *  Constructs a new Timer not started yet.
   *
   *  @param target  The object to call back when the timer expires.
   */
  public Timer(Runnable target)
  {
    _init(target, getDefaultName());
  }
  
  /**
   *  Constructs a new Timer not started yet, with a defined name.
   *
   *  @param target  The object to call back when the timer expires
   *  @param name    The name of the thread
   */
  public Timer(Runnable target, String name)
  {
    _init(target, name);
  }

  /**
   *  Convenience constructor - creates a Timer object and schedules it
   *  with the delay right away.
   *
   *  @param target  The object to call back when the timer expires
   *  @param delay   The delay from right now.
   */
  public Timer(Runnable target, long delay)
  {
    this(target); // Calls init with default name
    schedule(delay);
  }

  // Public ----------------------------------------------------------------
  /**
   *  Schedules a time in delay milliseconds from now.  If the Timer
   *  had already been scheduled, the time is reset.
   *
   *  @param delay  The delay after which the contained Runnable should
   *                be run.
   */
  public synchronized void schedule(long delay)
  {
    long oldExpirationTime = _expirationTime;

    setDelay(delay);
    _expirationTime = System.currentTimeMillis() + delay;

    // The sleeping thread is woken only when it is not sleeping, or when the new expiry is earlier
    // than the old one. A later expiry is picked up by the sleep loop re-reading _expirationTime.
    if (!_isSleeping() || (oldExpirationTime > _expirationTime))
    {
      // The thread starts on the first schedule. It cannot be restarted after kill, because kill
      // sets _thread to null.
      if (!_thread.isAlive())
        _thread.start();
      else
      if (isScheduled() && _thread != Thread.currentThread())
        cancel();
    }

    _setScheduled(true);
    notify();
  }

  public boolean isScheduled()
  {
    return _scheduled;
  }

  /**
   *  @return  the delay set by schedule(long)
   */
  public synchronized long getDelay()
  {
    return _delay;
  }

  /**
   *  Sets the delay.  Does not affect actual scheduling of the Timer.  Call
   *  schedule(long) to actually schedule.
   */
  public synchronized void setDelay(long delay)
  {
    _delay = delay;
  }

  /**
   *  Returns the time since the timer expired.  Result is positive if the
   *  timer has expired, but will return a negative number if it has not yet
   *  expired.  Same as (System.currentTimeMillis - expiration).
   */
  public synchronized long getMillisSinceExpired()
  {
    return System.currentTimeMillis() - _expirationTime;
  }

  /**
   *  Cancel the timer from running.
   */
  public synchronized void cancel()
  {
    boolean sched = isScheduled();
    _setScheduled(false);

    // While the target is running, cancel only sets a flag for wasCancelledDuringRun and does not
    // interrupt the thread.
    if (_firing)
    {
      // We currently are executing the run() method of the runnable
      // Don't try to wake up ourselves
      // Mark that we're cancelled though
      _cancelled = true;
      return;
    }

    _setSleeping(false);

    // If not sleeping, be paranoid and interrupt
    if (_thread.isAlive() && sched)
      _thread.interrupt();
  }

  /**
   *  Get rid of the timer for good.  Kill it.
   */
  public synchronized void kill()
  {
    _killed = true;
    _cancelled = true;
    notifyAll();
    // After this, methods that use _thread, such as setName and setPriority, throw
    // NullPointerException.
    _thread = null;
  }

  public boolean isKilled()
  {
    return _killed;
  }

  /**
   *  Set the name of the timer thread.
   */
  public void setName(String name)
  {
    _name = name;
    _thread.setName(name);
  }

  /**
   *  Get the name of the timer thread.
   */
  public String getName()
  {
    return _name;
  }

  /**
   *  Set whether the thread is a daemon.
   */
  public void setDaemon(boolean daemon)
  {
    _thread.setDaemon(daemon);
    _daemon = daemon;
  }

  /**
   *  Get whether the thread is a daemon.
   */
  public boolean isDaemon()
  {
    return _daemon;
  }

  /**
   *  Set the priority of the thread.
   */
  public void setPriority(int priority)
  {
    _thread.setPriority(priority);
  }

  /**
   *  Get the priority of the thread.
   */
  public int getPriority()
  {
    return _thread.getPriority();
  }

  // Runnable implementation -----------------------------------------------
  public void run()
  {
    long delay;

    try
    {
      while (!_killed)
      {
        try
        {
          _waitTilScheduled();
          if (_killed)
            continue;

          // The sleep loop re-reads the expiry each pass, so a reschedule to a later time while
          // sleeping extends the wait.
          while ((delay = -getMillisSinceExpired()) > 0)
          {
            _setSleeping(true);
            accurateSleep(delay);
            _setSleeping(false);
          }

          doRun();
          // The cancelled flag applies only to the run that just finished.
          _cancelled = false;
        }
        catch (InterruptedException ie)
        {
          // No problem, this just means we were cancelled while sleeping
        }
      }
    }
    catch (ThreadDeath td)
    {
      kill();
      throw td;
    }
  }

  // Protected -------------------------------------------------------------
  /**
   *  Sleeps for the given delay, stopping slightly early.  For short
   *  delays it instead spins, yielding to other threads, until the
   *  timer has expired.
   */
  protected void accurateSleep(long delay)
    throws InterruptedException
  {
    // For example, a delay of 50 sleeps 40, and the loop then spins for the rest. Delays of 10 or
    // less only yield until expiry.
    if (delay > THREAD_FUDGE_FACTOR)
      Thread.sleep(delay - THREAD_FUDGE_FACTOR);
    else
    {
      while (getMillisSinceExpired() < 0)
      {
        if (Thread.interrupted())
          throw new InterruptedException();
        Thread.yield();
      }
    }
  }

  /**
   *  Here is where the contained <code>Runnable</code> object is told to run,
   *  which means whatever it may do.
   */
  protected void doRun()
  {
    boolean killed;
    synchronized (this)
    {
      _setScheduled(false);
      _firing = true;
      killed = _killed;
    }

    if (!killed)      
    {
      // We don't want an exception thrown when the timer is expired, to
      // propagate to run(), because then the Timer is no longer valid
      try { _target.run(); }
      catch (Exception e) { e.printStackTrace(); }
    }

    _firing = false;
  }

  protected synchronized boolean wasCancelledDuringRun()
  {
    // A null _thread means the timer was killed, which also counts as cancelled.
    return ((_cancelled) || (_thread == null));
  }

  protected String getDefaultName()
  {
    return "EWT-Timer" + _sInstanceCounter++;
  }
  
  protected void finalize()
    throws Throwable
  {
    kill();
    super.finalize();
  }

  // Private ---------------------------------------------------------------
  private synchronized void _waitTilScheduled()
    throws InterruptedException
  {
    while (!isScheduled() && !_killed)
      wait();
  }

  private void _setScheduled(boolean scheduled)
  {
    _scheduled = scheduled;
  }

  private boolean _isSleeping()
  {
    return _sleeping;
  }

  private synchronized void _setSleeping(boolean sleeping)
  {
    _sleeping = sleeping;
  }

  /**
   * The thread is created here but not started. schedule() starts it.
   */
  private void _init(Runnable target, String name)
  {
    _name = name;
    _thread = new Thread(this, name);
    _target = target;
  }

  // Private Variables -----------------------------------------------------
  private Thread   _thread;
  private long _delay;
  private long   _expirationTime;
  private Runnable _target;

  private boolean _killed;
  private boolean _scheduled;
  private boolean _cancelled;
  private boolean _sleeping;
  private boolean _firing;

  // Cached locally as well as on the Thread
  private boolean _daemon;
  private String  _name;

  // Private Constants -----------------------------------------------------
  // Prefer timers to lag instead of rush.
  private static final long THREAD_FUDGE_FACTOR = 10;
}
