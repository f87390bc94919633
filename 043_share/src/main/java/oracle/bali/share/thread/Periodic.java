/*
 * Repeats a Timer's target: after each firing, doRun reschedules with the last delay, so the
 * target runs every getDelay() milliseconds until cancel or kill.
 */
package oracle.bali.share.thread;

public class Periodic extends Timer
{
  // Static ----------------------------------------------------------------
  // Used to generate instance names
  private static int _sInstanceCounter = 0;
  
  // Constructors ----------------------------------------------------------
  public Periodic(Runnable target)
  {
    super(target);
  }

  public Periodic(Runnable target, String name)
  {
    super(target, name);
  }

  public Periodic(Runnable target, long delay)
  {
    super(target, delay);
  }
  
  // Protected ----------------------------------------------------------------
  protected void doRun()
  {
    super.doRun();
    
    // Holding the lock keeps a cancel or kill from landing between the check and the reschedule.
    synchronized (this)
    {
      if (!wasCancelledDuringRun())
      {
        this.schedule(this.getDelay());
      }
    }
  }

  protected String getDefaultName()
  {
    // Each call bumps the counter, giving EWT-Periodic0, then EWT-Periodic1.
    return "EWT-Periodic" + _sInstanceCounter++;
  }
}
