/* Stand-in for the maker's geometry drawing library (not served by any registry): a color style,
   fill and stroke, drawn on a shape of a geometry type. */
package oracle.sdovis.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import oracle.spatial.geometry.JGeometry;

public class StyleColor {
    private final Color fill;
    private final Color stroke;

    public StyleColor(Color fill, Color stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    /**
     * Draws shape: areas (geometry types 3 and 7) are filled, then every shape is outlined. The
     * first and last arguments (a drawing context and a label) are not used here.
     */
    public void apply(Object context, Graphics2D g, Shape shape, int gtype, Object label) {
        if (shape == null) {
            return;
        }
        if ((gtype == JGeometry.GTYPE_POLYGON || gtype == JGeometry.GTYPE_MULTIPOLYGON) && fill != null) {
            g.setColor(fill);
            g.fill(shape);
        }
        if (stroke != null) {
            g.setColor(stroke);
            g.draw(shape);
        }
    }
}
