package oracle.dmt.dataminer.core.model.common.build;

/**
 * A feature (token) of a text attribute, with its document frequency and token type.
 */
public class TextFeature {
    private final String attributeName;
    private final String featureName;
    private final long frequency;
    private final String type;

    public TextFeature(String attributeName, String featureName, long frequency, String type) {
        this.attributeName = attributeName;
        this.featureName = featureName;
        this.frequency = frequency;
        this.type = type;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public long getFrequency() {
        return frequency;
    }

    public String getType() {
        return type;
    }
}
