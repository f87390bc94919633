/* Stand-in for the maker's map viewer library (not served by any registry): a Swing panel that
   draws its layers, bottom to top, in the transform that fits its map region's data window into
   the panel (y up); mouse events go to every layer, top first. */
package oracle.maps.core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.mdeditor.MapConstants;

public class MapCanvas extends JPanel {
    private final LayerManager layers = new LayerManager();
    private final MapRegion region = new MapRegion();
    private final List<ChangeListener> changeListeners = new ArrayList<>();
    private JPopupMenu popup;

    public MapCanvas() {
        setBackground(Color.white);
        MouseAdapter events = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dispatch(e);
                if (e.isPopupTrigger() && popup != null) {
                    popup.show(MapCanvas.this, e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && popup != null) {
                    popup.show(MapCanvas.this, e.getX(), e.getY());
                }
            }
        };
        addMouseListener(events);
    }

    private void dispatch(MouseEvent e) {
        List<Layer> all = layers.all();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isVisible()) {
                all.get(i).handleEvent(e); // each layer sees it: the pick tool selects, the data layers offer their menu items
            }
        }
    }

    public LayerManager getLayerManager() {
        return layers;
    }

    public MapRegion getMapRegion() {
        return region;
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void setPopupMenu(JPopupMenu popup) {
        this.popup = popup;
    }

    public JPopupMenu getPopupMenu() {
        return popup;
    }

    /** The transform from data to device coordinates: the data window fitted into the panel. */
    public AffineTransform getTransform() {
        Rectangle2D w = region.window;
        double s = Math.min(getWidth() / Math.max(w.getWidth(), 1e-9), getHeight() / Math.max(w.getHeight(), 1e-9));
        AffineTransform t = new AffineTransform();
        t.translate((getWidth() - w.getWidth() * s) / 2, getHeight() - (getHeight() - w.getHeight() * s) / 2);
        t.scale(s, -s);
        t.translate(-w.getX(), -w.getY());
        return t;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        AffineTransform t = getTransform();
        for (Layer l : layers.all()) {
            if (l.isVisible()) {
                l.paint(g2, t);
            }
        }
        g2.dispose();
    }

    /** The region of the data shown. */
    public class MapRegion {
        private Rectangle2D window = new Rectangle2D.Double(-180, -90, 360, 180);

        public void setDataWindow(Rectangle2D window) {
            this.window = window;
            ChangeEvent e = new ChangeEvent(MapCanvas.this);
            for (ChangeListener l : changeListeners) {
                l.stateChanged(e);
            }
            repaint();
        }

        public Rectangle2D getDataWindow() {
            return window;
        }
    }

    /**
     * The canvas's layers in drawing order: the background group first, then the data layers by
     * their positions (each a key: a removed layer leaves its position empty until another is
     * moved there; a layer added at a taken position goes under the one there), then the group
     * over the data. Layers may carry tags.
     */
    public class LayerManager {
        private final List<Layer> background = new ArrayList<>();
        private final java.util.TreeMap<Integer, Layer> data = new java.util.TreeMap<>();
        private final List<Layer> over = new ArrayList<>();
        private final Map<Layer, Set<String>> tags = new HashMap<>();
        private final List<SelectionListener> selectionListeners = new ArrayList<>();

        List<Layer> all() {
            List<Layer> all = new ArrayList<>(background);
            all.addAll(data.values());
            all.addAll(over);
            return all;
        }

        /** Adds layer to a group of {@link MapConstants} or at a position among the data layers. */
        public void add(Layer layer, int position) {
            remove(layer);
            layer.setCanvas(MapCanvas.this);
            if (position == MapConstants.POSITION_BACKGROUND_LAYERS) {
                background.add(layer);
            } else if (position == MapConstants.POSITION_OVERDATA_LAYERS) {
                over.add(layer);
            } else {
                if (data.containsKey(position)) { // added where a layer is: it and the layers over it move up one
                    for (Integer p : new ArrayList<>(data.tailMap(position, true).descendingKeySet())) {
                        data.put(p + 1, data.remove(p));
                    }
                }
                data.put(position, layer);
            }
            repaint();
        }

        private void remove(Layer layer) {
            background.remove(layer);
            over.remove(layer);
            data.values().remove(layer);
        }

        public void removeAll(Collection<? extends Layer> gone) {
            for (Layer l : gone) {
                if (l != null) {
                    remove(l);
                    tags.remove(l);
                }
            }
            repaint();
        }

        public int size() {
            return background.size() + data.size() + over.size();
        }

        /** The i-th layer in drawing order, or null. */
        public Layer get(int i) {
            List<Layer> all = all();
            return i >= 0 && i < all.size() ? all.get(i) : null;
        }

        /** The data layer at position i, or null. */
        public Layer getLayerByPosition(int i) {
            return data.get(i);
        }

        /** Moves a data layer to position i; the layer there takes the position it left. */
        public void setPositionFirst(Layer layer, int i) {
            Integer from = data.entrySet().stream().filter(e -> e.getValue() == layer).map(Map.Entry::getKey).findFirst().orElse(null);
            if (from != null && from != i) {
                Layer there = data.put(i, layer);
                data.remove(from);
                if (there != null && there != layer) {
                    data.put(from, there);
                }
                repaint();
            }
        }

        public void tag(Layer layer, String tag) {
            tags.computeIfAbsent(layer, k -> new HashSet<>()).add(tag);
        }

        public void untag(Layer layer, String tag) {
            Set<String> t = tags.get(layer);
            if (t != null) {
                t.remove(tag);
            }
        }

        public boolean isTagged(Layer layer, String tag) {
            Set<String> t = tags.get(layer);
            return t != null && t.contains(tag);
        }

        public void addSelectionListener(SelectionListener l) {
            if (!selectionListeners.contains(l)) {
                selectionListeners.add(l);
            }
        }

        public void fireSelectionChanged(Layer layer, int type) {
            SelectionEvent e = new SelectionEvent(layer, type);
            for (SelectionListener l : new ArrayList<>(selectionListeners)) {
                l.selectionChanged(e);
            }
        }
    }
}
