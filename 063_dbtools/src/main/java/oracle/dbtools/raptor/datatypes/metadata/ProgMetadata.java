package oracle.dbtools.raptor.datatypes.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A program (a procedure or function, standing alone or in a package) as the dictionary's
 * argument rows describe it: its signatures, one for each overload.
 */
public final class ProgMetadata {
    /** Owner, name and package of a program; the package is null for a program standing alone. */
    public static final class ProgIdentifier {
        public final String owner;
        public final String objectName;
        public final String packageName;

        public ProgIdentifier(String owner, String objectName, String packageName) {
            this.owner = owner;
            this.objectName = objectName;
            this.packageName = packageName;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProgIdentifier)) {
                return false;
            }
            ProgIdentifier p = (ProgIdentifier) o;
            return Objects.equals(owner, p.owner) && Objects.equals(objectName, p.objectName)
                && Objects.equals(packageName, p.packageName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(owner, objectName, packageName);
        }

        @Override
        public String toString() {
            return (owner != null ? owner + "." : "") + (packageName != null ? packageName + "." : "") + objectName;
        }
    }

    private final ProgIdentifier identifier;
    private final Map<Integer, SigMetadata> signatures = new LinkedHashMap<Integer, SigMetadata>();

    public ProgMetadata(ProgIdentifier identifier) {
        this.identifier = identifier;
    }

    public ProgIdentifier getIdentifier() {
        return identifier;
    }

    public boolean identifiedBy(ProgIdentifier progIdentifier) {
        return identifier.equals(progIdentifier);
    }

    /** Keeps the signature under its overload (null for a program that is not overloaded). */
    public void addSignature(SigMetadata signature) {
        signatures.put(signature.identifier.overload, signature);
    }

    /** The signature of that overload, or null. */
    public SigMetadata getSignature(Integer overload) {
        return signatures.get(overload);
    }
}
