/*
 * Shows a busy state as a progress bar drawn at a size set by CSS-styleable bar width and bar
 * height. The inner ProgressBar is held at a fixed 100-pixel width and its own preferred height.
 * Each layout scales it to barWidth by barHeight instead of resizing it, and switches it to
 * indeterminate while isBusy() is true and to full otherwise. The region reports barWidth by
 * barHeight as its minimum, preferred and maximum size, so parents cannot stretch it.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Region;

/**
 * A BusyIndicator which shows a scaled progress bar that is indeterminate while busy.
 */
public class BarbersPole extends BusyIndicator {

    /**
     * Starts at progress 1, the full non-animated state; layoutChildren sets the actual value.
     */
    private final ProgressBar progressBar = new ProgressBar(1);
    /**
     * Default 50, also settable through -sd-bar-width; any change requests a layout so the scale
     * is recomputed.
     */
    private final StyleableDoubleProperty barWidthProperty = new SimpleStyleableDoubleProperty(cssBarWidth, this, "barWidth", 50d) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };
    /**
     * Default 8 and set through -sd-bar-height; the class exposes no setter or accessor for it,
     * only this CSS hook.
     */
    private final StyleableDoubleProperty barHeightProperty = new SimpleStyleableDoubleProperty(cssBarHeight, this, "barHeight", 8d) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };

    public BarbersPole() {
        getStyleClass().add("barbers-pole");
        progressBar.getStyleClass().add("indicator");
        // Width pinned to 100 and height pinned to its preferred value, so the unscaled size stays
        // stable and the scale factors computed in layout are measured against it.
        progressBar.setPrefWidth(100);
        progressBar.setMinWidth(100);
        progressBar.setMaxWidth(100);
        progressBar.setPrefHeight(-1);
        progressBar.setMinHeight(Region.USE_PREF_SIZE);
        progressBar.setMaxHeight(Region.USE_PREF_SIZE);
        progressBar.setLayoutX(0);
        progressBar.setLayoutY(0);
        getChildren().setAll(progressBar);
    }

    private static final CssMetaData<BarbersPole, Number> cssBarWidth =
            new CssMetaData<BarbersPole, Number>("-sd-bar-width", StyleConverter.getSizeConverter()) {
        @Override
        public boolean isSettable(BarbersPole styleable) {
            return true;
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(BarbersPole styleable) {
            return (StyleableProperty<Number>) styleable.barWidthProperty;
        }
    };

    private static final CssMetaData<BarbersPole, Number> cssBarHeight =
            new CssMetaData<BarbersPole, Number>("-sd-bar-height", StyleConverter.getSizeConverter()) {
        @Override
        public boolean isSettable(BarbersPole styleable) {
            return true;
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(BarbersPole styleable) {
            return (StyleableProperty<Number>) styleable.barHeightProperty;
        }
    };
    /**
     * Region's class CSS properties plus the two bar properties, built once in the static block
     * and returned as an unmodifiable list.
     */
    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

    static {
        final List<CssMetaData<? extends Styleable, ?>> _cssMetaDataList = new ArrayList<>(Region.getClassCssMetaData());
        _cssMetaDataList.add(cssBarWidth);
        _cssMetaDataList.add(cssBarHeight);
        cssMetaDataList = Collections.unmodifiableList(_cssMetaDataList);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaDataList;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return BarbersPole.getClassCssMetaData();
    }

    public void setBarWidth(double width) {
        barWidthProperty.setValue(width);
    }

    public double getBarWidth() {
        return barWidthProperty.getValue();
    }

    public DoubleProperty barWidthProperty() {
        return barWidthProperty;
    }

    @Override
    protected double computePrefWidth(double height) {
            return barWidthProperty.get();
    }
    @Override
    protected double computeMaxWidth(double height) {
            return computePrefWidth(height);
    }
    @Override
    protected double computeMinWidth(double height) {
            return computePrefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width) {
            return barHeightProperty.get();
    }
    @Override
    protected double computeMaxHeight(double width) {
            return computePrefHeight(width);
    }
    @Override
    protected double computeMinHeight(double width) {
            return computePrefHeight(width);
    }

    @Override
    protected void layoutChildren() {
        LayoutHelper helper = new LayoutHelper(this);
        double pbw = progressBar.prefWidth(-1);
        double pbh = progressBar.prefHeight(-1);
        double bw = barWidthProperty.get();
        double bh = barHeightProperty.get();
        // For example, a preferred width of 100 and a barWidth of 50 give a scaleX of 0.5.
        double scaleX = bw / pbw;
        double scaleY = bh / pbh;
        progressBar.setScaleX(scaleX);
        progressBar.setScaleY(scaleY);
        // Progress -1 makes the ProgressBar indeterminate while busy, and 1 shows a full bar
        // otherwise; the value changes only when a layout pass runs.
        progressBar.setProgress(isBusy() ? -1d : 1d);
        // Scaling pivots on the node's centre, so the origin is shifted by pbw*(scaleX-1)/2 to put
        // the scaled left edge at the area's left. With pbw 100 and scaleX 0.5 the layout x is
        // -25, the centre stays at 25 and the visible bar spans 0 to 50; the vertical offset works
        // the same way.
        layoutInArea(progressBar, helper.x(pbw * (scaleX - 1) / 2), helper.y(pbh * (scaleY - 1) / 2), bw, bh, 0, HPos.LEFT, VPos.TOP);
    }
}
