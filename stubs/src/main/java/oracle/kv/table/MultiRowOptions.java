// Stand-in for the key-value store client library (the maker's library, not served): what an iteration over many rows
// covers.
package oracle.kv.table;

public class MultiRowOptions {
    private final FieldRange fieldRange;

    public MultiRowOptions(FieldRange fieldRange) {
        this.fieldRange = fieldRange;
    }

    public FieldRange getFieldRange() {
        return fieldRange;
    }
}
