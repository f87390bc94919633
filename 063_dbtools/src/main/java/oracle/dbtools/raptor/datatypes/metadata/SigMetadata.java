package oracle.dbtools.raptor.datatypes.metadata;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One signature of a program (one overload): its arguments by position, position 0 being a
 * function's return value.
 */
public final class SigMetadata {
    /** The overload, object id and subprogram id of a signature; any may be null. */
    public static final class SigIdentifier {
        public final Integer overload;
        public final Integer objectId;
        public final Integer subprogramId;

        public SigIdentifier(Integer overload, Integer objectId, Integer subprogramId) {
            this.overload = overload;
            this.objectId = objectId;
            this.subprogramId = subprogramId;
        }

        @Override
        public String toString() {
            return overload + "/" + objectId + "/" + subprogramId;
        }
    }

    SigIdentifier identifier;
    private final Map<Integer, ArgMetadata> arguments = new TreeMap<Integer, ArgMetadata>();

    public SigMetadata(SigIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * True when the identifiers are the same, false when they differ; null when they differ only
     * where this one does not know a part yet (the other one may then be adopted).
     */
    public Boolean identifiedBy(SigIdentifier other) {
        if (!Objects.equals(identifier.overload, other.overload)) {
            return false;
        }
        if (Objects.equals(identifier.objectId, other.objectId) && Objects.equals(identifier.subprogramId, other.subprogramId)) {
            return true;
        }
        if ((identifier.objectId == null || identifier.objectId.equals(other.objectId))
            && (identifier.subprogramId == null || identifier.subprogramId.equals(other.subprogramId))) {
            return null;
        }
        return false;
    }

    public void addArgument(ArgMetadata argument) {
        arguments.put(argument.identifier.position, argument);
    }

    public ArgMetadata getArgument(int position) {
        return arguments.get(position);
    }

    /** The lowest argument position, or null when the signature has no arguments. */
    public Integer getMinArgPosition() {
        return arguments.isEmpty() ? null : ((TreeMap<Integer, ArgMetadata>) arguments).firstKey();
    }

    /** The highest argument position, or null when the signature has no arguments. */
    public Integer getMaxArgPosition() {
        return arguments.isEmpty() ? null : ((TreeMap<Integer, ArgMetadata>) arguments).lastKey();
    }
}
