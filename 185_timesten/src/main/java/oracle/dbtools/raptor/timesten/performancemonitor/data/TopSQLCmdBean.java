/*
 * Holds the statistics of one SQL command as a plain mutable record: owner and query text, element
 * and command ids, execution, prepare and re-prepare counts, a start time, and the last and
 * maximum execution times. It is filled either through the eleven-argument constructor or field by
 * field after the no-argument constructor. No value is validated or derived from another, so
 * counts may be negative and the texts or the timestamp may be null.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

import java.sql.Timestamp;

public class TopSQLCmdBean {
    private int privateCmds;
    private String owner;
    private String query;
    private int elementId;
    private long sqlCmdId;
    private int executions;
    private int prepares;
    private int reprepares;
    private Timestamp startTime;
    private double lastExecutionTime;
    private double maxExecutionTime;

    /**
     * Arguments are positional, and several share a type. Swapping executions, prepares and
     * reprepares, or the two execution times, still compiles but silently stores the values under
     * the wrong fields.
     */
    public TopSQLCmdBean (int privateCmds, String owner, String query, int elementId, long sqlCmdId, int executions, int prepares,int reprepares, Timestamp startTime, double lastExecutionTime, double maxExecutionTime) {
        this.privateCmds = privateCmds;
        this.owner = owner;
        this.query = query;
        this.elementId = elementId;
        this.sqlCmdId = sqlCmdId;
        this.executions = executions;
        this.prepares = prepares;
        this.reprepares = reprepares;
        this.startTime = startTime;
        this.lastExecutionTime = lastExecutionTime;
        this.maxExecutionTime = maxExecutionTime;
    }

    public void setPrepares(int prepares) {
        this.prepares = prepares;
    }

    public int getReprepares() {
        return reprepares;
    }

    public void setReprepares(int reprepares) {
        this.reprepares = reprepares;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public double getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(double lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    public double getMaxExecutionTime() {
        return maxExecutionTime;
    }

    public void setMaxExecutionTime(double maxExecutionTime) {
        this.maxExecutionTime = maxExecutionTime;
    }



    public int getPrepares() {
        return prepares;
    }


    public int getExecutions() {
        return executions;
    }

    public void setExecutions(int executions) {
        this.executions = executions;
    }

    /**
     * Leaves the numeric fields at zero and owner, query and startTime null until they are set.
     */
    public TopSQLCmdBean() {
    }
    public int getPrivateCmds() {
        return privateCmds;
    }

    public void setPrivateCmds(int privateCmds) {
        this.privateCmds = privateCmds;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public long getSqlCmdId() {
        return sqlCmdId;
    }

    public void setSqlCmdId(long sqlCmdId) {
        this.sqlCmdId = sqlCmdId;
    }

}
