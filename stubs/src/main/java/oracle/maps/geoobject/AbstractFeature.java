/* Stand-in for the maker's map viewer library (not served by any registry): a feature of a map
   layer: a key, a geometry and named attributes. */
package oracle.maps.geoobject;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.mapviewer.share.Field;
import oracle.maps.core.GeoObject;
import oracle.maps.core.Layer;
import oracle.spatial.geometry.JGeometry;

public abstract class AbstractFeature implements GeoObject {
    private Layer layer;
    private JGeometry geometry;
    private Object key;
    private final Map<String, Field> attributes = new LinkedHashMap<>();

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    public void setSpatialAttribute(JGeometry geometry) {
        this.geometry = geometry;
    }

    public JGeometry getSpatialAttribute() {
        return geometry;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    @Override
    public Object getKey() {
        return key;
    }

    public void setAttribute(String name, Field value) {
        attributes.put(name, value);
    }

    public Field getAttribute(String name) {
        return attributes.get(name);
    }
}
