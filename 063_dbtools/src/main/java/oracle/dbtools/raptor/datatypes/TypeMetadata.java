package oracle.dbtools.raptor.datatypes;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * What is known of a type as the dictionary describes it (its name, owner, length, precision,
 * scale, the JDBC type code and the driver's value class), one value per attribute.
 */
public class TypeMetadata {
    /** The attributes, named as the dictionary's columns. */
    public enum Attribute {
        DATA_TYPE, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME, TYPE_LINK, TYPE_CODE, TYPE_COMPONENTS,
        DATA_LENGTH, DATA_PRECISION, DATA_SCALE, DATA_RADIX, CHAR_LENGTH, CHAR_USED, CHAR_SET_NAME,
        BASE_TYPE, PLS_TYPE, IMPL_DATA_TYPE, IMPL_CLASS
    }

    private final Map<Attribute, Object> attributes;

    TypeMetadata(Map<Attribute, Object> attributes) {
        EnumMap<Attribute, Object> copy = new EnumMap<>(Attribute.class);
        for (Map.Entry<Attribute, Object> e : attributes.entrySet()) {
            if (e.getValue() != null) {
                copy.put(e.getKey(), e.getValue());
            }
        }
        this.attributes = Collections.unmodifiableMap(copy);
    }

    public Object get(Attribute attribute) {
        return attributes.get(attribute);
    }

    public String get_data_type() {
        return (String) get(Attribute.DATA_TYPE);
    }

    public String get_type_owner() {
        return (String) get(Attribute.TYPE_OWNER);
    }

    public String get_type_name() {
        return (String) get(Attribute.TYPE_NAME);
    }

    public String get_type_subname() {
        return (String) get(Attribute.TYPE_SUBNAME);
    }

    public String get_base_type() {
        return (String) get(Attribute.BASE_TYPE);
    }

    /** The name of the class its values are implemented by (a class or a class name). */
    public String get_impl_class_name() {
        Object impl = get(Attribute.IMPL_CLASS);
        return impl instanceof Class ? ((Class<?>) impl).getName() : (String) impl;
    }

    /** The type name a caller asks the implementation for (e.g. {@code PL/SQL CURSOR_FOR}). */
    public String get_impl_data_type() {
        return (String) get(Attribute.IMPL_DATA_TYPE);
    }

    /** The JDBC type code ({@link java.sql.Types}), when the metadata holds one. */
    public Integer get_type_code() {
        Object code = get(Attribute.TYPE_CODE);
        return code instanceof Number ? ((Number) code).intValue() : null;
    }

    /** Whether the type is another spelling of a base type (its name is not its base type's). */
    public boolean isSyntaxSynonym() {
        String base = get_base_type();
        return base != null && !base.equalsIgnoreCase(get_data_type());
    }

    /** Whether the metadata names no type to make one from. */
    public boolean isIncomplete() {
        return get_data_type() == null;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
