/*
 * Gives each connection name one shared scheduling rule, made on first request and kept in a
 * static map, so tasks on one name conflict and tasks on different names do not.
 */
package oracle.dbtools.raptor.backgroundTask.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

/**
 * One scheduling rule a connection name: the tasks on one connection conflict with each other.
 */
public final class ConnectionMutexFactory {
    private static final Map<String, ISchedulingRule> s_rules = new HashMap<String, ISchedulingRule>();

    private ConnectionMutexFactory() {
    }

    public static synchronized ISchedulingRule getRule(String connectionName) {
        ISchedulingRule rule = s_rules.get(connectionName);
        if (rule == null) {
            rule = new ISchedulingRule() {
                @Override
                public boolean isConflicting(ISchedulingRule other) {
                    // Identity check: only the same name's rule object counts as a conflict.
                    return other == this;
                }
            };
            s_rules.put(connectionName, rule);
        }
        return rule;
    }
}
