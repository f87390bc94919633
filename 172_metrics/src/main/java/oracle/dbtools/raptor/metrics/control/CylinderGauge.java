/*
 * Draws a gauge value as liquid in a cylinder: an outer frame of tube plus top ellipse, and an
 * inner fill whose top ellipse sits lower as the value drops. Its shape comes from two
 * CSS-settable properties, an ellipse radius given as a fraction of height and a pixel gap between
 * frame and fill, and changing either requests a new layout.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.layout.Region;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class CylinderGauge extends Gauge {

    /* -----  Style properties -----*/

    private final StyleableDoubleProperty ellipseYRadiusProperty = new SimpleStyleableDoubleProperty(cssEllipseYRadius, this, "ellipseYRadius", 0.2) {
        // Vertical radius of the cap ellipses as a fraction of the gauge height, 0.2 by default;
        // its metadata is a static field, so it exists before any instance is built.
        protected void invalidated() { requestLayout(); }
    };

    /**
     * Gap in pixels, 4 by default, by which the fill's ellipse radii are smaller than the frame's
     * and its sides sit inside the frame's.
     */
    private final StyleableDoubleProperty frameFillGapProperty = new SimpleStyleableDoubleProperty(cssFrameFillGap, this, "frameFillGap", 4.0) {
        protected void invalidated() { requestLayout(); }
    };


    /**
     * Lets the -sd-ellipse-y-radius stylesheet property set the field above; both metadata objects
     * always report settable.
     */
    private static final CssMetaData<CylinderGauge, Number> cssEllipseYRadius = new CssMetaData<CylinderGauge, Number>("-sd-ellipse-y-radius", StyleConverter.getSizeConverter()) {

        public boolean isSettable(CylinderGauge gauge) {
            return true;
        }

        public StyleableProperty<Number> getStyleableProperty(CylinderGauge gauge) {
            return (StyleableProperty<Number>) gauge.ellipseYRadiusProperty;
        }
    };

    private static final CssMetaData<CylinderGauge, Number> cssFrameFillGap = new CssMetaData<CylinderGauge, Number>("-sd-frame-fill-gap", StyleConverter.getSizeConverter()) {

        public boolean isSettable(CylinderGauge gauge) {
            return true;
        }

        public StyleableProperty<Number> getStyleableProperty(CylinderGauge gauge) {
            return (StyleableProperty<Number>) gauge.frameFillGapProperty;
        }
    };


    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

    static {
        // Starts from Region's class metadata and appends the two custom entries; getCssMetaData
        // returns this list, so the styling engine sees them.
        List<CssMetaData<? extends Styleable, ?>> list = new ArrayList<>(Region.getClassCssMetaData());
        list.add(cssEllipseYRadius);
        list.add(cssFrameFillGap);
        cssMetaDataList = Collections.unmodifiableList(list);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() { return cssMetaDataList; }

    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() { return getClassCssMetaData(); }


    /* -----  Nodes -----*/

    private final Ellipse frameCap;
    private final Path frameTube;
    private final Ellipse fillCap;
    private final Path fillTube;


    /* -----  Constructor -----*/

    public CylinderGauge() {
        frameCap = new Ellipse();
        frameTube = new Path();
        fillCap = new Ellipse();
        fillTube = new Path();

        getStyleClass().add("cylinder-gauge");
        frameCap.getStyleClass().add("frame-cap");
        frameTube.getStyleClass().add("frame-tube");
        fillCap.getStyleClass().add("fill-cap");
        fillTube.getStyleClass().add("fill-tube");

        // Fill is added first, so the frame tube and cap are drawn over it.
        getChildren().addAll(fillTube, fillCap, frameTube, frameCap);
    }

    protected void layoutChildren() {
        LayoutHelper h = new LayoutHelper(this);

        double width = h.width();
        double height = h.height();

        double halfWidth = width/2.0;
        // dy is both the cap radius and the inset of the tube ends; for height 100 at the default
        // 0.2 it is 20, so the straight sides run from y 20 to 80.
        double dy = ellipseYRadiusProperty.get()*height;

        // -----  Layout the frame-cap
        frameCap.setCenterX(h.x(halfWidth));
        frameCap.setCenterY(h.y(dy));
        frameCap.setRadiusX(halfWidth);
        frameCap.setRadiusY(dy);

        // -----  Layout the frame-tube
        frameTube.getElements().setAll(
                new MoveTo(h.x(0),  h.y(dy)),
                new ArcTo(halfWidth,  dy,  180,  h.x(width),  h.y(dy),  false,  false),
                new LineTo(h.x(width),  h.y(height-dy)),
                new ArcTo(halfWidth,  dy,  180,  h.x(0),  h.y(height-dy),  false,  true),
                new ClosePath()
        );

        // -----  Layout the fill-cap
        double gap = frameFillGapProperty.get();
        // With width 60 and gap 4, the fill's ellipse radii are 26 and dy minus 4.
        double dxFill = halfWidth - gap;
        double dyFill = dy - gap;

        // The fill top moves from dy at value 1 to height minus dy at value 0; with height 100 and
        // dy 20, value 0.5 gives 50.
        double yFill = dy + (1.0-valueProperty().get())*(height-2*dy);
        fillCap.setCenterX(h.x(halfWidth));
        fillCap.setCenterY(h.y(yFill));
        fillCap.setRadiusX(dxFill);
        fillCap.setRadiusY(dyFill);

        // -----  Layout the fill-tube
        fillTube.getElements().setAll(
                new MoveTo(h.x(gap),  h.y(yFill)),
                new ArcTo(dxFill,  dyFill,  180,  h.x(width-gap),  h.y(yFill),  false,  false),
                new LineTo(h.x(width-gap),  h.y(height-dy)),
                new ArcTo(dxFill,  dyFill,  180,  h.x(gap),  h.y(height-dy),  false,  true),
                new ClosePath()
        );
    }
}
