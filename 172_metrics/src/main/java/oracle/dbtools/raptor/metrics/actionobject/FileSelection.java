/*
 * Asks the user for a file through the inherited selectFile call, configured by the title, filter
 * description and extension properties. It publishes the chosen file's canonical path in the
 * read-only filePath property. When selectFile returns null, or the path cannot be resolved, the
 * previous path stays unchanged. The action still returns true in every case.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Represents an action that accepts a file from the user.
 */
public class FileSelection extends AbstractFileSelectionAction
{
    protected class Listener extends AbstractFileSelectionAction.Listener {/* nothing to override */}

    public FileSelection() {init(new Listener());}

    private final StringProperty dialogTitleProperty = new SimpleStringProperty(this, "dialogTitle");
    public String getDialogTitle() { return dialogTitleProperty.get(); }
    public void setDialogTitle(String dialogTitle) { dialogTitleProperty.set(dialogTitle); }
    public StringProperty dialogTitleProperty() { return dialogTitleProperty; }

    private final StringProperty fileFilterDescriptionProperty = new SimpleStringProperty(this, "fileFilterDescription");
    public String getFileFilterDescription() { return fileFilterDescriptionProperty.get(); }
    public void setFileFilterDescription(String fileFilterDescription) { fileFilterDescriptionProperty.set(fileFilterDescription); }
    public StringProperty fileFilterDescriptionProperty() { return fileFilterDescriptionProperty; }

    private final StringProperty fileExtensionProperty = new SimpleStringProperty(this, "fileExtension");
    public String getFileExtension() { return fileExtensionProperty.get(); }
    public void setFileExtension(String fileExtension) { fileExtensionProperty.set(fileExtension); }
    public StringProperty fileExtensionProperty() { return fileExtensionProperty; }

    private final StringProperty filePathProperty = new SimpleStringProperty(this, "filePath");
    public String getFilePath() { return filePathProperty.get(); }
    public ReadOnlyStringProperty filePathProperty() { return filePathProperty; }

    @Override
    public Boolean get()
    {
        // select the file
        List<String> fileExtensions;
        // Several extensions are given as one comma-separated string; the pattern also absorbs
        // whitespace around each comma, so "sql , txt" becomes ["sql", "txt"].
        String fileExtension = getFileExtension();
        if(fileExtension != null)
        {
            fileExtensions = Arrays.asList(fileExtension.split("\\s*\\,\\s*"));
        }
        else
        {
            // An unset extension property yields an empty list rather than null.
            fileExtensions = Collections.emptyList();
        }
        File file = selectFile(getDialogTitle(), getFileFilterDescription(), null, fileExtensions);

        // store the selected file
        if(file != null)
        {
            try
            {
                // getCanonicalPath resolves relative parts such as ".." and may throw IOException,
                // which is logged instead of failing the action.
                this.filePathProperty.set(file.getCanonicalPath());
            }
            catch (IOException e)
            {
                Logger.getLogger(FileSelection.class.getName()).log(Level.WARNING, "error converting file to path", e);
            }
        }

        return true; // always returns true regardless of result
    }
}
