/*
 * Computes a zoom factor that fits a region's preferred size inside the available area while
 * keeping its aspect ratio.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.layout.Region;

/**
 * A dynamic zoom pan.
 */
public class DynamicZoomPan extends AbstractZoomPanObject {

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.facet.AbstractZoomPanObject#getFitFactor(javafx.scene.layout.Region, double, double)
     */
    @Override
    protected double getFitFactor(Region region, double actualWidth, double actualHeight) {
        final double unscaledWidth = region.prefWidth(-1);
        final double unscaledHeight = region.prefHeight(-1);
        final double fit;
        // The relatively taller shape limits the fit: preferred 200x100 in 400x400 gives 0.5 < 1,
        // so fit = 400/200 = 2, which scales the region to 400x200.
        if ((unscaledHeight / unscaledWidth) >= (actualHeight / actualWidth)) {
            fit = actualHeight / unscaledHeight;
        } else {
            fit = actualWidth / unscaledWidth;
        }
        return fit;
    }
}
