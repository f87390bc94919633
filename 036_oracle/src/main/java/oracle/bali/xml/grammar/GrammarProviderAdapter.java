package oracle.bali.xml.grammar;

/**
 * Simple GrammarProviderListener that does nothing.
 * Useful as a base class for those listeners only interested
 * in selected events.
 */
public class GrammarProviderAdapter implements GrammarProviderListener
{
    /**
     * Intentionally empty; subclasses override it only if they need the event.
     */
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
    }
}
