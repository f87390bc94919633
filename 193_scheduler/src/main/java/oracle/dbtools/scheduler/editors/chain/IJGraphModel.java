package oracle.dbtools.scheduler.editors.chain;

/**
 * The data behind a graph drawn with JGraphX.
 */
public interface IJGraphModel {

    void clear();
}
