/*
 * Builds a Parsed for APEXlang source whose tree comes from an APEXlang compilation result rather
 * than from grammar parsing. The source is lexed with ApexLexer1; a root "apex" node spans the
 * whole text. Each component with a raw component gets a node, nested under its parent's node when
 * the parent has one, otherwise under the root, and each of its parameters present in source gets
 * a property node holding a key literal and an optional scalar_value. node and literalNode map
 * character Ranges onto token index spans and symbol names onto ApexEarley symbol indexes, and
 * AdaptedParsed hands out this tree as its root.
 */
package apex.codescan;

import java.io.IOException;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Range;
import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.Property;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.apex.ApexEarley;
import oracle.dbtools.parser.apex.ApexLexer1;

/**
 * Adapts semantic APEXlang extents onto the tokens of the original source.
 */
public final class ApexLangAdaptor {
    private ApexLangAdaptor() {
    }

    public static Parsed adapt(String source, APEXLangCompilationResult result) throws IOException {
        ApexEarley earley = ApexEarley.getInstance();
        List<LexerToken> tokens = ApexLexer1.parse(source);
        ParseNode root = node(earley, "apex", new Range(0, source.length()), tokens);
        // Keyed by reference, so the parent lookup below needs the very Component instance
        // returned by getParent.
        Map<Component, ParseNode> nodes = new IdentityHashMap<>();
        Collection<Component> components = result.getComponentsParameters();
        // All nodes are created before any are linked, so a parent that comes later in iteration
        // order is still found when its child is attached.
        for (Component component : components) {
            if (isSourceComponent(component)) {
                nodes.put(component, componentNode(earley, component, tokens));
            }
        }
        for (Component component : components) {
            // Components without a raw component get no node, and a child whose parent lacks a
            // node is attached to the root rather than to a further ancestor.
            if (!nodes.containsKey(component)) {
                continue;
            }
            ParseNode componentNode = nodes.get(component);
            Component parent = component.getParent();
            if (parent != null && nodes.containsKey(parent)) {
                nodes.get(parent).addTopLevel(componentNode);
            } else {
                root.addTopLevel(componentNode);
            }
            addParameters(earley, componentNode, component, tokens);
        }
        return new AdaptedParsed(source, tokens, earley, root);
    }

    private static boolean isSourceComponent(Component component) {
        return component.getRawComponent() != null;
    }

    private static ParseNode componentNode(ApexEarley earley, Component component, List<LexerToken> tokens) {
        String componentType = component.getComponentType().getName().getSingular();
        return node(earley, componentType, component.getRange(), tokens);
    }

    private static void addParameters(ApexEarley earley, ParseNode componentNode, Component component,
            List<LexerToken> tokens) {
        // Skips parameters not in source, parameters without a name, and parameters whose range
        // equals the whole component's range.
        for (ComponentParameter parameter : component.getParameters().values()) {
            if (!parameter.isInSource()) {
                continue;
            }
            String name = propertyName(parameter);
            if (name == null) {
                continue;
            }
            if (sameRange(component.getRange(), parameter.getRange())) {
                continue;
            }
            ParseNode property = node(earley, propertyCategory(component, parameter), parameter.getRange(), tokens);
            componentNode.addTopLevel(property);
            // The key node covers only the first token inside the key range.
            property.addTopLevel(literalNode(earley, name, parameter.getKeyRange(), tokens));
            Range valueRange = parameter.getValueRange();
            // The value node is added only for a non-null range whose start is not after its end.
            if (valueRange != null && valueRange.getStart() <= valueRange.getEnd()) {
                property.addTopLevel(node(earley, "scalar_value", valueRange, tokens));
            }
        }
    }

    /**
     * Prefers the Property name and falls back to the component property's name; null when neither
     * exists.
     */
    private static String propertyName(ComponentParameter parameter) {
        if (parameter.getProperty() != null) {
            return parameter.getProperty().getName();
        }
        return parameter.getComponentProperty() == null ? null : parameter.getComponentProperty().getPropertyName();
    }

    /**
     * Example: component type singular "page" with group "SecurityOptions" gives
     * "page_security_options_property"; a null or blank group gives just "page".
     */
    private static String propertyCategory(Component component, ComponentParameter parameter) {
        String group = null;
        Property property = parameter.getProperty();
        if (property != null) {
            group = property.getGroupName();
        }
        ComponentType.ComponentProperty componentProperty = parameter.getComponentProperty();
        if (group == null && componentProperty != null) {
            group = componentProperty.getGroupName();
        }
        if (group == null || group.isBlank()) {
            return component.getComponentType().getName().getSingular();
        }
        return component.getComponentType().getName().getSingular() + "_" + snakeCase(group) + "_property";
    }

    private static boolean sameRange(Range first, Range second) {
        return first.getStart() == second.getStart() && first.getEnd() == second.getEnd();
    }

    /**
     * Inserts an underscore at each lowercase-or-digit to uppercase boundary, turns hyphens into
     * underscores and lowercases; spaces are left as they are.
     */
    private static String snakeCase(String value) {
        return value.replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .replace('-', '_')
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Looks the name up as a grammar symbol, then in quoted literal form; a name found in neither
     * gets symbol -1.
     */
    private static ParseNode node(ApexEarley earley, String name, Range range, List<LexerToken> tokens) {
        int[] indexes = tokenSpan(range, tokens);
        int symbol = earley.symbolIndexes.getOrDefault(name, -1);
        if (symbol < 0) {
            symbol = earley.symbolIndexes.getOrDefault("'" + name + "'", -1);
        }
        return new AdapterParseNode(indexes[0], indexes[1], symbol, earley);
    }

    /**
     * Tries only the quoted literal form, so a key name that is no literal token gets symbol -1.
     */
    private static ParseNode literalNode(ApexEarley earley, String name, Range range, List<LexerToken> tokens) {
        int[] indexes = firstTokenSpan(range, tokens);
        int symbol = earley.symbolIndexes.getOrDefault("'" + name + "'", -1);
        return new AdapterParseNode(indexes[0], indexes[1], symbol, earley);
    }

    /**
     * Node over a token span of the original source, never treated as auxiliary.
     */
    private static final class AdapterParseNode extends ParseNode {
        AdapterParseNode(int start, int end, int symbol, ApexEarley earley) {
            super(start, end, symbol, earley);
        }

        @Override
        public boolean isAuxiliary() {
            return false;
        }
    }

    /**
     * Shares the source and tokens with Parsed, passing null for the symbols, while getRoot
     * returns the adapted tree instead of a parsed one.
     */
    private static final class AdaptedParsed extends Parsed {
        private final ParseNode adaptedRoot;

        AdaptedParsed(String source, List<LexerToken> tokens, ApexEarley earley, ParseNode root) {
            super(source, tokens, earley, (String[]) null);
            this.adaptedRoot = root;
        }

        @Override
        public ParseNode getRoot() {
            return adaptedRoot;
        }
    }

    /**
     * Picks the first token lying wholly inside the range as a one-token span; if none does, falls
     * back to the overlap span.
     */
    private static int[] firstTokenSpan(Range range, List<LexerToken> tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            LexerToken token = tokens.get(i);
            if (token.begin >= range.getStart() && token.end <= range.getEnd()) {
                return new int[] { i, i + 1 };
            }
        }
        return tokenSpan(range, tokens);
    }

    /**
     * Takes every token overlapping the half-open range. Example: tokens [0,3), [4,7), [8,10) and
     * range 4..8 give span {1, 2}, since token 2 begins at 8, which is not below 8.
     */
    private static int[] tokenSpan(Range range, List<LexerToken> tokens) {
        int start = tokens.size();
        int end = 0;
        for (int i = 0; i < tokens.size(); i++) {
            LexerToken token = tokens.get(i);
            if (token.end > range.getStart() && token.begin < range.getEnd()) {
                start = Math.min(start, i);
                end = Math.max(end, i + 1);
            }
        }
        // No overlapping token: empty span at the first token after the range start.
        if (start == tokens.size()) {
            start = Math.min(tokens.size(), toIndex(range.getStart(), tokens));
            end = start;
        }
        return new int[] { start, end };
    }

    /**
     * Returns the first token beginning at or after the offset, or tokens.size() when none does.
     */
    private static int toIndex(int offset, List<LexerToken> tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).begin >= offset) {
                return i;
            }
        }
        return tokens.size();
    }
}
