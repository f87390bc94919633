package oracle.dbtools.raptor.gallery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ide.extension.ElementName;

import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.javatools.data.HashStructure;

/**
 * The items of the New Object gallery by category. Extensions name them in the gallery's hook
 * ({@link #HOOK}, element {@code item}, its text {@code category|command|label}); categories and
 * their items keep the order they are named in.
 */
public final class GalleryManager {
    public static final ElementName HOOK = new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-gallery", "gallery-hook");

    private static GalleryManager s_instance;

    private final Map<String, List<GalleryItem>> m_items = new LinkedHashMap<String, List<GalleryItem>>();

    private GalleryManager() {
        HashStructure hs = ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(HOOK)).getHashStructure();
        List<HashStructure> named = hs.getAsList("item");
        for (int i = 0; named != null && i < named.size(); i++) {
            String[] parts = named.get(i).getString("#text").split("\\|", 3);
            if (parts.length == 3) {
                GalleryItem item = new GalleryItem(parts[0], parts[1], parts[2], null);
                m_items.computeIfAbsent(parts[0], k -> new ArrayList<GalleryItem>()).add(item);
            }
        }
    }

    public static synchronized GalleryManager getInstance() {
        if (s_instance == null) {
            s_instance = new GalleryManager();
        }
        return s_instance;
    }

    public List<String> getCategories() {
        return new ArrayList<String>(m_items.keySet());
    }

    /** The items of the category (none for an unknown one). */
    public List<GalleryItem> getItems(String category) {
        List<GalleryItem> items = m_items.get(category);
        return items == null ? new ArrayList<GalleryItem>() : new ArrayList<GalleryItem>(items);
    }
}
