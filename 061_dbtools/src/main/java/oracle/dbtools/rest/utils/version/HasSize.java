/*
 * Adds an element count to the emptiness test of MaybeEmpty.
 */
package oracle.dbtools.rest.utils.version;

public interface HasSize extends MaybeEmpty {
    public int size();
}
