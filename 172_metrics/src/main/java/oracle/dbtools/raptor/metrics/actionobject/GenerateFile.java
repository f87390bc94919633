package oracle.dbtools.raptor.metrics.actionobject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.panel.AbstractGenerationTemplate;
import oracle.dbtools.raptor.metrics.panel.AbstractTemplate;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;
import oracle.dbtools.raptor.metrics.panel.GenerationSpecification;

/**
 * Represents an action which generates a file to the specified path
 * when invoked.
 * The text for the file is generated from the template, with the file path
 * and the file name (without extension) passed as the attributes
 * {@code FilePath} and {@code FileName}. The text is written to the file
 * on a background task; on success the completion action, if any, is
 * invoked.
 */
public class GenerateFile extends AbstractGenerationTemplate implements Action
{
    protected class Listener extends AbstractTemplate< GenerationSpecification >.Listener {/* nothing to override */}

    public GenerateFile() {init(new Listener());}

    private final StringProperty filePathProperty = new SimpleStringProperty(this, "filePath");
    public String getFilePath() { return filePathProperty.get(); }
    public void setFilePath(String path) { filePathProperty.set(path); }
    public StringProperty filePathProperty() { return filePathProperty; }

    private final ObjectProperty<Action> completionActionProperty = new SimpleObjectProperty<Action>(this, "completionAction");
    public Action getCompletionAction() { return completionActionProperty.get(); }
    public void setCompletionAction(Action action) { completionActionProperty.set(action); }
    public ObjectProperty<Action> completionActionProperty() { return completionActionProperty; }

    @Override
    public Boolean get()
    {
        // check file path
        String filePath = getFilePath();
        // Without a path nothing is generated and the action reports failure.
        if(filePath == null)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "'FilePath' must be specified in invocation of GenerateFileAction");
            return false;
        }

        // initialise variables used to access generated text
        String name = new File(filePath).getName();
        // Cuts at the first dot, so "report.v2.html" gives the name "report", not "report.v2".
        int indexOf = name.indexOf('.');
        if(indexOf >= 0)
        {
            name = name.substring(0, indexOf);
        }
        CountDownLatch latch = new CountDownLatch(1); // used to wait until generation has completed
        // A one-element array, because a lambda can only capture effectively final locals; the
        // latch makes the write visible to the background thread.
        GenerationResult[] generationResult = new GenerationResult[] {null}; // result of the generation

        // invoke text generation
        Map<String,Object> attributes = new HashMap<String,Object>();
        attributes.put("FilePath", filePath);
        attributes.put("FileName", name);
        generateText(attributes, result ->
        {
            generationResult[0] = result;
            latch.countDown();
        });

        // generate file on background thread (which covers time to write to file and also
        // allows us to block until text generation completes)
        new BackgroundTask()
        {
            // Volatile because cancelTask runs on a different thread from the one doing the task.
            private volatile Thread taskThread;

            @Override
            protected boolean cancelTask()
            {
                if(taskThread != null)
                {
                    taskThread.interrupt();
                }
                return true;
            }

            @Override
            protected void doTask(BackgroundTask.Context context)
            {
                if(!context.isCancelled())
                {
                    boolean successful;
                    String text;
                    String failureMessage;

                    // obtain result of generation
                    taskThread = Thread.currentThread();
                    try
                    {
                        // wait until text generation completes
                        latch.await();

                        // retrieve generated text
                        successful = generationResult[0].isSuccessful();
                        if(successful)
                        {
                            text = generationResult[0].getText();
                            failureMessage = null;
                        }
                        else
                        {
                            // On failure the generated text holds the failure message, and an
                            // empty file is still written.
                            text = "";
                            failureMessage = generationResult[0].getText();
                        }
                    }
                    catch(InterruptedException e)
                    {
                        if(!context.isCancelled())
                        {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, "unexpectedly interrupted waiting for generation to complete");
                        }
                        // On interruption the pending generation is also stopped, so its later
                        // callback finds no one waiting.
                        GenerateFile.this.cancelGeneration();
                        successful = false;
                        text = "";
                        failureMessage = MetricsResources.getString("METRICS_SQLMON_REPORT_INTERRUPTED");
                    }

                    try
                    {
                        // write the file
                        try(Writer writer = new FileWriter(filePath))
                        {
                            writer.write(text);
                            writer.flush();
                        }

                        // report status, running the completion action on success
                        if(successful)
                        {
                            context.setStatus(true, MetricsResources.format("METRICS_GENERATION_SUCCESS", filePath), () ->
                            {
                                // The completion action is read when the status callback runs, not
                                // when the task started.
                                Action completionAction = GenerateFile.this.getCompletionAction();
                                if(completionAction != null)
                                {
                                    completionAction.get();
                                }
                            });
                        }
                        else
                        {
                            context.setStatus(false, MetricsResources.format("METRICS_GENERATION_FAILURE", filePath, failureMessage));
                        }
                    }
                    catch (IOException e)
                    {
                        context.setStatus(false, MetricsResources.format("METRICS_GENERATION_FAILURE", filePath, e.getLocalizedMessage()));
                    }
                }
            }
        }
        .enqueue(); // generate file asynchronously

        // Returns true as soon as the task is queued; the outcome is reported only through the
        // task status.
        return true;
    }
}
