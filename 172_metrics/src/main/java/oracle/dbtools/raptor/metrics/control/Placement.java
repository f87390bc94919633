package oracle.dbtools.raptor.metrics.control;

import javafx.beans.NamedArg;

/**
 * A Placement specifies a bounding rectangle within a two dimensional
 * region of size (1, 1) that is relative to the actual width and height
 * of the region. All coordinates specified are expected to fall between
 * 0 and 1. For example, (0.1, 0.3), (0.2, 0.5) is a 10% x 20% region within
 * a region near the top left corner of the overall region of interest.
 * 
 */
public class Placement {

    // -------------------------------------------------------------------------
    // 
    // Instance fields.
    //
    // -------------------------------------------------------------------------
    
    /**
     * The top left x coordinate of the bounding rectangle, between 0 and 1.
     */
    private double x0;

    /**
     * The top left y coordinate of the bounding rectangle, between 0 and 1.
     */
    private double y0;

    /**
     * The bottom right x coordinate of the bounding rectangle, between 0 and 1.
     */
    private double x1;

    /**
     * The bottom right y coordinate of the bounding rectangle, between 0 and 1.
     */
    private double y1;


    // -------------------------------------------------------------------------
    // 
    // Constructors.
    //
    // -------------------------------------------------------------------------

    /**
     * Create a Placement that specifies the bounding rectangle (x0, y0),
     * (1, 1). The x0 and y0 values must be between 0 and 1 otherwise
     * an IllegalArgumentException is thrown.
     * 
     * @param x0 The top left x coordinate of the bounding rectangle,
     *           this value must be between 0 and 1.
     * @param y0 The top left y coordinate of the bounding rectangle,
     *           this value must be between 0 and 1.
     */
    public Placement(@NamedArg("x0") double x0, 
                     @NamedArg("y0") double y0) {
        // The two-argument form stretches to the bottom right corner, so in practice only x0 and
        // y0 are range checked.
        this(x0, y0, 1.0d, 1.0d);
    }

    /**
     * Create a Placement that specifies the bounding rectangle defined
     * by (x0, y0), (x1, y1). Any of the four coordinates should be within
     * the range [0, 1] and satisfy the inequalities x0 <= x1, y0 <= y1.
     * 
     * @param x0 The top left x coordinate of the bounding rectangle,
     *           this value must be between 0 and 1.
     * @param y0 The top left y coordinate of the bounding rectangle,
     *           this value must be between 0 and 1.
     * @param x1 The bottom right x coordinate of the bounding rectangle,
     *           this value must be between 0 and 1 and equal or greater
     *           than x0.
     * @param y1 The bottom right y coordinate of the bounding rectangle,
     *           this value must be between 0 and 1 and equal or greater
     *           than y0.
     */
    public Placement(@NamedArg("x0") double x0, 
                     @NamedArg("y0") double y0, 
                     @NamedArg("x1") double x1, 
                     @NamedArg("y1") double y1) {
        // Rejects coordinates outside [0, 1] and reversed corners. Equal corners are allowed and
        // give a zero-size area. An x0 above 1 or an x1 below 0 needs no separate test, since
        // together with the other bounds it fails x1 < x0.
        if (x0 < 0.0d || x1 > 1.0d || x1 < x0 ||
            y0 < 0.0d || y1 > 1.0d || y1 < y0) {
            throw new IllegalArgumentException();
        }
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }
    

    // -------------------------------------------------------------------------
    // 
    // Public methods.
    //
    // -------------------------------------------------------------------------

    /**
     * Return the top left x-coordinate.
     * 
     * @return The x-coordinate.
     */
    public double getX0() {
        return x0;
    }

    /**
     * Return the bottom right x-coordinate.
     * 
     * @return The x-coordinate.
     */
    public double getX1() {
        return x1;
    }

    /**
     * Return the top left y-coordinate.
     * 
     * @return The y-coordinate.
     */
    public double getY0() {
        return y0;
    }

    /**
     * Return the bottom right y-coordinate.
     * 
     * @return The y-coordinate.
     */
    public double getY1() {
        return y1;
    }
    
    
    // -------------------------------------------------------------------------
    // 
    // Object methods.
    //
    // -------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Placement) {
            Placement that = (Placement)obj;
            // Compares all four coordinates exactly, so placements built from differently rounded
            // fractions are not equal.
            return 
                this.x0 == that.x0 &&
                this.x1 == that.x1 &&
                this.y0 == that.y0 &&
                this.y1 == that.y1;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the bit patterns of the coordinates in the order x0, x1, y0, y1, then folds the
        // 64-bit result to an int by XORing its high and low halves.
        int r = 7;
        long l = Double.doubleToLongBits(x0);
        l = 31 * r + l;
        l = 31 * l + Double.doubleToLongBits(x1);
        l = 31 * l + Double.doubleToLongBits(y0);
        l = 31 * l + Double.doubleToLongBits(y1);
        return (int)(l ^ (l >> 32));
    }
    
    @Override
    public String toString() {
        return "Placement [x0= " + x0 + ", y0=" + y0 + ", x1=" + x1 + ", y1=" + y1 + "]";
    }
}
