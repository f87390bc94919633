package oracle.dbtools.core.connections.folder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.core.connections.api.Connections;

/**
 * A folder of the connection store's tree: its sub-folders by name and the connections in it (by
 * identifier, the name of the connection's directory in the store). The root has no name.
 */
public final class Folder {
    private final String name;
    private final Map<String, Folder> subFolders = new TreeMap<>();
    private final List<Connections.Identifier> connections = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Folder> getSubFolders() {
        return subFolders;
    }

    public List<Connections.Identifier> getConnections() {
        return connections;
    }

    public void addConnections(Collection<Connections.Identifier> ids) {
        for (Connections.Identifier id : ids) {
            if (!connections.contains(id)) {
                connections.add(id);
            }
        }
    }

    /** The identifiers (as text) of the connections in this folder and all below it. */
    public Set<String> getAllNestedConnections() {
        Set<String> all = new LinkedHashSet<>();
        connections.forEach(c -> all.add(c.toString()));
        subFolders.values().forEach(f -> all.addAll(f.getAllNestedConnections()));
        return all;
    }
}
