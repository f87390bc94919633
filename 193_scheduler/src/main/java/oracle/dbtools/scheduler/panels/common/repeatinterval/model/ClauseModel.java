package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** The values of one clause of a repeat interval. */
public interface ClauseModel {
    ClauseType getClauseType();

    RepeatIntervalModel getRepeatIntervalModel();

    Object[] getAll();

    int size();

    void clear();

    boolean isClear();

    void fireRefresh();

    /** Appends the clause's values after the prefix; nothing (not even the prefix) when it has none. */
    StringBuilder buildClause(StringBuilder sb, String prefix);
}
