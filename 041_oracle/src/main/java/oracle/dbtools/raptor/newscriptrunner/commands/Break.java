package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.List;
import java.util.Map;

/**
 * The stored BREAK definitions (see ScriptRunnerContext.getStoredBreakCmds): a break column, or
 * REPORT or ROW, to its actions (SKIP n, SKIP PAGE, NODUP...).
 */
public class Break
{
  /** Whether a break is set on ROW (any case). */
  public static boolean hasRowElement(Map<String, ? extends List<String>> breaks)
  {
    for (String key : breaks.keySet())
    {
      if (key.equalsIgnoreCase("row"))
        return true;
    }
    return false;
  }
}
