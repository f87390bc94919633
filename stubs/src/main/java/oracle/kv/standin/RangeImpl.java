// Stand-in for the key-value store client library (the maker's library, not served): a range of values of one
// field; an end not set is open.
package oracle.kv.standin;

import oracle.kv.table.EnumValue;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldRange;
import oracle.kv.table.FieldValue;
import oracle.kv.table.MultiRowOptions;

final class RangeImpl implements FieldRange {
    private final String field;
    private final FieldDef def;
    private FieldValue start;
    private boolean startInclusive;
    private FieldValue end;
    private boolean endInclusive;

    RangeImpl(String field, FieldDef def) {
        this.field = field;
        this.def = def;
    }

    @Override
    public String getFieldName() {
        return field;
    }

    boolean contains(FieldValue value) {
        if (value == null || value instanceof Values.Null) {
            return false;
        }
        if (start != null) {
            final int c = Values.compare(value, start);
            if (c < 0 || (c == 0 && !startInclusive)) {
                return false;
            }
        }
        if (end != null) {
            final int c = Values.compare(value, end);
            if (c > 0 || (c == 0 && !endInclusive)) {
                return false;
            }
        }
        return true;
    }

    private FieldRange start(Object value, boolean inclusive) {
        start = Values.scalar(def, value, field);
        startInclusive = inclusive;
        return this;
    }

    private FieldRange end(Object value, boolean inclusive) {
        end = Values.scalar(def, value, field);
        endInclusive = inclusive;
        return this;
    }

    @Override
    public FieldRange setStart(String value, boolean inclusive) {
        return start(value, inclusive);
    }

    @Override
    public FieldRange setStart(int value, boolean inclusive) {
        return start(value, inclusive);
    }

    @Override
    public FieldRange setStart(long value, boolean inclusive) {
        return start(value, inclusive);
    }

    @Override
    public FieldRange setStart(double value, boolean inclusive) {
        return start(value, inclusive);
    }

    @Override
    public FieldRange setStart(float value, boolean inclusive) {
        return start(value, inclusive);
    }

    @Override
    public FieldRange setStart(EnumValue value, boolean inclusive) {
        start = Values.enumeration(def, value.get(), field);
        startInclusive = inclusive;
        return this;
    }

    @Override
    public FieldRange setEnd(String value, boolean inclusive) {
        return end(value, inclusive);
    }

    @Override
    public FieldRange setEnd(int value, boolean inclusive) {
        return end(value, inclusive);
    }

    @Override
    public FieldRange setEnd(long value, boolean inclusive) {
        return end(value, inclusive);
    }

    @Override
    public FieldRange setEnd(double value, boolean inclusive) {
        return end(value, inclusive);
    }

    @Override
    public FieldRange setEnd(float value, boolean inclusive) {
        return end(value, inclusive);
    }

    @Override
    public FieldRange setEnd(EnumValue value, boolean inclusive) {
        end = Values.enumeration(def, value.get(), field);
        endInclusive = inclusive;
        return this;
    }

    @Override
    public MultiRowOptions createMultiRowOptions() {
        return new MultiRowOptions(this);
    }
}
