/*
 * Pairs a start and an end Position as JSON that nests each one's own output; toJson throws if
 * either is null.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class Range implements Jsonable {

    public Position start;
    public Position end;

    public Range(Position start, Position end) {
        this.start = start;
        this.end = end;
    }

    public String toJson() {
        return "{ \"start\": " + start.toJson() + ", \"end\": " + end.toJson() + " }";
    }
}
