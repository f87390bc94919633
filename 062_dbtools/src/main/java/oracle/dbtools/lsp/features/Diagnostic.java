/*
 * Pairs a range with a message for JSON output; the message is escaped with Util.sugarcoatText.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

public class Diagnostic implements Jsonable {

    Range range;
    String message;

    public Diagnostic(Range range, String message) {
        this.range = range;
        this.message = message;
    }

    public String toJson() {
        return "{ \"range\": " + range.toJson() + ", \"message\": \"" + Util.sugarcoatText(message) + "\" }";
    }
}
