/*
 * Editor that lazily builds one JFXPerformanceDataPane for the GenericPerformanceMonitorNode in
 * its context and returns it as its GUI.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;

public class PerformanceDataEditor extends TTBaseEditor{

    private JFXPerformanceDataPane performanceDataPane;

    public PerformanceDataEditor() {
        super();
        setEditorAttribute("scrollable", false);
    }

    protected void init() {
    }
    
    /**
     * Builds the pane on the first call, choosing the summary or top-SQL constructor from the node
     * type, and returns the cached pane afterwards; a node of any other type yields null and is
     * checked again on the next call.
     */
    public Component getGUI() {
        if(performanceDataPane == null){
            GenericPerformanceMonitorNode node = ((GenericPerformanceMonitorNode)getContext().getNode());
            if(node.getType() == GenericPerformanceMonitorNode.SUMMARY_INFO){
                performanceDataPane = new JFXPerformanceDataPane(node.getFieldData());
            }else if(node.getType() == GenericPerformanceMonitorNode.TOP_SQL){
                performanceDataPane = new JFXPerformanceDataPane(node.getTopSQL(), node.getConn());
            }
        }
    return performanceDataPane;
      }

    public void updateContent() {
    }
}
