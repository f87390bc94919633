/*
 * A conversion result that collects derived objects one at a time. Order is kept unless
 * setMaintainOrder(false) is called.
 */
package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.PersistableObject;

/** A conversion result whose derived objects are added one by one and generated in order. */
public class ConvertResultImpl implements ConvertResult {
    private final PersistableObject m_original;
    private final List<PersistableObject> m_derived = new ArrayList<PersistableObject>();
    /**
     * Defaults to true, so derived objects keep their order unless a caller turns it off.
     */
    private boolean m_maintainOrder = true;

    public ConvertResultImpl(PersistableObject original) {
        m_original = original;
    }

    /**
     * Nothing is checked: a null or an object added twice is kept as it is.
     */
    public void addNewDerivedObject(PersistableObject derived) {
        m_derived.add(derived);
    }

    public PersistableObject getOriginal() {
        return m_original;
    }

    public PersistableObject[] getDerivedObjects() {
        // An empty list gives null, as ConvertResult requires. Each call builds a new array, so
        // later additions do not change one already returned.
        return m_derived.isEmpty() ? null : m_derived.toArray(new PersistableObject[0]);
    }

    public boolean maintainOrder() {
        return m_maintainOrder;
    }

    public void setMaintainOrder(boolean maintainOrder) {
        m_maintainOrder = maintainOrder;
    }
}
