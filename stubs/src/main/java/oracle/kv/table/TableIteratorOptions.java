// Stand-in for the key-value store client library (the maker's library, not served): how an iteration goes.
package oracle.kv.table;

import java.util.concurrent.TimeUnit;

import oracle.kv.Consistency;
import oracle.kv.Direction;

public class TableIteratorOptions {
    private final Direction direction;

    public TableIteratorOptions(Direction direction, Consistency consistency, long timeout, TimeUnit timeoutUnit) {
        this.direction = direction == null ? Direction.UNORDERED : direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
