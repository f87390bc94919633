package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;

import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.javatools.data.HashStructure;

/**
 * The connection types the connection dialog offers, each with the panel that edits a connection
 * of that type, by the name of its tab. Extensions name their types in the hook {@link #HOOK}
 * (element {@code type}: its {@code tab} and its panel's class, {@code clazz}).
 */
public final class ConnectionTypeRegistry {
    public static final ElementName HOOK = new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-connections", "connection-type-hook");

    private ConnectionTypeRegistry() {
    }

    /** The types the extensions name, in the order they name them. */
    private static Map<String, Class<? extends IConnectionPanel>> panels() {
        Map<String, Class<? extends IConnectionPanel>> panels = new LinkedHashMap<String, Class<? extends IConnectionPanel>>();
        HashStructure hs = ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(HOOK)).getHashStructure();
        List<HashStructure> types = hs.getAsList("type"); //$NON-NLS-1$
        for (int i = 0; types != null && i < types.size(); i++) {
            String cls = types.get(i).getString("clazz"); //$NON-NLS-1$
            try {
                panels.put(types.get(i).getString("tab"), Class.forName(cls).asSubclass(IConnectionPanel.class)); //$NON-NLS-1$
            } catch (ClassNotFoundException | ClassCastException e) {
                Logger.getLogger(ConnectionTypeRegistry.class.getName()).log(Level.WARNING, cls + ": " + e, e);
            }
        }
        return panels;
    }

    /** The names of the registered types, in the order they were registered. */
    public static List<String> getTabNames() {
        return new ArrayList<String>(panels().keySet());
    }

    /** A new panel of the named type. */
    public static IConnectionPanel getPanelFor(String tabName) throws ReflectiveOperationException {
        Class<? extends IConnectionPanel> c = panels().get(tabName);
        if (c == null) {
            throw new ClassNotFoundException(tabName);
        }
        return c.getDeclaredConstructor().newInstance();
    }
}
