package oracle.dbtools.unit_test.editor;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.unit_test.runner.UtRunnerArb;

/**
 * A row of the results tree: a run or a part of one (its startups, the call, a validation, its
 * teardowns) with its status, message and duration in milliseconds. A row without a duration of its
 * own shows the total of its rows.
 */
public class ResultsTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    private final String _name;
    private final String _status;
    private final String _message;
    private final Double _duration;
    private String _testResultId;
    private String _suiteResultId;

    public ResultsTreeNode(String name, String status, String message) {
        this(name, status, message, null, true);
    }

    public ResultsTreeNode(String name, String status, String message, double duration) {
        this(name, status, message, duration, true);
    }

    public ResultsTreeNode(String name, String status, String message, boolean allowsChildren) {
        this(name, status, message, null, allowsChildren);
    }

    private ResultsTreeNode(String name, String status, String message, Double duration, boolean allowsChildren) {
        super(name, allowsChildren);
        _name = name;
        _status = status;
        _message = message;
        _duration = duration;
    }

    public String getName() {
        return _name;
    }

    /** The text of the status the run stored (UT_SUCCESS: Success; an argument's, stored as its text, as it is), or "" for a row without one. */
    public String getStatusDisplayValue() {
        return _status == null ? "" : _status.startsWith("UT_") ? UtRunnerArb.getString(_status) : _status;
    }

    public String getMessage() {
        return _message;
    }

    /** The row's own duration, else the total of its rows' (null when none has one). */
    public Double getRolledUpDuration() {
        if (_duration != null) {
            return _duration;
        }
        Double total = null;
        for (int i = 0; i < getChildCount(); i++) {
            Double d = ((ResultsTreeNode) getChildAt(i)).getRolledUpDuration();
            if (d != null) {
                total = (total == null ? 0d : total) + d;
            }
        }
        return total;
    }

    public void setTestResultId(String testResultId) {
        _testResultId = testResultId;
    }

    public void setSuiteResultId(String suiteResultId) {
        _suiteResultId = suiteResultId;
    }

    @Override
    public String toString() {
        return _name;
    }
}
