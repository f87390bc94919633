/*
 * Contract for types that can report whether they hold nothing.
 */
package oracle.dbtools.rest.utils.version;

public interface MaybeEmpty {
    public boolean isEmpty();
}
