package oracle.dmt.dataminer.core.model.clas.common;

/**
 * A cell of a classification model's cost matrix.
 */
public class CostMatrixInfo {
    private final String actual;
    private final String predicted;
    private final double cost;

    public CostMatrixInfo(String actual, String predicted, double cost) {
        this.actual = actual;
        this.predicted = predicted;
        this.cost = cost;
    }

}
