/*
 * Writes the label into JSON with textEdit false; the label is inserted without quotes, so it must
 * already be a JSON value.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class ColorPresentation implements Jsonable {

    String label;

    public ColorPresentation(String label) {
        this.label = label;
    }

    public String toJson() {
        return "{ \"label\": " + label + ", \"textEdit\": false }";
    }
}
