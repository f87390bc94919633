package oracle.javatools.util;

/**
 * Settings objects that can copy themselves.
 */
public interface Copyable {
}
