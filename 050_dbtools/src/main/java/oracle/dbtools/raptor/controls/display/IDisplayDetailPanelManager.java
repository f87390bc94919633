package oracle.dbtools.raptor.controls.display;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A style's settings panel made of several pages (sub panels) that the report dialog lists as
 * nodes of its tree under the style's properties.
 */
public interface IDisplayDetailPanelManager {
    /** The names of the pages, in order. */
    List<?> getSubPanels();

    String getSubPanelLabel(String subPanel);

    /** Shows the page, or the first one when null. */
    void setSelectedSubPanel(String subPanel);

    /** The listener is told when the pages change. */
    void setSubPanelsListener(PropertyChangeListener listener);

    void setPanelManagerContext(IPanelManagerContext context);

    /** The connection the report runs on, for pages that read the database. */
    void setDbName(String dbName);

    void close();
}
