package oracle.bali.xml.grammar.proxy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.GrammarProviderListener;

/**
 * A wrapper for an underlying {@link GrammarProvider GrammarProvider} whose
 * {@link GrammarProviderListener GrammarProviderListener}s never need to be
 * changed, even when the underlying {@link GrammarProvider GrammarProvider}
 * needs to be changed.
 */
public class GrammarProviderProxy
  extends GrammarProvider
{
  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF GRAMMARPROVIDER ABSTRACT METHODS
  //---------------------------------------------------------------------------

  public Map getGrammarMap()
  {
    // All grammar queries go to whichever provider is current, so results change after a provider
    // switch.
    return _proxiedGrammarProvider.getGrammarMap();
  }

  public Grammar getGrammarForNamespace(String targetNamespace)
  {
    return _proxiedGrammarProvider.getGrammarForNamespace(targetNamespace);
  }

  public Collection getGrammars()
  {
    return _proxiedGrammarProvider.getGrammars();
  }

  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF ABSTRACT EVENT METHODS
  //---------------------------------------------------------------------------

  /** {@inheritDoc} */
  protected synchronized void firstListenerAttached()
  {
    // If we have a provider, add an event percolator listener to it.
    if (_proxiedGrammarProvider != null)
    {
      // The percolator is attached only while this proxy has listeners of its own, so an
      // unobserved proxy registers nothing on the underlying provider.
      _eventPercolator = new GrammarEventPercolator();
      _proxiedGrammarProvider.addGrammarProviderListener(_eventPercolator);
    }
  }

  /** {@inheritDoc} */
  protected synchronized void lastListenerDetached()
  {
    // If we have a provider, remove the event percolator listener from it.
    if (_proxiedGrammarProvider != null)
    {
      // The percolator must be removed from the provider that holds it; the synchronized methods
      // keep it in step with changes of provider.
      _proxiedGrammarProvider.removeGrammarProviderListener(_eventPercolator);
      _eventPercolator = null;
    }
  }

  //---------------------------------------------------------------------------
  // IMPLEMENTATION OF PUBLIC INTERFACE
  //---------------------------------------------------------------------------

  /**
   * Changes the underlying {@link GrammarProvider GrammarProvider} that is
   * being proxied.
   *
   * @param newGrammarProvider the {@link GrammarProvider GrammarProvider} that
   *                           is to be proxied.  It cannot be null.  If it is
   *                           the same as the old {@link GrammarProvider
   *                           GrammarProvider}, then calling this method has
   *                           no effect.
   */
  public synchronized void changeUnderlyingGrammarProvider(GrammarProvider newGrammarProvider)
  {
    // A null provider would break every forwarding method, so it is refused up front.
    if (newGrammarProvider == null)
    {
      throw new IllegalArgumentException("GrammarProviderProxy:: null argument " +
                                         "passed to " +
                                         "changeUnderlyingGrammarProvider");
    }

    // If the new and old GrammarProviders aren't the same, then change them and fire
    // an event to notify interested listeners.
    if (_proxiedGrammarProvider != newGrammarProvider)
    {
      // Snapshots are taken before the switch so the event can report every old grammar as removed
      // and every new one as added. A grammar in both providers appears in both sets.
      Set oldGrammars = new HashSet(_proxiedGrammarProvider.getGrammars());
      Set newGrammars = new HashSet(newGrammarProvider.getGrammars());

      // If we are currently listening for events on the old GrammarProvider,
      // then stop listening to it.
      if (_eventPercolator != null)
      {
        // The percolator is moved from the old provider to the new one, so this proxy's listeners
        // keep receiving events without registering again.
        _proxiedGrammarProvider.removeGrammarProviderListener(_eventPercolator);
      }

      // Change the old GrammarProvider to the new one.
      _proxiedGrammarProvider = newGrammarProvider;

      // If we are currently listening for events on the old GrammarProvider,
      // then listen for events on the new GrammarProvider.
      if (_eventPercolator != null)
      {
        _proxiedGrammarProvider.addGrammarProviderListener(_eventPercolator);
      }

      // Fire an event indicating that the provider changed.
      fireEvent(newGrammars, oldGrammars, Collections.EMPTY_SET);
    }
  }

  /**
   * Builds a proxy for the specified underlying {@link GrammarProvider GrammarProvider}.
   *
   * @param proxiedGrammarProvider the {@link GrammarProvider GrammarProvider} to proxy.
   */
  public GrammarProviderProxy(GrammarProvider proxiedGrammarProvider)
  {
    // Unlike the event hooks, the forwarding methods do no null check, so the provider must never
    // be null.
    if (proxiedGrammarProvider == null)
    {
      throw new IllegalArgumentException("GrammarProviderProxy:: null argument " +
                                         "passed to constructor");
    }

    _proxiedGrammarProvider = proxiedGrammarProvider;
  }

  //---------------------------------------------------------------------------
  // GrammarEventPercolator class
  //---------------------------------------------------------------------------

  // A GrammarProviderListener that passes events from the proxied
  // GrammarProvider on to this proxy's own listeners.  It is attached only
  // while this proxy has listeners of its own, and it is moved over when the
  // underlying GrammarProvider changes, so listeners registered with this
  // proxy never need to re-register.

  private class GrammarEventPercolator
    implements GrammarProviderListener
  {
    /**
     * Re-fires the three sets from the underlying event unchanged, so listeners see them as coming
     * from this proxy.
     */
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      Set grammarsAdded = e.getGrammarsAdded();
      Set grammarsRemoved = e.getGrammarsRemoved();
      Set grammarsChanged = e.getGrammarsChanged();

      fireEvent(grammarsAdded, grammarsRemoved, grammarsChanged);
    }
  }

  //---------------------------------------------------------------------------
  // PRIVATE IMPLEMENTATION IDENTIFIERS
  //---------------------------------------------------------------------------

  private GrammarProvider _proxiedGrammarProvider = null;
  /**
   * Non-null exactly while this proxy has at least one listener attached.
   */
  private GrammarProviderListener _eventPercolator = null;
}
