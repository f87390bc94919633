package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.util.EventListener;

/** Told of each change of a repeat interval's clauses. */
public interface RepeatIntervalModelListener extends EventListener {
    void repeatIntervalChanged(RepeatIntervalModelEvent event);
}
