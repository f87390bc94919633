package oracle.bali.share.util;

import java.applet.Applet;

/**
 * utility class to aid in performance timing
 */
public class Timing 
{
  /**
   * Returns value appropriately usable at the start of a timing benchmark
   */
  public static long getStartTimeMillis()
  {
    // garbage collect before measuring time just to reduce confusion
    System.gc();
    
    return System.currentTimeMillis();
  }
  
  /**
   * Returns the number of milliseconds that have elapsed since the specified
   * start time in milliseconds.
   */
  public static long getElapsedMillis(long startTimeMillis) 
  {
    long stopTime = System.currentTimeMillis();
    // The start value must come from System.currentTimeMillis, since both ends are compared on
    // that clock.
    long elapsedTime = stopTime - startTimeMillis;
    
    return elapsedTime;
  }
  
  /**
   * Returns the number of seconds that have elapsed since the specified
   * start time in milliseconds.
   */
  public static double getElapsedSeconds(long startTimeMillis) 
  {
    long elapsedTime = getElapsedMillis(startTimeMillis);
    // The division uses 1000.0 so it stays fractional. For example, 1500 ms gives 1.5 rather than
    // 1.
    double seconds = elapsedTime / 1000.0;
    
    return seconds;
  }
  
  /**
   * Returns a string that displays the number of seconds that have 
   * elapsed since the specified start time in milliseconds.
   */
  public static String getElapsedString(long startTimeMillis)
  {
    double seconds = getElapsedSeconds(startTimeMillis);
    // There is no space after the colon. For example, this gives "Elapsed time:1.5 seconds".
    return "Elapsed time:" + seconds + " seconds";
  }

  /**
   * Displays the elapsed time string in the applet's status area, or on
   * standard output if there is no applet.
   */
  public static void displayElapsedString(Applet applet, 
                                          long startTimeMillis)
  {
    String str = getElapsedString(startTimeMillis);
    if (applet != null)
    {
      // A non-null applet shows the text only in its status area, and nothing is printed to
      // standard output.
      applet.showStatus(str);
    }
    else
    {
      System.out.println(str);
    }
  }
}
