/*
 * Pairs a document URI with a range as JSON; the URI is written inside quotes without escaping.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class Location implements Jsonable {

    String uri;
    Range range;

    public Location(String uri, Range range) {
        this.uri = uri;
        this.range = range;
    }

    public String toJson() {
        return "{ \"uri\": \"" + uri + "\", \"range\": " + range.toJson() + " }";
    }
}
