// Stand-in for the maker's application-language compiler (not served by any registry): one "key = value"
// of a component, with where its key and value stand in the source.
package oracle.apexlang.core;

import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.Property;

public class ComponentParameter {
    private final Component component;
    private final Property property;
    private final ComponentType.ComponentProperty componentProperty;
    private final String value;
    private final Range range;
    private final Range keyRange;
    private final Range valueRange;
    private final int line;
    private final int column;

    ComponentParameter(Component component, Property property, ComponentType.ComponentProperty componentProperty, String value,
            Range range, Range keyRange, Range valueRange, int line, int column) {
        this.component = component;
        this.property = property;
        this.componentProperty = componentProperty;
        this.value = value;
        this.range = range;
        this.keyRange = keyRange;
        this.valueRange = valueRange;
        this.line = line;
        this.column = column;
    }

    public Component getComponent() {
        return component;
    }

    public Property getProperty() {
        return property;
    }

    public ComponentType.ComponentProperty getComponentProperty() {
        return componentProperty;
    }

    public String getValue() {
        return value;
    }

    public Range getRange() {
        return range;
    }

    public Range getKeyRange() {
        return keyRange;
    }

    public Range getValueRange() {
        return valueRange;
    }

    /** Every parameter this stand-in reads is written in its source. */
    public boolean isInSource() {
        return true;
    }

    /** This stand-in reads no value kept in a file of its own. */
    public boolean isMultilineFile() {
        return false;
    }

    /** 1-based. */
    public int getLine() {
        return line;
    }

    /** 0-based. */
    public int getColumn() {
        return column;
    }
}
