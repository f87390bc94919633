/*
 * Fits a panel with a fixed design size into the viewport. initContent sets the preferred size to
 * aspectWidth x aspectHeight, and getFitFactor picks the scale set by whichever dimension is
 * tighter.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

public class AspectZoomPan extends AbstractZoomPanObject {
    
    // properties
    
    private final DoubleProperty aspectWidthProperty =
            new SimpleDoubleProperty(this, "aspectWidth");
    public double getAspectWidth() {
        return aspectWidthProperty.get();
    }
    public void setAspectWidth(double aspectWidth) {
        aspectWidthProperty.set(aspectWidth);
    }
    public DoubleProperty aspectWidthProperty() {
        return aspectWidthProperty;
    }
    
    private final DoubleProperty aspectHeightProperty =
            new SimpleDoubleProperty(this, "aspectHeight");
    public double getAspectHeight() {
        return aspectHeightProperty.get();
    }
    public void setAspectHeight(double aspectHeight) {
        aspectHeightProperty.set(aspectHeight);
    }
    public DoubleProperty aspectHeightProperty() {
        return aspectHeightProperty;
    }
    
    protected void initContent(Region managedPanel) {
        managedPanel.setPrefWidth(getAspectWidth());
        managedPanel.setPrefHeight(getAspectHeight());
    }
    
    /**
     * Example: aspect 800x600 (ratio 0.75) in a 400x600 view (ratio 1.5). Since 0.75 < 1.5 the
     * width limits, so fitFactor = 400/800 = 0.5.
     */
    protected double getFitFactor(Region managedPanel, double viewWidth, double viewHeight) {
        double ratio = getAspectHeight()/getAspectWidth();
        double fitFactor;
        if ((ratio>=viewHeight/viewWidth)) {
            fitFactor = viewHeight/getAspectHeight();
        } else {
            fitFactor = viewWidth/getAspectWidth();
        }
        return fitFactor;
    }

}
