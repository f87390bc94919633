/*
 * Describes a foldable span of lines for JSON output, with kind "region" by default. equals and
 * hashCode use only the start and end lines, so ranges that differ only in kind are equal and
 * collapse in a set. The hash is the sum of the two lines, so (1,5) and (2,4) share hash 6 but are
 * not equal.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

public class FoldingRange implements Jsonable {

    int startLine;
    int endLine;
    String kind;

    public FoldingRange(int startLine, int endLine, String kind) {
        this.startLine = startLine;
        this.endLine = endLine;
        this.kind = kind;
    }

    public FoldingRange(int from, int to) {
        this(from, to, "region");
    }
    
    public String toJson() {
        return "{\"startLine\":" + startLine + ",\"endLine\":" + endLine + ",\"kind\":\"" + kind + "\"}";
    }

    public boolean equals(Object obj) {
        FoldingRange cmp = (FoldingRange) obj;
        return cmp.startLine == startLine && cmp.endLine == endLine;
    }

    public int hashCode() {
        return startLine + endLine;
    }
}
