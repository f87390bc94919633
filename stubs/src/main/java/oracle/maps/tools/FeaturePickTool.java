/* Stand-in for the maker's map viewer library (not served by any registry): picks the features
   under a mouse click in the canvas's layers tagged "selectionLayer" (the topmost one that has
   any) and selects them there; under single selection the other layers' selections are cleared. */
package oracle.maps.tools;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import oracle.maps.core.Layer;
import oracle.maps.core.MapCanvas;
import oracle.spatial.edit.layer.GeometrySetLayer;

public class FeaturePickTool extends Layer {
    private boolean multi = true;

    public FeaturePickTool(MapCanvas canvas) {
        super(canvas);
    }

    public void setMultiSelection(boolean multi) {
        this.multi = multi;
    }

    @Override
    public boolean handleEvent(EventObject event) {
        if (!(event instanceof MouseEvent) || ((MouseEvent) event).getID() != MouseEvent.MOUSE_PRESSED) {
            return false;
        }
        MapCanvas.LayerManager lm = canvas.getLayerManager();
        for (int i = lm.size() - 1; i >= 0; i--) {
            Layer l = lm.get(i);
            if (l instanceof GeometrySetLayer && l.isVisible() && lm.isTagged(l, "selectionLayer")
                    && ((GeometrySetLayer) l).pick(((MouseEvent) event).getPoint(), canvas.getTransform(), multi)) {
                for (int j = 0; j < lm.size() && !multi; j++) { // one feature selected: the other layers' selections end
                    if (lm.get(j) != l && lm.get(j) instanceof GeometrySetLayer) {
                        ((GeometrySetLayer) lm.get(j)).clearSelection();
                    }
                }
                lm.fireSelectionChanged(l, 0);
                return true;
            }
        }
        return false;
    }
}
