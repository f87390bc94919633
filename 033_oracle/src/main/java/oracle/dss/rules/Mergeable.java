package oracle.dss.rules;

import java.io.Serializable;

/**
 * A set of properties that can take over the properties another set of the same kind overrides.
 */
public interface Mergeable extends Cloneable, Serializable
{
    /**
     * Copies onto this object every property that from overrides.
     */
    void merge(Mergeable from);

    /**
     * @return whether any property is set, rather than left at its default
     */
    boolean isAnythingOverridden();
}
