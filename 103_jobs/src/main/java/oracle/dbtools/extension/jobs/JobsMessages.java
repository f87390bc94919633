/*
 * Gives the jobs extension static access to localized messages, images, icons and integers through
 * one MessagesBase instance. Each String constant is a resource key: its name is the key with dots
 * replaced by underscores. Callers such as BackgroundCommand and JobsCommand pass these keys to
 * getString. Every static method delegates to the matching Impl method on INSTANCE.
 */
package oracle.dbtools.extension.jobs;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class JobsMessages extends MessagesBase {

    public static final String Jobs_Details_Id = "Jobs.Details.Id";
    /**
     * Both command classes use this key to report their extension version.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String Jobs_Run_FailDependent = "Jobs.Run.FailDependent";
    public static final String Jobs_Details_Logfile = "Jobs.Details.Logfile";
    public static final String Jobs_NoJobWithId = "Jobs.NoJobWithId";
    public static final String Jobs_NoJobWithName = "Jobs.NoJobWithName";
    public static final String Jobs_Details_Pausable = "Jobs.Details.Pausable";
    public static final String Jobs_NoJobs = "Jobs.NoJobs";
    public static final String Jobs_Cancel_Failed = "Jobs.Cancel.Failed";
    public static final String Jobs_Logs_DeleteOk = "Jobs.Logs.DeleteOk";
    public static final String Jobs_Details_StartedAt = "Jobs.Details.StartedAt";
    public static final String Jobs_Details_ElapsedTime = "Jobs.Details.ElapsedTime";
    public static final String Jobs_Logs_ShowError = "Jobs.Logs.ShowError";
    public static final String Jobs_Cancel_Request = "Jobs.Cancel.Request";
    public static final String Jobs_Details_Throwable = "Jobs.Details.Throwable";
    public static final String Jobs_Cancel_NotCancellable = "Jobs.Cancel.NotCancellable";
    public static final String Jobs_Delete_NoJobs = "Jobs.Delete.NoJobs";
    public static final String Jobs_Cancel_Finished = "Jobs.Cancel.Finished";
    public static final String Jobs_Run_NoCommand = "Jobs.Run.NoCommand";
    public static final String Jobs_Details_Progress = "Jobs.Details.Progress";
    public static final String Jobs_Details_ConnectionIdentifier = "Jobs.Details.ConnectionIdentifier";
    public static final String Jobs_Details_Status = "Jobs.Details.Status";
    public static final String Jobs_Details_Context = "Jobs.Details.Context";
    public static final String Jobs_Cancel_Paused = "Jobs.Cancel.Paused";
    public static final String Jobs_Details_Name = "Jobs.Details.Name";
    public static final String Jobs_Details_Cancellable = "Jobs.Details.Cancellable";
    public static final String Jobs_Details_Connection = "Jobs.Details.Connection";
    public static final String Jobs_Run_Started = "Jobs.Run.Started";
    public static final String Jobs_Details_Sqlid = "Jobs.Details.Sqlid";
    public static final String Jobs_Logs_DeleteError = "Jobs.Logs.DeleteError";
    public static final String Jobs_Delete_Deleted = "Jobs.Delete.Deleted";
    public static final String Jobs_Details_Waiting4 = "Jobs.Details.Waiting4";
    public static final String Jobs_Details_ProgressAt = "Jobs.Details.ProgressAt";
    public static final String Jobs_Details_InDeterminate = "Jobs.Details.InDeterminate";
    public static final String Jobs_Details_RunMode = "Jobs.Details.RunMode";
    public static final String Jobs_Run_Successful = "Jobs.Run.Successful";
    public static final String Jobs_Details_ParsedCommand = "Jobs.Details.ParsedCommand";
    public static final String Jobs_Details_Message = "Jobs.Details.Message";
    public static final String Jobs_Details_Command = "Jobs.Details.Command";

    /**
     * This is the bundle base name, and it matches this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.jobs.JobsMessages";
    /**
     * The instance is created eagerly when the class initialises, so it exists before any static
     * accessor runs. BUNDLE_NAME is a compile-time constant, so it is already set when the
     * constructor uses it.
     */
    private static final JobsMessages INSTANCE = new JobsMessages();

    /**
     * The constructor is private, so INSTANCE is the only object of this class.
     */
    private JobsMessages() {
        // Passing this class's loader makes the bundle resolve from the loader that loaded the
        // extension, rather than from a default loader.
        super(BUNDLE_NAME, JobsMessages.class.getClassLoader());
    }

    /**
     * Exposes the underlying ResourceBundle so callers can iterate over keys or read them
     * directly.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * This is an alias that forwards to getString with the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs arguments are handed to formatImpl as an Object array to fill placeholders in
     * the looked-up pattern. With no arguments, the array is empty.
     */
    public static String format(String key, Object...arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * The return type is the boxed Integer, so the result is whatever getIntegerImpl returns for
     * the key.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
