/*
 * Holds the summary figures for one named cursor as doubles that start at zero, filled in through
 * setters and read back through getters. Only CPU and elapsed time are converted on read, by
 * dividing the stored value by one million in SqlTraceUtils.toSec; every other figure comes back
 * exactly as it was set.
 */
package oracle.dbtools.raptor.sqltrace.parser;

public class SqlCursorStats {
    private double _count = 0;
    private double _cpu = 0;
    private double _elapsed = 0;
    private double _disk = 0;
    private double _consistantIO = 0;
    private double _logicalIO = 0;
    private double _rows = 0;
    private String _name;

    public SqlCursorStats(String name) {
        this._name = name;
    }

    public void setConsistantIO(double consistantIO) {
        this._consistantIO = consistantIO;
    }

    public void setCount(double count) {
        this._count = count;
    }

    public void setCPU(double cpu) {
        this._cpu = cpu;
    }

    public void setDisk(double disk) {
        this._disk = disk;
    }

    public void setElapsed(double elapsed) {
        this._elapsed = elapsed;
    }

    public void setLogicalIO(double logicalIO) {
        this._logicalIO = logicalIO;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setRows(double rows) {
        this._rows = rows;
    }

    public double getConsistantIO() {
        return _consistantIO;
    }

    public double getCount() {
        return _count;
    }

    /**
     * Example: after setCPU(2500000) this returns 2.5, so a value passed in already in seconds
     * would be scaled down a second time.
     */
    public double getCPU() {
        return SqlTraceUtils.toSec(_cpu);
    }

    public double getDisk() {
        return _disk;
    }

    public double getElapsed() {
        return SqlTraceUtils.toSec(_elapsed);
    }

    public double getLogicalIO() {
        return _logicalIO;
    }

    public String getName() {
        return _name;
    }

    public double getRows() {
        return _rows;
    }
}
