import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;

import oracle.ewt.graphics.GraphicUtils;
import oracle.ewt.timer.Periodic;

/**
 * Applet that counts callbacks from a Periodic and shows the count, the current delay and how late
 * each callback ran.
 */
public class TimerDemo extends Applet
  implements Runnable
{
  public void init()
  {
    _periodic = new Periodic(this);

    // Set the initial time to be 500 milliseconds
    _count = 0;
    // The first callback comes 500 milliseconds after init; run() is the callback target because
    // this applet was passed to the Periodic.
    _periodic.schedule(500);
  }

  public void destroy()
  {
    // Don't have anymore calls
    _periodic.kill();
  }

  // When the user clicks the mouse,
  // we extend the current scheduled time.

  public boolean mouseUp(Event e, int x, int y)
  {
    // Each click reschedules with the current delay plus 500, so the delay grows: 500, then 1000,
    // then 1500 after three clicks.
    _periodic.schedule(_periodic.getDelay() + 500);
    return true;
  }

  // When the user types a character, we stop the
  // periodic from making callbacks.

  public boolean keyDown(Event e, int key)
  {
    // Any key cancels pending callbacks; unlike destroy(), the Periodic is kept and a later click
    // schedules it again.
    _periodic.cancel();
    return true;
  }

  // Display the number of calls and periodic's delay
  // in its current status.

  public void paint(Graphics g)
  {
    // Nothing is drawn until the first callback, so _over holds a measured value whenever it is
    // shown.
    if (_count > 0)
    {
      GraphicUtils.drawString(g, "Call #" + _count +
                              ",Delay=" + _periodic.getDelay() +
                              ",Over by " + _over,
                              30, 30);
    }
  }

  // Keep track of how many times the applet has
  // receieved the callback.

  public void run()
  {
    // Read before counting so the repaint shows the lateness of this very call.
    _over = _periodic.getMillisSinceExpired();

    _count++;

    repaint();
  }

// ---------- Private Data Members ----------

  private Periodic _periodic;
  private int _count;
  private long _over;
}
