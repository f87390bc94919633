// Stand-in for the maker's application-language compiler (not served by any registry): one component of
// an application (application, page, region, item, ...) as the compiler read it from a source file,
// with its parameters (key = value) in source order and its enclosing component.
package oracle.apexlang.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.apexlang.metametadata.ComponentType;

public class Component {
    private final ComponentType componentType;
    private final Component parent;
    private final String filename;
    private final int line;
    private final int column;
    private Range range;
    private String rawComponent;
    private final Map<String, ComponentParameter> parameters = new LinkedHashMap<>();

    Component(ComponentType componentType, Component parent, String filename, int line, int column, Range range, String rawComponent) {
        this.componentType = componentType;
        this.parent = parent;
        this.filename = filename;
        this.line = line;
        this.column = column;
        this.range = range;
        this.rawComponent = rawComponent;
    }

    /** Sets its extent and text once the reader has reached its end. */
    void finish(Range range, String rawComponent) {
        this.range = range;
        this.rawComponent = rawComponent;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public Component getParent() {
        return parent;
    }

    public Map<String, ComponentParameter> getParameters() {
        return parameters;
    }

    /** The text of the component in its source file; null for a component no source holds. */
    public String getRawComponent() {
        return rawComponent;
    }

    /** The value of its "id" parameter, else of its "alias", else null. */
    public String getExternalIdentifier() {
        ComponentParameter id = parameters.containsKey("id") ? parameters.get("id") : parameters.get("alias");
        return id == null ? null : id.getValue();
    }

    /** The value of its "name" parameter, else null. */
    public String getName() {
        ComponentParameter name = parameters.get("name");
        return name == null ? null : name.getValue();
    }

    public String getFilename() {
        return filename;
    }

    /** 1-based. */
    public int getLine() {
        return line;
    }

    /** 0-based. */
    public int getColumn() {
        return column;
    }

    public Range getRange() {
        return range;
    }
}
