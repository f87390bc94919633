// Stand-in for the key-value store client library (the maker's library, not served): the order of an iteration.
package oracle.kv;

public enum Direction {
    FORWARD, REVERSE, UNORDERED
}
