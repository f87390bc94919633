/* Stand-in for the maker's map viewer library (not served by any registry): a layer of a map
   canvas, drawn in the canvas's data-to-device transform; it has a name, properties, visibility
   and may handle the canvas's mouse events. */
package oracle.maps.core;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.EventObject;
import java.util.Properties;

public class Layer {
    protected MapCanvas canvas;
    private final Properties properties = new Properties();
    private boolean visible = true;
    private String name;

    public Layer() {
    }

    public Layer(MapCanvas canvas) {
        this.canvas = canvas;
    }

    void setCanvas(MapCanvas canvas) {
        this.canvas = canvas;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapRegionChanged(null);
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The map region (or the layer's data) changed: the canvas is drawn again. */
    public void mapRegionChanged(Object event) {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** A canvas event (mouse); true when the layer handled it. */
    public boolean handleEvent(EventObject event) {
        return false;
    }

    /** Draws the layer; t maps data to device coordinates. */
    public void paint(Graphics2D g, AffineTransform t) {
    }
}
