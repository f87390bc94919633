package oracle.arbori.util;

/**
 * Sorted int and long array helpers: the arbori library's name for the engine's
 * {@link oracle.dbtools.util.Array}.
 */
public class Array extends oracle.dbtools.util.Array {
}
