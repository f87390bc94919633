package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;

/**
 * A match of a dispatchable that claims requests by other means than a route pattern: it ranks by
 * its resource type first, then by its priority.
 */
public class PriorityDispatchScore implements DispatchScore {
    protected PriorityDispatchScore(DispatchableResourceType type, int priority) {
        this.type = type;
        this.priority = priority;
    }

    @Override
    public boolean isMatch() {
        return true;
    }

    /**
     * As {@link PatternDispatchScore}: a score of another kind ranks equal when it matches.
     */
    @Override
    public int compareTo(DispatchScore o) {
        if (!(o instanceof PriorityDispatchScore)) {
            return o.isMatch() ? 0 : 1;
        }
        final PriorityDispatchScore other = (PriorityDispatchScore) o;
        int result = DispatchableResourceType.compare(type, other.type);
        if (result == 0) {
            result = Integer.compare(priority, other.priority);
        }
        return result;
    }

    public int priority() {
        return priority;
    }

    public DispatchableResourceType type() {
        return type;
    }

    private final DispatchableResourceType type;
    private final int priority;
}
