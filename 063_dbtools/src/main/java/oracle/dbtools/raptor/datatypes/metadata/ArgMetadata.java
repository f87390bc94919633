package oracle.dbtools.raptor.datatypes.metadata;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * One argument of a signature as an argument row describes it, with the components of its type
 * (the fields of a record, the element of a collection: the rows of the next data level).
 */
public final class ArgMetadata {
    /** Position in the signature (0: a function's return value), sequence of the row, data level. */
    public static final class ArgIdentifier {
        public final Integer position;
        public final Integer sequence;
        public final Integer level;

        public ArgIdentifier(Integer position, Integer sequence, Integer level) {
            this.position = position;
            this.sequence = sequence;
            this.level = level;
        }
    }

    final ArgIdentifier identifier;
    private final String name;
    private final String inOut;
    private final Map<TypeMetadata.Attribute, Object> attributes;
    private final List<ArgMetadata> components = new ArrayList<ArgMetadata>();

    /** The default (defaulted, its text and length) is not kept: no caller reads it. */
    public ArgMetadata(ArgIdentifier identifier, String name, String inOut, Map<TypeMetadata.Attribute, Object> attributes,
                       String defaulted, String defaultValue, Integer defaultLength) {
        this.identifier = identifier;
        this.name = name;
        this.inOut = inOut;
        this.attributes = attributes;
    }

    public void addComponent(ArgMetadata component) {
        components.add(component);
    }

    /** The direction of the argument; a function's return value (position 0) is RETURN. */
    public BindingMode getMode() {
        if (identifier.position != null && identifier.position == 0 && name == null) {
            return BindingMode.RETURN;
        }
        return BindingMode.getBindingMode(inOut);
    }

    /** The argument's name and type; the components' types are the type's TYPE_COMPONENTS. */
    public NamedValue<TypeMetadata> extractTypeMetadata() {
        Map<TypeMetadata.Attribute, Object> map = new EnumMap<TypeMetadata.Attribute, Object>(TypeMetadata.Attribute.class);
        map.putAll(attributes);
        if (!components.isEmpty()) {
            List<NamedValue<TypeMetadata>> types = new ArrayList<NamedValue<TypeMetadata>>();
            for (ArgMetadata component : components) {
                types.add(component.extractTypeMetadata());
            }
            map.put(TypeMetadata.Attribute.TYPE_COMPONENTS, types);
        }
        return new NamedValue<TypeMetadata>(name, DataTypeFactory.getInstance().getTypeMetadata(map));
    }
}
