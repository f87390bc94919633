package oracle.dbtools.raptor.dialogs;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The navigator element types whose objects the basic object actions (rename, drop, ...) may
 * modify: an extension registers its element classes.
 */
public final class BasicObjectModifier {
    private static final Set<Class<?>> s_supportedTypes = new CopyOnWriteArraySet<Class<?>>();

    private BasicObjectModifier() {
    }

    public static void registerSupportedType(Class<?> type) {
        s_supportedTypes.add(type);
    }
}
