// Stand-in for the key-value store client library (the maker's library, not served): how a write is made.
package oracle.kv.table;

import java.util.concurrent.TimeUnit;

import oracle.kv.Durability;

public class WriteOptions {
    private final Durability durability;

    public WriteOptions(Durability durability, long timeout, TimeUnit timeoutUnit) {
        if (timeout < 0) {
            throw new IllegalArgumentException("Negative timeout");
        }
        this.durability = durability;
    }

}
