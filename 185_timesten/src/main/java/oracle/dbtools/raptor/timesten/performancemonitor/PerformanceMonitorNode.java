/*
 * IDE node that carries a JDBC connection, a display label and a node type into an editor context.
 * The type decides which editor picks it up, and an optional TopologyInformer can be attached
 * after construction.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.sql.Connection;

import javax.swing.Icon;

import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyInformer;
import oracle.ide.model.DefaultContainer;

public class PerformanceMonitorNode extends DefaultContainer {
    

    /**
     * PERFORMANCE nodes are the ones PerformanceMonitorAddin gives an editor weight to.
     */
    enum Type {
        PERFORMANCE, TOPOLOGY
    };

    private Connection connection;
    private Icon icon;
    private String label;
    private Type type;
    private TopologyInformer informer;

    public PerformanceMonitorNode(Connection connection, String label, Type type) {
        super();
        this.label = label;
        this.connection = connection;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * The long and short labels are the same string passed to the constructor.
     */
    public String getLongLabel() {
        return label;
    }

    public String getShortLabel() {
        return label;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The informer is not set by the constructor, so getInformer returns null until this is
     * called.
     */
    public void setInformer(TopologyInformer informer) {
        this.informer = informer;
    }

    public TopologyInformer getInformer() {
        return informer;
    }

    public Icon getIcon() {
        return icon;
    }

}
