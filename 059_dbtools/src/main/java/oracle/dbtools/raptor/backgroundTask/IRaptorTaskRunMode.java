package oracle.dbtools.raptor.backgroundTask;

/**
 * How a task is shown while it runs: not at all, in a modal dialog (optionally movable to the
 * background), in the task viewer, or in the IDE status bar.
 */
public enum IRaptorTaskRunMode {
    NO_GUI, MODAL, MODAL_OPTIONAL, TASKVIEWER, IDE_STATUSBAR
}
