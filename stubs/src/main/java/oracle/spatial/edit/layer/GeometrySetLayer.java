/* Stand-in for the maker's map viewer library (not served by any registry): a layer drawing the
   features its data source's data access object loads, in its render style (the property
   "...AbstractDataSetLayer.renderStyle": "color_FILL_BORDER_255" for areas, "line_COLOR_WIDTH_255"
   for lines, "marker_TYPE_FILL_BORDER_SIZE_255" for points (circle, star, rect or arrow markers), colors as RRGGBB); selected and
   highlighted features are drawn over it in the selection color (its "...mouseoverFeatureColor"); each feature's label (its attribute
   that "...labelColumn" names) is written at its middle in "...labelStyle" ("text_FONT_RRGGBB_SIZE_BOLD_ITALIC"). */
package oracle.spatial.edit.layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.maps.core.GeoObject;
import oracle.maps.core.Layer;
import oracle.maps.geoobject.AbstractFeature;
import oracle.spatial.edit.model.AbstractDataSource;
import oracle.spatial.geometry.JGeometry;

public class GeometrySetLayer extends Layer {
    public static final String RENDER_STYLE = "oracle.spatial.edit.layer.AbstractDataSetLayer.renderStyle";
    private AbstractDataSource dataSource;
    private final Vector<AbstractFeature> features = new Vector<>();
    private List<GeoObject> selection = new ArrayList<>();
    private JGeometry[] highlighted = new JGeometry[0];

    public void setDataSource(AbstractDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public AbstractDataSource getDataSource() {
        return dataSource;
    }

    /** Loads the features of the data source. */
    public void buildDataSet() {
        features.clear();
        try {
            dataSource.getDataAccessObject().loadDataInto(features, () -> null, null, null, null, null, null, null,
                    null, Long.MAX_VALUE, true);
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
        mapRegionChanged(null);
    }

    public List<AbstractFeature> getFeatures() {
        return features;
    }

    public List<GeoObject> getSelection() {
        return selection;
    }

    public void setSelection(List<GeoObject> selection) {
        this.selection = selection == null ? new ArrayList<>() : selection;
        mapRegionChanged(null);
    }

    public void clearSelection() {
        setSelection(null);
    }

    public void setHighliteGeometries(JGeometry[] geoms) {
        highlighted = geoms == null ? new JGeometry[0] : geoms;
        mapRegionChanged(null);
    }

    /** Selects the features under the device point p; true when any was found. */
    public boolean pick(Point2D p, AffineTransform t, boolean multi) {
        List<GeoObject> hit = new ArrayList<>();
        Rectangle2D near = new Rectangle2D.Double(p.getX() - 3, p.getY() - 3, 6, 6);
        for (AbstractFeature f : features) {
            Shape s = shape(f.getSpatialAttribute(), t);
            int type = s == null ? 0 : f.getSpatialAttribute().getType();
            s = type == JGeometry.GTYPE_CURVE || type == JGeometry.GTYPE_MULTICURVE ? new BasicStroke(1).createStrokedShape(s) : s; // a line is hit along its path, not in the area its ends enclose
            if (s != null && (s.intersects(near) || s.contains(p))) {
                hit.add(f);
                if (!multi) {
                    break;
                }
            }
        }
        selection = hit;
        mapRegionChanged(null);
        return !hit.isEmpty();
    }

    private static Shape shape(JGeometry g, AffineTransform t) {
        if (g == null) {
            return null;
        }
        if (g.getOrdinatesArray() == null && g.getPoint() != null) {
            Point2D d = t.transform(new Point2D.Double(g.getPoint()[0], g.getPoint()[1]), null);
            return new Ellipse2D.Double(d.getX() - 3, d.getY() - 3, 6, 6);
        }
        return g.createShape(t, true);
    }

    private static Color color(String hex, Color dflt) {
        try {
            return new Color(Integer.parseInt(hex, 16));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    @Override
    public void paint(Graphics2D g, AffineTransform t) {
        String[] style = String.valueOf(getProperty(RENDER_STYLE)).split("_");
        Color fill = null, line = Color.black;
        float width = 1;
        int size = 6;
        String marker = style[0].equals("marker") && style.length > 1 ? style[1] : "circle";
        if (style[0].equals("color") && style.length > 2) {
            fill = color(style[1], Color.cyan);
            line = color(style[2], Color.black);
        } else if (style[0].equals("line") && style.length > 2) {
            line = color(style[1], Color.red);
            width = Float.parseFloat(style[2]);
        } else if (style[0].equals("marker") && style.length > 4) {
            fill = color(style[2], Color.red);
            line = color(style[3], Color.black);
            size = Integer.parseInt(style[4]);
        }
        for (AbstractFeature f : features) {
            draw(g, f.getSpatialAttribute(), t, fill, line, width, size, marker);
        }
        Object labelColumn = getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelColumn");
        if (labelColumn != null) {
            String[] text = String.valueOf(getProperty("oracle.spatial.edit.layer.AbstractDataSetLayer.labelStyle")).split("_");
            g.setColor(text.length > 2 ? color(text[2], Color.black) : Color.black);
            g.setFont(new Font(text.length > 1 ? text[1] : Font.DIALOG, (text.length > 4 && Boolean.parseBoolean(text[4]) ? Font.BOLD : 0)
                    | (text.length > 5 && Boolean.parseBoolean(text[5]) ? Font.ITALIC : 0), text.length > 3 ? Integer.parseInt(text[3]) : 12));
            for (AbstractFeature f : features) {
                Shape s = shape(f.getSpatialAttribute(), t);
                Object label = f.getAttribute(labelColumn.toString()) == null ? null : f.getAttribute(labelColumn.toString()).getValue();
                if (s != null && label != null) {
                    g.drawString(label.toString(), (float) s.getBounds2D().getCenterX(), (float) s.getBounds2D().getCenterY());
                }
            }
        }
        Color target = color(String.valueOf(getProperty("oracle.maps.tools.configurable.FeatureSelectionConfigurable.mouseoverFeatureColor")), Color.yellow);
        Color sel = new Color(target.getRed(), target.getGreen(), target.getBlue(), 160); // the selection color the program sets on the layer
        for (GeoObject o : selection) {
            draw(g, ((AbstractFeature) o).getSpatialAttribute(), t, sel, sel, width + 2, size + 2, marker);
        }
        for (JGeometry h : highlighted) {
            draw(g, h, t, sel, sel, width + 2, size + 2, marker);
        }
    }

    /** The point marker of the style's type (circle, star, rect or arrow, a triangle pointing up) of the size at p. */
    private static Shape marker(String type, Point2D p, double size) {
        double r = size / 2.0;
        if (type.equals("rect")) {
            return new Rectangle2D.Double(p.getX() - r, p.getY() - r, size, size);
        }
        if (!type.equals("star") && !type.equals("arrow")) {
            return new Ellipse2D.Double(p.getX() - r, p.getY() - r, size, size);
        }
        int corners = type.equals("star") ? 10 : 3;
        Path2D.Double m = new Path2D.Double();
        for (int i = 0; i < corners; i++) {
            double a = -Math.PI / 2 + i * 2 * Math.PI / corners, d = corners == 10 && i % 2 == 1 ? r / 2.5 : r;
            if (i == 0) {
                m.moveTo(p.getX() + d * Math.cos(a), p.getY() + d * Math.sin(a));
            } else {
                m.lineTo(p.getX() + d * Math.cos(a), p.getY() + d * Math.sin(a));
            }
        }
        m.closePath();
        return m;
    }

    private static void draw(Graphics2D g, JGeometry geom, AffineTransform t, Color fill, Color line, float width, int size, String marker) {
        if (geom == null) {
            return;
        }
        g.setStroke(new BasicStroke(width));
        if (geom.getOrdinatesArray() == null && geom.getPoint() != null || geom.getType() == JGeometry.GTYPE_MULTIPOINT) {
            double[] o = geom.getOrdinatesArray() == null ? geom.getPoint() : geom.getOrdinatesArray();
            int d = Math.max(2, geom.getDimensions());
            for (int i = 0; i + 1 < o.length; i += d) {
                Point2D p = t.transform(new Point2D.Double(o[i], o[i + 1]), null);
                Shape m = marker(marker, p, size);
                g.setColor(fill == null ? line : fill);
                g.fill(m);
                g.setColor(line);
                g.draw(m);
            }
            return;
        }
        Shape s = geom.createShape(t, true);
        if (fill != null && (geom.getType() == JGeometry.GTYPE_POLYGON || geom.getType() == JGeometry.GTYPE_MULTIPOLYGON)) {
            g.setColor(fill);
            g.fill(s);
        }
        g.setColor(line);
        g.draw(s);
    }
}
