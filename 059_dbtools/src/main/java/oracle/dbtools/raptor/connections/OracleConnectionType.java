package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.javatools.data.HashStructure;

/**
 * How a connection to an Oracle database is described: its connection's
 * <code>OracleConnectionType</code> property holds the name of one of these.
 */
public enum OracleConnectionType {
    BASIC, TNS, LDAP, ADVANCED, BEQUEATH, CLOUD, SSH;

    /** The processor of the kinds that add nothing of their own. */
    private static final OracleConnectionProcessor PLAIN = new OracleConnectionProcessor();
    private static final Map<String, OracleConnectionProcessor> OWN = new HashMap<String, OracleConnectionProcessor>();

    /**
     * The processor of the connections of the named type (a connection naming none is BASIC): the
     * one an extension names for the type in the Oracle connection types' hook (element
     * {@code processor}: its {@code type} and class, {@code clazz}), else the plain one.
     */
    public static OracleConnectionProcessor getConnectionProcessor(String name) {
        OracleConnectionProcessor own = processors().get(name != null ? name : BASIC.name());
        return own != null ? own : PLAIN;
    }

    /** The processors of all the types. */
    public static List<OracleConnectionProcessor> getConnectionProcessors() {
        List<OracleConnectionProcessor> all = new ArrayList<OracleConnectionProcessor>(processors().values());
        all.add(0, PLAIN);
        return all;
    }

    private static synchronized Map<String, OracleConnectionProcessor> processors() {
        HashStructure hs = ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(OracleConnectionPanel.HOOK)).getHashStructure();
        List<HashStructure> named = hs.getAsList("processor"); //$NON-NLS-1$
        for (int i = 0; named != null && i < named.size(); i++) {
            String type = named.get(i).getString("type"); //$NON-NLS-1$
            String cls = named.get(i).getString("clazz"); //$NON-NLS-1$
            if (!OWN.containsKey(type)) {
                try {
                    OWN.put(type, (OracleConnectionProcessor) Class.forName(cls).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    Logger.getLogger(OracleConnectionType.class.getName()).log(Level.WARNING, cls + ": " + e, e);
                    OWN.put(type, PLAIN);
                }
            }
        }
        return OWN;
    }

    /** The type of that name, or null. */
    public static OracleConnectionType findType(String name) {
        for (OracleConnectionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
