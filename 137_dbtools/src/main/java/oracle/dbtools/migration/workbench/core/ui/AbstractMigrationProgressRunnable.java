package oracle.dbtools.migration.workbench.core.ui;

import oracle.ide.dialogs.ProgressRunnable;

/**
 * A migration step run with a progress dialog: doWork reports its progress (0 to 100) and
 * messages through updateProgress; the result of doWork is the step's status (Boolean).
 */
public abstract class AbstractMigrationProgressRunnable extends ProgressRunnable {
    private final MigrationProgressBar m_progressBar = new MigrationProgressBar();
    private boolean m_useBusyBar = true;
    private String m_belowPanelText;
    private String m_lastMessage;

    /** The state of the dialog's progress bar. */
    public static class MigrationProgressBar {
        private volatile boolean m_exitOnDone;
        private volatile int m_progress;

        /** Whether the dialog closes by itself once the progress reaches 100. */
        public void setExitOnDone(boolean exitOnDone) {
            m_exitOnDone = exitOnDone;
        }

        public boolean isExitOnDone() {
            return m_exitOnDone;
        }

        public int getProgress() {
            return m_progress;
        }
    }

    public MigrationProgressBar getProgBar() {
        return m_progressBar;
    }

    /** An indeterminate (busy) bar rather than a percentage. */
    public void setUseBuzyBar(boolean useBusyBar) {
        m_useBusyBar = useBusyBar;
    }

    public boolean isUseBuzyBar() {
        return m_useBusyBar;
    }

    /** The text shown below the bar. */
    public void updateBelowPanel(String text) {
        m_belowPanelText = text;
    }

    public String getBelowPanelText() {
        return m_belowPanelText;
    }

    /** Progress (0 to 100) of the task, with a message (a String) about it. */
    public void updateProgress(int progress, Object task, Object message) {
        m_progressBar.m_progress = progress;
        if (message != null) {
            m_lastMessage = message.toString();
        }
    }

    /** The last message the step reported. */
    public String getLastMessage() {
        return m_lastMessage;
    }

    /** True when doWork ended with Boolean.TRUE. */
    public boolean getStatus() {
        return Boolean.TRUE.equals(getResult());
    }
}
