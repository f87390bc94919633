package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

/**
 * An abstract template for managing generation templates in panel contexts.
 *
 */
public abstract class AbstractGenerationTemplate extends AbstractTemplate<GenerationSpecification> {

    /**
     * The instance controller currently in use, or null if in-progress generation instance has been closed.
     */
    private InstanceController<GenerationSpecification> instanceController;

    // BEGIN: protected API

    /**
     * Generates text synchronously with the given map of template values.
     *
     * @param map the map of template values; never null
     * @return the generated text; never null
     */
    protected String generateText(Map<String, Object> map) {
        // Single-slot holder so the callback lambda can write its result; this works only because
        // synchronous generation calls back before the method returns.
        String[] textHolder = new String[1];

        doGenerateText(map, true, genRes -> {
            if (genRes.isSuccessful()) {
                textHolder[0] = genRes.getText();
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "generation failed: {0}", genRes.getText());
                // On failure, the empty string is returned instead of null.
                textHolder[0] = "";
            }
        });

        return textHolder[0];
    }

    /**
     * Generates text asynchronously with the given map of template values.
     *
     * @param map the map of template values; never null
     */
    protected void generateText(Map<String, Object> map, Consumer<GenerationResult> textConsumer) {
        doGenerateText(map, false, textConsumer);
    }

    /**
     * Cancel any in-progress generation operation.
     */
    protected void cancelGeneration() {
        doCloseGeneration();
    }

    // BEGIN: internal implementation

    /**
     * Performs generation with a new instance of the underlying template, synchronously or asynchronously depending
     * on the synchronous flag.
     *
     * @param map the map of template values; never null
     * @param textConsumer a consumer of the generated text; never null
     */
    private void doGenerateText(Map<String, Object> map, boolean synchronous, Consumer<GenerationResult> textConsumer) {
        // create a new instance and instance controller
        doCloseGeneration();
        instanceController = newInstance(map);
        InstanceController<GenerationSpecification> controller = instanceController;
        if (instanceController != null) {
            TemplateInstance instance = instanceController.getInstance();
            GenerationSpecification genTem = (GenerationSpecification) instance.getRootObject();
            // A synchronous request against an asynchronous specification fails at once, without
            // opening an instance.
            if (synchronous && !genTem.isSynchronous()) {
                textConsumer.accept(new GenerationResult(false, "synchronous generation expected"));
            } else {
                // open the instance
                instanceController.openInstance();

                // generate and close the instance after generation completes
                genTem.generate(instance.getContext(), new MapValues(map), genRes -> {
                    // The result is passed on only if the instance was still open, so a result
                    // that arrives after cancelGeneration is dropped.
                    if (instanceController == controller && doCloseGeneration()) {
                        textConsumer.accept(genRes);
                    }
                });
            }
        } else {
            textConsumer.accept(new GenerationResult(false, "unable to load generation"));
        }
    }

    /**
     * Performs close modal generation.
     * @return indication of whether modal generation was actually closed
     */
    private boolean doCloseGeneration() {
        InstanceController<GenerationSpecification> controller = instanceController;
        if (controller != null) {
            instanceController = null;
            // close on the UI thread
            Platform.runLater(() -> {
                controller.closeInstance();
            });
            // Returns true once a close has been scheduled, not when it has finished.
            return true;
        }
        return false;
    }

}
