package oracle.dbtools.raptor.metrics.generation;

import java.io.File;
import java.io.FileNotFoundException;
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
        // Without a target path nothing is copied and an unsuccessful result is reported.
        if (filePath == null) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       "'FilePath' must be specified when calling SupportFile");
            completer.accept(new GenerationResult(false,
                                                  "'FilePath' must be specified when calling SupportFile"));
            return;
        }

        final File file = new File(filePath);
        final File outputFile = new File(file.getParentFile(),
                                         getFileName());
        // Creates the parent directory and any missing ancestors.
        outputFile.getParentFile().mkdirs();

        // copy the file
        final String resource = getResource();
        final Context context = getGenerationSettings().getContext();
        // The resource name is resolved relative to the context before lookup through the
        // context's class loader.
        final String absoluteName = context.getAbsoluteResourcePath(resource);
        // If the resource is not found an IOException is thrown before the output file is created.
        boolean success = true;
        try (final InputStream input = openResource(context, absoluteName);
             final OutputStream output = new FileOutputStream(outputFile)) {
            // Copies one byte at a time; fine for small support files but slow for large ones.
            for (int c = input.read(); c >= 0; c = input.read()) {
                output.write(c);
            }
        } catch (final IOException toLog) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                       null,
                                                       toLog);
            success = false;
        }
        // Reports whether the copy succeeded.
        completer.accept(new GenerationResult(success,
                                                                       ""));
    }

    private static InputStream openResource(final Context context, final String absoluteName) throws IOException {
        final InputStream input = context.getClassLoader().getResourceAsStream(absoluteName);
        if (input == null) {
            throw new FileNotFoundException(absoluteName);
        }
        return input;
    }
}
