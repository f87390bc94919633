/*
 * IDE editor that hosts the JavaFX performance monitor pane for the connection held by its context
 * node. The pane is built once, on the first getGUI call, and reused afterwards. Content updates
 * and close do nothing, and every action is reported as handled and enabled.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.Component;

import javax.swing.JPanel;

import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class PerformanceMonitorEditor extends TTBaseEditor {
 
    JFXPerformanceMonitorPane performancePane;
    private JPanel mainPanel;

    public PerformanceMonitorEditor() {
        super();
        init();
    }
   

    /**
     * The editor is marked as not scrollable.
     */
    protected void init() {
        setEditorAttribute("scrollable", false);
    }
 

    /**
     * Expects the context node to be a PerformanceMonitorNode, as launch creates, and builds the
     * pane from its connection only once.
     */
    public Component getGUI() {
        if(performancePane==null){
            PerformanceMonitorNode node = (PerformanceMonitorNode) getContext().getNode();
            performancePane = new JFXPerformanceMonitorPane(node.getConnection());
        }
        return performancePane;
    }

    @Override
    public void updateContent() {

    }

  
    public void close() {
    }

    /**
     * Returns true for every action.
     */
    @Override
    public boolean handleEvent(IdeAction ideAction, Context context) {
        return true;
    }

    @Override
    public boolean update(IdeAction ideAction, Context context) {
        return true;
    }
}
