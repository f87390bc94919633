package oracle.dbtools.scheduler.editors.chain;

import com.mxgraph.view.mxGraph;

import javax.swing.JComponent;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Draws a graph model with JGraphX for a database object.
 */
public interface IJGraphViewer {
    JComponent getGui();

    boolean setTopology(DBObject object);

    mxGraph getGraph();

    IJGraphModel getGraphModel();

    void clear();
}
