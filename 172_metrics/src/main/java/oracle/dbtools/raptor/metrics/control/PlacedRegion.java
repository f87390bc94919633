package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;

/**
 * A PlacedRegion is a single child region that is layed out within
 * the bounds of this PlacedRegion's width and height. The child
 * is located based on a given placement and horizontal and
 * vertical alignments.
 * 
 */
public class PlacedRegion extends Region {

    // -------------------------------------------------------------------------
    //
    // Instance fields.
    //
    // -------------------------------------------------------------------------

    /**
     * JavaFx property storing horizontal alignment of
     * child within this region's width. Default is LEFT.
     */
    private final ObjectProperty<HPos> hPosProperty =
        new SimpleObjectProperty<HPos>(this, "hPos", HPos.LEFT) {
            protected void invalidated() {
                requestLayout();
            }
        };

    /**
     * JavaFx property storing vertical alignment of
     * child within this region's height. Default is TOP.
     */
    private final ObjectProperty<VPos> vPosProperty =
        new SimpleObjectProperty<VPos>(this, "vPos", VPos.TOP) {
            protected void invalidated() {
                requestLayout();
            }
        };

    /**
     * JavaFx property storing the placement of the
     * child within this region's width and height.
     */
    private final ObjectProperty<Placement> placementProperty =
        new SimpleObjectProperty<Placement>(this, "placement") {
            protected void invalidated() {
                requestLayout();
            }
        };

    /**
     * JavaFx property storing the child.
     */
    private final ObjectProperty<Region> contentProperty =
        new SimpleObjectProperty<Region>(this, "content") {
            protected void invalidated() {
                Region content = PlacedRegion.this.contentProperty.get();
                // setAll replaces any earlier child, so this region holds at most one child, the
                // current content.
                if (content == null) {
                    getChildren().clear();
                } else {
                    getChildren().setAll(content);
                }
                requestLayout();
            }
        };


    // -------------------------------------------------------------------------
    //
    // Constructors.
    //
    // -------------------------------------------------------------------------

    /**
     * Construct a PlacedRegion.
     */
    public PlacedRegion() {
    }


    // -------------------------------------------------------------------------
    //
    // Public methods.
    //
    // -------------------------------------------------------------------------

    /**
     * Set the horizontal alignment for child. Note
     * that alignment is only relevant if placement
     * width less than this region's width.
     * 
     * @param hPos The horizontal alignment.
     */
    public void setHPos(HPos hPos) {
        hPosProperty.set(hPos);
    }

    /**
     * Get the horizontal alignment for the child.
     * 
     * @return The horizontal alignment.
     */
    public HPos getHPos() {
        return hPosProperty.get();
    }

    /**
     * Get the JavaFx property storing the horizontal
     * alignment.
     * 
     * @return The JavaFx property.
     */
    public ObjectProperty<HPos> hPosProperty() {
        return hPosProperty;
    }

    /**
     * Set the vertical alignment for child. Note
     * that alignment is only relevant if placement
     * height less than this region's height.
     * 
     * @param vPos The vertical alignment.
     */
    public void setVPos(VPos vPos) {
        vPosProperty.set(vPos);
    }

    /**
     * Get the vertical alignment for the child.
     * 
     * @return The vertical alignment.
     */
    public VPos getVPos() {
        return vPosProperty.get();
    }

    /**
     * Get the JavaFx property storing the vertical
     * alignment.
     * 
     * @return The JavaFx property.
     */
    public ObjectProperty<VPos> vPosProperty() {
        return vPosProperty;
    }

    /**
     * Set the placement of the child within
     * this region's width and height.
     * 
     * @param placement The placement.
     */
    public void setPlacement(Placement placement) {
        placementProperty.set(placement);
    }

    /**
     * Get the placement of the child within
     * this region's width and height.
     * 
     * @return The placement.
     */
    public Placement getPlacement() {
        return placementProperty.get();
    }

    /**
     * Get the JavaFx property storing the
     * placement within this region's width
     * and height.
     * 
     * @return The JavaFx property.
     */
    public ObjectProperty<Placement> placementProperty() {
        return placementProperty;
    }

    /**
     * Set the child. May be null meaning that
     * any existing children should be removed.
     * 
     * @param content The child.
     */
    public void setContent(Region content) {
        contentProperty.setValue(content);
    }

    /**
     * Get the child.
     * 
     * @return The child.
     */
    public Region getContent() {
        return contentProperty.getValue();
    }

    /**
     * Get the JavaFx property storing the
     * child.
     * 
     * @return The JavaFx property.
     */
    public ObjectProperty<Region> contentProperty() {
        return contentProperty;
    }


    // -------------------------------------------------------------------------
    //
    // Region methods.
    //
    // -------------------------------------------------------------------------

    protected void layoutChildren() {

        // Do nothing if no content specified.
        Region child = getContent();
        // With no content there is nothing to lay out. The children were already cleared when
        // content became null.
        if (child == null) {
            return; // Ignore.
        }

        // Compute the bounds of the placement. Note
        // if no placement, the values below will just
        // position the control in its entirety across
        // the entire width and height of this region.
        double x0 = 0.0d;
        double y0 = 0.0d;
        double x1 = 1.0d;
        double y1 = 1.0d;
        Placement placement = getPlacement();
        if (placement != null) {
            x0 = placement.getX0();
            y0 = placement.getY0();
            x1 = placement.getX1();
            y1 = placement.getY1();
        }

        LayoutHelper helper = new LayoutHelper(this);

        // Placement fractions scale the available size. With a width of 200 and x0 0.25, x1 0.75,
        // the child's area starts 50 in and is 100 wide. hPos and vPos align the child only within
        // that area.
        double availWidth = helper.width();
        double availHeight = helper.height();

        // Do the layout.
        layoutInArea(child,
                     helper.x(availWidth * x0), helper.y(availHeight * y0),
                     availWidth * (x1 - x0), availHeight * (y1 - y0),
                     0.0d,
                     getHPos(), getVPos());
    }

}
