package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * What a running script offers to the code that watches it.
 */
public interface IScriptRunnerContext {
    IRaptorTaskProgressUpdater getTaskProgressUpdater();
}
