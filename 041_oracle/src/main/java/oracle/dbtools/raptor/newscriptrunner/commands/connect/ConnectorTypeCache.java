package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Set;
import java.util.TreeSet;

/**
 * The command line options that the connector types add (a flag such as -thin, or an option that
 * takes a value). Held once per script runner context.
 */
public class ConnectorTypeCache {
    private final Set<String> m_flags = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> m_values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    /** The options of the connector types CONNECT knows, by name and short name. */
    public ConnectorTypeCache() {
        for (ConnectorType type : ConnectCommand.connectorTypes()) {
            for (Property<?> p : type.getProperties()) {
                Set<String> names = p.isFlag() ? m_flags : m_values;
                names.add(p.name());
                if (p.getShortName() != null) {
                    names.add(p.getShortName());
                }
            }
        }
    }

    /** True when a connector type takes the option as a flag. */
    public boolean isFlagProperty(String name) {
        return m_flags.contains(name);
    }

    /** True when a connector type takes the option with a value. */
    public boolean isValueProperty(String name) {
        return m_values.contains(name);
    }
}
