/* Stand-in for the maker's map viewer library (not served by any registry): the background of
   a map canvas, with the canvas's navigation menu items (center here, zoom in, zoom out at the
   point the popup menu was opened). */
package oracle.maps.layer.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.maps.core.Layer;
import oracle.maps.core.MapCanvas;

public class SimpleBGLayer extends Layer {
    private final ArrayList<JMenuItem> items = new ArrayList<>();
    private Point2D last = new Point2D.Double();

    public SimpleBGLayer(MapCanvas canvas) {
        super(canvas);
        items.add(item("Center here", 1));
        items.add(item("Zoom in", 0.5));
        items.add(item("Zoom out", 2));
        JPopupMenu popup = canvas.getPopupMenu() == null ? new JPopupMenu() : canvas.getPopupMenu();
        for (JMenuItem i : items) {
            popup.add(i);
        }
        canvas.setPopupMenu(popup);
    }

    private JMenuItem item(String text, double factor) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            Rectangle2D w = canvas.getMapRegion().getDataWindow();
            double nw = w.getWidth() * factor, nh = w.getHeight() * factor;
            canvas.getMapRegion().setDataWindow(new Rectangle2D.Double(last.getX() - nw / 2, last.getY() - nh / 2, nw, nh));
        });
        return item;
    }

    public ArrayList getMenuItems() {
        return items;
    }

    @Override
    public boolean handleEvent(EventObject event) {
        if (event instanceof MouseEvent) {
            try {
                last = canvas.getTransform().inverseTransform(((MouseEvent) event).getPoint(), null);
            } catch (NoninvertibleTransformException e) {
                // keeps the last point
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics2D g, AffineTransform t) {
        g.setColor(new Color(0xEE, 0xF3, 0xFA));
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
