/*
 * Pairs a range with a color and writes both, through their own toJson, into one JSON object.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class ColorInformation implements Jsonable {

    Range range;
    Color color;

    public ColorInformation(Range range, Color color) {
        this.range = range;
        this.color = color;
    }

    public String toJson() {
        return "{ \"range\": " + range.toJson() + ", \"color\": " + color.toJson() + " }";
    }
}
