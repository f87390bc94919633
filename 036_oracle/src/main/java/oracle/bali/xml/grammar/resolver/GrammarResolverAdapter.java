package oracle.bali.xml.grammar.resolver;

/**
 * An adapter for a listener of <code>GrammarResolverEvent</code> events.
 */
public class GrammarResolverAdapter
  implements GrammarResolverListener {

  /**
   * @see GrammarResolverListener#grammarResolverChanged
   */
  public void grammarResolverChanged ( GrammarResolverEvent e ) {
  }

  /**
   * Invalidates the cache for this class.
   * <p>
   * This method is called prior to firing the event to other listeners
   * allowing this listener to invalidate any cached instances evaluated from
   * the grammar resolver before other listeners process the event.
   *
   * @param e The grammar resolver event that has occurred with the grammars.
   */
  public void invalidate ( GrammarResolverEvent e ) {
  }
}
