/* Stand-in for the maker's geometry drawing library (not served by any registry): a view port
   mapping a data rectangle (y up) onto a device rectangle (y down). */
package oracle.sdovis;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class XFViewPort {
    private Rectangle2D device = new Rectangle2D.Double(0, 0, 1, 1);
    private Rectangle2D data = new Rectangle2D.Double(0, 0, 1, 1);
    private boolean strict;

    public void setDeviceView(Rectangle2D r) {
        device = r;
    }

    public void setDataView(Rectangle2D r) {
        data = r;
    }

    /** Strict: one scale for both axes (the data keeps its aspect), centred in the device view. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** The data-to-device transform; an empty data extent (a point) is drawn at scale 1. */
    public AffineTransform getAffineTransform() {
        double sx = data.getWidth() == 0 ? 1 : device.getWidth() / data.getWidth();
        double sy = data.getHeight() == 0 ? 1 : device.getHeight() / data.getHeight();
        double dx = 0, dy = 0;
        if (strict) {
            double s = Math.min(sx, sy);
            dx = (device.getWidth() - data.getWidth() * s) / 2;
            dy = (device.getHeight() - data.getHeight() * s) / 2;
            sx = sy = s;
        }
        AffineTransform t = new AffineTransform();
        t.translate(device.getX() + dx, device.getY() + device.getHeight() - dy);
        t.scale(sx, -sy);
        t.translate(-data.getX(), -data.getY());
        return t;
    }
}
