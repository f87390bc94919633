package oracle.dbtools.raptor.metrics.generation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;

/**
 * Copies a resource from the generation context to a file beside the generated output.
 */
public class SupportFile extends AbstractGenerationElement {
    /**
     * The location of the support file in the generation context sources.
     */
    private final StringProperty resourceProperty = new SimpleStringProperty(this,
                                                                             "resource");

    public String getResource() {
        return resourceProperty.get();
    }

    public void setResource(final String resource) {
        this.resourceProperty.set(resource);
    }

    public StringProperty resourceProperty() {
        return resourceProperty;
    }

    /**
     * The relative file path to copy the support file to.
     */
    private final StringProperty fileNameProperty = new SimpleStringProperty(this,
                                                                             "fileName");

    public String getFileName() {
        return fileNameProperty.get();
    }

    public void setFileName(final String fileName) {
        this.fileNameProperty.set(fileName);
    }

    public StringProperty fileNameProperty() {
        return fileNameProperty;
    }

    @Override
    boolean isSynchronous() {
        return true;
    }

    /**
     * Runs to completion before returning, matching isSynchronous() returning true.
     */
    @Override
    void generate(final Consumer<GenerationResult> completer) {
        final String filePath = getGenerationSettings().getAttributes().get(String.class,
                                                                            "FilePath");
        // Without a target path nothing is copied and the completer is never called.
        if (filePath == null) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       "'FilePath' must be specified when calling SupportFile");
            return;
        }

        final File file = new File(filePath);
        final File outputFile = new File(file.getParentFile(),
                                         getFileName());
        // Creates only the immediate parent directory, not any missing ancestors.
        outputFile.getParentFile().mkdir();

        // copy the file
        final String resource = getResource();
        final Context context = getGenerationSettings().getContext();
        // The resource name is resolved relative to the context before lookup through the
        // context's class loader.
        final String absoluteName = context.getAbsoluteResourcePath(resource);
        // If the resource is not found the input stream is null and the read below throws a
        // NullPointerException, which this catch does not handle.
        try (final InputStream input = context.getClassLoader().getResourceAsStream(absoluteName);
             final OutputStream output = new FileOutputStream(outputFile)) {
            // Copies one byte at a time; fine for small support files but slow for large ones.
            for (int c = input.read(); c >= 0; c = input.read()) {
                output.write(c);
            }
        } catch (final IOException toLog) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                       null,
                                                       toLog);
        }
        // Reports success even when the copy failed and was only logged.
        completer.accept(new GenerationResult(true,
                                                                       ""));
    }
}
