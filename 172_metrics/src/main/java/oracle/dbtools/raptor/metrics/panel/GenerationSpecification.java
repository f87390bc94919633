package oracle.dbtools.raptor.metrics.panel;

import java.util.function.Consumer;

public interface GenerationSpecification {

    /**
     * Tells whether {@link #generate(Context, Namespace, Consumer)} generates its values synchronously.
     * @return true if the generator generates values synchronously
     */
    boolean isSynchronous();

    /**
     * Reports each result through callback, synchronously or not as isSynchronous tells.
     */
    void generate(Context inputContext, Namespace outputContext, Consumer<GenerationResult> callback);
    
}
