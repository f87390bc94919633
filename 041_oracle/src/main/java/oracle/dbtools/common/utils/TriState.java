package oracle.dbtools.common.utils;

/**
 * Yes, no, or not known.
 */
public enum TriState {
    TRUE, FALSE, UNDEF
}
