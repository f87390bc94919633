package oracle.dbtools.raptor.navigator.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;

import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.ide.ExtensionRegistry;
import oracle.ide.controller.Controller;
import oracle.ide.extension.HashStructureHook;
import oracle.javatools.data.HashStructure;

/**
 * A kind of database that is not reached over JDBC, shown in the database navigator: the node its
 * connections are listed under, the controller of its commands, and the command that makes a new
 * connection. Extensions name their support class in the navigator's hook
 * ({@link #HOOK}, element {@code support}); the navigator lists the supports by weight.
 */
public abstract class DatabaseTypeSupport {
    public static final ElementName HOOK = new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-navigator", "database-type-hook");

    private static List<DatabaseTypeSupport> s_supports;

    /** The supports the extensions named, lightest first; made when first asked for. */
    public static synchronized List<DatabaseTypeSupport> getSupports() {
        if (s_supports == null) {
            List<DatabaseTypeSupport> supports = new ArrayList<DatabaseTypeSupport>();
            HashStructure hs = ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(HOOK)).getHashStructure();
            List<HashStructure> named = hs.getAsList("support");
            for (int i = 0; named != null && i < named.size(); i++) {
                String cls = named.get(i).getString("#text");
                try {
                    supports.add((DatabaseTypeSupport) Class.forName(cls).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Logger.getLogger(DatabaseTypeSupport.class.getName()).log(Level.WARNING, cls + ": " + e, e);
                }
            }
            Collections.sort(supports, Comparator.comparingInt(DatabaseTypeSupport::getWeight));
            s_supports = supports;
        }
        return s_supports;
    }

    /** The controller of the kind's commands in the navigator window. */
    public abstract Controller createController(DBNavigatorWindow navigator);

    /** The node the kind's connections are listed under. */
    public abstract DatabaseTypeRoot getRoot();

    /** Registers the viewer tabs of an element before it is shown; none by default. */
    public void registerViewers(ViewableElement elem) {
    }

    protected abstract <T> BaseConnectionNode<T> getConnectionNode(String name, boolean createIfMissing);

    /** The protocol of the kind's URLs. */
    protected abstract String getID();

    /** The command that makes a new connection of the kind. */
    protected abstract int getNewCommandID();

    protected abstract String getNewLabelForSubmenu();

    /** Where the kind stands among the others (lighter first). */
    protected abstract int getWeight();
}
