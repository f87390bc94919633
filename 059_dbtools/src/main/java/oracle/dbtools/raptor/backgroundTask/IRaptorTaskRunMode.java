package oracle.dbtools.raptor.backgroundTask;

/**
 * How a background task shows itself: not at all, in a modal dialog (optionally sent to the
 * background), in the task viewer, or in the IDE's status bar.
 */
public enum IRaptorTaskRunMode {
  NO_GUI, MODAL, MODAL_OPTIONAL, TASKVIEWER, IDE_STATUSBAR
}
