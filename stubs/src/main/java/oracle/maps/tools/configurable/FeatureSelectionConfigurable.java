/* Stand-in for the maker's map viewer library (not served by any registry): the layer that
   holds the canvas's selection settings (its properties: the colors of selected features). */
package oracle.maps.tools.configurable;

import oracle.maps.core.Layer;
import oracle.maps.core.MapCanvas;

public class FeatureSelectionConfigurable extends Layer {
    public FeatureSelectionConfigurable(MapCanvas canvas) {
        super(canvas);
    }
}
