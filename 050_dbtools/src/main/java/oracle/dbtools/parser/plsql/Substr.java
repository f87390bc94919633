package oracle.dbtools.parser.plsql;

/**
 * A piece [from, to) of a statement text (a usage example of the documentation), with the weight
 * of its use and the page it comes from.
 */
public class Substr {
    public final int from;
    public final int to;
    public final String src;
    public final long weight;
    public final DocURL doc;

    public Substr(int from, int to, String src, long weight, DocURL doc) {
        this.from = from;
        this.to = to;
        this.src = src;
        this.weight = weight;
        this.doc = doc;
    }

    /** The piece's text. */
    public String cutSrc() {
        if (src == null) {
            return "";
        }
        int b = Math.max(0, Math.min(from, src.length()));
        int e = to < 0 ? src.length() : Math.max(b, Math.min(to, src.length()));
        return src.substring(b, e);
    }
}
