package oracle.dbtools.spatial.mapviewer.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import oracle.sdovis.XFViewPort;
import oracle.sdovis.style.StyleColor;
import oracle.spatial.geometry.JGeometry;

public class MapViewerRenderer {

    private Color sColor = null;
    private Color fColor = null;
    private final Color DEFAULT_STYLE_COLOR = new Color(112, 112, 89);;
    private final Color DEFAULT_FILL_COLOR = new Color(248,249,204);;
    private final Color DEFAULT_BG_COLOR = new Color(153,204,255);
    private Color backgroundColor;
    private int mapWidth = 0;
    private int mapHeight = 0;
    private int defaultMapWidth = 500;
    private int defaultMapHeight = 500;
    private MapViewerGeometryResultSet mvgrs = null;
    private Point hiLiteCoordinates = null;
  
    private final boolean DEBUG =
        false;


    /** MapViewerRenderer has to be associated with a MapViewerGeometryResultSet
     * @param mvgrs : map viewer geometry result set to be used with this renderer.
     * Between MapViewerRender and MapViewerGeometryResultSet is a composite relation.
     * */
    public MapViewerRenderer(MapViewerGeometryResultSet mvgrs) {
        this.mvgrs = mvgrs;
        this.mapWidth = defaultMapWidth;
        this.mapHeight = defaultMapHeight;
    }

    /** MapViewerRenderer has to be associated with a MapViewerGeometryResultSet
     * @param mvgrs : map viewer geometry result set to be used with this renderer. 
     * Between MapViewerRender and MapViewerGeometryResultSet is a composite relation.
     * @param backgroundColor : the background color of the generated image */
    public MapViewerRenderer(Color backgroundColor, MapViewerGeometryResultSet mvgrs) {

        this.mvgrs = mvgrs;
        this.mapWidth = defaultMapWidth;
        this.mapHeight = defaultMapHeight;
        this.backgroundColor = backgroundColor;
    }


    /** set the rendering color for polygon boundary and line geometry */
    public void setStyleColor(Color sColor) {
        this.sColor = sColor;
    }

    /** set the filling color for polygon geometry */
    public void setFillColor(Color fColor) {
        this.fColor = fColor;
    }

    /** getter for style color 
     * @return the style color 
     */
    public Color getStyleColor() {
        if ( sColor == null)
            return DEFAULT_STYLE_COLOR;
        else 
            return sColor;
    }

    /** getter for fill color 
     * @return the fill color */
    public Color getFillColor() {
        if ( fColor == null ) 
            return DEFAULT_FILL_COLOR;
        else
            return fColor;
    }

    /** getter for default style color
     * @return the default style color 
     * */
    public Color getDefaultStyleColor() {
        return DEFAULT_STYLE_COLOR;
    }

    /** getter for default fill color
     * @return the defatult fill color */
    public Color getDefaultFillColor() {
        return DEFAULT_FILL_COLOR;
    }

    /** set the highlight node coordinates used for highlighting geometry. 
     * @param p: the coordinates for current highlighed data on image
     * */
    public void setHiLiteCoordinates(Point p) {
        this.hiLiteCoordinates = p;
    }
    
    /** get the highlight node coordinates used for highlighting geometry. 
     * @return this.hiLitCoordinates:
    */
    public Point getHiLiteCoordinates() {
        return this.hiLiteCoordinates;
    }
    
    /** get the high light coordinates scaled by the zoom factor. */
    public Point getZoomedHiLiteCoordinates(int zoom) {
        // A zoom of 1 or less returns the stored point unscaled. Above 1, both coordinates are
        // multiplied, so zoom 3 turns (10,20) into (30,60). A null stored point throws in that
        // case.
        if ( zoom <= 1 ) {
            return getHiLiteCoordinates();
        } else {
            return new Point(zoom * getHiLiteCoordinates().x, zoom * getHiLiteCoordinates().y);
        }
    }

    /** set the width of map image generated, this will be used 
     * when rendering geometry to device image. 
     * @param  w: the width (number of pixels) of image being rendered at.*/
    public void setMapWidth(int w) {
        this.mapWidth = w;
    }

    /** set the hieght of map image generated, this will be used
     * 
     * @param h
     */
    public void setMapHeight(int h) {
        this.mapHeight = h;
    }
    /** 
     * This is the getter for map image width. 
     * @return if mapWidth is below the default size, 
       the default map width is returned. 
     */

    public int getMapWidth() {
        // The width is replaced when it is below the default height. The stored field is
        // overwritten, so the raised value persists.
        if ( this.mapWidth < this.defaultMapHeight ) {
            this.mapWidth = this.defaultMapWidth;
        }

        return this.mapWidth;
    }
    
    /** 
     * This is the getter for map image height. 
     * @return if mapHeight is below the default size, 
       the default map height is returned. 
     */ 
    public int getMapHeight() {
        // Values below 500 are raised to 500 and written back, so smaller heights can never be
        // kept.
        if ( this.mapHeight < this.defaultMapHeight ) {
            this.mapHeight = this.defaultMapHeight;
        }
        return this.mapHeight;
    }

    /** This method generate geometry image icon using class variable 
     * mapWidth and mapHeight.
     * @param g : the geometry input
     * @return: the imageicon rendering of the input geometry.
     */
    public ImageIcon generateGeometryIcon(JGeometry g) {
        // The sizes come through the getters, so each icon is at least the default size.
        return generateGeometryIcon(g, getMapWidth(), getMapHeight());
    }

    /** This method generated geometry image icon using input width and height.
     * @return : an ImageIco of the input geomery rendering, or null if geometry is not defined. 
     * 
     * @param g : the geometry input.
     * @param w : the map image width of rendering.
     * @param h  : the map image height of rendering. 
     */
    private ImageIcon generateGeometryIcon(JGeometry g, int w, int h) {
        ImageIcon ii = null;

        // The fill and line colors come from the getters, so the defaults apply when none has been
        // set. The highlight methods put back the colors they found, so later icons do not use
        // their semi-transparent ones.
        StyleColor sc = new StyleColor(getFillColor(), getStyleColor());
        // A null geometry yields a null icon, and the public getImage(JGeometry) then fails when
        // it unwraps the icon.
        if ( sc != null && g != null) {

            Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = (Graphics2D)image.getGraphics();

            if ( this.backgroundColor == null) 
                g2.setColor(DEFAULT_BG_COLOR);
            else { 
                g2.setColor(this.backgroundColor);
            }
            // The whole buffer is filled first, because TYPE_INT_RGB starts black and has no
            // transparency.
            g2.fillRect(0,0,w, h);
        
            XFViewPort vp = new XFViewPort();
            // The device view starts at (2,2), leaving a 2 pixel margin on the top and left. The
            // bottom and right edges of the geometry can extend past the image.
            vp.setDeviceView(new Rectangle2D.Double(2,2,w, h));
            double[] mbr = g.getMBR();
            double dWidth = mbr[2] - mbr[0];
            double dHeight = mbr[3] - mbr[1];
            // Strict mode is set before the data view, so the transform maps the geometry MBR onto
            // the device rectangle.
            vp.setStrict(true);
            vp.setDataView(new Rectangle2D.Double(mbr[0], mbr[1], dWidth, dHeight));
            Shape shape = g.createShape(vp.getAffineTransform(), true);
            try {
                // Painting failures are logged, and an icon with only the background is still
                // returned.
                sc.apply(null, g2, shape, g.getType(), null);
            } catch ( Exception  e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
             
            }

            g2.dispose();
            g2 = null;
            
            ii = new ImageIcon(image);
            
        }
        
        return ii;
    }

    /** generate an EMPTY image with default color (darkgray).
     * @return: emtpy image (darkgray) at given wdith/height.
     * @param w
       @param h 
     */
    public Image getEmptyImage(int w, int h) {
        Image emptyImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D)emptyImage.getGraphics();
        // Dark gray (64,64,64) marks an empty image so that it differs from the light blue default
        // background.
        g2.setColor(new Color(64,64,64));
        g2.fillRect(0,0,w,h);
        g2.dispose();
        g2 = null;
        return emptyImage;

    } 
    
    /** convert an image icon to an image object.
     * @param ii: the image icon to be converted to image.
     * @return an Image of input ImageIcon.
     */
    public Image getImage(ImageIcon ii) {
        // Throws when given null, for example the null icon produced for a null geometry.
        return ii.getImage();

    }

    /** convert geometry to image. using current mapwidth and map height.
     * @param g: the geomtry ot be rendered to device image.
     * @return the image rendering of the input geometry.
     */
    public Image getImage(JGeometry g) {
        return getImage(generateGeometryIcon(g));
    }

    /** convert geometry to image. using specified w,h image width and height
     * @param g: the geomterty to be rendered. 
     * @param w: the dimension width of image 
     * @param h: the dimensidon height of rendered images.
     * @return : the images. This is just a wrapper, the rendering is done 
     * by another method.*/
    public Image getImage(JGeometry g, int w, int h) {
        return getImage(generateGeometryIcon(g,w,h));
    }


    /** This method render a list of geometry objects. 
     */
    public Image getHighLightedImage(MapGeometry[] annotatedGeometries, MapGeometry geometryToHL, int w, int h) {
        return getImage(generatetHighLightedImageMapGeometryIcon(annotatedGeometries, 
                                                                 geometryToHL,
                                                                 w, h));
    }


    /** This is the main image generation method for rendering geometries. 
     * @param annotatedGeometries: the geometries to be rendered 
     * @param geometriesToBeHighlighted: the geometry to be highlighted on resulting image. 
     * @param imgW: the image width 
     * @param imgH: the image height. 
     * @return the ImageIcon for the input image.
     */
    public ImageIcon generatetHighLightedImageMapGeometryIcon(MapGeometry[] annotatedGeometries, MapGeometry geometriesToBeHighlighted,
                                                              int imgW, int imgH) {

        double[] mbr = new double[4];
        ImageIcon returnImage = null;
        Color savedStyleColor = this.sColor;
        Color savedFillColor = this.fColor;

        Image image = new BufferedImage(imgW, imgH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D)image.getGraphics();
        if ( this.backgroundColor == null) 
            g2.setColor(DEFAULT_BG_COLOR);
        else { 
            g2.setColor(this.backgroundColor);
        }

        g2.fillRect(0,0,imgW, imgH);

        Vector geo = new Vector();
        for ( int j = 0; j < annotatedGeometries.length ; j++ ) {
            AnnotatedGeometry[] temp = annotatedGeometries[j].getGeometries();
            for ( int i = 0 ; i < temp.length ; i ++ ) {
                geo.add(temp[i]);
            }
        }
        AnnotatedGeometry[] mergedGeo = new AnnotatedGeometry[geo.size()];
        geo.copyInto(mergedGeo);
        double[] minX = new double[mergedGeo.length]; 
        double[] minY = new double[mergedGeo.length];
        double[] maxX = new double[mergedGeo.length];
        double[] maxY = new double[mergedGeo.length];

        for ( int i = 0; i < mergedGeo.length; i++ ) {
            double[] geoMbr = mergedGeo[i].getGeometry().getMBR();
            minX[i] = geoMbr[0];
            minY[i] = geoMbr[1];
            maxX[i] = geoMbr[2];
            maxY[i] = geoMbr[3];

        }

        // set mbr  
        Arrays.sort(minX);
        // Sorting each bound array ascending makes the first element the overall minimum and the
        // last the overall maximum, giving the union MBR of all geometries. With no geometries the
        // arrays are empty and reading index 0 throws.
        mbr[0] = minX[0];
        Arrays.sort(minY);
        mbr[1] = minY[0];
        Arrays.sort(maxX);
        mbr[2] = maxX[mergedGeo.length - 1];
        Arrays.sort(maxY);
        mbr[3] = maxY[mergedGeo.length - 1];
        
        double lonSpan = mbr[2] - mbr[0];
        double latSpan = mbr[3] - mbr[1];        
        // Shrinks the shorter side so the image keeps the data aspect ratio. For example, lonSpan
        // 200, latSpan 100 and imgW 500 give imgH 250.
        if ( lonSpan > latSpan ) {
            // The image buffer was already allocated at the requested size. The reduced size only
            // changes the device view, so the unused area keeps the background color.
            imgH = (int) ((latSpan/lonSpan) * imgW);
        } else  {
            imgW = (int) ( ( lonSpan / latSpan ) * imgH);
        }
        
        // Keeps the narrow side at least 10 pixels and recomputes the other side from the span
        // ratio. For example, width 4 and height 400 become width 10 and height 1000 for a 100:1
        // data span.
        if ( imgW < 10 && (imgW <= imgH) ) {
            imgW = 10;
            imgH = (int) ((latSpan/lonSpan) * imgW);
        } else
            if ( imgH < 10 && ( imgH <= imgW )) {
                imgH = 10;
                imgW  = (int) ( ( lonSpan / latSpan ) * imgH); 

           }
        XFViewPort vp = new XFViewPort();
        vp.setDeviceView(new Rectangle2D.Double(2,2, imgW, imgH));
        vp.setStrict(true);
        vp.setDataView(new Rectangle2D.Double(mbr[0], mbr[1], lonSpan, latSpan));
        AffineTransform affineT = vp.getAffineTransform();
        
        for ( int im = 0 ; im < annotatedGeometries.length; im++) {
            AnnotatedGeometry[] annoGeo = annotatedGeometries[im].getGeometries();
            // Each layer sets the renderer's colors before building its StyleColor, so a layer
            // with null colors falls back to the defaults.
            setStyleColor(annotatedGeometries[im].getLineColor());
            setFillColor(annotatedGeometries[im].getFillColor());
            StyleColor sc = new StyleColor(getFillColor(), getStyleColor());
            // A null annotation column throws here, outside the try block, and aborts the whole
            // image.
            String annoCol = annotatedGeometries[im].getAnnotationColumn().trim(); 
            for ( int imp = 0 ; imp < annoGeo.length; imp++) {

                Shape shape = null;
                // Type 1 is drawn as a tiny ellipse at the point coordinates in data units. It is
                // transformed so that the style can render a marker at that position.
                if ( annoGeo[imp].getGeometry().getType() == JGeometry.GTYPE_POINT ) {
                    double[] coords = annoGeo[imp].getGeometry().getPoint(); // point geometry drawn as a small ellipse
                    shape = affineT.createTransformedShape(new Ellipse2D.Double(coords[0], coords[1], 0.1f, 0.1f));
                } else {
                    shape = annoGeo[imp].getGeometry().createShape(affineT, true);
                }

                // fill
                try {
                    sc.apply(null, g2,  shape, annoGeo[imp].getGeometry().getType(), null);
                    // anno text
                    if ( (annoCol != null) && (annoCol.length() > 0) ) {
                        String ft = "";
                        String firstTextString = "";
                        for ( String s : annoGeo[imp].getAnnotations() ) {
                            if ( s.startsWith(annoCol) ) {
                                // Keeps the text after the column name plus one separator
                                // character: annoCol "NAME" and "NAME=Paris" give "Paris". There
                                // is no break, so the last matching annotation wins.
                                ft = s.substring(annoCol.length() + 1);
                            }
                        }
                        if ( (ft != null) && (ft.length() > 0) ) {
                            firstTextString = ft;
                        }
                        if ( firstTextString.length() > 0 ) {
                            // The label anchor is the center of the geometry MBR in data units. It
                            // is turned into device pixels by transforming a tiny ellipse and
                            // reading its bounds.
                            double[] ptToDraw = getShapeCenter(annoGeo[imp].getGeometry().getMBR());
                            shape = affineT.createTransformedShape(new Ellipse2D.Double(ptToDraw[0], ptToDraw[1], 0.1f, 0.1f));
                            g2.drawString(firstTextString, shape.getBounds().x, shape.getBounds().y);
                        }
                    }
                } catch (Exception ex ) {
                    ex.printStackTrace();
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            }
        }

        AnnotatedGeometry[] annoGeoTobeHL = null;
        // Unlike generateClippedImage, this method has no null check, so a null geometry to
        // highlight throws here after the base layers are drawn.
        annoGeoTobeHL = geometriesToBeHighlighted.getGeometries();
        Color tempColor = geometriesToBeHighlighted.getLineColor();
        // Alpha 128 is about 50 percent opacity for both highlight colors.
        Color transparentLineColor = new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), 128);
        tempColor = geometriesToBeHighlighted.getFillColor();
        Color transparentFillColor = new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), 128);
        
        // These semi-transparent colors are stored on the renderer until the previous colors are
        // restored at the end of this call, while the highlight itself is painted with the
        // yellow StyleColor below.
        setStyleColor(transparentLineColor);
        setFillColor(transparentFillColor);
        // semi-transparent yellow
        Color highlightColor = new Color(1f, 1f, 0f, 0.5f);
        StyleColor sc = new StyleColor(highlightColor, Color.darkGray);
        for ( int imp = 0; imp < annoGeoTobeHL.length; imp++ ) {
            Shape shape = null;

            if ( annoGeoTobeHL[imp].getGeometry().getType() == JGeometry.GTYPE_POINT ) {
                double[] coords = annoGeoTobeHL[imp].getGeometry().getPoint(); // point geometry drawn as a small ellipse
                shape = affineT.createTransformedShape(new Ellipse2D.Double(coords[0], coords[1], .1f, .1f));
            } else {
                shape = annoGeoTobeHL[imp].getGeometry().createShape(affineT, true);
            }
            
            try {
                sc.apply(null, g2,  shape, annoGeoTobeHL[imp].getGeometry().getType(), null);

                // Stores the device-pixel center of the shape bounds. When several shapes are
                // highlighted, the last one drawn wins.
                Point highLightCoord = getShapeCenter(shape); 
                setHiLiteCoordinates(highLightCoord);
            } catch (Exception ex ) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            }
        }
        highlightColor = null;
        sc = null;
        setStyleColor(savedStyleColor);
        setFillColor(savedFillColor);
        
        g2.dispose();
        g2 = null;
        returnImage =  new ImageIcon(image);
        return returnImage;
    } 


    public Image generateClippedImage(MapGeometry[] annotatedGeometries, int width, int height, double[] mbr, MapGeometry geometriesToBeHighlighted) {

        Color savedStyleColor = this.sColor;
        Color savedFillColor = this.fColor;
        Image clippedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int w = clippedImage.getWidth(null);
        int h = clippedImage.getHeight(null);
        Graphics2D g2 = (Graphics2D)clippedImage.getGraphics();
        if ( this.backgroundColor == null) 
            g2.setColor(DEFAULT_BG_COLOR);
        else { 
            g2.setColor(this.backgroundColor);
        }
        g2.fillRect(0,0,w, h);
        XFViewPort vp = new XFViewPort();
        // The device view starts at (0,0) with no margin, unlike the other renderers. The
        // caller-supplied mbr is used as given, so geometry outside it is drawn off-image.
        vp.setDeviceView(new Rectangle2D.Double(0,0, w, h));
        vp.setStrict(true);

        Vector geo = new Vector();
        for ( int j = 0; j < annotatedGeometries.length ; j++ ) {
            AnnotatedGeometry[] temp = annotatedGeometries[j].getGeometries();
            for ( int i = 0 ; i < temp.length ; i ++ ) {
                geo.add(temp[i]);
            }
        }
        AnnotatedGeometry[] mergedGeo = new AnnotatedGeometry[geo.size()];
        geo.copyInto(mergedGeo);
        // A zero span in either direction gives a degenerate data view, for example when a single
        // point is passed as mbr.
        double lonSpan = mbr[2] - mbr[0];
        double latSpan = mbr[3] - mbr[1];        

        vp.setDataView(new Rectangle2D.Double(mbr[0], mbr[1], lonSpan, latSpan));
        AffineTransform affineT = vp.getAffineTransform();

        for ( int im = 0 ; im < annotatedGeometries.length; im++) {
            AnnotatedGeometry[] annoGeo = annotatedGeometries[im].getGeometries();
            setStyleColor(annotatedGeometries[im].getLineColor());
            setFillColor(annotatedGeometries[im].getFillColor());
            String annoCol = annotatedGeometries[im].getAnnotationColumn().trim(); 
            StyleColor sc = new StyleColor(getFillColor(), getStyleColor());
            for ( int imp = 0 ; imp < annoGeo.length; imp++) {

                Shape shape = null;
                if ( annoGeo[imp].getGeometry().getType() == JGeometry.GTYPE_POINT ) {
                    double[] coords = annoGeo[imp].getGeometry().getPoint(); // point geometry drawn as a small ellipse
                    shape = affineT.createTransformedShape(new Ellipse2D.Double(coords[0], coords[1], .1f, .1f));
                } else {
                    shape = annoGeo[imp].getGeometry().createShape(affineT, true);
                }

                // fill
                try {
                    sc.apply(null, g2,  shape, annoGeo[imp].getGeometry().getType(), null);
                    // anno text
                    if ( (annoCol != null) && (annoCol.length() > 0) ) {
                        String[] annotations = annoGeo[imp].getAnnotations();
                        String ft = "";
                        for ( int x = 0; x < annotations.length; x++ ) {
                            String s = annotations[x];
                            if ( s.startsWith(annoCol) ) {
                                // Only the text after the last "=" is used: "NAME=a=b" yields "b".
                                // The first match wins because of the break.
                                String[] fields = s.split("=");
                                ft = fields[fields.length-1].trim();
                                break;
                            }
                        }
                        if ( ft.length() > 0 ) {
                            double[] ptToDraw = getShapeCenter(annoGeo[imp].getGeometry().getMBR());
                            shape = affineT.createTransformedShape(new Ellipse2D.Double(ptToDraw[0], ptToDraw[1], .1f, .1f));
                            g2.drawString(ft, shape.getBounds().x, shape.getBounds().y);
                        }
                    }
                } catch (Exception ex ) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            }
        }

        // Highlighting is optional here. With null only the base layers are drawn, and the
        // highlight coordinates are left unchanged.
        if ( geometriesToBeHighlighted != null ) {
            AnnotatedGeometry[] annoGeoTobeHL = null;
            annoGeoTobeHL = geometriesToBeHighlighted.getGeometries();
            Color tempColor = geometriesToBeHighlighted.getLineColor();

            Color transparentLineColor = new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), 128);
            tempColor = geometriesToBeHighlighted.getFillColor();
            Color transparentFillColor = new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), 128);

            setStyleColor(transparentLineColor);
            setFillColor(transparentFillColor);
            // semi-transparent yellow
            Color highlightColor = new Color(1f, 1f, 0f, 0.5f);
            StyleColor sc = new StyleColor(highlightColor, Color.darkGray);
            for ( int imp = 0; imp < annoGeoTobeHL.length; imp++ ) {
                Shape shape = null;

                if ( annoGeoTobeHL[imp].getGeometry().getType() == JGeometry.GTYPE_POINT ) {
                    double[] coords = annoGeoTobeHL[imp].getGeometry().getPoint(); // point geometry drawn as a small ellipse
                    shape = affineT.createTransformedShape(new Ellipse2D.Double(coords[0], coords[1], .1f, .1f));
                } else {
                    shape = annoGeoTobeHL[imp].getGeometry().createShape(affineT, true);
                }

                try {
                    sc.apply(null, g2,  shape, annoGeoTobeHL[imp].getGeometry().getType(), null);
                    Point highLightCoord = getShapeCenter(shape); 
                    setHiLiteCoordinates(highLightCoord);

                } catch (Exception ex ) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            }
        }
        setStyleColor(savedStyleColor);
        setFillColor(savedFillColor);

        g2.dispose();
        g2 = null;
        return clippedImage; 
    } 
    

    /**
     * Midpoint of an MBR in data units, in the order minX, minY, maxX, maxY. For example,
     * (0,0,10,4) gives (5,2).
     */
    private  double[]  getShapeCenter(double[] mbr) {

        double[] center = new double[2];
        center[0] = ((mbr[0] + mbr[2])/2d);
        center[1] = ((mbr[1] + mbr[3])/2d);
        return center;

    }
    
    /**
     * Center of the integer pixel bounds, truncated to int.
     */
    private Point getShapeCenter(Shape shape) {
        return new Point((int)shape.getBounds().getCenterX(),(int)shape.getBounds().getCenterY());
    }


    /** this is flat render of map 
     * 
     * @param annotatedGeometries
     * @param w
     * @param h
     * @return the rendered image, or null if it could not be created
     */
    public Image getImage2(MapGeometry[] annotatedGeometries, int w, int h) {
        ImageIcon ii = null;
        
        double[] mbr = new double[4];
        // Sorts the caller's array in place. MapGeometry must therefore be Comparable, and the
        // sort order decides which layer is painted over which.
        Arrays.sort(annotatedGeometries);
        mbr = getFlattenMapMBR(annotatedGeometries);
        ii = createFlattenMapImageIcon(annotatedGeometries, w, h, mbr);
        if ( ii == null ) {

            return null;
        } 
        return getImage(ii);
    } 

    /** computes the combined MBR of all geometries of the given map geometries. */
    public double[] getFlattenMapMBR(MapGeometry[] annotatedGeometries) {
        // Union of all member MBRs in the order minX, minY, maxX, maxY. It throws when no
        // geometries are present.
        double[] mbr = new double[4];

        Vector geo = new Vector();
        for ( int j = 0; j < annotatedGeometries.length ; j++ ) {
            AnnotatedGeometry[] temp = annotatedGeometries[j].getGeometries();
            for ( int i = 0 ; i < temp.length ; i ++ ) {
                geo.add(temp[i]);
            }
        }
        AnnotatedGeometry[] mergedGeo = new AnnotatedGeometry[geo.size()];
        geo.copyInto(mergedGeo);
        double[] minX = new double[mergedGeo.length]; 
        double[] minY = new double[mergedGeo.length];
        double[] maxX = new double[mergedGeo.length];
        double[] maxY = new double[mergedGeo.length];

        for (int mb = 0; mb < mergedGeo.length; mb++ ) {
            double[] geoMbr = mergedGeo[mb].getGeometry().getMBR();
            minX[mb] = geoMbr[0];
            minY[mb] = geoMbr[1];
            maxX[mb] = geoMbr[2];
            maxY[mb] = geoMbr[3];

        }

        // set mbr  
        Arrays.sort(minX);
        mbr[0] = minX[0];
        Arrays.sort(minY);
        mbr[1] = minY[0];
        Arrays.sort(maxX);
        mbr[2] = maxX[mergedGeo.length - 1];
        Arrays.sort(maxY);
        mbr[3] = maxY[mergedGeo.length - 1];
        geo = null;
        mergedGeo = null;
        minX = null;
        minY = null;
        maxX = null;
        maxY = null;
        
        return mbr;
    }
    
    /* 
     * creates the flattened map image icon
     * @param annotatedGeometries geometry for map
     * @param w width of image in px
     * @param h height of image px
     * @param mbr map bounds
     */
    public  ImageIcon createFlattenMapImageIcon(MapGeometry[] annotatedGeometries, int w, int h, double[] mbr) {

        int tempHeight_XY = 0;
        int tempWidth_XY = 0;
        double ls = mbr[2] - mbr[0];
        double ts = mbr[3] - mbr[1];

        if ( ls > ts ) {

            tempHeight_XY = (int) ((ts/ls) * w);
            tempWidth_XY = w;
        } else  {
            tempWidth_XY = (int) ( ( ls / ts ) * h);
            tempHeight_XY = h;

        }


        // Same 10 pixel minimum as the highlighted image. Here it also sizes the buffer, so a very
        // elongated MBR can produce a much larger image.
        if ( tempWidth_XY < 10 && (tempWidth_XY <= tempHeight_XY) ) {
            tempWidth_XY = 10;
            tempHeight_XY = (int) ((ts/ls) * tempWidth_XY);
        } else
            if ( tempHeight_XY < 10 && ( tempHeight_XY <= tempWidth_XY )) {
                tempHeight_XY = 10;
                tempWidth_XY  = (int) ( ( ls / ts ) * tempHeight_XY);

           }

        XFViewPort vp = new XFViewPort();
        vp.setDeviceView(new Rectangle2D.Double(2,2,tempWidth_XY, tempHeight_XY));
        vp.setStrict(true);
        vp.setDataView(new Rectangle2D.Double(mbr[0], mbr[1], ls, ts));

        AffineTransform affineT = vp.getAffineTransform();

        Image image = null;

        // The buffer size comes from the data aspect ratio, not from the caller's bounds, so
        // allocation can fail. Returning null lets getImage2 return null instead of failing.
        try {
            image = new BufferedImage(tempWidth_XY, tempHeight_XY, BufferedImage.TYPE_INT_RGB);
        } catch ( OutOfMemoryError ex ) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            return null;
        }

        Graphics2D g2 = (Graphics2D)image.getGraphics();
        if ( this.backgroundColor == null ) 
            g2.setColor(DEFAULT_BG_COLOR);
        else {
            g2.setColor(this.backgroundColor);
        }
        g2.fillRect(0,0, tempWidth_XY, tempHeight_XY);        

        for ( int im = 0 ; im < annotatedGeometries.length; im++) {

            AnnotatedGeometry[] annoGeo = annotatedGeometries[im].getGeometries();
            setStyleColor(annotatedGeometries[im].getLineColor());
            setFillColor(annotatedGeometries[im].getFillColor());
            String annoCol = annotatedGeometries[im].getAnnotationColumn().trim(); 
            StyleColor sc = new StyleColor(getFillColor(), getStyleColor());

            for ( int imp = 0 ; imp < annoGeo.length; imp++) {

                Shape shape = null;
                int typ = annoGeo[imp].getGeometry().getType();
                if ( typ == 1 ) // point geometry drawn as a small ellipse
                {
                    double[] coords = annoGeo[imp].getGeometry().getPoint(); 
                    shape = affineT.createTransformedShape(new Ellipse2D.Double(coords[0], coords[1], 0.1f, 0.1f));

                } else {

                    shape = annoGeo[imp].getGeometry().createShape(affineT, true);
                }
                try {

                    sc.apply(null, g2,  shape, typ, null);

                    if ( (annoCol != null) && (annoCol.length() > 0) ) {
                        // anno text

                        String[] annotations = annoGeo[imp].getAnnotations();
                        String ft = "";
                        for ( int x = 0; x < annotations.length; x++ ) {
                            String s = annotations[x];
                            if ( s.startsWith(annoCol) ) {
                                String[] fields = s.split("=");
                                // Takes the second field after splitting on "=", unlike the
                                // clipped renderer, which takes the last. "NAME=a=b" gives "a",
                                // and an entry with no "=" throws; the catch below logs it and
                                // skips the label.
                                ft = fields[1].trim();
                                break;
                            }
                        }

                        if ( ft.length() > 0 ) {

                            double[] ptToDraw = this.getShapeCenter(annoGeo[imp].getGeometry().getMBR());
                            shape = affineT.createTransformedShape(new Ellipse2D.Double(ptToDraw[0], ptToDraw[1], 0.1f, 0.1f));
                            g2.drawString(ft, shape.getBounds().x, shape.getBounds().y);
                        }
                    }
                } catch (Exception ex ) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            }            
        }

        affineT = null;
        g2.dispose();
        g2 = null;
        // The image is never null here, because the allocation failure returned earlier.
        return  new ImageIcon(image);
    } 
}
