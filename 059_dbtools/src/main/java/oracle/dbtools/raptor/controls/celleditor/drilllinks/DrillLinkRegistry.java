package oracle.dbtools.raptor.controls.celleditor.drilllinks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.controls.grid.IDrillLink;

/**
 * The drill link classes the extensions register, by class name: a link's last part names one.
 */
public final class DrillLinkRegistry {
    private static final DrillLinkRegistry INSTANCE = new DrillLinkRegistry();

    private final Map<String, Class<? extends IDrillLink>> m_links = new ConcurrentHashMap<String, Class<? extends IDrillLink>>();

    private DrillLinkRegistry() {
    }

    public static DrillLinkRegistry getInstance() {
        return INSTANCE;
    }

    public void registerDrillLink(Class<? extends IDrillLink> cls) {
        m_links.put(cls.getName(), cls);
    }

}
