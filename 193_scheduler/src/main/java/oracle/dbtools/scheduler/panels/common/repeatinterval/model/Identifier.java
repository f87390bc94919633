package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/**
 * A database name as the user typed it, given back plain or quoted.
 */
public interface Identifier {
    /**
     * TRUE always quotes, FALSE never does, null quotes only the names that need it.
     */
    public String getId(Boolean delimited);

    public String getId();
}
