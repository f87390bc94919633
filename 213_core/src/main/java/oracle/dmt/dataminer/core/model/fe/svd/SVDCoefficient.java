package oracle.dmt.dataminer.core.model.fe.svd;

/**
 * A value of an SVD model: a singular value of a feature, or the coefficient of an attribute in a
 * feature.
 */
public class SVDCoefficient {
    private final Integer featureId;
    private final String featureName;
    private final String attributeName;
    private final double value;

    public SVDCoefficient(Integer featureId, String featureName, String attributeName, double value) {
        this.featureId = featureId;
        this.featureName = featureName;
        this.attributeName = attributeName;
        this.value = value;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public double getValue() {
        return value;
    }
}
