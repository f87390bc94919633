/*
 * Holds one wait event's name with its elapsed total, count and maximum, set once in the
 * constructor and returned unchanged, with no conversion to seconds.
 */
package oracle.dbtools.raptor.sqltrace.parser;

public class WaitSummary {
    private String _name;
    private double     _elap;
    private double     _cnt;
    private double     _max;

    public WaitSummary(String name,double elap,double cnt,double max) {
        this._name = name;
        this._elap = elap;
        this._cnt = cnt;
        this._max = max;
    }

    public double getCount() {
        return _cnt;
    }

    public double getElapsed() {
        return _elap;
    }

    public double getMax() {
        return _max;
    }

    public String getName() {
        return _name;
    }
}
