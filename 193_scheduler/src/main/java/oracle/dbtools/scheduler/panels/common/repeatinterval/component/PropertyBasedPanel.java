package oracle.dbtools.scheduler.panels.common.repeatinterval.component;

import java.util.Properties;

import javax.swing.JPanel;

/** A panel of the repeat interval editor, given the page's properties (none when null). */
public class PropertyBasedPanel extends JPanel {
    protected final Properties pageProperties;

    public PropertyBasedPanel(Properties pageProperties) {
        this.pageProperties = pageProperties != null ? pageProperties : new Properties();
    }
}
