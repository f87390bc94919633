package oracle.dbtools.raptor.utils;

/** A watcher of a data tool's run, which the tool's run mode hands on. */
public interface IProcessMonitor {
}
