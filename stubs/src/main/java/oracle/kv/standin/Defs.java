// Stand-in for the key-value store client library (the maker's library, not served): the field types of
// the tables of a store kept in this process.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.kv.table.ArrayDef;
import oracle.kv.table.EnumDef;
import oracle.kv.table.EnumValue;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;
import oracle.kv.table.MapDef;
import oracle.kv.table.RecordDef;

final class Defs {
    private Defs() {
    }

    static class Def implements FieldDef {
        private final Type type;
        private final String description;

        Def(Type type, String description) {
            this.type = type;
            this.description = description;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public EnumValue createEnum(String value) {
            throw new ClassCastException("Not an enumeration: " + type);
        }

        @Override
        public String toString() {
            return type.toString();
        }
    }

    static final class Array extends Def implements ArrayDef {
        private final FieldDef element;

        Array(FieldDef element, String description) {
            super(Type.ARRAY, description);
            this.element = element;
        }

        @Override
        public FieldDef getElement() {
            return element;
        }
    }

    static final class Map_ extends Def implements MapDef {
        private final FieldDef element;

        Map_(FieldDef element, String description) {
            super(Type.MAP, description);
            this.element = element;
        }

        @Override
        public FieldDef getElement() {
            return element;
        }
    }

    static final class Enum extends Def implements EnumDef {
        private final String[] values;

        Enum(String[] values, String description) {
            super(Type.ENUM, description);
            this.values = values.clone();
        }

        @Override
        public String[] getValues() {
            return values.clone();
        }

        int ordinal(String value) {
            final int ordinal = Arrays.asList(values).indexOf(value);
            if (ordinal < 0) {
                throw new IllegalArgumentException("Not a value of the enumeration: " + value);
            }
            return ordinal;
        }

        @Override
        public EnumValue createEnum(String value) {
            return new Values.Enm(this, value);
        }
    }

    /** A binary field of a fixed size. */
    static final class Fixed extends Def {
        /**
         * The size is read straight from this field; the library's fixed binary type gives it
         * through FixedBinaryDef.getSize, which this class does not implement.
         */
        final int size;

        Fixed(int size, String description) {
            super(Type.FIXED_BINARY, description);
            this.size = size;
        }
    }

    static final class Record extends Def implements RecordDef {
        private final Map<String, FieldDef> fields = new LinkedHashMap<>();
        private final Map<String, Boolean> nullable = new LinkedHashMap<>();
        private final Map<String, FieldValue> defaults = new LinkedHashMap<>();

        Record(String description) {
            super(Type.RECORD, description);
        }

        void add(String name, FieldDef def, boolean canBeNull, FieldValue defaultValue) {
            for (String existing : fields.keySet()) {
                if (existing.equalsIgnoreCase(name)) {
                    throw new IllegalArgumentException("Field " + name + " is defined twice");
                }
            }
            fields.put(name, def);
            nullable.put(name, canBeNull);
            if (defaultValue != null) {
                defaults.put(name, defaultValue);
            }
        }

        /** A record of some fields of this one, in the order given. */
        Record only(List<String> names) {
            final Record some = new Record(getDescription());
            for (String name : names) {
                some.add(name, field(name), nullable.get(name), null);
            }
            return some;
        }

        @Override
        public List<String> getFields() {
            return new ArrayList<>(fields.keySet());
        }

        @Override
        public FieldDef getField(String name) {
            return fields.get(name);
        }

        FieldDef field(String name) {
            final FieldDef def = fields.get(name);
            if (def == null) {
                throw new IllegalArgumentException("No such field: " + name);
            }
            return def;
        }

        boolean nullable(String name) {
            return nullable.get(name);
        }

        FieldValue defaultValue(String name) {
            return defaults.get(name);
        }
    }
}
