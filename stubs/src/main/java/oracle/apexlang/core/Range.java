// Stand-in for the maker's application-language compiler (not served by any registry): a span of a source
// file, by character offsets.
package oracle.apexlang.core;

public class Range {
    private final int start;
    private final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
