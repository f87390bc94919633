/*
 * An IDE container element that carries a JDBC connection and a label; MetricEditor reads the
 * connection from it to build its pane.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.sql.Connection;

import javax.swing.Icon;

import oracle.ide.model.DefaultContainer;

public class MetricNode extends DefaultContainer {
    private Connection connection;
    private Icon icon;
    private String label;


    /**
     * The single label serves as both the short and the long label.
     */
    public MetricNode(Connection connection, String label) {
        super();
        this.label = label;
        this.connection = connection;
    }

    public String getLongLabel() {
        return label;
    }

    @Override
    public String getShortLabel() {
        return label;
    }


    public Connection getConnection() {
        return connection;
    }


    public Icon getIcon() {
        return icon;
    }
}
