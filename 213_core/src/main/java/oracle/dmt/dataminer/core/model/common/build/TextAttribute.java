package oracle.dmt.dataminer.core.model.common.build;

/**
 * A text attribute of a model, whose features are listed.
 */
public class TextAttribute {
    private final String model;
    private final String attribute;

    public TextAttribute(String model, String attribute) {
        this.model = model;
        this.attribute = attribute;
    }

    public String getModel() {
        return model;
    }

    public String getAttribute() {
        return attribute;
    }
}
