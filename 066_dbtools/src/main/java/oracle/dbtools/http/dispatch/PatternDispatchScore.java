package oracle.dbtools.http.dispatch;

import java.util.Objects;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * The score of a resource whose route pattern matched a request. A score is higher for a resource
 * type of higher priority, then for a higher priority, then for a more specific pattern.
 */
public class PatternDispatchScore implements DispatchScore {
    PatternDispatchScore(DispatchableResourceType type, int priority, RoutePattern pattern) {
        this.type = type;
        this.priority = priority;
        this.pattern = pattern;
    }

    @Override
    public boolean isMatch() {
        return true;
    }

    @Override
    public int compareTo(DispatchScore o) {
        if (!(o instanceof PatternDispatchScore)) {
            return o.isMatch() ? 0 : 1;
        }
        PatternDispatchScore other = (PatternDispatchScore) o;
        int result = DispatchableResourceType.compare(type, other.type);
        if (result == 0) {
            result = Integer.compare(priority, other.priority);
        }
        if (result == 0 && pattern != null && other.pattern != null) {
            // Patterns sort the most specific first, so the other's order against this one is
            // this score's order against the other.
            result = other.pattern.compareTo(pattern);
        }
        return result;
    }

    public RoutePattern pattern() {
        return pattern;
    }

    public int priority() {
        return priority;
    }

    public DispatchableResourceType type() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PatternDispatchScore)) {
            return false;
        }
        PatternDispatchScore other = (PatternDispatchScore) obj;
        return type == other.type && priority == other.priority && Objects.equals(pattern, other.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, priority, pattern);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [type=" + type + ", priority=" + priority + ", pattern=" + pattern + "]";
    }

    private final DispatchableResourceType type;
    private final int priority;
    private final RoutePattern pattern;
}
