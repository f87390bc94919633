package oracle.dbtools.raptor.newscriptrunner;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

public class SqlParserProvider {

  /**
   * Providers are asked in the order they were registered. Both the list and the lock are static,
   * so registration is global to the class loader.
   */
  private static ArrayList<IGetScriptParser> s_gsp = new ArrayList<IGetScriptParser>();
  /**
   * Guards s_gsp; both reading and adding take this lock, so a provider added during a lookup
   * waits until that lookup ends.
   */
  private static Object LOCK = new Object();

  /**
   * 
   * @param runCtx
   * @param reader
   * @return the first non-null parser from the registered providers, or a fallback parser if none of them provides one
   */
  public static Iterator<ISQLCommand> getScriptParserIterator(ScriptRunnerContext runCtx, Reader reader) {
    // The loop stops at the first provider that returns non-null, so a provider registered earlier
    // always wins over later ones for the same reader.
    Iterator<ISQLCommand> retVal = null;
    synchronized (LOCK) {     
      for (Iterator<IGetScriptParser> iterator = s_gsp.iterator(); iterator.hasNext();) {
        IGetScriptParser gsp = iterator.next();
        // Every provider is called while LOCK is held, so a slow provider blocks all other lookups
        // and registrations for that time.
        retVal = gsp.getScriptParserIterator(runCtx,reader);
        if (retVal != null) 
          return retVal;
      }
      // Reached when no provider is registered or all of them returned null, so callers never get
      // null back.
      return new FallbackParserProvider(runCtx, reader);
    }
  }

  /**
   * Duplicates and null are not rejected; a null provider would make the next lookup throw when it
   * is reached in the loop.
   */
  public static void addGetScriptProvider(IGetScriptParser provider) {
    synchronized (LOCK) {
      s_gsp.add(provider);
    }
  }

}
