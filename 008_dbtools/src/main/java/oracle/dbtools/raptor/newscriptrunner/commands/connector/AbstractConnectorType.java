package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * A connector type with a selector flag (by default the type's name, as in {@code -oci}) and the
 * options added with {@link #addProperty} or by {@link #addInheritablePropertiesTo}.
 */
public abstract class AbstractConnectorType extends ConnectorType {
    private Property<?> selector;
    private final List<Property<?>> added = new ArrayList<>();

    protected AbstractConnectorType() {
        this(null);
    }

    protected AbstractConnectorType(Property<?> selector) {
        this.selector = selector;
    }

    /** A flag option of the name given (and short name, when one is given). */
    public static Property<FlagValue> createSelectorProperty(String name, String shortName) {
        return new SelectorProperty(name, shortName);
    }

    protected void addProperty(Property<?> property) {
        added.add(property);
    }

    /** Adds the options this type takes over from the types it is made like. */
    protected void addInheritablePropertiesTo(List<Property<?>> properties) {
    }

    @Override
    public List<Property<?>> getProperties() {
        List<Property<?>> properties = new ArrayList<>();
        properties.add(getSelectorProperty());
        addInheritablePropertiesTo(properties);
        properties.addAll(added);
        return properties;
    }

    @Override
    public Property<?> getSelectorProperty() {
        if (selector == null) {
            selector = createSelectorProperty(getName(), getShortName());
        }
        return selector;
    }

    private static final class SelectorProperty implements Property<FlagValue> {
        private final String name;
        private final String shortName;

        SelectorProperty(String name, String shortName) {
            this.name = name;
            this.shortName = shortName;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public boolean isFlag() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SelectorProperty && ((SelectorProperty) o).name.equalsIgnoreCase(name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name.toUpperCase());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
