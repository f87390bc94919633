package oracle.dbtools.spatial.mapviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.AnnotatedGeometry;
import oracle.dbtools.spatial.mapviewer.components.MapGeometry;
import oracle.dbtools.spatial.mapviewer.components.MapViewerGeometryResultSet;
import oracle.dbtools.spatial.mapviewer.components.MapViewerRenderer;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.javatools.dialogs.MessageDialog;
import oracle.sdovis.XFViewPort;
import oracle.spatial.geometry.JGeometry;

public class GeomImgPanel extends JPanel {
    private static final long serialVersionUID = 1;

    private Point validGeometryPoint = null;
    private JGeometry validGeometry = null;
    private String validQuery = null;

    // States that image panel can be at a given point in time
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ZOOM_IN = 1;
    public static final int STATE_ZOOM_OUT = 2;
    public static final int STATE_ZOOM_FIT = 3;
    public static final int STATE_ZOOM_MARQUEE = 4;
    public static final int STATE_ZOOM_MARQUEE_DRAWIMAGE = 5;

    private final int PIXEL_SIZE = 3;
    private final Color SKY_BLUE = new Color(153, 204, 255);

    private int state = STATE_DEFAULT;
    private Toolbar toolbar;
    int toolbarHeight;
    private Color defaultBgColor;
    JScrollPane scrollPane;
    ScrollableMap scrollableMap;
    private GeomImgPanel geomImgPanel;
    private boolean isHighlighted;
    private SpatialReorderableTableModel tableModel;
    private MapGeometry[] highLightedGeoms;
    private MapViewerGeometryResultSet mvrs;
    private MapViewerRenderer geomRenderer;

    public GeomImgPanel(SpatialReorderableTableModel pnlTableModel) {
        super();
        tableModel = pnlTableModel;
        mvrs = pnlTableModel.getMapViewerResultSet();
        defaultBgColor = SKY_BLUE;
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(500, 400));
        setOpaque(true);

        toolbar = new Toolbar();
        SpatialViewController.getInstance().installVisualizationToolbar(toolbar);
        add(toolbar, BorderLayout.NORTH);
        toolbar.setBorder(BorderFactory.createLineBorder(Color.gray));
        toolbar.setVisible(true);
        toolbar.setOpaque(true);
        toolbarHeight = 25;

        scrollPane = new JScrollPane();
        scrollableMap = new ScrollableMap(null, 10);
        scrollPane.setViewportView(scrollableMap);
        scrollPane.getViewport().setBackground(defaultBgColor);
        add(scrollPane, BorderLayout.CENTER);
        geomImgPanel = this;

        geomRenderer = new MapViewerRenderer(defaultBgColor, mvrs);
        isHighlighted = false;

    }

    /**
     * this is the joint method that is meant to handle all of the call in
     * relation to the refresh of the panel image. if any sort of highlight has
     * been added to the current None highlight image then we will assume that
     * they would like to re-highlight that same object. NOTE: the MapGeometry
     * array passed to this function is just the new input; the image is drawn
     * from the geometries currently stored in the model, and the passed
     * geometries become the model's current geometries afterwards.
     * 
     * @param geoms
     *            The geometries that we would like refreshed
     */
    public void refreshMaps(MapGeometry[] geoms) {
        int currentWidth = scrollableMap.getImageWidth();
        int currentHeight = scrollableMap.getImageHeight();
        scrollableMap.removeImage();
        if (geoms == null || geoms.length < 1)
            return;

        int numberofGeoms = geoms.length;

        // Indexes of entries that hold at least one geometry; entries with a null or empty
        // geometry array are dropped before deciding whether anything can be drawn.
        Vector<Integer> largerTempGeoms = new Vector<Integer>();
        for (int i = 0; i < numberofGeoms; i++) {
            if (geoms[i].getGeometries() != null && geoms[i].getGeometries().length > 0) {
                largerTempGeoms.add(Integer.valueOf(i));
            }
        }
        MapGeometry[] actualGeoms = new MapGeometry[largerTempGeoms.size()];
        for (int i = 0; i < largerTempGeoms.size(); i++) {
            actualGeoms[i] = geoms[largerTempGeoms.get(i).intValue()];
        }

        // Reached when every passed entry is empty; the image has already been removed and the
        // model's current geometries are left unchanged.
        if (actualGeoms == null || actualGeoms.length < 1)
            return;

        // The size is read before any redraw so the new image keeps the current width and height;
        // with no image set these are the scroll pane's size instead.
        if (isHighlighted()) {
            // someone selected a graphical object and we have highlighted it
            // and intend to keep it that way...

            MapGeometry[] baseGeom = new MapGeometry[1];
            MapGeometry highlitedGeom;
            // The last entry of highLightedGeoms is the geometry drawn highlighted and the first
            // is the base layer; with a single entry both are the same geometry.
            highlitedGeom = highLightedGeoms[highLightedGeoms.length - 1];
            baseGeom[0] = highLightedGeoms[0];
            scrollableMap.removeImage();
            scrollableMap.setPreferredSize(new Dimension(currentWidth, currentHeight));
            drawImageHighlight(baseGeom, highlitedGeom, currentWidth, currentHeight);
        } else {
            // The image is drawn from the model's current geometries, not from the argument; the
            // argument only becomes the current set at the end, so it is drawn on the next
            // refresh.
            MapGeometry[] currentGeoms = tableModel.getCurrentGeometries();

            if (currentGeoms != null && currentGeoms.length > 0) {
                scrollableMap.removeImage();
                scrollableMap.setPreferredSize(new Dimension(currentWidth, currentHeight));
                drawImage(currentGeoms, currentWidth, currentHeight);
            }
        }
        // Stored even when nothing was drawn, as long as at least one entry held geometries.
        tableModel.setCurrentGeometries(geoms);

    }

    /**
     * Draws the plain map at the given size; a zero or negative size, which a repeated zoom out
     * can produce, leaves the panel without an image.
     */
    private void drawImage(MapGeometry[] mapGeoms, int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        try {
            // A new renderer per draw, so getRenderer afterwards returns the one that produced the
            // image on screen.
            geomRenderer = new MapViewerRenderer(defaultBgColor, mvrs);
            Image image = geomRenderer.getImage2(mapGeoms, width, height);
            if (image == null)
                return;
            ImageIcon mapImage = new ImageIcon(image);
            if (mapImage == null)
                return;
            scrollableMap.setMap(mapImage);

            // force garbage collection;
            System.gc();
        }

        catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            MessageDialog.error(this, SpatialArb.getString("MapViewerZoomLimit"), SpatialArb.getString("MapViewerWarning"), null);
        }

    }

    /**
     * Draws geoms with hilitedGeom highlighted at the given size; a non-positive size draws
     * nothing and leaves any removed image unset.
     */
    private void drawImageHighlight(MapGeometry[] geoms, MapGeometry hilitedGeom, int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        try {
            geomRenderer = new MapViewerRenderer(defaultBgColor, mvrs);
            Image image = geomRenderer.getHighLightedImage(geoms, hilitedGeom, width, height);
            ImageIcon mapImage = new ImageIcon(image);
            if (mapImage == null)
                return;
            scrollableMap.setMap(mapImage);
        }

        catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            MessageDialog.error(this, SpatialArb.getString("MapViewerZoomLimit"), SpatialArb.getString("MapViewerWarning"), null);

        }

    }

    /**
     * Removes the image from the panel
     */
    public void drawEmptyImage() {
        scrollableMap.removeImage();
    }

    public void removeImageFromPanel() {
        scrollableMap.removeImage();
        // Unlike drawEmptyImage, this also puts the default message back in place of the image.
        scrollableMap.setInitialMsg();
    }

    /**
     * Redraws the map 50 pixels wider and higher than the current image.
     */
    public void zoomIn() {
        // Zoom steps are a fixed 50 pixels in each direction, so a 500x400 image becomes 550x450
        // and the aspect ratio drifts with each step.
        int zoomX = 50;
        int zoomY = 50;
        setState(STATE_ZOOM_IN);

        // grab the size of the image panel and then add ZoomFactor
        int currentWidth = scrollableMap.getImageWidth();
        int currentHeight = scrollableMap.getImageHeight();

        if (isHighlighted()) {
            MapGeometry[] allGeoms = getMapGeometries();
            // The highlighted path renders all cached geometries rather than only the base
            // geometry used by refreshMaps.
            MapGeometry hilitedGeom = highLightedGeoms[highLightedGeoms.length - 1];

            geomRenderer = new MapViewerRenderer(defaultBgColor, mvrs);
            Image nullImage = geomRenderer.getHighLightedImage(allGeoms, hilitedGeom, (currentWidth + zoomX), (currentHeight + zoomY));
            geomRenderer.getHiLiteCoordinates();

            // we first recogrid the entire image as bigger
            scrollableMap.setPreferredSize(new Dimension(currentWidth + zoomX, currentHeight + zoomY));
            setPanelImage(nullImage);

        } else {
            MapGeometry[] allGeoms = getMapGeometries();
            if (allGeoms == null || allGeoms.length <= 0)
                return;
            // Nothing is redrawn when the cache is empty, but the zoom-in state is still set.
            scrollableMap.setPreferredSize(new Dimension(currentWidth + zoomX, currentHeight + zoomY));
            drawImage(allGeoms, (currentWidth + zoomX), (currentHeight + zoomY));
        }
    }

    /**
     * Redraws the map 50 pixels narrower and lower than the current image.
     */
    public void zoomOut() {
        // Each step takes 50 pixels off both sides; at 50 pixels or less a side reaches zero or
        // below and drawImage then draws nothing.
        int zoomX = 50;
        int zoomY = 50;
        setState(STATE_ZOOM_OUT);

        if (isHighlighted()) {
            MapGeometry[] baseGeom = new MapGeometry[1];
            MapGeometry hilitedGeom = highLightedGeoms[highLightedGeoms.length - 1];
            baseGeom[0] = highLightedGeoms[0];

            MapGeometry[] thumbGeoms = getMapGeometries();
            geomRenderer = new MapViewerRenderer(defaultBgColor, mvrs);
            int currentWidth = scrollableMap.getImageWidth();
            int currentHeight = scrollableMap.getImageHeight();

            // draw the new image onto the panel.
            Image nullImage = geomRenderer.getHighLightedImage(thumbGeoms, hilitedGeom, (currentWidth - zoomX), (currentHeight - zoomY));
            geomRenderer.getHiLiteCoordinates();

            // we first reset the image as smaller
            scrollableMap.setPreferredSize(new Dimension(currentWidth - zoomX, currentHeight - zoomY));
            setPanelImage(nullImage);
        } else {
            MapGeometry[] allGeoms = getMapGeometries();
            if (allGeoms == null || allGeoms.length <= 0)
                return;
            int currentWidth = scrollableMap.getImageWidth();
            int currentHeight = scrollableMap.getImageHeight();
            scrollableMap.setPreferredSize(new Dimension(currentWidth - zoomX, currentHeight - zoomY));
            drawImage(allGeoms, currentWidth - zoomX, currentHeight - zoomY);
        }

    }

    /**
     * This function is used to zoom-to-Fit the whole image: the map is redrawn
     * at the size of the enclosing scroll pane.
     */
    public void zoomFit() {
        // Runs only when an image is shown and the zoom-fit state was already set by the caller.
        if (!scrollableMap.isImageSet() || getState() != STATE_ZOOM_FIT) {
            return;
        }

        // The scroll pane's full size includes its borders and scroll bars, so the fitted image
        // can still need a little scrolling.
        int m_nScrPaneWidth = scrollPane.getWidth();
        int m_nScrPaneHeight = scrollPane.getHeight();

        if (isHighlighted()) {

            MapGeometry[] baseGeom = new MapGeometry[1];
            MapGeometry highlitedGeom = highLightedGeoms[highLightedGeoms.length - 1];
            baseGeom[0] = highLightedGeoms[0];
            scrollableMap.removeImage();
            scrollableMap.setPreferredSize(new Dimension(m_nScrPaneWidth, m_nScrPaneHeight));
            drawImageHighlight(baseGeom, highlitedGeom, m_nScrPaneWidth, m_nScrPaneHeight);

        } else {

            MapGeometry[] currentGeoms = tableModel.getCurrentGeometries();

            if (currentGeoms == null || currentGeoms.length <= 0)
                return;
            scrollableMap.removeImage();
            scrollableMap.setPreferredSize(new Dimension(m_nScrPaneWidth, m_nScrPaneHeight));
            drawImage(currentGeoms, m_nScrPaneWidth, m_nScrPaneHeight);
        }
    }

    /**
     * Used after mouse press and dragg what ever is in the view should be
     * zoomed on. to achive this the renderer generates a new, larger clipped
     * Image of the geometrys and the view is scrolled to the marquee area.
     * 
     * @param g
     *            Rectangle that bounds the marquee zoom
     */
    private void setMarqueeZoomedImage(Rectangle g) {
        // Marquee corners in the current image's pixel space.
        Point startcoord = new Point((int) g.getX(), (int) g.getY());
        Point endcoord = new Point((int) g.getX() + (int) g.getWidth(), (int) g.getY() + (int) g.getHeight());

        MapGeometry[] actualGeoms = getMapGeometries();
        if (actualGeoms == null)
            return;

        int startKX = startcoord.x;
        int startKY = startcoord.y;
        int endKX = endcoord.x;
        int endKY = endcoord.y;

        double proportionProjVertex = Math.abs(endKY - startKY);
        double proportionProjHorizon = Math.abs(endKX - startKX);
        // A marquee with zero width or height is a click rather than a drag and would divide by
        // zero below.
        if (proportionProjVertex == 0 || proportionProjHorizon == 0) {
            return;
        }
        // current image height and width.
        int currentImageHeight = scrollableMap.getImageHeight();
        int currentImageWidth = scrollableMap.getImageWidth();

        // now get the current scrollpane height and width.
        double m_nScrPaneHeight = scrollPane.getHeight();
        double m_nScrPaneWidth = scrollPane.getWidth();

        // scale factor that enlarges the marquee to the current image size
        double scaleVertex = currentImageHeight / proportionProjVertex;
        double scaleHorizon = currentImageWidth / proportionProjHorizon;
        double zoomFactor = Math.min(scaleVertex, scaleHorizon);

        // get the original geometry coordiantes
        double[] radial_MBR = getImageMBR();
        double geometryWidth = radial_MBR[2] - radial_MBR[0];
        double geometryHeight = radial_MBR[3] - radial_MBR[1];

        // now determine the size of the image that would fit exactly
        int newWidth = Math.round((float) zoomFactor * scrollableMap.getImageWidth());
        int newHeight = geometryWidth > 0 && geometryHeight > 0 ? Math.round((float) (newWidth * (geometryHeight / geometryWidth))) : Math.round((float) zoomFactor * scrollableMap.getImageHeight());

        // check that an image of the new size fits into memory, otherwise
        // keep the current size
        BufferedImage image = null;
        // A test allocation of the target size; if it does not fit in the heap the zoom falls back
        // to the current size and warns the user.
        try {
            image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        } catch (OutOfMemoryError oome) {
            newWidth = scrollableMap.getImageWidth();
            newHeight = scrollableMap.getImageHeight();
            Logger.getLogger(getClass().getName()).log(Level.WARNING, oome.getStackTrace()[0].toString(), oome);
            MessageDialog.error(this, SpatialArb.getString("MapViewerZoomLimit"), SpatialArb.getString("MapViewerWarning"), null);
        } finally {
            // The test image is dropped whatever the outcome; only the size check is kept.
            image = null;
            System.gc();
        }

        geomRenderer = new MapViewerRenderer(mvrs);

        // create the new highlighted image if necessary
        Image finalImage = null;
        if (isHighlighted) {
            MapGeometry hlGeom = highLightedGeoms[highLightedGeoms.length - 1];
            finalImage = geomRenderer.generateClippedImage(actualGeoms, newWidth, newHeight, radial_MBR, hlGeom);
        } else
            finalImage = geomRenderer.generateClippedImage(actualGeoms, newWidth, newHeight, radial_MBR, null);

        // The marquee corners scaled into the new image so the view can scroll to the same area;
        // the products are int and can overflow on very large images.
        Point adj_StartCoord = new Point(g.x * newWidth / currentImageWidth, g.y * newHeight / currentImageHeight);
        Point adj_EndCoord = new Point(endcoord.x * newWidth / currentImageWidth, endcoord.y * newHeight / currentImageHeight);

        // create the rectangle geometry that will be used to
        // accordinate the enclosing window to the this geometry
        Rectangle centeredRect = new Rectangle(adj_StartCoord.x, adj_StartCoord.y, adj_EndCoord.x - adj_StartCoord.x, adj_EndCoord.y - adj_StartCoord.y);

        // now here is where we will make a call to get the new image that
        // will be scrollable...
        scrollableMap.setPreferredSize(new Dimension(newWidth, newHeight));
        // scrollRectToVisible needs the new preferred size in place first, or the rectangle would
        // lie outside the component.
        scrollableMap.setMapCenteredOn(new ImageIcon(finalImage), centeredRect);

    }

    public void setPanelImage(Image img) {
        scrollableMap.removeImage();
        scrollableMap.setMap(new ImageIcon(img));
    }

    public MapViewerRenderer getRenderer() {
        return geomRenderer;
    }

    public int getInnerWidth() {
        return scrollableMap.getImageWidth();
    }

    public int getInnerHeight() {
        return scrollableMap.getImageHeight();
    }

    /**
     * just a little structure to remember done geometries and some extra fields
     * that we would want to use later on...
     */
    class GeomInfo {
        int map = 0;
        int index = 0;
        double area = 0.0;

        public GeomInfo(int mapVal, int indexVal, double areaVal) {
            map = mapVal;
            index = indexVal;
            area = areaVal;
        }

        public int getMapNumber() {
            return map;
        }

        public int getMapIndex() {
            return index;
        }

        public double getGeomArea() {
            return area;
        }

        public void print() {
            System.out.println("Map#=" + map + ", Index=" + index + ", area=" + area);
        }

    }

    /**
     * We enclose the information that we would like to be able to draw in this
     * case the information is just the base default image...
     */
    class ScrollableMap extends JLabel implements Scrollable, MouseMotionListener, MouseListener {

        private ImageIcon mapImage;
        private int maxUnitIncrement = 1;
        private boolean missingPicture = false;

        private final boolean UP = true;
        private final boolean DOWN = !UP;
        private final boolean LEFT = true;
        private final boolean RIGHT = !LEFT;

        private int firstXCoord = 0;
        private int firstYCoord = 0;
        private int endXCoord = 0;
        private int endYCoord = 0;

        private ShowContextDialog showContextDialog;
        private JFrame contextOwner;
        private JMenuItem menuItemShCtx;
        private JPopupMenu popup;

        /**
         * The maxUnitIncrement determines how fast the scrolling will 'move' the
         * underlying parent JComponent.
         */
        public ScrollableMap(ImageIcon image, int maxUnitIncrement) {
            super(image);
            setPreferredSize(new Dimension(300, 350));
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.TOP);
            this.maxUnitIncrement = maxUnitIncrement;
            setupImage(image);
            setAutoscrolls(true);
            addMouseMotionListener(this);
            addMouseListener(this);

            popup = new JPopupMenu();
            popup.setBackground(Color.white);
            popup.setVisible(true);

            ActionListener showContextListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Nothing to show while no image is displayed; the dialog uses the geometry
                    // and query chosen by the last right click.
                    if (missingPicture) {
                        return;
                    }

                    if (validQuery != null && validGeometry != null && !missingPicture) {
                        if (contextOwner == null)
                            contextOwner = new JFrame();
                        showContextDialog = new ShowContextDialog(contextOwner, true, validQuery, validGeometry);
                        showContextDialog.addWindowListener(new WindowAdapter() {
                            public void windowClosing(WindowEvent we) {
                            }
                        });
                        showContextDialog.setVisible(true);
                        showContextDialog.setGeometry(validGeometry);
                        showContextDialog.setQuery(validQuery);
                    }
                }
            };

            menuItemShCtx = new JMenuItem(SpatialArb.getString("MapViewerImagePanelShowGeometryContext"));
            menuItemShCtx.addActionListener(showContextListener);
            menuItemShCtx.setEnabled(true);
            popup.add(menuItemShCtx);

        }

        /**
         * Only an existing image is flushed; the menu item is disabled either way. The flag is set
         * here so the size getters then fall back to the scroll pane.
         */
        public synchronized void removeImage() {
            menuItemShCtx.setEnabled(false);

            if (mapImage != null) {
                mapImage.getImage().flush();
                mapImage = null;
                missingPicture = true;
                this.setSize(getPreferredSize());
                System.gc();
                repaint();
            }
        }

        public boolean isImageSet() {
            if (!missingPicture)
                return true;
            return false;
        }

        /**
         * With no image the scroll pane's size stands in, so zoom and refresh still have a base
         * size.
         */
        public int getImageWidth() {
            if (missingPicture)
                return (int) scrollPane.getSize().getWidth();
            return mapImage.getImage().getWidth(null);
        }

        public int getImageHeight() {
            if (missingPicture)
                return (int) scrollPane.getSize().getHeight();

            return mapImage.getImage().getHeight(null);
        }

        /**
         * Calling setMap with null sets the missing flag and shows the default message.
         */
        public void setInitialMsg() {
            removeIcon();
            setMap(null);
        }

        private void setupImage(ImageIcon image) {

            if (image == null) {
                missingPicture = true;
                setText(SpatialArb.getString("SPATIAL_MAPVIEWER_DEFAULT_MSG"));
                setPreferredSize(new Dimension(300, 350));
            } else {
                missingPicture = false;
                setText("");
                mapImage = image;
                setIcon(mapImage);
                menuItemShCtx.setEnabled(true);
            }
        }

        public void setMap(ImageIcon image) {
            setupImage(image);
        }

        public void removeIcon() {
            setIcon(null);
        }

        public void setMapCenteredOn(ImageIcon image, Rectangle centerRec) {
            if (image == null) {
                missingPicture = true;
                setText(SpatialArb.getString("SPATIAL_MAPVIEWER_DEFAULT_MSG"));
            } else {
                missingPicture = false;
                setText("");
                mapImage = image;
                setIcon(mapImage);
                menuItemShCtx.setEnabled(true);

                scrollRectToVisible(centerRec);
            }

        }

        // tell the JScrollPane what size we would like to be
        // this is used for computing the viewport width nad heights.
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle rect, int orientation, int direction) {
            int currentPosition = 0;
            if (orientation == SwingConstants.HORIZONTAL) {
                currentPosition = rect.x;
            } else {
                currentPosition = rect.y;
            }// end if-else block

            // Return the number of pixels between currentPosition
            // and the nearest tick mark in the indicated direction
            if (direction < 0) {
                // Distance back to the previous multiple of maxUnitIncrement, or a full step when
                // already on one. With a step of 10, 23 gives 3 and 20 gives 10.
                int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
                return (newPosition == 0) ? maxUnitIncrement : newPosition;
            } else {
                // Distance forward to the next multiple: 23 gives 7, 20 gives 10.
                return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
            }// end if-else block
        }

        public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction) {
            if (orientation == SwingConstants.HORIZONTAL) {
                // A page scroll keeps one unit of the previous view visible.
                return rect.width - maxUnitIncrement;
            } else {
                return rect.height - maxUnitIncrement;
            }// end if-else block
        }

        public boolean getScrollableTracksViewportWidth() {
            // since we want the image to be horizontally scrollable
            // this needs to return false
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            // same thing here... we want the image to be vertically scrollable
            return false;
        }

        public void mouseDragged(MouseEvent me) {
            int newX = me.getX();
            int newY = me.getY();

            // check to see if they are drawing a valid marquee if not
            // then don't scroll or anything the draw functino will consequently
            // handle
            // the zoom.

            endXCoord = me.getX();
            endYCoord = me.getY();

            // Movement along only one axis neither pans nor redraws the marquee.
            if ((firstXCoord - newX) == 0 || (firstYCoord - newY) == 0)
                return;

            Rectangle r = getDragRectangle();
            // In the case of marqueeZoom then we want to draw the markee rect
            // and if they are dragging their mouse then we do the Scroll very
            // intuitve user interface.
            if (!isMarqueeZoomState() && SwingUtilities.isLeftMouseButton(me)) {
                scrollRectToVisible(r);
            } else {
                // tell the ScrollableMap component that it needs to redraw
                // with the new Marquee position
                repaint();
            }
        }

        public void mouseMoved(MouseEvent me) {

        }

        public Dimension getPreferredSize() {

            return super.getPreferredSize();
        }

        public void mouseClicked(MouseEvent me) {

        }

        public void mousePressed(MouseEvent me) {

            // change the cursor to a crosshair if we are in Marquee State and
            // mouse press is a left click
            // or just a move cursor if we are anything else
            if (SwingUtilities.isLeftMouseButton(me) && isMarqueeZoomState()) {
                geomImgPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            } else {
                geomImgPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            firstXCoord = me.getX();
            firstYCoord = me.getY();

            // Popup triggers are checked on both press and release because platforms differ on
            // which one reports it.
            if (me.isPopupTrigger()) {
                popup.show(this, firstXCoord, firstYCoord);
                mapPanelMouseClicked(me);
            }
        }

        public void mouseReleased(MouseEvent me) {

            if (SwingUtilities.isLeftMouseButton(me) && isMarqueeZoomState()) {
                // we pass the rectangle that is starting position of mouse
                // click and the current mouse release position.
                Rectangle r = getMarqueeRectangle();
                setMarqueeZoomedImage(r);
            }

            if (me.isPopupTrigger()) {
                popup.show(this, firstXCoord, firstYCoord);
                mapPanelMouseClicked(me);
            }

            geomImgPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // After every release the state leaves marquee mode, so each marquee zoom needs the
            // state set again.
            setState(STATE_ZOOM_MARQUEE_DRAWIMAGE);

        }

        public void mouseEntered(MouseEvent me) {

        }

        public void mouseExited(MouseEvent me) {

        }

        /**
         * Normalises the drag so width and height are never negative whichever way the mouse
         * moved.
         */
        protected Rectangle getMarqueeRectangle() {
            Rectangle drawnRect = null;
            int w1 = endXCoord - firstXCoord;
            int h1 = endYCoord - firstYCoord;
            int upperleftx = firstXCoord;
            int upperlefty = firstYCoord;
            int lowerrightx = endXCoord;
            int lowerrighty = endYCoord;
            int width = w1;
            int height = h1;

            if (w1 <= 0) {
                width = 0;
                width -= w1;
                int temp = lowerrightx;
                lowerrightx = upperleftx;
                upperleftx = temp;
            }
            if (h1 <= 0) {
                height = 0;
                height -= h1;
                int temp = lowerrighty;
                lowerrighty = upperlefty;
                upperlefty = temp;
            }

            drawnRect = new Rectangle(upperleftx, upperlefty, width, height);
            return drawnRect;
        }

        // helper method to retrieve the dragged rectangle if any
        protected Rectangle getDragRectangle() {

            Rectangle drawnRect = null;

            int upperLeftX = 0;
            int upperLeftY = 0;

            int deltaX = endXCoord - firstXCoord;
            int deltaY = endYCoord - firstYCoord;

            int currentWidth = GeomImgPanel.this.scrollableMap.getImageWidth();
            int currentHeight = GeomImgPanel.this.scrollableMap.getImageHeight();

            Rectangle currentViewingRect = GeomImgPanel.this.scrollableMap.getVisibleRect();

            int currentUpperX = currentViewingRect.x;
            int currentLowerX = currentViewingRect.x + (int) currentViewingRect.getWidth();

            int currentUpperY = currentViewingRect.y;
            int currentLowerY = currentViewingRect.y + (int) currentViewingRect.getHeight();

            // limit how far the map moves while the mouse is being dragged.
            int absDeltaX = Math.abs(deltaX);
            int absDeltaY = Math.abs(deltaY);
            // The step is kept at least 1 and no further than the visible far edge.
            if (absDeltaX <= 0)
                absDeltaX = 1;
            if (absDeltaY <= 0)
                absDeltaY = 1;
            if (absDeltaX > currentLowerX)
                absDeltaX = currentLowerX;
            if (absDeltaY > currentLowerY)
                absDeltaY = currentLowerY;

            int xWidth = 0;
            int yWidth = 0;
            int adjXCoord = 0;
            int adjYCoord = 0;

            /* deltaX < 0 means the mouse moved to the left */
            if (deltaX < 0) {
                xWidth = currentLowerX - firstXCoord + absDeltaX;
                adjXCoord = firstXCoord;
                adjXCoord = adjXCoord < 0 ? 0 : adjXCoord;
            } else {
                xWidth = firstXCoord - currentUpperX;
                adjXCoord = currentUpperX - absDeltaX;
                adjXCoord = adjXCoord < 0 ? 0 : adjXCoord;

            }

            /* deltaY < 0 means the mouse moved up */
            if (deltaY < 0) {
                yWidth = currentLowerY - firstYCoord + absDeltaY;
                adjYCoord = firstYCoord;
                adjYCoord = adjYCoord < 0 ? 0 : adjYCoord;
            } else {
                yWidth = firstYCoord - currentUpperY;
                adjYCoord = currentUpperY - absDeltaY;
                adjYCoord = adjYCoord < 0 ? 0 : adjYCoord;

            }
            drawnRect = new Rectangle(adjXCoord, adjYCoord,
                    xWidth,
                    yWidth);
            return drawnRect;
        }

        /**
         * the paint Component will allow us to draw the initial image that has
         * been passed and then we can further say that if we are given mouse
         * drag coords then we also want to draw the marquee zoom area onto the
         * image. ALL of our calculations are being done on the event handlers.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (mapImage != null) {
                if (isMarqueeZoomState()) {
                    // get the rectangle that the user has drawn with his/her
                    // mouse.
                    Rectangle r = getMarqueeRectangle();
                    int width = (int) r.getWidth();
                    int height = (int) r.getHeight();
                    int upperleftx = (int) r.getX();
                    int upperlefty = (int) r.getY();

                    // The outline uses the current graphics colour; the translucent grey fill is
                    // drawn over it.
                    g.drawRect(upperleftx, upperlefty, width, height);

                    g.setColor(new Color(0.5f, 0.5f, 0.5f, 0.2f));
                    g.fillRect(upperleftx, upperlefty, width, height);
                }
            }
        }
    }

    /**
     * Right click hit test: finds the smallest geometry under the click and keeps its clone and
     * query for the context dialog; any other button only clears the previous choice.
     */
    private void mapPanelMouseClicked(MouseEvent evt) {

        validGeometry = null;
        validQuery = null;
        if (evt.getButton() == MouseEvent.BUTTON3) {

            Point c = evt.getPoint();

            XFViewPort port = new XFViewPort();
            // The device view starts at 2,2 rather than 0,0, offsetting the transform by two
            // pixels.
            port.setDeviceView(new Rectangle2D.Double(2, 2, scrollableMap.getImageWidth(), scrollableMap.getImageHeight()));
            port.setStrict(true);

            // get data view from our geometry cache
            Vector tmp = new Vector();
            MapGeometry[] currentLayerGeometries = getMapGeometries();
            if (currentLayerGeometries == null)
                return;

            for (int i = 0; i < currentLayerGeometries.length; i++) {
                AnnotatedGeometry[] geomArray = currentLayerGeometries[i].getGeometries();
                for (int g = 0; g < geomArray.length; g++) {
                    tmp.add(geomArray[g]);
                }
            }
            AnnotatedGeometry[] geomArray = new AnnotatedGeometry[tmp.size()];
            tmp.copyInto(geomArray);

            double[] llx = new double[geomArray.length];
            double[] lly = new double[geomArray.length];
            double[] urx = new double[geomArray.length];
            double[] ury = new double[geomArray.length];

            double[] tmpMBR = null;

            for (int i = 0; i < geomArray.length; i++) {
                tmpMBR = geomArray[i].getGeometry().getMBR();

                llx[i] = tmpMBR[0];
                lly[i] = tmpMBR[1];
                urx[i] = tmpMBR[2];
                ury[i] = tmpMBR[3];
            }

            double[] mbr = new double[4];
            tmpMBR = null;

            // Sorting each coordinate gives the smallest lower-left and largest upper-right
            // corner, the extent of all geometries; an empty cache makes index 0 fail.
            Arrays.sort(llx);
            mbr[0] = llx[0];

            Arrays.sort(lly);
            mbr[1] = lly[0];

            Arrays.sort(urx);
            mbr[2] = urx[geomArray.length - 1];

            Arrays.sort(ury);
            mbr[3] = ury[geomArray.length - 1];

            llx = null;
            lly = null;
            urx = null;
            ury = null;
            geomArray = null;

            double dataWidth = 0.0;
            double dataHeight = 0.0;

            dataWidth = mbr[2] - mbr[0];
            dataHeight = mbr[3] - mbr[1];

            port.setDataView(new Rectangle2D.Double(mbr[0], mbr[1], dataWidth, dataHeight));
            AffineTransform at = port.getAffineTransform();
            Vector pobList = new Vector(); // legitimate POBs

            if(c.getX() > scrollableMap.getImageWidth() || c.getY() > scrollableMap.getImageHeight()) {
                // don't do search for invalid areas to left bottom of image
            }
            else {
                MapGeometry[] thumbGeoms = getMapGeometries();
                int num = getLowestVisibleLayer();
                for (int i = 0; i < thumbGeoms.length; i++) {
                    AnnotatedGeometry[] layerGeomArray = thumbGeoms[i].getGeometries();
                    int layerNum = thumbGeoms[i].getLayerNumber();

                    for (int j = 0; j < layerGeomArray.length; j++) {
                        Shape s1 = null;
                        if (layerGeomArray[j].getGeometry().getType() == JGeometry.GTYPE_POINT) {
                            double[] point = layerGeomArray[j].getGeometry().getPoint();
                            // Points have no area, so a tiny ellipse in data units is used so a
                            // click can fall inside the transformed shape.
                            s1 = new Ellipse2D.Double(point[0], point[1], 0.1f, 0.1f);
                            s1 = at.createTransformedShape(s1);
                        } else {
                            s1 = layerGeomArray[j].getGeometry().createShape(at, true);
                        }

                        if (s1.contains(c)) {
                            // Ranking by bounding box area lets a small shape on top of a large
                            // polygon be picked.
                            double v1 = s1.getBounds2D().getWidth() * s1.getBounds2D().getHeight();
                            GeomInfo gP = new GeomInfo(i, j, v1);
                            pobList.add(gP);
                        }
                    }
                    layerGeomArray = null;

                }

                if (pobList == null || pobList.size() == 0)
                    return;

                // pick the smallest geometry under the click
                GeomInfo best = (GeomInfo) pobList.elementAt(0);
                for (int i = 1; i < pobList.size(); i++) {
                    if (((GeomInfo) pobList.elementAt(i)).getGeomArea() < best.getGeomArea()) {
                        best = (GeomInfo) pobList.elementAt(i);
                    }

                }

                // create a copy of the clicked location and geometry
                validGeometryPoint = c;
                validGeometry = (JGeometry) thumbGeoms[best.getMapNumber()].getGeometries()[best.getMapIndex()].getGeometry().clone();
                validQuery = new String(thumbGeoms[best.getMapNumber()].getQuery());

                thumbGeoms = null;
            }
            pobList = null;
            at = null;
            port = null;
            c = null;
        }
    }

    /**
     * the MapGeometry array will represent the current geomtries drawn onto the
     * image...
     * 
     * @return array of the current geomtries
     */
    public MapGeometry[] getMapGeometries() {
        return tableModel.getGeometryCache().getMapCache();
    }

    private int getLowestVisibleLayer() {
        return tableModel.getGeometryCache().getLowestVisibleLayer();
    }

    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_mapview_html");
    }

    public Point getCurrentImageCenterPoint(Image image) {
        if (image == null)
            return null;
        Point p = new Point(image.getWidth(null) / 2, image.getHeight(null) / 2);
        return p;
    }

    public boolean isImageNull() {
        return !scrollableMap.isImageSet();
    }

    /**
     * Extent of every cached geometry as minX, minY, maxX, maxY; null when the cache is null.
     */
    private double[] getImageMBR() {
        Vector tmp = new Vector();
        MapGeometry[] currentLayerGeometries = getMapGeometries();
        if (currentLayerGeometries == null)
            return null;

        for (int i = 0; i < currentLayerGeometries.length; i++) {
            AnnotatedGeometry[] geomArray = currentLayerGeometries[i].getGeometries();
            for (int g = 0; g < geomArray.length; g++) {
                tmp.add(geomArray[g]);
            }
        }
        AnnotatedGeometry[] geomArray = new AnnotatedGeometry[tmp.size()];
        tmp.copyInto(geomArray);

        double[] llx = new double[geomArray.length];
        double[] lly = new double[geomArray.length];
        double[] urx = new double[geomArray.length];
        double[] ury = new double[geomArray.length];

        double[] tmpMBR = null;

        for (int i = 0; i < geomArray.length; i++) {
            tmpMBR = geomArray[i].getGeometry().getMBR();

            llx[i] = tmpMBR[0];
            lly[i] = tmpMBR[1];
            urx[i] = tmpMBR[2];
            ury[i] = tmpMBR[3];
        }

        double[] mbr = new double[4];
        tmpMBR = null;

        Arrays.sort(llx);
        mbr[0] = llx[0];

        Arrays.sort(lly);
        mbr[1] = lly[0];

        Arrays.sort(urx);
        mbr[2] = urx[geomArray.length - 1];

        Arrays.sort(ury);
        mbr[3] = ury[geomArray.length - 1];

        llx = null;
        lly = null;
        urx = null;
        ury = null;
        geomArray = null;

        return mbr;
    }

    /**
     * @return long value of the free heap memory
     */
    private long getFreeHeapMemorySize() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Allowed only when the pixel count is below a third of the free heap; the long product avoids
     * int overflow.
     */
    private boolean isImageSizeAllowedInHeapMemory(int width, int height) {
        final long threeTripsToJersey = 3;
        long areaOfImage = (long) width * height;
        if (areaOfImage >= (getFreeHeapMemorySize() / threeTripsToJersey)) {
            return false;
        }
        return true;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    /**
     * A null or empty array clears highlighting; otherwise the first entry is the base and the
     * last is the highlighted geometry.
     */
    public void setHighlighted(MapGeometry[] newHilites) {
        if (newHilites == null || newHilites.length < 1) {
            isHighlighted = false;
            highLightedGeoms = null;
        } else {
            isHighlighted = true;
            highLightedGeoms = newHilites;
        }
    }

    protected void setStateDefault() {
        setState(STATE_DEFAULT);
    }

    public void setState(int state) {
        this.state = state;
    }

    protected int getState() {
        return this.state;
    }

    /**
     * Only the marquee state itself counts; the draw-image state set after release does not.
     */
    private boolean isMarqueeZoomState() {
        if (this.getState() == STATE_ZOOM_MARQUEE)
            return true;
        return false;
    }

}
