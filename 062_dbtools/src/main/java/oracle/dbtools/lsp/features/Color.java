/*
 * Holds an RGBA colour as four doubles and writes them as a JSON object; the two constants are
 * opaque pure green and pure red.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

/**
 * LSP color, components in 0..1; marks CONNECT commands as connected or not.
 */
public class Color implements Jsonable {

    public static final Color connected = new Color(0, 1, 0, 1);
    public static final Color disconnected = new Color(1, 0, 0, 1);

    double red, green, blue, alpha;

    public Color(double red, double green, double blue, double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public String toJson() {
        // Doubles print in Java form, so 1 becomes 1.0.
        return "{ \"red\": " + red + ", \"green\": " + green + ", \"blue\": " + blue + ", \"alpha\": " + alpha + " }";
    }
}
