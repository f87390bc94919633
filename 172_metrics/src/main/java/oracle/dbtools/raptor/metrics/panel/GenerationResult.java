/*
 * Immutable pair of a success flag and a text, handed to the callback of a generation
 * specification.
 */
package oracle.dbtools.raptor.metrics.panel;

public class GenerationResult {
    
    private final boolean successful;
    private final String text;

    // TODO: support exceptions and throwables in GenerationResult 
    public GenerationResult(boolean successful, String text) {
        this.successful = successful;
        this.text = text;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getText() {
        return text;
    }
    
}
