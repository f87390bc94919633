package oracle.dbtools.raptor.utils;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * A typed view over one branch of the settings, whose values lie under the subclass's root key
 * (the branch is created when first read).
 */
public abstract class RaptorHashStructureAdapter extends HashStructureAdapter {

    protected RaptorHashStructureAdapter(HashStructure hash) {
        super(hash);
    }

    /** The key of the branch that holds this view's values. */
    protected abstract String getRootKey();

    protected HashStructure getRootHash() {
        return _hash.getOrCreateHashStructure(getRootKey());
    }
}
